/*
 * Builds a fixed-size, centred confirmation dialog from a title, an optional message and an
 * optional confirm label. All setup, including the button wiring, happens in the constructor. show
 * and showWithConfirmVisible wrap super.show in a try block that discards any exception thrown
 * while showing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Confirmation dialog that cannot be closed by the back key or an outside touch. Only OK calls the
 * listener (onConfirm, then onDismiss), and cancel just closes.
 */
public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

	public TextView messageView, confirmView;
	public String title, message, confirmText;
	public Context context;
	public ActionCallback listener;
	public TextView titleView;
	public ConstraintLayout rootLayout;

	public DeleteConfirmDialog(@NonNull Context context, String title, String message, String confirmText, ActionCallback listener) {
		super(context);
		this.context = context;
		this.confirmText = confirmText;
		this.title = title;
		this.message = message;
		this.listener = listener;
		setupViews();
		setupListeners();
	}

	public final void setupViews() {
		// Dimming is switched on here, and the strength of 0.5 is set further down through the
		// window attributes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_delect);

		Window window = getWindow();

		messageView = window.findViewById(R.id.et_senior_msg);
		// A null or empty message hides the message view rather than leaving a blank gap.
		if(!TextUtils.isEmpty(message)){
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}else{
			messageView.setVisibility(View.GONE);
		}
		titleView = window.findViewById(R.id.tv_tile);
		confirmView = window.findViewById(R.id.et_deleteall);
		// A null or empty label keeps the layout's own text on the confirm view. The title, by
		// contrast, is set without any check.
		if(!TextUtils.isEmpty(confirmText)){
			confirmView.setText(confirmText);
		}
		titleView.setText(title);

		window.findViewById(R.id.but_cancel).setOnClickListener(this);
		window.findViewById(R.id.but_ok).setOnClickListener(this);
		ConstraintLayout layout = window.findViewById(R.id.cli_mess);
		// Gives the content panel a rounded background of the main background colour with a radius
		// of 10.
		AppUtils.setViewBackground(layout, BitmapUtils.createRoundedDrawable(context.getColor(R.color.main_bg), 10f));

		window.setGravity(Gravity.CENTER);
		rootLayout = window.findViewById(R.id.ll_parent);
		// Zero alpha, so the window itself is transparent and only the rounded panel shows.
		window.setBackgroundDrawable(new ColorDrawable(0xffffff));

		// 通过约束调整内容区域高度
		ConstraintSet set = new ConstraintSet();
		// The constraints are cloned before the window is resized and applied afterwards, so the
		// percent height is measured against rootLayout.
		set.clone(rootLayout);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window is 80% of the screen width and 35% of its height, for example 864 × 840 px on
		// a 1080 × 2400 screen, and it is shifted 50 px up from the centre.
		params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
		params.height = (int) (DeviceUtils.getScreenHeight() * 0.35);
		params.dimAmount = 0.5f;
		params.y = -50;
		getWindow().setAttributes(params);

		// 内容区域占父布局 86.5% 的高度
		set.constrainPercentHeight(R.id.cli_mess, 0.865f);

		set.applyTo(rootLayout);

		this.setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public final void setupListeners() {
		// 监听器已在视图设置中配置
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	public void showWithConfirmVisible(boolean b) {
		try {
			// Changes only the visibility of the confirm label view, then shows the dialog.
			if(b) confirmView.setVisibility(View.VISIBLE);
			else confirmView.setVisibility(View.GONE);
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Cancel closes the dialog without calling the listener at all.
		if (id == R.id.but_cancel) {
			dismiss();
		}else if (id == R.id.but_ok) {
			if (listener != null) {
				listener.onConfirm();
				listener.onDismiss();
			}
			dismiss();
		}
	}
}
