package com.obvetro.meitubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.view.ui.view.HomeTabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Key layouts hold the views, of the classes, that their screens look up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    /** The home tab bar: four tab items that set up their own icon and title, and the frame the tab fragments go in. */
    @Test
    public void homeTabBarHoldsItsTabsAndTheFragmentFrame() {
        View bar = inflate(R.layout.view_home_tab);
        assertTrue(bar.findViewById(R.id.framlayout) instanceof FrameLayout);
        assertTrue(bar.findViewById(R.id.iv_add) instanceof ImageView);
        for (int id : new int[] {R.id.item_home, R.id.item_draw, R.id.item_history, R.id.item_user}) {
            HomeTabItem item = bar.findViewById(id);
            item.setContent(R.mipmap.icon, "tab");
            item.setSelect(true);
            assertEquals("tab", item.titleView.getText().toString());
            assertTrue(item.iconView.isSelected());
        }
    }

    /** The launcher, the toolbox and the painting editor find their views with the classes they cast to. */
    @Test
    public void screensHoldTheViewsTheirCodeCastsTo() {
        assertTrue(inflate(R.layout.act_launcher).findViewById(R.id.iv_360) instanceof ImageView);
        View toolbox = inflate(R.layout.fragment_toolbox);
        assertTrue(toolbox.findViewById(R.id.rect) instanceof RecyclerView);
        assertTrue(toolbox.findViewById(R.id.recy__label) instanceof RecyclerView);
        View tool = inflate(R.layout.toolbox_item_layout);
        assertTrue(tool.findViewById(R.id.tv_msg) instanceof TextView);
        assertTrue(tool.findViewById(R.id.iv_paintings) instanceof ImageView);
        View editor = inflate(R.layout.act_edit_painting);
        assertTrue(editor.findViewById(R.id.seekBar_size) instanceof SeekBar);
        assertTrue(editor.findViewById(R.id.recy_send) instanceof RecyclerView);
        assertTrue(editor.findViewById(R.id.but_make) instanceof TextView);
    }
}
