/*
 * Lets the user type a signature of at most six visual lines and returns it to the calling screen.
 * onCreate wires the back and upload buttons, binds the editor and counter, and attaches a
 * TextWatcher. The watcher trims input past six lines and refreshes the character counter. Upload
 * returns the text in the launching Intent under "text" with RESULT_OK, so the caller must start
 * this screen for a result.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.view.PasteEditText;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    public PasteEditText signatureEdit;
    public TextView countText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPostResumeHook();

        setContentView(R.layout.act_signature);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Empty text only shows a toast and keeps the screen open; otherwise the text is added to
        // the launching Intent and returned with RESULT_OK.
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(signatureEdit.getText().toString())) {
                    ToastUtils.showToastInApp("请先填写个性签名");
                }else {
                    Intent intent = getIntent();
                    intent.putExtra("text",signatureEdit.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

        // These are assigned after the upload listener is set, but before any click can run, so
        // the listener sees non-null views.
        signatureEdit = (PasteEditText) findViewById(R.id.et_senior_msg);
        countText = (TextView) findViewById(R.id.tv_senior_describe);

        signatureEdit.addTextChangedListener(new TextWatcher() {
            public int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text wraps past six lines, one character is removed. If the cursor is a
                // plain caret strictly inside the text (1 <= index < length), the character before
                // it goes: "abcdef" with the caret at 3 becomes "abdef". Any selection, a caret at
                // the start or a caret at the end drops the last character instead.
                if (signatureEdit.getLineCount() > 6) {
                    try {
                        String text = s.toString();
                        int index = signatureEdit.getSelectionStart();
                        String resultStr = null;
                        if (index == signatureEdit.getSelectionEnd() &&
                                index < text.length() && index >= 1) {
                            resultStr = text.substring(0, index - 1)
                                    + text.substring(index);
                        } else {
                            resultStr = text.substring(0, s.length() - 1);
                        }
                        // setText runs this watcher again, so the trimming repeats while the line
                        // count stays above six. The selection is then put at the end.
                        signatureEdit.setText(resultStr);
                        signatureEdit.setSelection(signatureEdit.getText().length());
                    } catch (Exception e) {
                    }
                }
                if (signatureEdit != null) {
                    // Shows the current length against 100, for example "37/100". Nothing in this
                    // watcher stops input at 100 characters.
                    countText.setText(String.valueOf(signatureEdit.getText().toString().length()) + "/100");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
