package com.obvetro.meitubao.view.ui.view.doodle;

import android.graphics.RectF;

import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleStroke;

import java.util.List;

/**
 * Acts on a DoodleView's touches. Outside edit mode a touch draws a stroke with the view's pen,
 * shape, colour and size. In edit mode a drag moves the image and a tap selects the stroke under
 * it.
 */
public class DoodleController {

    /**
     * Told when a tap in edit mode selects a stroke, or null when it selects none.
     */
    public interface SelectionListener {
        void onSelected(DoodleElement element);
    }

    private final DoodleView doodleView;
    private final SelectionListener selectionListener;
    private float lastX, lastY;

    public DoodleController(DoodleView doodleView, SelectionListener selectionListener) {
        this.doodleView = doodleView;
        this.selectionListener = selectionListener;
    }

    /**
     * The stroke last selected in edit mode, or null.
     */
    public DoodleElement getSelectedItem() {
        return doodleView.getSelectedItem();
    }

    void onStart(float x, float y) {
        lastX = x;
        lastY = y;
        if (doodleView.editMode) {
            return;
        }
        DoodleStroke stroke = new DoodleStroke(doodleView, doodleView.getPen().copy(), doodleView.getShape(),
                doodleView.getColor(), doodleView.getSize());
        stroke.start(doodleView.toImageX(x), doodleView.toImageY(y));
        doodleView.startStroke(stroke, x, y);
    }

    void onMove(float x, float y) {
        if (doodleView.editMode) {
            doodleView.setDoodleTranslation(doodleView.getDoodleTranslationX() + x - lastX,
                    doodleView.getDoodleTranslationY() + y - lastY);
        } else if (doodleView.getCurrentStroke() != null) {
            doodleView.getCurrentStroke().extend(doodleView.toImageX(x), doodleView.toImageY(y));
            doodleView.moveTouch(x, y);
        }
        lastX = x;
        lastY = y;
    }

    void onTap(float x, float y) {
        if (!doodleView.editMode) {
            return;
        }
        float imageX = doodleView.toImageX(x);
        float imageY = doodleView.toImageY(y);
        DoodleElement selectedItem = null;
        List<DoodleElement> items = doodleView.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            RectF bounds = items.get(i).getBounds();
            if (bounds.contains(imageX, imageY)) {
                selectedItem = items.get(i);
                break;
            }
        }
        doodleView.setSelectedItem(selectedItem);
        if (selectionListener != null) {
            selectionListener.onSelected(selectedItem);
        }
    }

    void onEnd() {
        doodleView.endStroke();
    }
}
