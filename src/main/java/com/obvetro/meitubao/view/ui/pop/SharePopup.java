/*
 * Full-screen popup that saves one image file to the album or shares it. filePath is fixed at
 * construction. Save goes through a storage permission request whose first Runnable calls
 * saveToAlbum, share opens a system chooser with an image share intent built for that file, and
 * every button closes the popup.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;

import java.io.File;

public class SharePopup implements View.OnClickListener {

    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;
    public String filePath;

    public SharePopup(Activity context, String filePath) {
        this.activity = context;
        this.filePath = filePath;
        contentView = View.inflate(context, R.layout.pop_seva_and_share, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        contentView.findViewById(R.id.tv_save_to_album).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }


    public void dismissIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_to_album: {
                // Read and write external storage are requested together; the first Runnable saves
                // the image, the second does nothing.
                String []perms = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionHelper.requestPermissions(activity, 0, null, new Runnable() {
                    @Override
                    public void run() {
                        saveToAlbum(v);
                    }
                    },
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                    },perms);
                // Dismissed right away, without waiting for the permission result; the save
                // callback holds the activity and file path, not the popup.
                dismissIfShowing();
            }
            break;
            case R.id.tv_share: {
                // Wrapped in a chooser so the user picks the target app, titled by a localized
                // string.
                Intent intent = AppUtils2.createShareImageIntent(new File(filePath));

                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.other_select_a_method_for_share)));
                dismissIfShowing();
            }
            break;
            case R.id.tv_cancel:
                dismissIfShowing();
                break;
        }
    }

    public final void saveToAlbum(View v) {
        // Names the copy after the current time in milliseconds plus ".jpg", so saves made at
        // different moments get distinct names.
        FileUtil.saveImageToGallery(filePath, System.currentTimeMillis() + ".jpg");
        // The success toast follows the save call directly.
        ToastUtils.showToastInApp(activity.getString(R.string.customtoast_save_suc));
    }
}
