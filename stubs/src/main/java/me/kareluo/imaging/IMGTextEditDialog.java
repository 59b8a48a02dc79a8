// Stand-in for the Imaging library's IMGTextEditDialog (me.kareluo.imaging) and its Callback, which
// no registry serves: a text field, a row of colours and cancel/done; done hands a non-empty text
// with its colour to the callback.
package me.kareluo.imaging;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.kareluo.imaging.core.IMGText;

/**
 * A swatch tap sets both the color field and the field's text colour, and done sends that color
 * with the trimmed text. Done clears the field whether or not the callback ran, while cancel
 * leaves the text in place. Swatches are squares twice the 12dp padding wide.
 */
public class IMGTextEditDialog extends Dialog {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    private final EditText editText;
    private int color = COLORS[0];

    public IMGTextEditDialog(Context context, final Callback callback) {
        super(context);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.DKGRAY);
        root.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setTextColor(color);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout palette = new LinearLayout(context);
        for (final int swatch : COLORS) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = swatch;
                    editText.setTextColor(swatch);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pad * 2, pad * 2);
            params.setMargins(pad / 2, pad, pad / 2, pad);
            palette.addView(view, params);
        }
        root.addView(palette);
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = button(context, android.R.string.cancel, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        TextView done = button(context, android.R.string.ok, pad);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (!text.isEmpty() && callback != null) {
                    callback.onText(new IMGText(text, color));
                }
                editText.setText("");
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView button(Context context, int text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        return button;
    }

    public interface Callback {
        void onText(IMGText text);

        /** The dialog was cancelled without a text. */
        default void onCancel() {
        }
    }
}
