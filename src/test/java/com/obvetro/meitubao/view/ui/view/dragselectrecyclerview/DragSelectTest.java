/*
 * Tests DragSelectTouchListener with a DragSelectHandler in FirstItemDependentToggleAndUndo mode,
 * over twenty 100 px rows in a 100x1000 list, so row n spans y n*100 to n*100+99. The callback
 * keeps a HashSet that the handler reads and writes, and it counts reset calls. Each test seeds
 * the set, starts a drag on one row with startDragSelection, then feeds events through drag. drag
 * hands an event to onTouchEvent only when onInterceptTouchEvent claims it, which is the same path
 * RecyclerView uses.
 */
package com.obvetro.meitubao.view.ui.view.dragselectrecyclerview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

/** The history grid's drag selection: long press, then drag over the items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSelectTest {

    /**
     * The selection both sides share: the callback edits it, and the handler reads it through
     * isSelected and getSelection.
     */
    private final HashSet<Integer> selection = new HashSet<>();
    private int resets;
    private RecyclerView list;
    private DragSelectTouchListener listener;

    /**
     * Seeds the selection before the handler exists, so those items count as selected before the
     * drag. It then builds a new list, handler and listener.
     */
    private void setUp(Integer... selected) {
        selection.addAll(Arrays.asList(selected));
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // Measure and layout give the rows fixed positions, so the listener can find the row under
        // a y coordinate.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);
        DragSelectHandler handler = new DragSelectHandler(new DragSelectHandler.SelectionCallback() {
            @Override
            public boolean isSelected(int index) {
                return selection.contains(index);
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                // end is inclusive, and the loop does nothing when start > end, so the range has
                // to arrive in order.
                for (int i = start; i <= end; i++) {
                    if (isSelected) selection.add(i); else selection.remove(i);
                }
            }

            @Override
            public void reset() {
                resets++;
            }

            @Override
            public HashSet<Integer> getSelection() {
                return selection;
            }
        }).withMode(DragSelectHandler.SelectMode.FirstItemDependentToggleAndUndo);
        listener = new DragSelectTouchListener().withSelectListener(handler);
        list.addOnItemTouchListener(listener);
    }

    private void drag(int action, int item) {
        long t = SystemClock.uptimeMillis();
        // x 50 and the middle of the given row; for example, item 5 gives y 550.
        MotionEvent e = MotionEvent.obtain(t, t, action, 50, item * 100 + 50, 0);
        if (listener.onInterceptTouchEvent(list, e)) {
            listener.onTouchEvent(list, e);
        }
        e.recycle();
    }

    /**
     * A sorted copy, so a failed assertion prints the selection in order.
     */
    private TreeSet<Integer> selected() {
        return new TreeSet<>(selection);
    }

    @Test
    public void dragSelectsTheRangeAndGivesBackWhatItLeaves() {
        setUp(4, 9);
        // Row 2 starts unselected, so the drag selects. Moving to 5 adds 2 to 5. Coming back to 3
        // drops only 5, and crossing to 0 drops 3 and adds 0 and 1. Rows 4 and 9, which were
        // selected before the drag, stay selected throughout.
        listener.startDragSelection(2);
        drag(MotionEvent.ACTION_MOVE, 5);
        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4, 5, 9)), selected());
        drag(MotionEvent.ACTION_MOVE, 3);
        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4, 9)), selected());
        // back over the start to the other side
        drag(MotionEvent.ACTION_MOVE, 0);
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2, 4, 9)), selected());
        // Lifting the finger ends the drag and calls reset once.
        drag(MotionEvent.ACTION_UP, 0);
        assertEquals(1, resets);
    }

    @Test
    public void startingOnASelectedItemUnselectsTheRange() {
        setUp(3, 4, 5, 6);
        // Row 4 starts selected, so the drag unselects: going to 7 leaves only 3. Returning to 5
        // gives back 6, which was selected before the drag, while 4 and 5 stay off.
        listener.startDragSelection(4);
        drag(MotionEvent.ACTION_MOVE, 7);
        assertEquals(new TreeSet<>(Arrays.asList(3)), selected());
        drag(MotionEvent.ACTION_MOVE, 5);
        assertEquals(new TreeSet<>(Arrays.asList(3, 6)), selected());
        // Cancel ends the drag the same way as up, with one reset.
        drag(MotionEvent.ACTION_CANCEL, 5);
        assertEquals(1, resets);
    }
}
