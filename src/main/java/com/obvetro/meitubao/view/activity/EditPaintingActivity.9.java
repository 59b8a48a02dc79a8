package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.NetworkCallback;
import com.obvetro.meitubao.userlogic.UserManager;
import com.obvetro.meitubao.utils.ApiClient;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.StringUtils;
import com.obvetro.meitubao.utils.networkutil.NetworkException;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog;
import com.obvetro.meitubao.view.ui.dialog.ProgressDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that draws on a picture and submits the edit as a task, paying for it with the user's
 * diamonds.
 */
public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.OnDoodleListener,  NetworkCallback {


    public ImageView imageView;
    public String imagePath;

    public ConstraintLayout toolbarLayout;

    public int mode;

    public boolean cancelled = false;

    public int anchorX, anchorY;


    public int selectedIndex = -1;
    public String currentText = null;

    public int batchCount;

    public DoodleController doodleController;

    // 常规编辑图像任务信息
    public class PaintingTask implements Runnable {

        public String controlMsg = null;
        public String maskType = null;

        public PaintingTask(String controlMsg, String maskType) {
            // Pushes the control message and mask type into the AI function before the task
            // starts, so the function holds the values this task submits.
            if (EditPaintingActivity.this.getAiFunction(EditPaintingActivity.this) != null){
                EditPaintingActivity.this.getAiFunction(EditPaintingActivity.this).setControlNeMsg(controlMsg);
                EditPaintingActivity.this.getAiFunction(EditPaintingActivity.this).setMaskType(maskType);
            }

            this.controlMsg = controlMsg;
            this.maskType = maskType;
        }

        @Override
        public void run() {
            // The balance check runs only when a model is set. With no model, the task goes on
            // without checking cost.
            if (EditPaintingActivity.this.getModel(EditPaintingActivity.this) != null) {
                int cost;
                if (UserManager.isVip()) {
                    cost = EditPaintingActivity.this.getModel(EditPaintingActivity.this).getCostPoints();
                }else {
                    cost = EditPaintingActivity.this.getModel(EditPaintingActivity.this).getNotVipCostPoints();
                }
                // A balance equal to the cost passes; only a smaller balance stops the task before
                // the start tip shows.
                if (UserManager.getCurrentUser().getDiamonds() < cost) {
                    EditPaintingActivity.this.showMessage(EditPaintingActivity.this, 1, "编辑图片");
                    return;
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {

                    EditPaintingActivity.this.showStartTip(EditPaintingActivity.this);
                }
            });

            try {
                EditPaintingActivity.this.setCurrentModel(EditPaintingActivity.this, EditPaintingActivity.this.getModel(EditPaintingActivity.this));
                EditPaintingActivity.this.setModelName(EditPaintingActivity.this, EditPaintingActivity.this.getTitleView(EditPaintingActivity.this).getText().toString().replace("\n", " "));
                String tid;

                // Builds a JSON id such as {"id":42}; on failure tid is null and the task is still
                // submitted.
                try {
                    tid = "{\"id\":" + EditPaintingActivity.this.getModel(EditPaintingActivity.this).getId() + "}";
                } catch (Exception e) {
                    e.printStackTrace();
                    tid = null;
                }

                // 压缩图片
                if (EditPaintingActivity.this.getPictureName(EditPaintingActivity.this) != null && new File(EditPaintingActivity.this.getPictureName(EditPaintingActivity.this)).exists()) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes at full resolution; only the JPEG quality
                        // shrinks the file.
                        options.inSampleSize = 1;
                        Bitmap bitmap = BitmapFactory.decodeFile(EditPaintingActivity.this.getPictureName(EditPaintingActivity.this), options);
                        File compressedFile = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), "compressed_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(compressedFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                        bitmap.recycle();
                        EditPaintingActivity.this.setPictureName(EditPaintingActivity.this, compressedFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                System.gc();

                String am = null;
                if (EditPaintingActivity.this.getModel(EditPaintingActivity.this) != null) {
                    am = EditPaintingActivity.this.getModel(EditPaintingActivity.this).getModelName();
                }

                boolean isFirst = false;
                // A null control message marks this as the first submission.
                if (controlMsg == null) {
                    isFirst = true;
                }

                // A null description becomes "" so the prompt never starts with the text "null".
                String prompt = EditPaintingActivity.this.aiDescribe != null ? EditPaintingActivity.this.aiDescribe : "";

                // isMaking is read here, before the flag is cleared on the next line.
                String[] result = ApiClient.getInstance().submitTask(EditPaintingActivity.this, prompt + EditPaintingActivity.this.getModelName2(EditPaintingActivity.this), EditPaintingActivity.this.getPictureName(EditPaintingActivity.this), true, EditPaintingActivity.this.getFunctionId(EditPaintingActivity.this), true, 0.5D, am, true, null, null, tid, null, true, true, controlMsg, isFirst, null, null, 1, "绘画页面", EditPaintingActivity.this.anchorX, EditPaintingActivity.this.anchorY, null, null, EditPaintingActivity.this.isMaking(EditPaintingActivity.this), EditPaintingActivity.this.getModelName2(EditPaintingActivity.this), null, true, null);
                // Cleared only when submitTask returns; a NetworkException skips this and leaves
                // the flag as it was.
                EditPaintingActivity.this.setMaking(EditPaintingActivity.this, false);
                if (!TextUtils.isEmpty(EditPaintingActivity.this.getModelName2(EditPaintingActivity.this)) && EditPaintingActivity.this.getModelName2(EditPaintingActivity.this) != null) {
                    // The task id is the model name cut to a width of 22.
                    EditPaintingActivity.this.setTaskId(EditPaintingActivity.this, StringUtils.truncateToWidth(EditPaintingActivity.this.getModelName2(EditPaintingActivity.this), 22));
                }

                EditPaintingActivity.this.handleResult(result);
            } catch (NetworkException appException) {
                // Network errors go to the handler as message 264, carrying the exception text.
                Message msg = EditPaintingActivity.getHandler(EditPaintingActivity.this).obtainMessage();
                msg.obj = appException.getMessage();
                msg.what = 264;
                EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg);
                appException.printStackTrace();
            }finally {
                System.gc();
            }
        }
    }




    public List<SendTypeInfo> sendTypes;
    public int maxFileSize;

    public MoreAdapter moreAdapter;
    public LoadingDialog progressDialog12;
    public ProgressDialog progressDialog3;

    public String title;
    public String aiDescribe;


    public UpdateNumberBroadcast updateReceiver;

    // 更新用户数据
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action refreshes user data; other actions are ignored.
            if (action.equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                EditPaintingActivity.this.onUserUpdated();
            }
        }
    }






    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Positions 0 to 3 get no top gap and later items get 20 px. NO_POSITION (-1) also
            // gets 0.
            if (position > 3) {
                outRect.top = 20;
            } else {
                outRect.top = 0;
            }
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Positions 0 to 2 get no top gap and later items get 48 px.
            if (position > 2) {
                outRect.top = 48;
            } else {
                outRect.top = 0;
            }
        }

    }

    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView pointsTip;
        public ImageView paintingImage;
        public TextView messageText;
        public ImageView illustrateImage;


        public Holder(View itemView) {
            super(itemView);

            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cli_pain);
            pointsTip = itemView.findViewById(R.id.tv_points_tip);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            messageText = itemView.findViewById(R.id.tv_msg);
            illustrateImage = itemView.findViewById(R.id.iv_model_illustrate);
        }
    }
    /**
     * Adapter for the send type list; lock guards items between replaceItems and getItemCount.
     */
    public class MoreAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items = new ArrayList<SendTypeInfo>();
        public final Object lock = new Object();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(view);
        }


        /**
         * Copies the new list rather than keeping the caller's list. Null leaves the list empty.
         * notifyDataSetChanged runs outside the lock, so it must still be called on the UI thread.
         */
        public void replaceItems(List<SendTypeInfo> newItems) {
            synchronized (lock) {
                items.clear();
                if (newItems != null) {
                    items.addAll(newItems);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            synchronized (lock) {
                return items.size();
            }
        }
    }




}
