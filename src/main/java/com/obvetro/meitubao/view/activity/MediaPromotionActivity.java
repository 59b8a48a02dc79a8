/*
 * Collects a self-media promotion application made of a required name, a required account ID, an
 * optional note and one to six screenshots. The screenshots are picked through ImagePicker and
 * shown in a three-column grid by ImageGridAdapter. onActivityResult adds picked paths to the
 * adapter's imagePaths list, and onClick reads that same list when the commit button is pressed.
 * submitPromotion shows the loading dialog, uploads each screenshot on the ThreadPoolOperator
 * pool, then submits a JSON description with the comma-joined URLs through MeituApi. The worker
 * reports back only through the main-looper handler with MSG_SUCCESS or MSG_FAILURE, so
 * initHandler must run before any submit; onCreate calls it before initViews binds the commit
 * button.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 自媒体推广申请界面
 *
 * 功能：
 * 1. 用户填写基本信息（发布自媒体名称、自媒体账号名称）
 * 2. 上传自媒体截图（最多6张）
 * 3. 提交申请并允许查看历史记录
 */
public class MediaPromotionActivity extends BaseActivity implements View.OnClickListener {

    /** 发布自媒体名称输入框 */
    public EditText etName;
    
    /** 自媒体账号名称（ID）输入框 */
    public EditText etId;
    
    /** 备注说明输入框 */
    public EditText etDes;
    
    /** 图片网格适配器 */
    public ImageGridAdapter photoAdapter;
    
    /** 加载对话框 */
    public LoadingDialog2 loadingDialog;

    /** 图片选择请求码 */
    public final int REQUEST_PICK_IMAGE = 0x0b;
    
    /** 最大可上传图片数量 */
    public final int MAX_IMAGES = 6;
    
    /** 操作成功消息标识 */
    public final int MSG_SUCCESS = 10;
    
    /** 操作失败消息标识 */
    public final int MSG_FAILURE = 11;
    /**
     * Main-thread handler assigned in initHandler; pool threads reach it through getHandler, and
     * it stays null until onCreate has called initHandler.
     */
    public Handler handler;

    /**
     * One listener serves the reward, history, back and commit views bound in initViews; their ids
     * differ, so at most one of the independent if blocks runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cli_reward) {
            // 跳转到自媒体分享说明页面
            Intent intent = new Intent(this, SimpleWebviewActivity.class);
            intent.putExtra("EXTRA_TITLE", "自媒体分享");
            intent.putExtra("EXTRA_URL", "https://share.example/p/media-share");
            startActivity(intent);
        }
        
        if (v.getId() == R.id.cli_history) {
            // 跳转到提交历史记录页面
            Intent intent = new Intent(this, FeedbackListActivity.class);
            // Show-type 2 is the same value MediaRegisterActivity passes when it opens the history
            // list.
            intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 2);
            startActivity(intent);
        }

        if (v.getId() == R.id.iv_back) {
            // 返回按钮
            onBackPressed();
        }

        if (v.getId() == R.id.tv_commit) {
            // 提交申请按钮
            String number = etName.getText().toString();
            String id = etId.getText().toString();
            String des = etDes.getText().toString();
            // This is the adapter's own list, not a copy, so the worker thread later iterates the
            // same object the grid displays.
            List<String> images = photoAdapter.getImagePaths();
            
            // 表单验证
            if (TextUtils.isEmpty(number)) {
                ToastUtils.showToastInApp("请填写发布自媒体名称");
                return;
            }
            
            if (TextUtils.isEmpty(id)) {
                ToastUtils.showToastInApp("请填写自媒体账号名称（ID）");
                return;
            }
            
            if (images.size() <= 0) {
                ToastUtils.showToastInApp("请至少上传一张截图");
                return;
            }
            
            submitPromotion(number, id, des, images);
        }
    }

    /**
     * 提交申请
     * 流程：上传图片 -> 提交申请信息到服务器
     * @param number 自媒体名称
     * @param id 自媒体账号ID
     * @param des 备注说明
     * @param images 截图路径列表
     */
    public final void submitPromotion(String number, String id, String des, List<String> images) {
        // The dialog stays up until handleMessage dismisses it; each branch of the worker posts
        // either MSG_SUCCESS or MSG_FAILURE.
        loadingDialog.setHintText("提交中,请耐心等待...");
        loadingDialog.showDialog();
        
        // 在线程池中执行上传和提交操作
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // URLs are collected in upload order. An upload that throws clears isSuccess,
                // while one that returns an empty URL is skipped silently, and the size check
                // below catches that case.
                List<String> list = new ArrayList<>();
                boolean isSuccess = true;
                
                // 1. 上传所有截图
                for (String path : images) {
                    // Null paths are skipped without clearing isSuccess, but they still leave list
                    // shorter than images, so the size check fails.
                    if (path != null) {
                        try {
                            String url = MeituApi.getInstance().uploadImageToOss(new File(path));
                            if (!TextUtils.isEmpty(url)) {
                                list.add(url);
                            }
                        } catch (Exception e) {
                            isSuccess = false;
                        }
                    }
                }
                
                // 2. 所有图片上传成功后，提交申请信息
                if (isSuccess && list.size() == images.size()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("platform", number);
                        jsonObject.put("id", id);
                        jsonObject.put("notes", des);
                        // Sends the JSON text, the URLs joined as url1,url2,…, the current user,
                        // an empty string and a fixed label. An exception here posts MSG_FAILURE
                        // with no obj, which handleMessage shows as the generic busy toast.
                        MeituApi.getInstance().submitFeedback(jsonObject.toString(),
                                String.join(",", list), UserSessionManager.getCurrentUser(), "", "自媒体截图");
                        getHandler(MediaPromotionActivity.this).sendEmptyMessage(MSG_SUCCESS);
                    } catch (Exception e) {
                        DebugLog.error("e = " + e.getMessage());
                        getHandler(MediaPromotionActivity.this).sendEmptyMessage(MSG_FAILURE);
                    }
                } else {
                    // 发送图片上传失败消息
                    Message message = getHandler(MediaPromotionActivity.this).obtainMessage();
                    message.what = MSG_FAILURE;
                    // This text arrives in handleMessage as msg.obj and is shown after the failure
                    // prefix.
                    message.obj = "图片未能上传~";
                    getHandler(MediaPromotionActivity.this).sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_promotion);
        // The handler is created before the views because the commit button bound in initViews
        // leads to submitPromotion, which posts to it.
        initHandler();
        initViews();
        
