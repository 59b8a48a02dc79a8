/*
 * Edit field that calls an optional paste callback when the paste item of the text context menu is
 * chosen, then lets the normal menu handling run.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class PasteEditText extends AppCompatEditText {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteCallback pasteCallback;

    public interface PasteCallback {
        void onPaste();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The callback runs before super performs the paste, so the pasted text is not in the
        // field yet when onPaste is called.
        if(id == android.R.id.paste) {
            if (pasteCallback != null) {
                pasteCallback.onPaste();
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return false;//return true拦截事件传播,从而屏蔽back键。
    }

    public interface BackListener {

    }
    public void setBackListener(BackListener backListener) {
    }

    /**
     * Passing null turns notification off, since onTextContextMenuItem checks for null.
     */
    public void setOnPasteCallback(PasteCallback pasteCallback) {
        this.pasteCallback = pasteCallback;
    }

}
