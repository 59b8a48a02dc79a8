package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvetro.meitubao.utils.MeituApi;

import java.util.ArrayList;

import standin.backend.Backend;

/** Job 24: the AI painting screen. */
@RunWith(RobolectricTestRunner.class)
public class AIPaintingActivityTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Before
    public void signInGuest() {
        // The guest sign-in the launcher does: users/createAndUpd on the backend stand-in.
        assertNotNull(MeituApi.getInstance().getAccount(new ArrayList<>(), false));
    }

    @Test
    public void screenBuilds() {
        AIPaintingActivity activity = Robolectric.buildActivity(AIPaintingActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.obvetro.meitubao.R.id.but_make));
    }
}