        // 在线程池中刷新上传凭证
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

    /**
     * 初始化消息处理
     */
    public final void initHandler() {
        // Bound to the main looper, so the dialog and toasts below are touched on the UI thread
        // even though the messages come from pool threads.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // 操作成功：关闭加载对话框，提示用户，并返回上一页
                if (msg.what == MSG_SUCCESS) {
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("已提交");
                    // A successful submit leaves the screen.
                    onBackPressed();
                }
                // 操作失败：关闭加载对话框，提示错误信息
                if (msg.what == MSG_FAILURE) {
                    loadingDialog.dismissDialog();
                    // obj is null for failures posted with sendEmptyMessage, and TextUtils.isEmpty
                    // treats null as empty, so those cases show the generic retry toast.
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastInApp("提交失败：" + message);
                    } else {
                        ToastUtils.showToastInApp("系统繁忙，请稍后重试~");
                    }
                }
            }
        };
    }

    /**
     * Static accessor that the anonymous Runnable uses to read the handler field of the given
     * activity.
     */
    public static Handler getHandler(MediaPromotionActivity instance) {
        return instance.handler;
    }

    /**
     * 初始化界面
     * 包括：控件初始化、事件绑定、RecyclerView配置
     */
    public final void initViews() {
        // 设置点击监听
        findViewById(R.id.cli_reward).setOnClickListener(this);
        findViewById(R.id.cli_history).setOnClickListener(this);
        
        // 初始化输入框
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);
        etDes = findViewById(R.id.et_des);
        
        // 初始化图片网格列表（3列）
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns; with fewer than six images the grid holds the images, one add cell and
        // two example cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new ImageGridAdapter();
        recyclerView.setAdapter(photoAdapter);
        
        // 绑定返回和提交按钮
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        
        // 初始化加载对话框
        loadingDialog = new LoadingDialog2(this, "", false, false, false);
    }

    /**
     * 图片选择结果回调
     * 处理从相册选择的图片，并添加到网格列表中
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // 获取用户选择的图片路径列表
            List<String> list = data.getStringArrayListExtra("selectItems");
            if (!list.isEmpty()) {
                ArrayList<String> imagesList = new ArrayList<>();
                
                // 确保不超过最大图片数量
                for (String path : list) {
                    // Counts images already in the adapter plus those accepted so far in this
                    // loop; with 4 stored and 3 picked, the first 2 are kept and the third is
                    // dropped, so the total stays at MAX_IMAGES (6).
                    if ((photoAdapter.getImagePaths().size() + imagesList.size()) < MAX_IMAGES) {
                        imagesList.add(path);
                    }
                }
                
                // 添加到适配器
                photoAdapter.addImages(imagesList);
            }
        }
    }

    /**
     * 图片网格适配器
     * 功能：
     * 1. 展示已选择的图片
     * 2. 提供添加按钮（已选图片之后的位置）
     * 3. 提供示例图片（添加按钮之后的两个位置）
     * 4. 支持删除图片
     */
    public class ImageGridAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        /** 已选择的截图路径列表 */
        public ArrayList<String> imagePaths = new ArrayList<>();

        /**
         * 添加图片到列表
         */
        public void addImages(List<String> images) {
            // Null or empty input leaves the list and grid unchanged; otherwise the whole grid is
            // redrawn, because every cell's role shifts with the list size.
            if (images != null && images.size() > 0) {
                imagePaths.addAll(images);
                notifyDataSetChanged();
            }
        }

        /**
         * 创建ViewHolder
         */
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(getLayoutInflater().inflate(
                    R.layout.item_promotion_addimg, parent, false));
        }

        /**
         * 绑定图片数据到ViewHolder
         * 包括：
         * 1. 显示图片或添加按钮
         * 2. 设置点击事件
         * 3. 显示/隐藏删除按钮
         */
        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // 紧随已选图片的位置为添加按钮
            if (position == imagePaths.size() && imagePaths.size() < MAX_IMAGES) {
                // A cell's role depends only on its position relative to imagePaths.size(): with 2
                // images, positions 0–1 are images, 2 is the add cell, and 3 and 4 are example
                // cells. At six images getItemCount stops at 6, so only image cells exist.
                holder.imageView.setImageResource(R.mipmap.iv_addpic);
                holder.removeButton.setVisibility(View.GONE);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // 添加按钮之后第二个位置为示例图片
            else if (position == imagePaths.size() + 2) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imageView.setImageResource(R.mipmap.iv_medio_example3);
                holder.removeButton.setVisibility(View.GONE);
            }
            // 添加按钮之后第一个位置为示例图片
            else if (position == imagePaths.size() + 1) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imageView.setImageResource(R.mipmap.iv_medio_example4);
                holder.removeButton.setVisibility(View.GONE);
            }
            // 加载实际选择的图片
            else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Reaching this branch means position < imagePaths.size() given getItemCount, so
                // get(position) is in range.
                Glide.with(MediaPromotionActivity.this).load(imagePaths.get(position)).into(holder.imageView);
                holder.removeButton.setVisibility(View.VISIBLE);
            }
            
            // 设置点击事件
            View.OnClickListener clickListener = new View.OnClickListener() {
                // The listener captures this bind's position; notifyDataSetChanged after an add or
                // delete rebinds the visible cells, which replaces the captured positions.
                @Override
                public void onClick(View v) {
                    // 添加按钮点击
                    if (position == imagePaths.size() && imagePaths.size() < MAX_IMAGES) {
                        if (imagePaths.size() >= MAX_IMAGES) {
                            ToastUtils.showToastInApp("最多添加" + imagePaths.size() + "张截图");
                            return;
                        }
                        // 打开图片选择器
                        ImagePicker.getInstance().setTitle("")
                                .setShowCamera(false)
                                .setMultiMode(true)
                                .setCrop(false)
                                .setSelectLimit(MAX_IMAGES - imagePaths.size())
                                .setSourceType(0)
                                .setImageLoader(new GlideImageLoader())
                                .start(MediaPromotionActivity.this, REQUEST_PICK_IMAGE, null);
                    }
                    // 示例图片预览
                    else if (position == imagePaths.size() + 1) {
                        // Only taps on the image open a full-screen drawable preview; the remove
                        // button is hidden on example cells.
                        if (v == holder.imageView) {
                            Intent intent = new Intent(MediaPromotionActivity.this, BoostBitmapActivity.class);
                            intent.putExtra("imageBitmap", R.mipmap.iv_medio_example2);
                            startActivity(intent);
                        }
                    }
                    else if (position == imagePaths.size() + 2) {
                        if (v == holder.imageView) {
                            Intent intent = new Intent(MediaPromotionActivity.this, BoostBitmapActivity.class);
                            intent.putExtra("imageBitmap", R.mipmap.iv_medio_example1);
                            startActivity(intent);
                        }
                    }
                    // 实际图片预览
                    else {
                        // 点击图片预览大图
                        if (v == holder.imageView) {
                            // Opens the image viewer at the tapped index over the full list of
                            // selected paths.
                            Intent intent = new Intent(MediaPromotionActivity.this, BoostActivity.class);
                            intent.putExtra("Position", position);
                            intent.putStringArrayListExtra("IMAGE_LIST", imagePaths);
                            startActivity(intent);
                        }
                        // 点击删除按钮
                        if (v == holder.removeButton) {
                            // Removes by the bound position; the full redraw then moves the add
                            // and example cells down one slot.
                            imagePaths.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }
            };
            
            // Both views share one listener, which tells them apart by comparing v with the
            // holder's fields.
            holder.imageView.setOnClickListener(clickListener);
            holder.removeButton.setOnClickListener(clickListener);
        }

        /**
         * 获取item数量
         * 已选择图片数 + 添加按钮 + 2个示例图片
         * 如果已满6张，则只显示已选择的图片
         */
        @Override
        public int getItemCount() {
            // When full at six there are no add or example cells; otherwise the count is size + 3,
            // so 0 images give 3 cells (the add cell plus two examples).
            if (imagePaths.size() == MAX_IMAGES) return MAX_IMAGES;
            return imagePaths.size() + 3;
        }

        /**
         * 获取已选择的图片路径列表
         */
        public ArrayList<String> getImagePaths() {
            // Returns the live list, so any change a caller makes to it changes what the grid
            // shows.
            return imagePaths;
        }
    }

    /**
     * 图片ViewHolder
     * 包含：图片展示、删除按钮
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /** 删除按钮 */
        public ImageView removeButton;
        /** 图片展示视图 */
        public ImageView imageView;

        /**
         * Looks up the remove button and the image inside the inflated item_promotion_addimg
         * layout.
         */
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(R.id.iv_remove);
            imageView = itemView.findViewById(R.id.iv);
        }
    }
}
