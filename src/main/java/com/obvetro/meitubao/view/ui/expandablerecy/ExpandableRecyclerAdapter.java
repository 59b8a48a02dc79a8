/*
 * Turns one flat list into RecyclerView groups that expand and collapse: a row of type 1000 opens
 * a group, and the rows after it, up to the next such row, belong to it. setItems shows only the
 * group rows; expandGroup and collapseGroup splice a group's rows into or out of the visible list
 * and notify that exact range. Three structures must move together: visibleItems, headerPositions
 * holding each visible row's index in items, and expandedStates keyed by the items index of each
 * expanded group row. Header holders toggle their group on click and animate an arrow.
 */
package com.obvetro.meitubao.view.ui.expandablerecy;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.BaseItem> extends RecyclerView.Adapter<ExpandableRecyclerAdapter.ViewHolder> {
    /**
     * The adapter treats type 1000 as a group row and every other value as a member of the
     * preceding group row.
     */
    public static class BaseItem {
        public int ItemType;

        public BaseItem(int type) {
            ItemType = type;
        }
    }

    /**
     * Value 1 makes toggleGroup collapse every other group after an expand; any other value lets
     * several groups stay open.
     */
    public int expandMode;

    public void setExpandMode(int expandMode) {
        this.expandMode = expandMode;
    }

    /**
     * Keys are items indices of expanded group rows. Only presence counts; the stored value is
     * always 1.
     */
    public SparseIntArray expandedStates = new SparseIntArray();
    public List<T> items = new ArrayList<>();
    public List<T> visibleItems = new ArrayList<>();
    /**
     * Parallel to visibleItems despite its name: entry k is the index in items of visible row k,
     * whether group or member.
     */
    public List<Integer> headerPositions = new ArrayList<>();
    public Context context;

    public ExpandableRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> data) {
        // The list is kept by reference, so removeItem later removes from the caller's list too.
        this.items = data;
        List<T> temp = new ArrayList<>();
        expandedStates.clear();
        headerPositions.clear();
        // Example: items [H0, a, b, H1, c] gives visibleItems [H0, H1] and headerPositions [0, 3],
        // with every group collapsed.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).ItemType == 1000) {
                headerPositions.add(i);
                temp.add(data.get(i));
            }

        }
        visibleItems = temp;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an id changes whenever rows above it are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return visibleItems.get(i).ItemType;
    }

    public View inflateItemView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public static void resetArrowRotation(View v) {
        v.animate()
                .setDuration(150)
                .rotation(0);
    }

    /**
     * Animates to 90 degrees over 150 ms, the same angle updateArrow uses for an expanded group.
     */
    public static void rotateArrowDown(View v) {
        v.animate()
                .setDuration(150)
                .rotation(90);
    }

    public void expandGroup(int groupPosition, boolean animated) {
        // groupPosition is the group row's visible position; headerPositions translates it to its
        // index in items, after which its members follow.
        int headerIndex = headerPositions.get(groupPosition);
        int rangeStart = groupPosition;
        int countSize = 0;
        // Members are inserted in order right after the group row, each with its items index,
        // until the next group row or the end. Continuing the setItems example, expanding visible
        // 0 inserts a and b at 1 and 2, giving headerPositions [0, 1, 2, 3].
        for (int i = headerIndex + 1; i < items.size() && items.get(i).ItemType != 1000; i++) {
            rangeStart++;
            ++countSize;
            visibleItems.add(rangeStart, items.get(i));
            headerPositions.add(rangeStart, i);
        }
        // One range notification covers all inserted rows. A group with no members notifies an
        // empty range and is still marked expanded.
        notifyItemRangeInserted(groupPosition + 1, countSize);
        int headerPos = headerPositions.get(groupPosition);
        expandedStates.put(headerPos, 1);

        if (animated) {
            // Rebinds the group row so updateArrow reflects the new state.
            notifyItemChanged(groupPosition);
        }
    }

    public void removeItem(int position) {
        // The row's items index is read before removal, because later rows and expanded keys at or
        // above it shift down by one.
        int headerPos = headerPositions.get(position);
        items.remove(headerPos);
        visibleItems.remove(position);
        headerPositions.remove(position);
        // Example: items [H0, a, b, H1] all shown, headerPositions [0, 1, 2, 3], expanded {0, 3}.
        // Removing visible 1 leaves headerPositions [0, 1, 2] and expanded {0, 2}.
        shiftHeaderPositions(headerPos, position, -1);
        expandedStates.delete(headerPos);
        shiftExpandedKeys(headerPos, -1);
        notifyItemRemoved(position);
    }

    /**
     * Rebuilds the map, moving keys at or above startFrom by shift and writing 1 as every value.
     */
    public final void shiftExpandedKeys(int startFrom, int shift) {
        SparseIntArray newMap = new SparseIntArray();
        for (int i = 0; i < expandedStates.size(); i++) {
            int position = expandedStates.keyAt(i);
            if (position >= startFrom) {
                position += shift;
            }
            newMap.put(position, 1);
        }
        expandedStates = newMap;
    }

    /**
     * Moves each stored items index at or above startFrom by shift. For a positive shift it also
     * inserts startFrom itself before entry startIndex. With the negative shift removeItem passes,
     * it only shifts.
     */
    public final void shiftHeaderPositions(int startFrom, int startIndex, int shift) {
        List<Integer> visHeaderPositions = new ArrayList<>();

        for (int i = 0; i < headerPositions.size(); i++) {
            if (i == startIndex && shift > 0) {
                visHeaderPositions.add(startFrom);
            }
            int pos = headerPositions.get(i);
            if (pos >= startFrom) {
                pos += shift;
            }
            visHeaderPositions.add(pos);
        }
        headerPositions = visHeaderPositions;
    }

    public boolean isExpanded(int groupPosition) {
        int pos = headerPositions.get(groupPosition);
        // The -1 default separates absent keys from stored ones, which are always 1.
        return expandedStates.get(pos, -1) >= 0;
    }

    public void collapseGroup(int groupPosition, boolean animated) {
        // Expects the group to be expanded, as toggleGroup and collapseOthers check first. It
        // removes one visible row after the group row for each of the group's members in items.
        int headerIndex = headerPositions.get(groupPosition);
        int countSize = 0;
        for (int i = headerIndex + 1; i < items.size() && items.get(i).ItemType != 1000; i++) {
            ++countSize;
            // Each removal moves the next member into groupPosition + 1, so the same index is
            // removed repeatedly.
            visibleItems.remove(groupPosition + 1);
            headerPositions.remove(groupPosition + 1);
        }
        notifyItemRangeRemoved(groupPosition + 1, countSize);
        int headerPos = headerPositions.get(groupPosition);
        expandedStates.delete(headerPos);

        if (animated) {
            notifyItemChanged(groupPosition);
        }
    }

    public boolean toggleGroup(int groupPosition, boolean animated) {
        // Returns the new state, true after expanding and false after collapsing, which the header
        // holder uses to pick the arrow angle.
        if (isExpanded(groupPosition)) {
            collapseGroup(groupPosition, animated);
            return false;
        } else {
            expandGroup(groupPosition, animated);
            // mode 1: only one group stays expanded
            if (expandMode == 1) {
                collapseOthers(groupPosition);
            }
            return true;
        }
    }

    public void collapseOthers(int groupPosition) {
        // Walks from the bottom: collapsing a group removes only rows below it, so groups still to
        // visit and the index groupPosition keep their positions.
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            if (i != groupPosition && getItemViewType(i) == 1000 && isExpanded(i)) {
                // Passing true rebinds each collapsed group row, so updateArrow resets its arrow
                // at once.
                collapseGroup(i, true);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        public ImageView arrowView;

        public HeaderViewHolder(View itemView, ImageView arrowView) {
            super(itemView);
            this.arrowView = arrowView;
            // The whole row toggles its group, not only the arrow.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClick();
                }
            });
        }

        public void onHeaderClick() {
            // getLayoutPosition gives the current visible row, so clicks stay correct after rows
            // above were inserted or removed. Passing false skips the header's notifyItemChanged,
            // leaving the arrow to the 150 ms animation below.
            if (toggleGroup(getLayoutPosition(), false)) {
                rotateArrowDown(arrowView);
            } else {
                resetArrowRotation(arrowView);
            }
        }

        public void updateArrow(int position) {
            // Sets the angle at bind time without animation, so recycled holders show their own
            // group's state.
            arrowView.setRotation(isExpanded(position) ? 90 : 0);
        }
    }

    public class StaticViewHolder extends ViewHolder {

        public StaticViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
