/*
 * Feedback or complaint form whose mode comes from the int extra under EXTRA_SHOW_TYPE: 0 means a
 * request for features, and any other value means a complaint. The mode sets the title, the hints,
 * whether tvTime shows and the type string sent to the server. Up to six pictures are attached
 * through a three-column grid whose last cell is an add button. On submit, pictures upload one at
 * a time through chained UploadTask runs and collect URLs in uploadedUrls. Then submitFeedback
 * sends the text, the joined URLs, the current user and the phone number.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.CustomPicBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;

import java.io.File;
import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements OnClickListener {

	/**
	 * Both constants hold the same key; it is read in onCreate and passed on to
	 * FeedbackListActivity.
	 */
	public static String EXTRA_SHOW_TYPE = "SHOW_TYPE";
	public static String EXTRA_TYPE = EXTRA_SHOW_TYPE;
	public EditText etFeedback;
	public EditText etPhone;
	public TextView tvCounter;
	public int type;
	public TextView tvTitle;
	public TextView tvHintPic;
	public HintDialog wechatDialog;
	public RecyclerView recyclerFeedback;
	/**
	 * Passed to ImagePicker and matched in onActivityResult to recognise the picker's result.
	 */
	public final int requestCodePick = 11;
	public PicAdapter adapter;
	/**
	 * Cleared at each submit and filled by UploadTask in upload order; pictures that fail to
	 * upload add nothing.
	 */
	public ArrayList<String> uploadedUrls = new ArrayList<>();
	/**
	 * Backing list for PicAdapter, kept to at most six entries by onActivityResult and the picker
	 * limit.
	 */
	public ArrayList<CustomPicBean> selectedPics = new ArrayList<>();
	public TextView tvTime;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPostResumeHook();
		setContentView(R.layout.act_report);
		type = getIntent().getIntExtra(EXTRA_SHOW_TYPE, 0);
		initViews();
		// Upload token refresh runs off the UI thread; a failure is only printed.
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

		findViewById(R.id.iv_report_history).setOnClickListener(this);

		tvCounter = (TextView) findViewById(R.id.ctn_tv_hint_text);
		recyclerFeedback = findViewById(R.id.recyclerView_feedback);
		etFeedback = (EditText) findViewById(R.id.et_feedback);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvHintPic = (TextView) findViewById(R.id.ctn_tv_hint_pic);
		tvTime = (TextView) findViewById(R.id.tv_time);

		// Mode 0 is the request screen; any other value gives the complaint texts and shows
		// tvTime.
		if (type == 0) {
			tvTitle.setText("需求反馈");
			tvHintPic.setText("上传图片");
			etFeedback.setHint("您的需求一经采纳，即送50积分");
			tvTime.setVisibility(View.GONE);
		} else {
			tvTitle.setText("投诉和举报");
			tvHintPic.setText("上传疑似违规图片");
			etFeedback.setHint(getString(R.string.report_hint));
			tvTime.setVisibility(View.VISIBLE);
		}

		// Only afterTextChanged does work: typing 12 characters shows "12/500"; the 500 here is
		// just display text.
		etFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etFeedback != null) {
					tvCounter.setText(etFeedback.getText().toString().length() + "/500");
				}
			}
		});

		// Three columns, so six cells make two full rows.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		recyclerFeedback.setLayoutManager(gridLayoutManager);
		adapter = new PicAdapter();
		recyclerFeedback.setAdapter(adapter);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_commit).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks are added in order until the total reaches six, and the rest are dropped. Example:
		// with 4 selected and 3 picked, only the first 2 are added, each decoded to fit 1700x2000
		// for its thumbnail.
		if (requestCode == requestCodePick) {
			//添加图片返回
			if (resultCode == RESULT_OK) {
				//来自图库
				ArrayList<String> pics = data.getStringArrayListExtra("selectItems");
				if (!pics.isEmpty()) {
					ArrayList<CustomPicBean> newPics = new ArrayList<>();
					for (String pic : pics) {
						if (selectedPics.size() + newPics.size() < 6) {
							CustomPicBean customPicBean = new CustomPicBean();
							customPicBean.setPath(pic);
							customPicBean.setBitmap(ImageUtils.decodeFileToFit(customPicBean.getPath(), 1700, 2000));
							newPics.add(customPicBean);
						}
					}
					adapter.addPics(newPics);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			// Opens the history list in the same mode as this screen.
			case R.id.iv_report_history:
				Intent intent = new Intent(this, FeedbackListActivity.class);
				intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, type);
				startActivity(intent);
				break;
			case R.id.tv_commit:
				// An empty description blocks submit even when pictures are attached.
				if (TextUtils.isEmpty(etFeedback.getText().toString())) {
					ToastUtils.showToastInApp(getString(R.string.toast_please_describe_your_ques));
				} else {
					showProgressDialogWithMessage("提交中,请耐心等待...");
					showProgressDialog();
					// Cleared so URLs from an earlier attempt are not sent again.
					uploadedUrls.clear();
					if (selectedPics.size() > 0) {
						// With pictures the upload chain starts at index 0 and ends in
						// submitFeedback; without pictures the feedback is sent at once.
						uploadPic(0);
					} else {
						submitFeedback();
					}

				}
				break;
			// Copies a string resource to the clipboard, then builds the hint dialog once and
			// reuses it; dismissing it calls openWeChat.
			case R.id.tv_kefuQQ:
				AppUtils.copyToClipboard(this, getString(R.string.kefuGongzhonghao));
				Toast.makeText(this, getString(R.string.customtoast_already_copied_to_clipboard), Toast.LENGTH_SHORT).show();
				if (wechatDialog == null) {
					wechatDialog = new HintDialog(this, getString(R.string.hint_title),
							getString(R.string.hint_gongzhonghao), getString(R.string.hint_quzixun), new ActionCallback() {
						@Override
						public void onConfirm() {

						}

						@Override
						public void onDismiss() {
							openWeChat();
						}
					});
				}
				wechatDialog.show();
				break;

		}
	}

	//调起微信
	public final void openWeChat() {
		// Starts another app's launcher activity by explicit component in a new task; if it is not
		// installed, the exception is swallowed and nothing happens.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 网络请求
	 */
	public final void submitFeedback() {
		// Joins URLs with commas and no trailing comma: ["a","b"] gives "a,b", and an empty list
		// gives "".
		StringBuilder uploadUrl = new StringBuilder();
		for (int i = 0; i < uploadedUrls.size(); i++) {
			uploadUrl.append(uploadedUrls.get(i));
			if (i != uploadedUrls.size() - 1) uploadUrl.append(",");
		}
		final String upload = uploadUrl.toString();
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Type string sent to the server follows the same mode split as initViews.
					String typeString = type == 0 ? "需求反馈" : "投诉";
					MeituApi.getInstance().submitFeedback(etFeedback.getText().toString(), upload,
							UserSessionManager.getCurrentUser(), etPhone.getText().toString(), typeString);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToastInApp(getString(R.string.toast_feedback_upload_suc));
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
					// The finally block runs after success or failure, so the progress dialog is
					// always dismissed; on success finish is posted just before.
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
	 * One step of the upload chain: while the index is in range it schedules that picture's
	 * upload; past the end it submits. With 2 pictures: uploadPic(0), task 0, uploadPic(1), task
	 * 1, uploadPic(2), submitFeedback.
	 */
	public final void uploadPic(int i) {
		if (selectedPics.size() > i) {
			ThreadPoolOperator.getInstance().execute(new UploadTask(i));
		} else {
			submitFeedback();
		}

	}

	/**
	 * Uploads one picture, then calls uploadPic with the next index. An empty URL or an
	 * AppException skips that picture and the chain goes on, so feedback can be sent with fewer
	 * URLs.
	 */
	public class UploadTask implements Runnable {
		public int index;

		public UploadTask(int i) {
			this.index = i;
		}

		@Override
		public void run() {
			try {
				String uploadUrl = MeituApi.getInstance().uploadImageToOss(new File(selectedPics.get(index).getPath()));
				if (!TextUtils.isEmpty(uploadUrl)) {
					uploadedUrls.add(uploadUrl);
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
			//上传图片
			uploadPic(++index);
		}
	}

	public class PicViewHolder extends RecyclerView.ViewHolder {
		public ImageView removeButton;
		public ImageView picImage;

		public PicViewHolder(View itemView) {
			super(itemView);
			removeButton = itemView.findViewById(R.id.iv_remove);
			picImage = itemView.findViewById(R.id.iv);
		}
	}


	/**
	 * Shows one cell per selected picture plus an add cell while fewer than six are selected.
	 */
	public class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {

		public LayoutInflater inflater;

		public PicAdapter() {
			inflater = LayoutInflater.from(ReportActivity.this);
		}

		@Override
		public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.item_promotion_addimg, parent, false);
			return new PicViewHolder(v);
		}

		/**
		 * Appends to selectedPics and rebinds the whole grid so the add cell moves to the end.
		 */
		public void addPics(ArrayList<CustomPicBean> newPics) {
			selectedPics.addAll(newPics);
			notifyDataSetChanged();
		}

		/**
		 * Position equal to the list size is the add cell; every lower position is a picture.
		 */
		@Override
		public void onBindViewHolder(final PicViewHolder holder, @SuppressLint("RecyclerView") final int position) {
			//处理点击叉叉删除
			if (selectedPics.size() == position) {
				if (position < 6) {
					holder.picImage.setImageResource(R.mipmap.iv_addpic);
					holder.picImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImagePicker.getInstance()
									.setShowCamera(false)
									.setCrop(true)
									.setMultiMode(true)
									.setSelectLimit(6 - selectedPics.size())
									.setShowImage(true)
									.setSourceType(0)
									.setImageLoader(new GlideImageLoader())
									.start(ReportActivity.this, requestCodePick, null);
						}
					});
				}
				holder.removeButton.setVisibility(View.GONE);
			} else {
				holder.picImage.setImageBitmap(selectedPics.get(position).getBitmap());
				holder.picImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes all paths and the tapped position so BoostActivity can open the
						// full list at this picture.
						ArrayList<String> paths = new ArrayList<>();
						for (int i = 0; i < selectedPics.size(); i++) {
							paths.add(selectedPics.get(i).getPath());
						}
						Intent intent = new Intent(ReportActivity.this, BoostActivity.class);
						intent.putExtra("Position", position);
						intent.putStringArrayListExtra("IMAGE_LIST", paths);
						startActivity(intent);
					}
				});
				holder.removeButton.setVisibility(View.VISIBLE);
				holder.removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position was captured at bind time, so it is range-checked again
						// before removal in case the list shrank since.
						if (position >= 0 && position < selectedPics.size()) {
							removePic(position);
						}
					}
				});
			}
		}

		public void removePic(int position) {
			// Rebinding everything refreshes the positions captured by every cell's listeners.
			selectedPics.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// Example: 0 pictures gives 1 cell (add only), 5 gives 6, and 6 gives 6 with no add
			// cell.
			if (selectedPics.size() == 6) {
				return 6;
			} else {
				return selectedPics.size() + 1;
			}
		}

	}
}
