package com.obvetro.meitubao.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.UserUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.dialog.CaptchaDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the AI painting functions. It listens to the canvas, the Lora and model sort and
 * search pops, the random-theme pop and incoming messages.
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener,
		DoodleView.DoodleListener, LoraSortPop.OnSelectListener, LoraSearchPop.SelectListener,
		ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener,
		MessageListener {
	public DoodleView doodleView;
	public ConstraintLayout layoutNegativeBox;
	public int selectedIndex;
	public ExecuteDialog loadingDialog3;

	public String overTaskId;
	public int endIndex;
	public List<AIFunctionInfo> functionList;

	public int batchIndex;

	public int firstIndex;
	public final int maxCount;
	public final int colorCountC;
	public String originalPath;

	public SeedDialog progressDialog8;
	public ISwitch toggleSwitch;

	public boolean isCompleted;

	public String modelName2;

	public ConstraintLayout modelLayout;
	public EditText promptEditText;
	public RecyclerView functionRecyclerView;
	public AIFunctionInfo currentFunction;
	public ConstraintLayout rootLayout;
	public ImageView previewImageView;
	public PasteEditText promptEditText2;
	public ConstraintLayout loraLayout;
	public ExtendInfo extendInfo;
	public ConstraintLayout styleLayout;
	public ImageView backImageView;
	public ConstraintLayout extendLayout;
	public TextView generateTextView;
	public CaptchaDialog getGuideDialog;
	public ConstraintLayout toolbarLayout;
	public TextView titleTextView;
	public ConstraintLayout qrCodeLayout;
	public ConstraintLayout uploadLayout;
	public KeyWordAiInputView keywordInput;
	public ConstraintLayout functionLayout;
	public final int requestCodeAlbum;
	public final int requestCodeCamera;
	public final int requestCodeCrop;
	public int currentPage;
	public List<List<ModelInfo>> modelGroups;


	/**
	 * Starts one generation for currentFunction. The id decides how the request payload is built,
	 * and each path either hands off to the canvas or queues a GenerateTask on the shared pool.
	 */
	public final void generate() throws IOException, JSONException {
		// While the offline-cache flag is set nothing is generated; only the loading dialog is
		// touched, if it exists.
		if (AppConfig.isOfflineCacheEnabled) {
			if (loadingDialog3 != null) {
				loadingDialog3.c();
			}
		} else {
			// This check runs before the network check, so the dialog shows even when offline.
			if (UserUtils.isProving()) {
				getGuideDialog.show();
			} else {
				// A network type of 0 or an empty modelGroups goes to the failure dialog instead
				// of any generation.
				if (NetworkUtil.getNetworkType() != 0
						&& modelGroups.size() > 0) {
					// modelName2 is cleared and currentPage is captured in endIndex before
					// dispatch. The failure path below skips this and passes whatever modelName2
					// already held.
					modelName2 = null;
					endIndex = currentPage;
					// With a canvas, id 0 hands off to it. Without one, it needs prompt text and
					// queues a task with no args.
					if (currentFunction != null && currentFunction.getId() == 0) {
						if (doodleView != null) {
							doodleView.V = false;
							doodleView.L(1, 0);
						} else {
							if (!TextUtils.isEmpty(promptEditText2.getText()
									.toString())) {
								if (doodleView != null) {
									originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
											System.currentTimeMillis()
													+ ".png").getAbsolutePath();
									FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
											originalPath);  //保存原始文件
								}
								ThreadPoolOperator.getInstance().execute(new GenerateTask(null, null));
							} else {
								ToastUtils.showToastInApp("请输入描述词~");
							}
						}

					} else if (currentFunction != null && currentFunction.getId() == 2) {
						// firstIndex -1 means no picked image. If there is no canvas either, the
						// user is asked to import one.
						if (doodleView == null && firstIndex == -1) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							if (doodleView != null) {
								JSONArray argArray = new JSONArray();
								originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
										System.currentTimeMillis()
												+ ".png").getAbsolutePath();
								FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
										originalPath);
								String  args = null;
								// One GenerateTask is queued for every entry whose id is 2.
								// argArray lives outside the loop, so a later match also carries
								// the elements built for earlier ones. With no match, nothing is
								// queued.
								for (int i = 0; i <functionList.size() ; i++) {
									if (functionList.get(i).getId() == 2){
										List<String> filePaths = new ArrayList<String>();
										AIFunctionInfo detail = functionList.get(i);
										// getParam() must hold a JSON object with an "args" array.
										// Otherwise JSONException leaves generate() through its
										// throws clause before this entry's task is queued.
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												// Every element gets the same image, re-encoded on
												// each pass, replacing any "input_image" it already
												// had. The put changes only this freshly parsed
												// object, not the string in detail.
												String  img = BitmapUtils.compressToBase64(doodleView.getBitmap());
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", img);
												argArray.put(jsonObject);
											}
										}
										// With no args elements, args stays null and GenerateTask
										// still runs with null.
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);
											args = jsonPost.toString();
										}
										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}

							} else {
								if (firstIndex != -1) {
									// 先下载所选图片，再生成
									ThreadPoolOperator.getInstance().execute(new Runnable() {
										@Override
										public void run() {
											JSONArray argArray = new JSONArray();
											try {
												// The selected index must lie inside the URL list
												// for this lookup.
												URL url = new URL((String) AIPaintingActivity.getImageUrls(AIPaintingActivity.this)
														.get(AIPaintingActivity.getSelectedImageIndex(AIPaintingActivity.this)));
												HttpURLConnection connection = (HttpURLConnection) url.openConnection();
												connection.setDoInput(true);
												connection.connect();
												InputStream inputStream = connection.getInputStream();
												// decodeStream yields null when the response is not
												// a decodable image.
												Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
												inputStream.close();
												AIPaintingActivity.setSavedImagePath(AIPaintingActivity.this,
														new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
																System.currentTimeMillis()
																		+ ".png").getAbsolutePath());
												FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,
														AIPaintingActivity.getSavedImagePath(AIPaintingActivity.this));
												String  args = null;
												for (int i = 0; i <functionList.size() ; i++) {
													if (functionList.get(i).getId() == 2) {
														AIFunctionInfo detail = functionList.get(i);
														JSONObject obj = new JSONObject(detail.getParam());
														JSONArray issueArray = obj.getJSONArray("args");
														if (issueArray != null) {
															for (int j = 0; j < issueArray.length(); j++) {
																String  img = BitmapUtils.compressToBase64(bitmap);
																JSONObject jsonObject = issueArray.getJSONObject(j);
																jsonObject.put("input_image", img);
																argArray.put(jsonObject);
															}
														}
														if (argArray.length() != 0) {
															JSONObject jsonPost = new JSONObject();
															jsonPost.put("args",argArray);
															args = jsonPost.toString();
														}
										                 ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									                }
								                }
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (JSONException e) {
											}

										}
									});
								}
							}
						}

					} else if (currentFunction != null && currentFunction.getId() == 4) {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							// batchIndex 0 takes the first path. Any other value takes the second,
							// which passes 1 as the second argument to L.
							if (batchIndex == 0) {
								doodleView.M();
								doodleView.V = false;
								doodleView.L(1, 0);
							} else {
								doodleView.N();
								doodleView.V = false;
								doodleView.L(1, 1);
							}
						}
					} else if (currentFunction != null && currentFunction.getId() == 1) {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							doodleView.V = false;
							doodleView.L(1, 0);
						}
					} else if (currentFunction != null && currentFunction.getId() == 5) { //图片扩图
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								if (functionList.get(i).getId() == 5){
									AIFunctionInfo detail = functionList.get(i);
									JSONObject obj = new JSONObject(detail.getParam());
									JSONArray issueArray = obj.getJSONArray("args");
									if (issueArray != null) {
										for (int j = 0; j < issueArray.length(); j++) {
											JSONObject jsonObject = issueArray.getJSONObject(j);
											jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
											argArray.put(jsonObject);
										}
									}
									if (argArray.length() != 0) {
										JSONObject jsonPost = new JSONObject();
										jsonPost.put("args",argArray);
										JSONObject jsonObject = new JSONObject();
										JSONObject jsonObject1 = new JSONObject();
										// extendInfo and its extend image must be set before this
										// point, since x and y are read whenever args has
										// elements.
										jsonObject.put("x",extendInfo.getExtraArgs().getExtendImg().getX());
										jsonObject.put("y",extendInfo.getExtraArgs().getExtendImg().getY());
										jsonObject1.put("extend_img",jsonObject);
										jsonPost.put("extra_args",jsonObject1);
										args = jsonPost.toString();
									}

									originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
											System.currentTimeMillis()
													+ ".png").getAbsolutePath();
									// The original is written after the payload is built and
									// before the task is queued, even when args stays null.
									FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
											originalPath);
									ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
								}
							}
						}
					} else if (currentFunction != null && currentFunction.getId() == 9) { //二维码
						if (doodleView != null) {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								// getId() is compared with equals because == between two boxed
								// values compares references; the comparisons with literals above
								// unbox to int.
								if (functionList.get(i).getId().equals(currentFunction.getId())){
									AIFunctionInfo detail = functionList.get(i);
									String param = detail.getParam();
									// An empty or null param skips the entry, so no task is queued
									// for it. Ids 2 and 5 parse their param unconditionally.
									if (!TextUtils.isEmpty(param) && param != null) {
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
												argArray.put(jsonObject);
											}
										}
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);

											JSONObject jsonObject1 = new JSONObject();
											JSONObject jsonObject2 = new JSONObject();
											// With an imported image the QR string is sent empty.
											// The typed text is used only in the branch below,
											// which sends an empty input_image instead.
											jsonObject1.put("string","");
											jsonObject2.put("qr_code",jsonObject1);
											jsonPost.put("extra_args",jsonObject2);
											args = jsonPost.toString();
										}

										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}
							}
						}else{
							// The hint text itself counts as no input, so only text the user typed
							// reaches the qr_code payload.
							if (!TextUtils.isEmpty(promptEditText.getText().toString()) && !promptEditText.getText().toString().equals("输入您需要生成二维码得网址链接或文本")) {
								JSONArray argArray = new JSONArray();
								String  args = null;
								for (int i = 0; i <functionList.size() ; i++) {
									if (functionList.get(i).getId().equals(currentFunction.getId())){
										AIFunctionInfo detail = functionList.get(i);
										String param = detail.getParam();
										if (!TextUtils.isEmpty(param) && param != null) {
											JSONObject obj = new JSONObject(detail.getParam());
											JSONArray issueArray = obj.getJSONArray("args");
											if (issueArray != null) {
												for (int j = 0; j < issueArray.length(); j++) {
													JSONObject jsonObject = issueArray.getJSONObject(j);
													jsonObject.put("input_image", "");
													argArray.put(jsonObject);
												}
											}
											if (argArray.length() != 0) {
												JSONObject jsonPost = new JSONObject();
												jsonPost.put("args",argArray);

												JSONObject jsonObject1 = new JSONObject();
												JSONObject jsonObject2 = new JSONObject();
												jsonObject1.put("string",promptEditText.getText().toString());
												jsonObject2.put("qr_code",jsonObject1);
												jsonPost.put("extra_args",jsonObject2);
												args = jsonPost.toString();
											}

											ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
										}
									}
								}
							}else{
								ToastUtils.showToastInApp("请先上传二维码或自定义二维码~");
							}
						}
					} else {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								if (functionList.get(i).getId().equals(currentFunction.getId())){
									AIFunctionInfo detail = functionList.get(i);
									String param = detail.getParam();
									if (!TextUtils.isEmpty(param) && param != null) {
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
												argArray.put(jsonObject);
												// The original is saved once per args element, each
												// under a new timestamped name. Only the last path
												// stays in originalPath.
												originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
														System.currentTimeMillis()
																+ ".png").getAbsolutePath();
												FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
														originalPath);
											}
										}
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);
											args = jsonPost.toString();
										}
										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}
							}
						}
					}
				} else {
					// Both callbacks are empty, so neither button starts another attempt from
					// here.
					new FailDialog(AIPaintingActivity.this, "画作制作失败", "请检查网络连接~", new FailDialog.ActionListener() {
						@Override
						public void a() {

						}

						@Override
						public void b() {

						}

					}, R.mipmap.iv_painting_fail, modelName2, -1, "再画一张").e();
				}
			}
		}
	}

}
