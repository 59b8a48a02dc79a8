/*
 * Wraps a keyword edit box with an AI panel that streams a suggestion under the text and lets the
 * user replace the input with it. startSeeking sends the typed text and aiTitle to AiChatClient.
 * It drives setState through NORMAL, SEEKING, APPENDING and COMPLETE as stream callbacks arrive.
 * appendResult collects chunks in resultBuffer, and COMPLETE leads through the main-thread handler
 * to showResult, which adds a clickable replace link. Any edit resets the state to NORMAL, which
 * hides the panel and empties the buffer, and the host hears of counts, edits and selections
 * through TextChangedListener.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.ThinkInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AiChatClient;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.util.List;

public class KeyWordAiInputView extends FrameLayout {
    /**
     * Lifecycle of one AI request. NORMAL is idle, and SEEKING waits for the first chunk with a
     * loading animation. APPENDING shows chunks as they arrive, and COMPLETE shows the final text
     * with its replace link.
     */
    public enum InputState {
        NORMAL,
        SEEKING,
        APPENDING,
        COMPLETE;

        /**
         * Each call builds a new array of the four states in declaration order, so a caller may
         * change it without affecting other callers.
         */
        public static InputState[] listAll() {
            return new InputState[]{
                    InputState.NORMAL,
                    InputState.SEEKING,
                    InputState.APPENDING,
                    InputState.COMPLETE,
            };
        }
    }

    public final PasteEditText editText;
    /**
     * Set once in the constructor from aiMaxLength, with a default of 2000. It caps both the
     * input filter and the counter text.
     */
    public final int maxLength ;
    public final TextView hintView;
    public final LinearLayout seekingLayout;
    public final ImageView seekingImage;
    public final TextView seekingText;
    public final TextView resultView;
    /**
     * Outer scroller around the result text; it is moved to the bottom when chunks are appended,
     * when SEEKING starts and after showResult.
     */
    public MyScrollVie scrollView;
    /**
     * Message codes for handler: animMessage advances the loading label, scrollMessage scrolls
     * scrollView to the bottom, and completeMessage runs showResult.
     */
    public final int animMessage = 100;
    public final int scrollMessage = 101;
    public final int completeMessage = 102;
    public Handler handler;
    public TextChangedListener listener;
    /**
     * startSeeking reads this to refuse a second request, and the stream callback reads it to
     * avoid repeating transitions; setState writes it.
     */
    public InputState state = InputState.NORMAL;
    /**
     * Text received so far from the stream. setState(NORMAL) empties it, and its length decides at
     * finish whether anything arrived.
     */
    public StringBuffer resultBuffer = new StringBuffer();
    /**
     * Default request type, replaced by the aiTitle attribute when that is non-empty. The same
     * value is sent with the request, used in the reported click name and matched against
     * thinkList types on replace.
     */
    public String aiTitle = "AI帮我想1";
    public KeyWordAiInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wrapper itself takes no focus, leaving it to the inner edit text.
        setFocusable(false);
        setFocusableInTouchMode(false);

        View view = LayoutInflater.from(context).inflate(R.layout.view_keyword_ai_input, this);
        editText = view.findViewById(R.id.et_senior_msg);
        hintView = view.findViewById(R.id.tv_hint);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint brings up the keyboard for the edit text through DeviceUtils.
                DeviceUtils.showKeyboardDelayed(editText);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is clamped to the range 0 to maxLength before it is reported. For
                // example, 12 characters report "12/2000" under the default limit.
                int length = editText.getText().toString().length();
                if (length < 0) {
                    length = 0;
                }
                if (length > maxLength) {
                    length = maxLength;
                }
                // The hint is shown only while the field is empty.
                if (length > 0) {
                    if (hintView.getVisibility() != GONE) {
                        hintView.setVisibility(GONE);
                    }

                } else {
                    hintView.setVisibility(VISIBLE);
                }
                if (listener != null) {
                    listener.onCountChanged(length + "/" + maxLength);
                }
                // Every edit drops back to NORMAL, which hides the result and clears resultBuffer.
                // This includes the setText done by the replace link, and an edit during streaming
                // discards the chunks received so far.
                setState(InputState.NORMAL);
                if(listener != null){
                    listener.onTextEdited();
                }

            }
        });
        seekingLayout = view.findViewById(R.id.ll_seeking);
        seekingImage = view.findViewById(R.id.iv_seekingAnim);
        Glide.with(context).load(R.drawable.ai_deep_loading).into(seekingImage);


        seekingText = view.findViewById(R.id.tv_seekingAnim);
        resultView = view.findViewById(R.id.tv_seekWord);
        scrollView = view.findViewById(R.id.myScrollView);
        // When the edit text has focus and can scroll in either direction, touches on the outer
        // scroller are forwarded to it and consumed, so dragging scrolls the text. Otherwise,
        // returning false leaves the scroller to handle the touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!editText.hasFocus()) {
                    return false;
                }
                if (!editText.canScrollVertically(1) && !editText.canScrollVertically(-1)) {
                    return false;
                }
                editText.dispatchTouchEvent(event);
                return true;
            }
        });
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AIInput);
        maxLength = a.getInt(R.styleable.AIInput_aiMaxLength, 2000);
        String hint = a.getString(R.styleable.AIInput_aiHint);
        if (hint != null) {
            hintView.setText(hint);
        }
        // The length filter caps any inserted text at maxLength. It can only be set here, after
        // the attribute has been read.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (listener != null) {
            listener.onCountChanged("0/" + maxLength);
        }
        CharSequence title = a.getString(R.styleable.AIInput_aiTitle);
        if (!TextUtils.isEmpty(title)) {
            this.aiTitle = (String) title;
        }
        a.recycle();
        // setState posts to handler in some states, so the handler is created first. The initial
        // call applies NORMAL, which hides the panel.
        initHandler();
        setState(state);
    }

    /**
     * Adds one streamed chunk and ignores empty or null ones. The whole buffer is set on the view
     * again each time, and the scroller jumps to the bottom so the newest text stays visible.
     */
    public void appendResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            resultBuffer.append(result);
            resultView.setText(resultBuffer.toString());
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Rebuilds the result as the buffer plus a space and the four-character link text. The last
     * four characters get a color span and a clickable span. LinkMovementMethod is what lets the
     * clickable span receive taps.
     */
    public void showResult() {
        try {
            String allString = resultBuffer.toString() + " 点击替换";
            resultView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder style = new SpannableStringBuilder(allString);
            style.setSpan(new ForegroundColorSpan(0xFFBB6755), allString.length() - 4, allString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // On tap, the first thinkList entry whose type equals aiTitle supplies its
                    // value to onKeywordSelected, which is skipped when that value is empty. The
                    // edit text is then replaced with the suggestion, which also fires the watcher
                    // and resets the panel to NORMAL.
                    List<ThinkInfo> thinkList = AppConfig.thinkList;
                    if (thinkList != null && !thinkList.isEmpty()) {
                        for (int i = 0; i < AppConfig.thinkList.size(); i++) {
                            if (AppConfig.thinkList.get(i).getType().equals(aiTitle)) {
                                if(!TextUtils.isEmpty(AppConfig.thinkList.get(i).getValue())){
                                    listener.onKeywordSelected(AppConfig.thinkList.get(i).getValue());
                                }
                                break;
                            }
                        }
                    }
                    editText.setText(resultBuffer.toString());
                }
            }, allString.length() - 4, allString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            resultView.setText(style);
            // Scrolls to the end 100 ms later, after the styled text has been set.
            handler.sendEmptyMessageDelayed(scrollMessage, 100);
        } catch (Exception e) {

        }

    }

    /**
     * Starts one AI request. It refuses blank input, and any request while SEEKING or APPENDING,
     * with a toast for each, then switches to SEEKING and streams the reply. Both COMPLETE and
     * NORMAL allow a new request.
     */
    public void startSeeking() {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtils.showToastInApp("请先输入描述词");
            return;
        }
        if (this.state == InputState.APPENDING || this.state == InputState.SEEKING) {
            ToastUtils.showToastInApp("AI正在思考中~");
            return;
        }
        setState(InputState.SEEKING);
        // 埋点-功能点击事件
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MeituApi.getInstance().reportFunctionClick("AI优化-"+aiTitle);
                } catch (Exception e) {

                }
            }
        });
        AiChatClient.getInstance().requestStream(editText.getText().toString(), this.aiTitle, new AiChatClient.ResultCallback() {
            @Override
            public void onResult(AiChatClient.ResultType type, String msg, String allData) {
                // The first success chunk moves the state to APPENDING. If the user has emptied
                // the field in the meantime, the request is dropped by returning to NORMAL and
                // stopping the client, and the chunk is not shown.
                if (type == AiChatClient.ResultType.RESULT_TYPE_SUCCESS) {
                    if (state != InputState.APPENDING) {
                        setState(InputState.APPENDING);
                    }
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        setState(InputState.NORMAL);
                        AiChatClient.getInstance().stop();
                        return;
                    }
                    appendResult(msg);
                }
                // A failure returns to NORMAL, which clears any partial text, and shows allData as
                // the message.
                if (type == AiChatClient.ResultType.RESULT_TYPE_FAIL) {
                    if (state != InputState.NORMAL) {
                        setState(InputState.NORMAL);
                    }
                    ToastUtils.showToastInApp(allData);
                }
                if (type == AiChatClient.ResultType.RESULT_TYPE_FINISH) {
                    // A finish with an empty buffer is reported as a failed connection; otherwise
                    // COMPLETE schedules showResult.
                    if (resultBuffer.length() == 0) {
                        setState(InputState.NORMAL);
                        ToastUtils.showToastInApp("连接失败，请重试~");
                    } else {
                        if (state != InputState.COMPLETE) {
                            setState(InputState.COMPLETE);
                        }
                    }

                }
            }
        });
    }

    /**
     * Records the state and arranges the panel for it. Each call re-runs that state's side
     * effects, so a second NORMAL clears the buffer again and a second COMPLETE posts another
     * showResult.
     */
    public void setState(InputState state) {
        this.state = state;
        if (state == InputState.NORMAL) {
            seekingLayout.setVisibility(GONE);
            resultView.setVisibility(GONE);
            resultBuffer.setLength(0);
        }
        if (state == InputState.SEEKING) {
            seekingLayout.setVisibility(VISIBLE);
            resultView.setVisibility(GONE);
            // Hiding the keyboard and clearing focus also turns off the touch forwarding in the
            // scroller listener, which requires focus.
            DeviceUtils.hideSoftKeyboard(editText);
            editText.clearFocus();
            handler.sendEmptyMessageDelayed(scrollMessage, 100);
            // Pending animation messages are removed before one is posted, so only one animation
            // loop runs even if SEEKING is entered again before the old loop stops.
            handler.removeMessages(animMessage);
            handler.sendEmptyMessageDelayed(animMessage, 300);
        }
        if (state == InputState.APPENDING) {
            seekingLayout.setVisibility(GONE);
            resultView.setVisibility(VISIBLE);
        }
        if (state == InputState.COMPLETE) {
            seekingLayout.setVisibility(GONE);
            resultView.setVisibility(VISIBLE);
            // Shows the final text with its link 500 ms later through completeMessage.
            handler.sendEmptyMessageDelayed(completeMessage, 500);
        }
    }

    public PasteEditText getEditText() {
        return editText;
    }

    public final void initHandler() {
        // The handler is bound to the main looper, so every message runs on the UI thread
        // whichever thread posts it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == animMessage) {
                    // The next loading label is chosen from the trimmed length of the current
                    // label.
                    if (seekingText.getText().toString().trim().length() <= 3) {
                        seekingText.setText("AI思考中.");
                    } else if (seekingText.getText().toString().trim().length() <= 4) {
                        seekingText.setText("AI思考中..");
                    } else if (seekingText.getText().toString().trim().length() <= 5) {
                        seekingText.setText("AI思考中...");
                    } else {
                        seekingText.setText("AI思考中");
                    }
                    // While seeking, each animation message posts the next one 300 ms later.
                    if (state == InputState.SEEKING) {
                        sendEmptyMessageDelayed(animMessage, 300);
                    }
                }
                if (msg.what == scrollMessage) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
                if (msg.what == completeMessage) {
                    showResult();
                }
            }
        };
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public void sethintText(String text) {
        hintView.setText(text);
    }

    /**
     * Host callbacks. onCountChanged receives "length/maxLength" after each edit, and
     * onKeywordSelected receives the matched thinkList value when the replace link is tapped.
     * onTextEdited fires after every edit, once the state has been reset.
     */
    public interface TextChangedListener {
        void onCountChanged(String count);

        void onKeywordSelected(String value);

        void onTextEdited();
    }
}
