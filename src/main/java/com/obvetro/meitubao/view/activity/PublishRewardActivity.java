/*
 * Form for publishing a reward post with a title, a body, attached images or videos, points per
 * winner, number of winners, days until the deadline and an audience choice. onCreate must call
 * bindViews first, since it finds the views and creates typePopup, then initPickerActions and
 * initImageList, which use those fields. Media come from the camera (request 257), the picker
 * (256) or the crop screen (258), and all of them end in selectedImages, the list AddImageAdapter
 * displays. submitReward validates the form, calls MeituApi.releaseReward on a pool thread and
 * returns the created LocalResource as "reward_item".
 */
package com.obvetro.meitubao.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.AddImageAdapter;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.RewardDialog2;
import com.obvetro.meitubao.view.ui.pop.GridSpaceItemDecoration;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PublishRewardActivity extends BaseActivity implements View.OnClickListener {

    public EditText titleEdit;
    public EditText contentEdit;
    public RecyclerView imagesRecycler;
    public ConstraintLayout submitLayout;

    public ImageSourcePopup typePopup;

    public AddImageAdapter imageAdapter;
    /**
     * The same list instance is handed to AddImageAdapter, so every add or remove here shows up
     * after notifyDataSetChanged; it is also passed as-is to releaseReward on the background
     * thread.
     */
    public List<String> selectedImages = new ArrayList<>();
    public TextView userTypeText;
    public TextView pointText;
    public TextView numberText;
    public TextView daysText;
    public TextView wordCountText;
    public TextView requiredPointsText;
    /**
     * The steppers and the input dialog keep points within 10 to 100000, number within 1 to 10 and
     * days within 1 to 7; each starts at its minimum.
     */
    public int points = 10; // 悬赏积分
    public int number = 1;  // 奖励人数
    public int days = 1;     // 悬赏期限

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_reward);
        bindViews();
        initPickerActions();
        initImageList();
        updateRequiredPoints();
    }

    /**
     * Handles every control registered in bindViews plus the submit layout. Each stepper moves its
     * value by one; at the minimum a minus tap is silently ignored, while at the maximum a plus
     * tap shows a toast. Day changes skip updateRequiredPoints because the frozen total depends
     * only on points and number.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_user_type) {
            showUserTypeDialog();
        } else if (id == R.id.iv_point_minus) {
            if (points > 10) {
                points--;
                pointText.setText(String.valueOf(points));
                updateRequiredPoints();
            }
        } else if (id == R.id.iv_point_plus) {
            if (points < 100000) {
                points++;
                pointText.setText(String.valueOf(points));
                updateRequiredPoints();
            } else {
                ToastUtils.showToastInApp("悬赏积分最多为100000");
            }
        } else if (id == R.id.tv_point) {
            // One shared dialog serves all three numeric fields; the TextView passed last decides
            // which field the confirmed value is written to.
            showNumberInputDialog(
                    "输入悬赏积分",
                    String.format("悬赏积分至少为%d积分", 10),
                    points,
                    10,
                    100000,
                    String.format("悬赏积分最多为%d积分", 100000),
                    pointText
            );
        } else if (id == R.id.iv_number_minus) {
            if (number > 1) {
                number--;
                numberText.setText(String.valueOf(number));
                updateRequiredPoints();
            }
        } else if (id == R.id.iv_number_plus) {
            if (number < 10) {
                number++;
                numberText.setText(String.valueOf(number));
                updateRequiredPoints();
            } else {
                ToastUtils.showToastInApp("奖励人数最多为10人");
            }
        } else if (id == R.id.tv_number) {
            // 处理点击奖励人数文本事件 - 可以打开输入对话框
            showNumberInputDialog("输入奖励人数", "奖励人数至少为1人", number, 1, 10, "奖励人数最多为10人", numberText);

        } else if (id == R.id.iv_days_minus) {
            if (days > 1) {
                days--;
                daysText.setText(String.valueOf(days));
            }

        } else if (id == R.id.iv_days_plus) {
            if (days < 7) {
                days++;
                daysText.setText(String.valueOf(days));
            } else {
                ToastUtils.showToastInApp("悬赏期限最多为7天");
            }

        } else if (id == R.id.tv_days) {
            showNumberInputDialog("输入悬赏期限", "悬赏期限至少为1天", days, 1, 7, "悬赏期限最多为7天", daysText);
        } else if (id == R.id.cli_make2) {
            submitReward();
        }
    }

    /**
     * Only the label changes here; submitReward later compares this label text to derive the
     * audience flag.
     */
    private void onUserTypeSelected(String[] options, DialogInterface dialog, int which) {
        userTypeText.setText(options[which]);
    }

    /**
     * Lays the attachments out in a three-column grid with 5dp spacing between cells and wires the
     * adapter's tap, delete and add callbacks.
     */
    public final void initImageList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        imagesRecycler.setLayoutManager(layoutManager);

        // 添加间距装饰
        int spacing = DeviceUtils.dpToPx(5.0F);
        imagesRecycler.addItemDecoration(new GridSpaceItemDecoration(3, spacing, true));

        imageAdapter = new AddImageAdapter(this, selectedImages, new AddImageAdapter.OnImageActionListener() {
            @Override
            public void onImageClicked(int position) {
                // The adapter's images are copied into an ArrayList, the type
                // putStringArrayListExtra requires, and sent to BoostActivity with the tapped
                // position.
                ArrayList<String> images = new ArrayList<>(imageAdapter.getImages());
                Intent intent = new Intent(PublishRewardActivity.this, BoostActivity.class);
                intent.putExtra("Position", position);
                intent.putStringArrayListExtra("IMAGE_LIST", images);
                intent.putExtra("screenshots", true);
                intent.putExtra("download", false);
                startActivity(intent);
            }

            @Override
            public void onDeleteClicked(int position) {
                // The position indexes selectedImages, the very list the adapter shows; a full
                // refresh is used because every item after the removed one shifts down by one.
                selectedImages.remove(position);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAddClicked() {
                // Both editors are asked to drop the keyboard, since either one may hold focus,
                // before the source popup is shown over the decor view.
                DeviceUtils.hideSoftKeyboard(titleEdit);
                DeviceUtils.hideSoftKeyboard(contentEdit);
                typePopup.show(getWindow().getDecorView());
            }


        });

        imagesRecycler.setAdapter(imageAdapter);
    }


    /**
     * Needs bindViews to have run, because submitLayout and typePopup are assigned there. The
     * camera entry opens CameraActivity under request 257, the two picker entries open ImagePicker
     * under request 256, and cancel only hides the popup.
     */
    public final void initPickerActions() {
        submitLayout.setOnClickListener(this);

        typePopup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_camera:
                        if (typePopup != null) {
                            typePopup.hide();
                        }
                        Intent intent = new Intent(PublishRewardActivity.this, CameraActivity.class);
                        intent.putExtra("extra_camera_id", 0);
                        intent.putExtra("extra_show_outline", false);
                        // CameraActivity is expected to reply with a "path" extra, which
                        // onActivityResult sends on to startCrop.
                        startActivityForResult(intent, 257);
                        break;

                    case R.id.tv_alumselect:
                        if (typePopup != null) {
                            typePopup.hide();
                        }
                        // The two picker entries differ only in setSourceType. Both allow up to 9
                        // items, videos included, with no cropping in the picker.
                        ImagePicker.getInstance().setTitle("").setShowCamera(false)
                                .setMultiMode(true)
                                .setShowVideo(true)
                                .setShowImage(true)
                                .setSelectLimit(9).setCrop(false)
                                .setSourceType(0).setImageLoader(new GlideImageLoader())
                                .start(PublishRewardActivity.this, 256, null);
                        break;

                    case R.id.tv_painting:
                        if (typePopup != null) {
                            typePopup.hide();
                        }
                        ImagePicker.getInstance().setTitle("").setShowCamera(false)
                                .setMultiMode(true)
                                .setShowVideo(true)
                                .setShowImage(true)
                                .setSelectLimit(9).setCrop(false)
                                .setSourceType(1).setImageLoader(new GlideImageLoader())
                                .start(PublishRewardActivity.this, 256, null);
                        break;
                    case R.id.tv_cancel:
                        typePopup.hide();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Cancelled results and results without data are ignored. A camera photo always goes through
     * cropping. From the picker, a single non-mp4 item is cropped and arrives later under 258,
     * while several items, or one video, are appended unchanged. Example: one .jpg goes picker,
     * then crop, then one path added under 258; two .jpg files are both added directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case 257: {
                // 拍照结果
                String picPath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(picPath)) {
                    // 启动裁剪Activity
                    startCrop(picPath);
                }
                break;
            }

            case 256: {
                // 相册选择结果
                ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
                if (!selectItems.isEmpty()) {
                    // A video is recognised only by ".mp4" appearing anywhere in its path; other
                    // video formats would be sent to cropping.
                    if (selectItems.size() == 1 && !selectItems.get(0).contains(".mp4")) {
                        startCrop(selectItems.get(0));
                        return;
                    }
                    selectedImages.addAll(selectItems);
                    imageAdapter.notifyDataSetChanged();
                }

                break;
            }

            case 258: {
                // 裁剪完成后的保存路径
                String savePath = data.getStringExtra("savePath");
                if (!TextUtils.isEmpty(savePath)) {
                    selectedImages.add(savePath);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }


    /**
     * The crop output is written as a .png in the temp_pic directory, named by the current time in
     * milliseconds; CropActivity returns it as "savePath" under request 258.
     */
    public final void startCrop(String picPath) {
        String savePath = new File(StorageUtils.getExternalOrInternalDir("temp_pic"),
                System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", picPath);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", false); // 不需要方形裁剪
        intent.putExtra("need_whole", true);   // 允许完整图像
        startActivityForResult(intent, 258);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    /**
     * Must run first in onCreate. Numeric labels, steppers and the audience label all dispatch to
     * onClick, while the back icon finishes with no result set.
     */
    public final void bindViews() {
        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        imagesRecycler = findViewById(R.id.rv_images);
        submitLayout = findViewById(R.id.cli_make2);
        typePopup = new ImageSourcePopup(this);

        userTypeText = findViewById(R.id.tv_user_type);
        pointText = findViewById(R.id.tv_point);
        numberText = findViewById(R.id.tv_number);
        daysText = findViewById(R.id.tv_days);
        wordCountText = findViewById(R.id.tv_word_count);
        requiredPointsText = findViewById(R.id.tv_required_points);

        findViewById(R.id.iv_point_minus).setOnClickListener(this);
        findViewById(R.id.iv_point_plus).setOnClickListener(this);
        findViewById(R.id.iv_number_minus).setOnClickListener(this);
        findViewById(R.id.iv_number_plus).setOnClickListener(this);
        findViewById(R.id.iv_days_minus).setOnClickListener(this);
        findViewById(R.id.iv_days_plus).setOnClickListener(this);


        userTypeText.setOnClickListener(this);
        pointText.setOnClickListener(this);
        numberText.setOnClickListener(this);
        daysText.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Only afterTextChanged does work: it shows the current length of the untrimmed text over
        // 2000, so 15 typed characters show "15/2000". The shown code only displays the count and
        // does not cut the text at 2000.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                wordCountText.setText(length + "/2000");
            }
        });


    }


    /**
     * The limits and both tips go to RewardDialog2, and the OK callback applies them once more.
     * Empty input is ignored. A value below min is raised to min, while one above max shows maxTip
     * and keeps the old value. Example: 5 typed for points stores 10, and 200000 leaves points
     * unchanged. The field to update is found by comparing the given view's identity with the
     * three value labels.
     */
    public final void showNumberInputDialog(String title, String s, int defaultValue, int min, int max, String maxTip, TextView view) {

        // 创建自定义对话框
        RewardDialog2 dialog = new RewardDialog2.RewardDialogBuilder(this)
                .setTitle(title)
                .setDefaultValue(defaultValue)
                .setMinValue(min)
                .setMaxValue(max)
                .setMaxTip(maxTip)
                .setMinTip(s)
                .setOkText("确定")
                .setCancelText("取消")
                .setOkCallback(new ResultCallback<String>() {
                    @Override
                    public void onResult(String resultData) {
                        if (!TextUtils.isEmpty(resultData)) {
                            int value = Integer.parseInt(resultData);

                            if (value < min) {
                                value = min;
                            }
                            if (value > max) {
                                ToastUtils.showToastInApp(maxTip);
                                return;
                            }

                            if (view == pointText) {
                                points = value;
                            } else if (view == numberText) {
                                number = value;
                            } else if (view == daysText) {
                                days = value;
                            }
                            view.setText(String.valueOf(value));
                            updateRequiredPoints();
                        }
                    }
                })
                .create();

        // 显示对话框
        dialog.show();
    }


    /**
     * Checks run in order: trimmed title, then trimmed body, each focusing its empty editor, then
     * the point and number minimums. Only after every check passes is a non-cancelable loading
     * dialog shown and the request sent on the pool thread.
     */
    public final void submitReward() {
        String title = titleEdit.getText().toString().trim();
        String body = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToastInApp("请输入标题");
            titleEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(body)) {
            ToastUtils.showToastInApp("请输入内容描述");
            contentEdit.requestFocus();
            return;
        }

        if (points < 10) {
            ToastUtils.showToastInApp("请输入悬赏积分");
            return;
        }

        if (number < 1) {
            ToastUtils.showToastInApp("请输入奖励人数");
            return;
        }

        // The deadline is the current moment moved forward by days; for example days 3 gives the
        // same clock time three days later, as yyyy-MM-dd HH:mm:ss.
        String endDate = formatDateOffset(days);


        if (points <= 0) {
            ToastUtils.showToastInApp("悬赏积分必须大于0");
            return;
        }
        if (number <= 0) {
            ToastUtils.showToastInApp("奖励人数必须大于0");
            return;
        }
        // The audience flag is 0 only when the label reads exactly "所有用户"; any other text,
        // including whatever the layout shows before a choice is made, sends 1.
        int pxAnr = 0;
        if (userTypeText.getText().toString().equals("所有用户"))
            pxAnr = 0;
        else
            pxAnr = 1;
        int finalPxAnr = pxAnr;
        // 提交时的积分和人数，后台线程不再读取字段
        int finalPoints = points;
        int finalNumber = number;
        LoadingDialog2 loadingDialog = new LoadingDialog2(PublishRewardActivity.this, "发布中...", false, false, false);
        loadingDialog.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Both outcomes are posted back with runOnUiThread, because dialogs, the
                    // result Intent and finish must run on the main thread.
                    LocalResource result = MeituApi.getInstance().releaseReward(title, body, finalPoints, finalNumber, endDate, selectedImages, finalPxAnr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissDialog();
                            Intent intent = new Intent();
                            // The created item goes back to the caller as "reward_item", followed
                            // by finish and a success toast.
                            intent.putExtra("reward_item", result);
                            setResult(RESULT_OK, intent);
                            finish();
                            ToastUtils.showToastInApp("发布成功");
                        }
                    });
                } catch (AppException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissDialog();
                            ToastUtils.showToastInApp(e.getMessage());
                        }
                    });
                }
            }
        });


    }


    /**
     * The tapped option's text is copied into userTypeText, which is what submitReward reads.
     */
    public final void showUserTypeDialog() {
        String[] userTypes = {"所有用户", "关注我的用户"};
        new AlertDialog.Builder(this)
                .setItems(userTypes, (dialog, which) -> onUserTypeSelected(userTypes, dialog, which))
                .show();
    }

    /**
     * Calendar.add carries past month and year ends, so adding 7 days on the 28th of a 30-day
     * month yields the 5th of the next month; the pattern is rendered in the default locale.
     */
    public final String formatDateOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(calendar.getTime());
    }


    /**
     * The amount to freeze is points per winner times winners, so 50 points for 4 people shows
     * "(需冻结200积分)"; the largest case, 100000 times 10, still fits in an int.
     */
    public final void updateRequiredPoints() {
        int required = points * number;
        requiredPointsText.setText("(需冻结" + required + "积分)");
    }

}
