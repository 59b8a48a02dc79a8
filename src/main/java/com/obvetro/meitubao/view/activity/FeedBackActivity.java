/*
 * Lets the user write feedback text, attach up to five gallery pictures and submit them. Each
 * picked picture is decoded into a downscaled bitmap and stored in picBeans, which PicAdapter
 * shows in a three-column grid followed by one add slot. On commit, the pictures are uploaded one
 * at a time on the thread pool, and each UploadTask schedules the next one through uploadImageAt
 * while collecting the returned URLs in imagePaths. When the index passes the last picture,
 * uploadFeedback joins the URLs and submits them with the text. It then goes back to the UI thread
 * to show a toast, close the progress dialog and, on success, finish.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.CustomPicBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
    public RecyclerView recyclerView;
    public EditText feedbackEdit;

    /**
     * Passed to ImagePicker.start from the add slot and checked in onActivityResult, so both sides
     * must keep using this same value.
     */
    public final int requestCode = 11;
    /**
     * Holds the URLs returned by the uploads, in upload order. It is cleared on each commit and
     * joined by uploadFeedback.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    public PicAdapter adapter;
    /**
     * Backing list for PicAdapter, with one entry per attached picture. onActivityResult caps it
     * at five entries.
     */
    public ArrayList<CustomPicBean> picBeans = new ArrayList<>();
    public HintDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_feedback);
        initViews();

        // Refreshes the upload token off the main thread as soon as the screen opens. A failure is
        // only printed, and the screen stays usable.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MeituApi.getInstance().refreshUploadToken();
                } catch (AppException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.recyclerView_feedback);
        feedbackEdit = findViewById(R.id.et_feedback);
        TextView tv_kefuQQ = findViewById(R.id.tv_kefuQQ);
        // ORs the underline bit into the existing paint flags, so flags that are already set are
        // kept.
        tv_kefuQQ.getPaint().setFlags(tv_kefuQQ.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The contact entry appears only outside the Google channel and only when the config param
        // SHOW_KEFUQQ is exactly "1". In every other case it is hidden and gets no click listener.
        if (!AppUtils2.isGoogleChannel() && ResourceFileConfig.getParam("SHOW_KEFUQQ").equals("1")) {
            tv_kefuQQ.setVisibility(View.VISIBLE);
            tv_kefuQQ.setOnClickListener(this);
        } else {
            tv_kefuQQ.setVisibility(View.GONE);
        }
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        adapter = new PicAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and cancelled picks, are ignored.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            List<String> selectItems = data.getStringArrayListExtra("selectItems");
            if (!selectItems.isEmpty()) {
                ArrayList<CustomPicBean> beans = new ArrayList<>();
                for (String str : selectItems) {
                    // Enforces the five-picture limit across earlier and new picks. For example,
                    // with 4 pictures already attached and 3 new ones picked, only the first new
                    // one is added and the rest are skipped.
                    if (picBeans.size() + beans.size() >= 5) {
                        continue;
                    }
                    CustomPicBean picBean = new CustomPicBean();
                    picBean.setPath(str);
                    //压缩图片
                    picBean.setBitmap(BitmapUtils.decodeFileToFit(picBean.getPath(), 1700, 2000));
                    // The bitmap is used only for the grid thumbnail; the stored path is what
                    // UploadTask later uploads.
                    beans.add(picBean);
                }
                adapter.addPics(beans);
            }
        }
    }

    /**
     * Shows one cell per entry in picBeans plus a trailing slot that acts as the add button.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {
        public LayoutInflater inflater = LayoutInflater.from(FeedBackActivity.this);

        @SuppressLint("NotifyDataSetChanged")
        public void addPics(ArrayList<CustomPicBean> beans) {
            // Rebinding every cell after the change also refreshes the positions captured by the
            // delete listeners.
            picBeans.addAll(beans);
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void removePic(int pos) {
            picBeans.remove(pos);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(PicViewHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {
            final int pos_new = position;
            // A position equal to the list size is the trailing slot. Once five pictures exist,
            // that slot at position 5 is left blank and unclickable, so no more can be added.
            if (picBeans.size() == position) {
                // 最后一个 显示添加按钮
                if (position >= 5) {
                    holder.picView.setImageDrawable(null);
                    holder.picView.setOnClickListener(null);
                } else {
                    holder.picView.setImageResource(R.mipmap.add_pic);
                    holder.picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker allows one image, with no camera and no video. Its result
                            // comes back through onActivityResult, matched on requestCode.
                            ImagePicker.getInstance().setTitle("")
                                    .setShowCamera(false)
                                    .setShowImage(true).setShowVideo(false).setSelectLimit(1)
                                    .setImageLoader(new GlideImageLoader()).start(FeedBackActivity.this, requestCode, null);
                        }
                    });
                }
                // 最后一个不显示删除按钮
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                // Picture cells show the stored bitmap and expose the delete button instead.
                holder.picView.setImageBitmap(picBeans.get(position).getBitmap());
                holder.picView.setClickable(false);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a click whose captured index no longer falls inside the list.
                        if (pos_new >= 0 && pos_new < picBeans.size()) {
                            removePic(pos_new);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicViewHolder(
                    inflater.inflate(R.layout.item_recycler_add_pic, parent, false));
        }

        @Override
        public int getItemCount() {
            // The extra cell is the add slot, so an empty list still shows one cell.
            return picBeans.size() + 1;
        }
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public ImageView deleteButton;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_delete_pic);
            picView = itemView.findViewById(R.id.iv_pic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Blank text stops the commit with a toast, before any dialog appears or any
                // upload starts.
                if (TextUtils.isEmpty(feedbackEdit.getText().toString())) {
                    ToastUtils.showToastInApp(getString(R.string.toast_please_describe_your_ques));
                    return;
                }
                showProgressDialog();
                // Clearing first keeps URLs from an earlier failed attempt out of this submission.
                imagePaths.clear();
                // With pictures attached, the upload chain starts at index 0; with none, the
                // feedback is submitted straight away.
                if (picBeans.size() > 0) {
                    uploadImageAt(0);
                } else {
                    uploadFeedback();
                }
                break;
            case R.id.tv_kefuQQ:
                AppUtils.copyToClipboard(this, getString(R.string.kefuGongzhonghao));
                Toast.makeText(this, getString(R.string.customtoast_already_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                // The hint dialog is built on the first click only and reused after that.
                if (dialog == null) {
                    dialog = new HintDialog(this, getString(R.string.hint_title),
                            getString(R.string.hint_gongzhonghao),
                            getString(R.string.hint_quzixun),
                            new ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {
                                    // Only dismissing the dialog opens the external app; the
                                    // confirm callback does nothing.
                                    launchWeChat();
                                }
                            });
                }
                dialog.show();
        }
    }

    @SuppressLint("SuspiciousIndentation")
    public final void launchWeChat() {
        try {
        /*
         * "com.tencent.mm" 是微信的包名
         */
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Launches by explicit component. If it is not installed, a toast says so.
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            // The launch uses an explicit component, the launcher category and a new task. If that
            // activity is missing, the ActivityNotFoundException is caught and a toast is shown.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastInApp("未找到可打开的应用");
        }
    }

    public final void uploadFeedback() {
        // Joins the URLs with commas and no trailing comma, for example ["a", "b", "c"] becomes
        // "a,b,c". An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < imagePaths.size(); i++) {
            sb.append(imagePaths.get(i));
            if (i != imagePaths.size() - 1) {
                sb.append(",");
            }
        }
        String imageUrls = sb.toString();
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fixed type label "投诉" is the same string FeedbackListActivity queries
                    // for TYPE_COMPLAINT.
                    MeituApi.getInstance().submitFeedback(feedbackEdit.getText().toString(),
                            imageUrls, UserSessionManager.getCurrentUser(), "", "投诉");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp(
                                    getString(R.string.toast_feedback_upload_suc));
                            // The screen closes only after a successful submit; on any exception
                            // the user stays here and sees the network-error toast.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp(getString(R.string.toast_network_error));
                        }
                    });
                } finally {
                    // The finally block dismisses the progress dialog on both the success path and
                    // the failure path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads the picture at index and then hands the next index to uploadImageAt, so each picture
     * runs as its own pool task and no two run at once.
     */
    public class UploadTask implements Runnable {
        public int index;

        public UploadTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            try {
                String url = MeituApi.getInstance().uploadImageToOss(new File(picBeans.get(index).getPath()));
                // If the upload returns an empty URL or throws, that picture is simply left out
                // and the chain carries on. As a result, imagePaths can end up shorter than
                // picBeans.
                if (!TextUtils.isEmpty(url)) {
                    imagePaths.add(url);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
            index += 1;
            // Trace with two pictures: task 0 calls uploadImageAt(1), which runs task 1, which
            // calls uploadImageAt(2). Because size 2 is not greater than 2, that last call submits
            // the feedback.
            uploadImageAt(index);
        }
    }

    // 依次上传图片，全部上传完后提交反馈
    @SuppressLint("LogTagMismatch")
    public final void uploadImageAt(int index) {
        // The submit happens from whichever thread made the last call, the UI thread when there
        // are no pictures or a pool thread otherwise. uploadFeedback moves its own work onto the
        // pool in both cases.
        if (picBeans.size() > index) {
            ThreadPoolOperator.getInstance().execute(new UploadTask(index));
        } else {
            uploadFeedback();
        }
    }
}
