/*
 * Shows a modal list of five progress steps while a streamed AI chat request runs, then hands the
 * collected text to the caller once both the animation and the stream are done. generate shows the
 * dialog, installs a fresh step adapter and starts the stream. The adapter advances one step per
 * delayed post, and the stream callback adds chunks to a buffer. The two sides meet through
 * hasResult, which is set when the last step's timer fires, and through finished with result,
 * which are set when the stream ends with text; whichever comes second delivers the result and
 * closes the dialog. A failed stream, or one that ends with no text, shows a toast and dismisses.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AiChatClient;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeepSeekRedoDialog extends Dialog{
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    /**
     * Set when the last step's timer fires, so the stream's finish handler knows the animation has
     * ended and can deliver at once.
     */
    public boolean hasResult = false;
    /**
     * Set together with result when the stream finishes with text; the last step's timer reads it
     * to decide whether it should deliver.
     */
    public boolean finished = false;
    public String result = "";
    /**
     * Stored by generate and invoked by whichever of the stream finish handler or the last step's
     * timer runs second.
     */
    public ResultCallback<String> callback;

    public DeepSeekRedoDialog(@NonNull Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupWindow();
        setupViews();
    }

    public final void setupWindow(){
        Window window =  getWindow();
        // The title feature has to be requested before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.dialog_deepseek_redo);
        window.setGravity(Gravity.CENTER);
        // This colour has a zero alpha byte, so the window background is transparent and the
        // layout draws its own.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px wide screen.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        window.setAttributes(lp);
        lp.dimAmount = 0.7f;
        setCanceledOnTouchOutside(false);
    }

    public final void setupViews(){
        ImageView imageView = findViewById(R.id.iv_progress);
        Glide.with(getContext()).load(R.drawable.progress_deepseek).into(imageView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Starts at step 0 and holds its own counter, so the fresh adapter that generate installs
     * restarts the animation on each call.
     */
    public class ProgressStepAdapter extends RecyclerView.Adapter<StepViewHolder> {
        public List<String> steps = new ArrayList<>();
        public Random random = new Random();
        /**
         * Index of the step that shows a spinner; rows before it show the completion icon instead.
         */
        public int currentStep = 0;

        {
            // 初始化步骤列表
            steps.add("正在解析描述词");
            steps.add("正在优化描述词");
            steps.add("正在匹配模型");
            steps.add("正在融合风格");
            steps.add("正在配置高级参数");
        }

        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StepViewHolder(inflater.inflate(R.layout.item_deepseek_redo_anim, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
            holder.textView.setText(steps.get(position));

            if (position < currentStep) {
                holder.completeIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.completeIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            // Only the row at currentStep schedules an advance. Its delay is 300 to 2099 ms,
            // except step 1, which takes 3000 to 4999 ms; for example, nextInt(1800) returning 700
            // gives 1000 ms.
            if (position == currentStep) {
                int delay = random.nextInt(1800) + 300;
                if(position == 1){
                    delay = random.nextInt(2000) + 3000;
                }

                holder.textView.postDelayed(() -> {
                    // The last step never advances. It marks the animation as done and delivers
                    // only if the stream has already finished.
                    if (position == steps.size() - 1) {
                        hasResult = true;
                        if(finished){
                            callback.onResult(result);
                            dismiss();
                        }
                    } else {
                        currentStep++;
                        // Rebinds the finished row, which now shows its icon, and the next row,
                        // whose bind starts that row's own timer. For example, advancing from
                        // position 3 refreshes rows 3 and 4.
                        notifyItemRangeChanged(position, 2);
                    }

                }, delay);
            }
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }
    }

    public class StepViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public ProgressBar progressBar;
        public ImageView completeIcon;
        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            progressBar = itemView.findViewById(R.id.progressBar);
            completeIcon = itemView.findViewById(R.id.iv_complete);
        }
    }

    public void generate(String prompt, ResultCallback<String> callback){
        // Shown before the request starts, so the step animation runs while the stream is in
        // progress.
        super.show();
        this.callback = callback;
        recyclerView.setAdapter(new ProgressStepAdapter());
        // Collects the successful chunks in arrival order until the finish event turns them into
        // result.
        StringBuffer sb = new StringBuffer();
        AiChatClient.getInstance().requestStream(prompt, "AI鉴黄师", new AiChatClient.ResultCallback() {
            @Override
            public void onResult(AiChatClient.ResultType type, String data, String msg) {
                if(type == AiChatClient.ResultType.RESULT_TYPE_SUCCESS){
                    sb.append(data);
                }

                if(type == AiChatClient.ResultType.RESULT_TYPE_FAIL){
                    ToastUtils.showToastInApp("连接失败，请重试~");
                    dismiss();
                }

                if(type == AiChatClient.ResultType.RESULT_TYPE_FINISH){
                    //数据有问题
                    if(sb.length() == 0){
                        ToastUtils.showToastInApp("连接失败，请重试~");
                        dismiss();
                    }else{
                        DeepSeekRedoDialog.this.result = sb.toString();
                        finished = true;
                        // If the animation has already ended, this delivers now and closes 300 ms
                        // later; otherwise the last step's timer delivers when it fires.
                        if(hasResult){
                            callback.onResult(DeepSeekRedoDialog.this.result);
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            },300);
                        }
                    }
                }
            }
        });
    }
}
