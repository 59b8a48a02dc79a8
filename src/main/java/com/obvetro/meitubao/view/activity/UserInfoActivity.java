/*
 * Edits the signed-in user's profile: fields are pre-filled from UserSessionManager's current
 * user, and head image, signature, area and gender are changed via child activities, an address
 * picker and a list dialog. Head image and signature come back through onActivityResult with
 * request codes 0 and requestCodeSignature. The upload button reads the field values on a pool
 * thread and calls MeituApi.updateUserInfo. The outcome is posted to ProfileHandler as what 1 for
 * success or what 2 with the AppException message, which dismisses the loading dialog and shows a
 * toast.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, OnAddressPickedListener {

    public EditText nameInput;
    public TextView userIdView;
    public TextView genderView;
    public TextView areaView;
    public TextView signView;
    public ImageView headerView;

    /**
     * Type of the chosen head image, -1 until HeadActivity returns one; it is sent with
     * selectedImagePath on upload, and that path stays null if no image was picked.
     */
    public int selectedType = -1;
    public String selectedImagePath;

    public LoadingDialog2 loadingDialog;

    public final int requestTypeOne = 1;
    public final int requestCodeSignature = 2;

    /**
     * Needs the act_userinfo layout set first; the gender, area, signature, head and upload views
     * route their clicks to onClick.
     */
    public final void initViews() {
        findViewById(R.id.cli_sex).setOnClickListener(this);
        userIdView = (TextView) findViewById(R.id.tv_userid);
        nameInput = (EditText) findViewById(R.id.et_name);
        userIdView = (TextView) findViewById(R.id.tv_userid);
        genderView = (TextView) findViewById(R.id.tv_sex);
        areaView = (TextView) findViewById(R.id.tv_area);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.cli_area).setOnClickListener(this);
        headerView = (ImageView) findViewById(R.id.iv_header);
        signView = (TextView) findViewById(R.id.et_sign);
        signView.setOnClickListener(this);
        findViewById(R.id.cli_head).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener((this));
    }

    /**
     * Besides filling the form, this creates loadingDialog, which the upload path and
     * ProfileHandler use, so it has to run before any upload click. With no signed-in user the
     * form keeps its layout defaults, and each optional field is only overwritten when the user's
     * value is non-empty.
     */
    public final void loadUserInfo() {
        loadingDialog = new LoadingDialog2(this, "正在更新，请稍后~", false, false, false);
        if (UserSessionManager.getCurrentUser() != null) {
            User me = UserSessionManager.getCurrentUser();
            if (!TextUtils.isEmpty(me.getHeadImgUrl())) {
                GlideHelper.withContext(AppTu.getInstance())
                        .load(UserSessionManager.getCurrentUser().getHeadImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .placeholder(R.drawable.iv_seat)
                        .into(headerView);
            }
            userIdView.setText(me.getId());
            if (!TextUtils.isEmpty(me.getNickName())) nameInput.setText(me.getNickName());
            if (!TextUtils.isEmpty(me.getGender())) genderView.setText(me.getGender());
            if (!TextUtils.isEmpty(me.getAddress())) areaView.setText(me.getAddress());
            if (!TextUtils.isEmpty(me.getPersonalSign())) signView.setText(me.getPersonalSign());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the head picker; its result carries the image type (0 if the extra is
        // missing) and a local path, and the preview is loaded at original size without
        // transformation.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            selectedType = data.getIntExtra("type", 0);
            selectedImagePath = data.getStringExtra("path");
            GlideHelper.withContext(AppTu.getInstance())
                    .load(selectedImagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .dontTransform()
                    .placeholder(R.drawable.iv_seat)
                    .into(headerView);
        }
        // The signature editor returns its text in the text extra, which replaces the shown
        // signature.
        if (requestCode == requestCodeSignature && resultCode == RESULT_OK) {
            String content = data.getStringExtra("text");
            signView.setText(content);
        }
    }

    /**
     * Created by the field initializer below while the activity is constructed on the main thread,
     * so it handles messages there; what 1 means success and what 2 carries the error message in
     * obj.
     */
    public class ProfileHandler extends Handler{

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1 :
                    try {
                        loadingDialog.dismissDialog();
                        ToastUtils.showToastInApp("个人信息更新成功！");
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastInApp(e.getMessage());
                            }
                        });
                    }
                    break;

                case 2:
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp((String) msg.obj);
                    break;
            }
        }
    }

    public ProfileHandler uiHandler = new ProfileHandler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;

            case R.id.cli_head:{
                // Request code 0 here must match the check in onActivityResult.
                Intent intent = new Intent(UserInfoActivity.this,HeadActivity.class);
                startActivityForResult(intent, 0);
            }
            break;

            case R.id.et_sign: {
               Intent intent = new Intent(UserInfoActivity.this, SignatureActivity.class);
                startActivityForResult(intent, requestCodeSignature);
            }
            break;

            case R.id.cli_area: {
                AddressPicker picker = new AddressPicker(this);
                picker.setTitle("省市选择");
                // onAddressPicked writes only the province and city names, whatever county is
                // chosen.
                picker.setAddressMode(1);
                picker.setOnAddressPickedListener(this);
                BaseWheelLayout wheelView = picker.getWheelLayout();
                wheelView.setSelectedTextColor(Color.BLACK);
                wheelView.setIndicatorColor(Color.BLACK);
                picker.getTopLineView().setVisibility(View.GONE);
                picker.getWheelLayout().setOnLinkageSelectedListener(new OnLinkageSelectedListener() {
                    @Override
                    public void onLinkageSelected(Object first, Object second, Object third) {

                    }
                });
                picker.show();
            }

            break;

            case R.id.cli_sex: {
                AlertDialog.Builder builder;
                builder= new AlertDialog.Builder(this);
                // Index 0 sets the first option and any other index the second.
                builder.setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            genderView.setText("男");
                        } else {
                            genderView.setText("女");
                        }
                    }
                });
                builder.show();
            }

            break;

            case R.id.tv_upload: {
                // Shown on the main thread before the work is queued; it stays up until
                // ProfileHandler receives what 1 or 2.
                loadingDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Empty fields become null rather than empty strings when passed to
                            // updateUserInfo.
                            final String name = !TextUtils.isEmpty(nameInput.getText().toString()) ? nameInput.getText().toString() : null;
                            final String gender = !TextUtils.isEmpty(genderView.getText().toString()) ? genderView.getText().toString() : null;
                            final String area = !TextUtils.isEmpty(areaView.getText().toString()) ? areaView.getText().toString() : null;
                            final String sign = !TextUtils.isEmpty(signView.getText().toString()) ? signView.getText().toString() : null;
                            MeituApi.getInstance().updateUserInfo(selectedType, selectedImagePath,
                                    gender, area, name, sign);
                            uiHandler.sendEmptyMessage(1);
                        } catch (AppException e) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = e.getMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_userinfo);
        initViews();
        loadUserInfo();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
        // Stored as the province and city names separated by one space, for example "A B" for
        // province A and city B.
        areaView.setText(String.format("%s %s", province.getName(), city.getName()));
    }
}
