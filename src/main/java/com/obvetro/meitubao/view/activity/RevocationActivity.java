/*
 * Shows a hint that names the app and a button that opens the system app-details settings page for
 * this package; the back icon calls onBackPressed.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

public class RevocationActivity extends BaseActivity implements View.OnClickListener {


	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPostResumeHook();
		setContentView(R.layout.act_revocation);
		initViews();
	}

	public final void initViews() {
		((TextView) findViewById(R.id.tv_hint2)).setText(getString(R.string.revocation_find_app_hint, getString(R.string.app_name)));
		findViewById(R.id.btn_go).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@TargetApi(9)
	public void openAppSettings(Activity activity, String package_name, String appName, int requestCode) {
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", package_name, null);
			intent.setData(uri);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_go) {
			// A request code of -1 makes startActivityForResult act like startActivity, so no
			// result comes back.
			openAppSettings(this, getPackageName(), getString(R.string.app_name), -1);
		}
		if (v.getId() == R.id.iv_back) {
			onBackPressed();
		}
	}
}
