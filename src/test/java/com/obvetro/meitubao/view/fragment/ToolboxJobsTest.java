/*
 * Drives the Tools tab inside a bare FragmentActivity against the test backend: each test starts a
 * guest session, attaches a ToolboxFragment with commitNow, and polls until its adapter holds the
 * tools fetched from the server. Taps go through cell, which binds a fresh holder for the named
 * tool and returns its clickable view. The tests then check which screen, dialog or picker was
 * started, and which click events reached the backend's store.
 */
package com.obvetro.meitubao.view.fragment;

import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.startedGuest;
import static com.obvetro.meitubao.view.activity.restore.RepairJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.activity.restore.VideoFrameActivity;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.Store;

/**
 * The Tools tab: the list from function-clicks/getOrder, each tap counted with the server and routed
 * by the tool's type (repair codes to the effect hub; the watermark tool asks a guest to bind a phone first; the
 * video-frame tool picks a video for the frame screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxJobsTest {

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheServersToolsAndRoutesTapsByType() throws Exception {
        startedGuest(10);
        Store store = TestSupport.backend().store;
        // Takes the count of events already stored, so the later checks read only events added
        // after this point, indexed from this count.
        int eventsBefore = store.events.size();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolboxFragment tab = new ToolboxFragment();
        // commitNow attaches the fragment synchronously, so its views and adapter exist before
        // polling starts; the tool list itself arrives later, hence the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitUntil(() -> tab.functionAdapter.getItemCount() > 0);
        // Every entry of AppConfig.toolboxList becomes one grid cell, so the two counts match one
        // to one.
        assertEquals(AppConfig.toolboxList.size(), tab.functionAdapter.getItemCount());
        assertEquals("全部", tab.categories.get(0));
        // On a phone each tool's name shows whole under its picture, also once the list is bound again.
        tab.functionAdapter.notifyDataSetChanged();
        RecyclerView grid = tab.recyclerView;
        TestSupport.firstRow(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_msg);
            Rect ink = new Rect();
            name.getPaint().getTextBounds(name.getText().toString(), 0, name.length(), ink);
            // getTextBounds gives the drawn width of the full label, so a TextView narrower than
            // that would cut the name.
            assertTrue(name.getText() + " whole", name.getWidth() >= ink.width());
        }

        cell(tab, host, "老照片修复").performClick();
        // Each getNextStartedActivity call takes one intent, so the assertNull below sees only
        // intents started after this one.
        Intent hub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RepairPreviewActivity.class.getName(), hub.getComponent().getClassName());
        // The tool's type code travels in extra_type; 0 is the fallback when the extra is absent,
        // so a missing extra fails this check.
        assertEquals(0x10001, hub.getIntExtra("extra_type", 0));
        // The watermark tool checks the phone binding first: a guest without a number is asked to bind it.
        cell(tab, host, "加水印").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No activity may start while the dialog is up, so the watermark tool goes no further
        // without a bound phone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Two taps should add at least two events, and they are recorded asynchronously, so the
        // test polls instead of reading at once.
        waitUntil(() -> store.events.size() >= eventsBefore + 2);
        // The first new event is expected to belong to the first tap, the old-photo tool, so
        // events must be stored in tap order.
        Map<String, Object> click = store.events.get(eventsBefore);
        assertEquals("function-click", click.get("kind"));
        assertTrue(click.get("body").toString().contains("老照片修复"));
    }

    /** The video-frame tool picks one video, then opens the frame screen on it. */
    @Test
    public void videoFrameToolOpensTheFrameScreenOnThePickedVideo() throws Exception {
        startedGuest(10);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolboxFragment tab = new ToolboxFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitUntil(() -> tab.functionAdapter.getItemCount() > 0);
        cell(tab, host, "视频截帧").performClick();
        // The picker is started from the host activity, so the host's shadow holds that intent.
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(List.of("/sdcard/DCIM/clip.mp4"));
        // Hands the picker's result back through the host, with the chosen paths under
        // selectItems, in the form the picker returns them.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        Intent frame = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoFrameActivity.class.getName(), frame.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/clip.mp4", frame.getStringExtra("extra_video_path"));
    }

    /** The grid cell showing the tool's name, as the tab's adapter binds it. */
    private static View cell(ToolboxFragment tab, FragmentActivity host, String name) {
        // Matches the adapter's items by exact name. Creating and binding a new holder, instead of
        // looking for an on-screen child, also reaches tools scrolled out of view; view type 0 is
        // the only type passed here.
        for (int i = 0; i < tab.functionAdapter.getItemCount(); i++) {
            if (tab.functionAdapter.items.get(i).getName().equals(name)) {
                ToolboxFragment.Holder holder = tab.functionAdapter.onCreateViewHolder(tab.recyclerView, 0);
                tab.functionAdapter.onBindViewHolder(holder, i);
                assertEquals(name, holder.tvMsg.getText().toString());
                // cliPain carries the cell's click handling, so performClick on it acts as a tap
                // on the tool.
                return holder.cliPain;
            }
        }
        // Fails the test with the missing name when the server's list lacks that tool.
        throw new AssertionError("no tool " + name);
    }
}
