/*
 * Keeps its own copy of the entries and the chosen index, and shows String.valueOf of the chosen
 * entry as its text. Each tap builds a new modal ListPopupWindow anchored to the view. A pick goes
 * through setSelectedIndex, closes the popup and then calls the listener, so the text is already
 * updated when the listener runs.
 */
package com.obvetro.meitubao.view.ui.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field showing the chosen entry; a tap opens the entries in a drop-down list under it.
 * Picking one shows it and tells the listener; setSelectedIndex shows one without telling.
 */
public class NiceSpinner extends AppCompatTextView {

    /**
     * Both the field text and the popup rows show the entries' string form.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * setSelectedIndex never stores an out-of-range value, and setItems resets this to 0 even for
     * an empty list.
     */
    public int selectedIndex;
    /** No pay mark is drawn: callers pass false. */
    public boolean showPay;
    public OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * Replaces the entries and shows the first one.
     */
    public <T> void setItems(List<T> list) {
        items.clear();
        // The entries are copied, so later changes to the caller's list don't show until setItems
        // is called again; the list must not be null.
        items.addAll(list);
        selectedIndex = 0;
        setText(items.isEmpty() ? "" : String.valueOf(items.get(0)));
    }

    public void setSelectedIndex(int index) {
        // An out-of-range index is ignored, and the text and index stay as they were.
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            setText(String.valueOf(items.get(index)));
        }
    }

    public Object getItemAt(int position) {
        return items.get(position);
    }

    public void setShowPay(boolean showPay) {
        this.showPay = showPay;
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        onSpinnerItemSelectedListener = listener;
    }

    private void showDropDown() {
        // An empty list opens no popup, so the tap does nothing.
        if (items.isEmpty()) {
            return;
        }
        // A new popup is made on each tap, and the field keeps only the latest one for the click
        // handler to dismiss.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
                if (onSpinnerItemSelectedListener != null) {
                    onSpinnerItemSelectedListener.onItemSelected(NiceSpinner.this, view, position, id);
                }
            }
        });
        popup.show();
    }
}
