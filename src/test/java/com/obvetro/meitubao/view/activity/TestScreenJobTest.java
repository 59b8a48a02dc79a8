package com.obvetro.meitubao.view.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.meitubao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 114: the debug widget screen compares two inputs. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenJobTest {

    @Test
    public void identicalInputsAreFullySimilar() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_1)).setText("月光下的猫");
        ((EditText) screen.findViewById(R.id.et_2)).setText("月光下的猫");
        screen.findViewById(R.id.butt).performClick();
        assertEquals("相似度1.0------100.0", ((TextView) screen.findViewById(R.id.tv)).getText().toString());
    }
}
