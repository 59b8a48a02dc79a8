/*
 * Shows a full-width bottom sheet that asks AiChatClient for writing suggestions based on the
 * given content, and lists up to three of them with copy buttons. Building the dialog already
 * starts the first request, because initViews ends with loadWords; the refresh button repeats that
 * request. The loading flag and setLoading switch between the spinner and the list, and disable
 * refresh while a request is in flight. A failed request, or a reply that is not a non-empty JSON
 * string array, shows a toast and closes the dialog.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AiChatClient;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AIWritingDialog extends Dialog implements View.OnClickListener {
    /**
     * Prompt text sent with every request, including refreshes.
     */
    public String content;
    public Context context;
    public LayoutInflater inflater;
    public WordAdapter adapter;
    public RecyclerView wordList;
    public View loadingView;
    public View refreshLayout;
    /**
     * Mirrors the state last passed to setLoading; it is true until the first reply is handled.
     */
    public boolean loading = true;

    public AIWritingDialog(@NonNull Context context, String content) {
        super(context);
        this.content = content;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setupWindow must run first so initViews can find its views; initViews then starts the
        // first request.
        setupWindow();
        initViews();
    }

    public final void loadWords() {
        setLoading(true);
        AiChatClient.getInstance().requestText(content, new AiChatClient.ResultCallback() {
            @Override
            public void onResult(AiChatClient.ResultType resultType, String content, String id) {
                if (resultType == AiChatClient.ResultType.RESULT_TYPE_SUCCESS) {
                    Gson gson = new Gson();
                    List<String> recommendWriting = null;
                    try {
                        // Any parse error is swallowed and leaves the list null, which falls into
                        // the failure branch below.
                        recommendWriting = gson.fromJson(content, new TypeToken<List<String>>() {
                        }.getType());
                    } catch (Exception e) {
                    }

                    // Only a non-empty list replaces the words, so an empty array such as []
                    // counts as a failure.
                    if (recommendWriting != null && recommendWriting.size() > 0) {
                        adapter.setWords(recommendWriting);
                        setLoading(false);
                    } else {
                        // Shows a network-failure toast, ends loading and closes the dialog.
                        ToastUtils.showToastInApp("网络连接失败");
                        setLoading(false);
                        dismiss();
                    }
                } else {
                    // Non-success results take the same exit as an unusable reply.
                    ToastUtils.showToastInApp("网络连接失败");
                    setLoading(false);
                    dismiss();
                }
            }
        });
    }

    public final void setupWindow() {
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.dialog_aiwritingword);
        // Pinned to the bottom edge at full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenWidth();
        window.setAttributes(params);
        params.dimAmount = 0.7f;

        // Unlike the description dialog, this one closes on a tap outside it.
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        ImageView loading = findViewById(R.id.iv_loading);
        // Glide plays the loading animation drawable in the spinner view.
        Glide.with(context).load(R.drawable.ai_deep_loading).into(loading);
        loadingView = findViewById(R.id.v_loading);
        refreshLayout = findViewById(R.id.ll_refresh);
        wordList = (RecyclerView) findViewById(R.id.recyclerView);
        Paint paint = new Paint();
        paint.setColor(0xffd5d5d5);
        wordList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves 1 px under every item for the divider that onDraw paints.
                outRect.set(0, 0, 0, 1);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                final int childCount = parent.getChildCount();
                // Stops one short of the child count, so the last visible row gets no line. With
                // three rows, lines are drawn under the first two.
                for (int i = 0; i < childCount - 1; i++) {
                    final View view = parent.getChildAt(i);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    // 计算绘制边界
                    final int left = view.getLeft();
                    final int right = view.getRight();
                    // The line starts just below the child's bottom margin and is 1 px tall,
                    // filling the gap reserved in getItemOffsets.
                    final int top = view.getBottom() + params.bottomMargin;
                    final int bottom = top + 1;

                    // 绘制灰色分割线
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        wordList.setLayoutManager(layoutManager);
        adapter = new WordAdapter();
        wordList.setAdapter(adapter);

        findViewById(R.id.iv_close).setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        loadWords();
    }

    /**
     * While loading, the list is hidden and the refresh button is disabled with a gray background,
     * so no second request can start from it. When loading ends, the button is enabled again and
     * turns green.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            wordList.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            refreshLayout.setBackgroundResource(R.drawable.bg_corner_gray_9_r200);
        } else {
            loadingView.setVisibility(View.GONE);
            wordList.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
            refreshLayout.setBackgroundResource(R.drawable.bg_green_r400);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        if (v.getId() == R.id.ll_refresh) {
            // Refresh sends the same prompt again and replaces the list if the reply is usable.
            loadWords();
        }
    }

    public class WordAdapter extends RecyclerView.Adapter<WordViewHolder> {
        /**
         * Starts empty, so the list shows no rows before the first reply.
         */
        public List<String> words = new ArrayList<>();

        @NonNull
        @Override
        public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WordViewHolder(inflater.inflate(R.layout.item_ai_writing_word, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WordViewHolder holder, int position) {
            // Null entries from the reply show as empty text and copy an empty string.
            String word = words.get(position) == null ? "" : words.get(position);
            holder.textView.setText(word);
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies exactly this row's text and confirms with a short toast.
                    AppUtils.copyToClipboard(context, word);
                    Toast.makeText(context, context.getString(R.string.customtoast_already_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Caps the rows at three: five suggestions show three rows, and two show two.
            return words.size() <= 3 ? words.size() : 3;
        }

        public void setWords(List<String> recommendWriting) {
            // A null or empty list is ignored, which leaves the previous words in place.
            if (recommendWriting != null && recommendWriting.size() > 0) {
                words = recommendWriting;
                notifyDataSetChanged();
            }
        }
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView copyButton;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            copyButton = itemView.findViewById(R.id.tv_copy);
        }
    }
}
