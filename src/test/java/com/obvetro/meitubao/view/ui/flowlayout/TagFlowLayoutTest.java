/*
 * Drives a TagFlowLayout through its adapter, a measure and layout at a fixed width, a click and a
 * data change. It checks where the tags land and which position the click listener reports. The
 * adapter builds each tag as a TextView with 40x20 margin layout params, so every expected
 * coordinate follows from those two sizes. At the end the test removes an element from the list it
 * gave the adapter, calls notifyDataChanged and expects the children to match the shorter list.
 */
package com.obvetro.meitubao.view.ui.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search history and keyword dialogs: tags wrap into lines, a tap reports its tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagFlowLayoutTest {

    @Test
    public void tagsWrapWhenALineIsFullAndTapsReportThePosition() {
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        List<String> tags = new ArrayList<>(Arrays.asList("a", "b", "c"));
        TagAdapter<String> adapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                // The fixed 40x20 size makes the geometry exact: 40 + 40 = 80 fits in 100, but a
                // third tag would end at 120. So child 2 starts again at left 0, top 20.
                tv.setLayoutParams(new ViewGroup.MarginLayoutParams(40, 20));
                return tv;
            }
        };
        layout.setAdapter(adapter);
        List<Integer> clicked = new ArrayList<>();
        layout.setOnTagClickListener((view, position, parent) -> clicked.add(position));

        // The width is EXACTLY 100 and the height is UNSPECIFIED, so the measured height comes
        // only from the rows: two rows of 20 give 40.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The layout pass gives the children their left and top values, which the assertions below
        // read.
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        // two 40 px tags fit in 100 px, the third starts the second line
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(40, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(20, layout.getChildAt(2).getTop());

        // The click goes through the layout's own tag click handling. The lambda records the
        // position, so a list holding only 2 means a single callback for the third tag.
        layout.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), clicked);

        tags.remove(0);
        // The assertions that follow depend on this call: the layout must rebuild from the two
        // strings left, with "b" first and 2 children.
        adapter.notifyDataChanged();
        assertEquals(2, layout.getChildCount());
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().equals("b"));
    }
}
