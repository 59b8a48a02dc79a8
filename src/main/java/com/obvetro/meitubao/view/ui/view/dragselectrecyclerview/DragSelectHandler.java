package com.obvetro.meitubao.view.ui.view.dragselectrecyclerview;

import java.util.HashSet;

/**
 * Turns a drag range into selection changes. In FirstItemDependentToggleAndUndo mode the first
 * item is toggled, every item the drag covers takes the first item's new state, and an item the
 * drag leaves again gets back the state it had before the drag. After the drag, reset is called.
 */
public class DragSelectHandler implements DragSelectTouchListener.OnDragSelectListener {

    public enum SelectMode {
        FirstItemDependentToggleAndUndo
    }

    public interface SelectionCallback {
        boolean isSelected(int index);

        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);

        void reset();

        HashSet<Integer> getSelection();
    }

    public final SelectionCallback callback;
    public SelectMode mode = SelectMode.FirstItemDependentToggleAndUndo;
    private HashSet<Integer> original;
    private boolean firstWasSelected;

    public DragSelectHandler(SelectionCallback callback) {
        this.callback = callback;
    }

    public DragSelectHandler withMode(SelectMode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void onSelectionStarted(int start) {
        original = new HashSet<>(callback.getSelection());
        firstWasSelected = original.contains(start);
        callback.updateSelection(start, start, !firstWasSelected, true);
    }

    @Override
    public void onSelectChange(int start, int end, boolean isSelected) {
        for (int i = start; i <= end; i++) {
            callback.updateSelection(i, i, isSelected ? !firstWasSelected : original.contains(i), false);
        }
    }

    @Override
    public void onSelectionFinished(int end) {
        original = null;
        callback.reset();
    }
}
