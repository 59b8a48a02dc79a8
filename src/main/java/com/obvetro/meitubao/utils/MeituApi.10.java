package com.obvetro.meitubao.utils;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.Infos.InviteRecordInfo;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request methods for the app's server and the body segmentation service. Except registerUser,
 * they report every failure as an AppException, so callers only need to catch that one type.
 */
public class MeituApi extends HttpHelper {

	/**
	 * Chosen once, when the class loads, from the build channel. Methods that use UrlConfig.getUrl
	 * instead do not follow this choice.
	 */
	public static String apiBaseUrl = EnvUtils.isGoogleChannel() ? "https://intl.imageapp.example/api/" : "https://cn.imageapp.example/api/"; //服务器地址

	public final CountDownLatch latch;
	public final int retryCount;
	public boolean  ready;

	/**
	 * 人像分割，保存剪切后的图片和遮罩图路径
	 */
	public void segmentPerson(String path) throws AppException {

		try {

			String url = "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg?access_token=" + fetchAccessToken("1");
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			Bitmap bitmap = BitmapUtils.decodeFileCompressed(path, 4096, 3600 * 1024);

			String tempfile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
			FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG , 100, bitmap, tempfile);
			// The bitmap sent is replaced by the one decoded back from the JPEG temp file. The
			// person_info rectangle then refers to exactly the pixels posted, and the crop of the
			// original below uses the same bitmap.
			bitmap = BitmapUtils.decodeFileLimited(tempfile);
			FileUtil.delete(new File(tempfile), true);

			String encode = BitmapUtils.compressToBase64(bitmap);
			String params = "image=" + URLEncoder.encode(encode, "utf-8");

			//scoremap蒙版图，person_info包含检测到人的信息，left：顶点左边，top：顶点上边，width：人像长度，height：人像高度
			String url2 = params + "&type=scoremap";
			String result = post(url, url2, headers, "utf-8");
			DebugLog.error("百度返回result = " + result);
			JSONObject json = new JSONObject(result);

			// Two error shapes arrive here: resultCode "-1" with a reason, or error_code/error_msg
			// in the response body. Success requires neither error field to be present.
			if (json.optString("resultCode").equals("-1")) {
				String error = json.optString("reason");
				throw new AppException(error);
			} else {
				String errorCode = json.optString("error_code");
				String errorMsg = json.optString("error_msg");
				if (!json.has("error_code") && !json.has("error_msg")) {

					String scoremap = json.optString("scoremap");
					if (TextUtils.isEmpty(scoremap)) {
						throw new AppException("no scoremap");
					}

					JSONArray jsonArray = json.optJSONArray("person_info");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject person_info = jsonArray.optJSONObject(0);
						double left = person_info.optDouble("left", -1);
						double top = person_info.optDouble("top", -1);
						double width = person_info.optDouble("width", -1);
						double height = person_info.optDouble("height", -1);
						// The -1 defaults make a missing coordinate fail this check, not crop from
						// a bogus origin.
						if(left < 0 || top < 0 || width <= 0 || height <= 0) {
							throw new AppException("can not smaller than zero");
						}
						Bitmap scoreMap = BitmapUtils.decodeBase64Bitmap(scoremap);
						if(scoreMap == null || scoreMap.getWidth() <= 0) {
							throw new AppException("generate error~");
						}
						// The mask and the original are cut with the same rectangle, so the saved
						// pair line up pixel for pixel.
						Bitmap scoreCutBitmap = BitmapUtils.cropBitmap(scoreMap, (int)left, (int)top, (int)width, (int)height, true);
						if(scoreCutBitmap == null || scoreCutBitmap.getWidth() <= 0) {
							throw new AppException("cut scoremap error~");
						}
						Bitmap originMap = BitmapUtils.cropBitmap(bitmap, (int)left, (int)top, (int)width, (int)height, false);
						if(bitmap == null || bitmap.getWidth() <= 0) {
							throw new AppException("cut origin error~");
						}
						// Both names can share one timestamp; the "score" and "cut" suffixes keep
						// the two files apart.
						String pic1 = System.currentTimeMillis() + "score";
						String scorePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), pic1 + ".png").getAbsolutePath();
						String pic2 = System.currentTimeMillis() + "cut";
						String cutPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), pic2 + ".png").getAbsolutePath();
						FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, scoreCutBitmap, scorePath);
						FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, originMap, cutPath);

						// The new files are written before the old pair is deleted and the keys
						// are overwritten. Only the latest pair stays on disk.
						String path1 = (String) PreferenceHelper.getPreference("KEY_STR_IDP_CUT_PATH", "");
						if(!TextUtils.isEmpty(path1)) {
							FileUtil.delete(new File(path1), true);
						}
						String path2 = (String) PreferenceHelper.getPreference("KEY_STR_IDP_SCORE_PATH", "");
						if(!TextUtils.isEmpty(path2)) {
							FileUtil.delete(new File(path2), true);
						}
						PreferenceHelper.putPreference("KEY_STR_IDP_CUT_PATH", cutPath);
						PreferenceHelper.putPreference("KEY_STR_IDP_SCORE_PATH", scorePath);

					} else {
						throw new AppException(AppTu.getContext().getString(R.string.connect_reg_fail));
					}

				} else {
					if (errorCode.equals("216630")) { //未检测到人脸
						throw new AppException(AppTu.getContext().getString(R.string.connect_no_face_detect));
					}
					String error = AppTu.getContext().getString(R.string.connect_reg_fail) + "<br>" + errorCode + ", " + errorMsg;
					throw new AppException(error);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// AppExceptions pass through with their server message; anything else (JSON, IO, NPE)
			// is wrapped with a built message.
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询模型组合列表
	 */
	public List<CreateCombinationsInfo.ObjDTO> queryCombinations() throws AppException {

		try {
			DebugLog.error("【http】createCombinations-start");
			String url = apiBaseUrl + "model-combinations/query/" + UserSessionManager.getCurrentUser().getId();
			String result = getRequest(url, "utf-8", true);
			DebugLog.error("【http】createCombinations-result = " + result);

			Gson gson = new Gson();
			Type type = new TypeToken<CreateCombinationsInfo>() {}.getType();
			CreateCombinationsInfo map = gson.fromJson(result, type);
			// Gson yields null for an empty body, so getCode() then throws an NPE, which the catch
			// wraps.
			if (map.getCode().equals("0")) {
				return map.getObj();
			} else {
				String error = map.getReason();
				throw new AppException(error);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}


	/**
	 * 输入邀请码
	 */
	public String addInviteCode(String inviteCode) throws AppException {

		try {
			JSONObject params = new JSONObject();
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			// A non-numeric invite code makes Integer.valueOf throw. That ends up as the
			// AppException message below.
			params.put("inviteCode", Integer.valueOf(inviteCode));

			String paramsStr = params.toString();
			DebugLog.info("addInviteCode:传入参数=" + params);
			String url = apiBaseUrl + "diamond-records/inviteUser";
			// The timeout is 40 * 60000 = 2,400,000, forty times the 60000 passed by the other
			// JSON posts here.
			String result = postJson(url, paramsStr, null, "utf-8", 40 * 60000);
			DebugLog.info("addInviteCode:返回参数=" + result);
			JSONObject json_result = new JSONObject(result);

			String resultCode = json_result.optString("resultCode");
			DebugLog.info("addInviteCode"+resultCode);
			if (resultCode.equals("-1")) {
				String error = json_result.optString("reason");
				throw new AppException(error);
			}

			// getString throws when "code" is absent, so a response without it counts as a
			// failure.
			String code = json_result.getString("code");
			if (code.equals("0")) {
				//邀请码输入成功，更新一次钻石包列表
				SessionState.sellPackageList = getInstance().getUserSellPackages(UserSessionManager.getCurrentUser().getId());

			} else {
				throw new AppException(json_result.optString("reason"));
			}

			// optString yields "" when there are no extras.
			return json_result.optString("extras");


		} catch (Exception e) {
			// Every failure, AppException included, is rewrapped with only its message; the
			// original type and cause are dropped.
			throw new AppException(e.getMessage());
		}
	}

	/**
	 * 根据订单号恢复会员
	 */
	public String renewByOrderNo(String orderNo) throws AppException {

		JSONObject params = new JSONObject();
		try {
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			params.put("orderNo", orderNo);
			String url = apiBaseUrl + "orders/renewByOrderNo";
			// The raw response is returned without checking its code; the caller must interpret
			// it.
			String result = post(url, params.toString(), null, "utf-8");
			DebugLog.info("recoveryMember："+ result);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/***
	 * 采纳评论
	 */
	public void adoptComment(String CommentId) throws AppException {

		try {
			String topUrl =  UrlConfig.getUrl("sign") + "reward-comments/adopt";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Content-Type", "application/json");
			JSONObject params = new JSONObject();
			params.put("commentId", CommentId);
			String result = postJson(topUrl, params.toString(), headerMap, "utf-8", 60000);
			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询邀请记录
	 */
	public InviteRecordInfo getInviteRecord(String userId) throws AppException {

		try {
			DebugLog.error("【http】getRecord-start");
			String url = UrlConfig.getUrl("sign") + "diamond-records/getInviteRecord/" + userId;
			String result = getRequest(url, "utf-8", true);
			DebugLog.error("【http】getRecord-result = " + result);
			JSONObject json = new JSONObject(result);

			String resultCode = json.optString("resultCode");
			if (resultCode.equals("-1")) {
				String error = json.optString("reason");
				throw new AppException(error);
			}

			Gson gson = new Gson();
			Type type = new TypeToken<InviteRecordInfo>() {}.getType();
			InviteRecordInfo record = gson.fromJson(result, type);

			return record;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 注册或更新用户信息，失败时返回未解析的用户
	 */
	public User registerUser() {

		User info = new User();

		try {
			JSONObject params = new JSONObject();
			info.getParam(params);

			DebugLog.info("【http】注册User" + params.toString());
			String url = apiBaseUrl + "users/createAndUpd";
			String result = post(url, params.toString(), null, "utf-8");
			DebugLog.info("【http】注册User-result = " + result);

			// Only a non-empty body is resolved and persisted. Otherwise the caller gets the User
			// exactly as it was built above.
			if (!TextUtils.isEmpty(result)) {
				info.resolve(result);
				UserSessionManager.saveUser(info, result);
			}
		} catch (Exception e) {
		}

		return info;
	}


	/**
	 * 图片高清放大
	 */
	public TextToImageInfo amplifyImage(String path) throws AppException {

		JSONObject params = new JSONObject();

		String amplifyUrl = UrlConfig.getUrl("amplify");

		try {
			Bitmap bitmap = BitmapUtils.decodeFileLimited(path);
			String encode = BitmapUtils.compressToBase64(bitmap);
			params.put("img", encode);
			String result = post(amplifyUrl, params.toString(), null, "utf-8");
			JSONObject json = new JSONObject(result);
			DebugLog.info("amplify结果----" + result);
			// optBoolean gives false when "status" is missing, so a response without it counts as
			// a failure.
			boolean success = json.optBoolean("status");
			if (!success) {
				throw new AppException("图片高清放大失败~");
			}

			TextToImageInfo map = new TextToImageInfo();
			map.setStatus(json.optString("content"));
			if (json.optString("content").equals("PENDING")) {
				map.setPosition(json.optInt("message")); //返回前面等待的人数
			} else {
				map.setTaskId(json.optString("message")); //返回task_id
			}

			return map;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询钻石包 MEITU
	 */
	public List<SellPackage> getSellPackages() throws AppException {

		try {
			List<SellPackage> list = new ArrayList<>();
			String topUrl = UrlConfig.getUrl("sign");
			//查询钻石包接口路径，URL后拼接包名（包名大写）和版本号
			int versionCode = AppUtil.getVersionCode();
			// With version code 120 this is
			// "sell-packages/getVipDiamondsPackage/MEITU?clientVersion=120".
			String urlParam = String.format("sell-packages/getVipDiamondsPackage/%s?clientVersion=%d", "MEITU", versionCode);
			String url = topUrl + urlParam;
			String response = getRequest(url, "utf-8", true);
			parseResponse(response);
			JSONObject json = new JSONObject(response);
			JSONArray jobjs = json.optJSONArray("obj");
			// A missing "obj" array leaves jobjs null. The resulting NPE is wrapped by the catch.
			for (int i = 0; i < jobjs.length(); i++) {
				JSONObject jobj = jobjs.optJSONObject(i);
				SellPackage sell = new SellPackage();
				sell.resolve(jobj.toString());
				list.add(sell);
			}

			// An empty package list is reported as an error, not returned.
			if(list.size() <= 0) {
				throw new AppException("no sellpackage");
			}

			return list;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/*
     * 发布画作
     * @param imageData 原图路径
     * @param startImage 起始帧
     * @param endImage 终止帧
     * */
	public void releasePainting(String title, String prompt, String imageData, String promptEnd, String styleName, String extraNetworks,
								boolean restoreFaces, boolean faceEditor, boolean enhance,
								boolean enableHr, String size, String taskId, int paintingTagId, boolean downloadOriginalImage,
								String promptPublicScope, String releaseType, String startImage, String endImage,
								String mResultVideo, String videoStyle, boolean isVideoImage)throws Exception {
		try {
			String topUrl =  UrlConfig.getUrl("sign") + "latest-paintings/release";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Content-Type", "application/json");
			JSONObject params = new JSONObject();
			params.put("title", title);
			params.put("showKeyWords", prompt);
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			params.put("excuteKeyWords", promptEnd);
			params.put("model", styleName);

			if(TextUtils.isEmpty(extraNetworks))
			{
				// An empty lora value is sent as the string "[]", not as a JSON array.
				extraNetworks = new JSONArray().toString();
			}
			params.put("lora", extraNetworks);
			params.put("restore_faces", restoreFaces);
			params.put("face_editor", faceEditor);
			params.put("enhance",enhance);
			params.put("enable_hr",enableHr);
			params.put("taskId", taskId);
			params.put("paintingTagId",paintingTagId);
			params.put("downloadOriginalImage",downloadOriginalImage);

			// Display labels are mapped to the server's scope values; any other value is sent
			// unchanged. A null scope throws here.
			if (promptPublicScope.equals("不公开")){
				promptPublicScope = "仅自己可见";
			}else if (promptPublicScope.equals("关注可见")){
				promptPublicScope = "仅关注可见";
			}

			params.put("promptPublicScope",promptPublicScope);

			DebugLog.info("releasePainting:传入参数=" + params.toString());

			if(isVideoImage){
				// The literal string "null" is treated the same as no frame.
				if(!TextUtils.isEmpty(startImage)&&!startImage.equals("null")) {//起始帧
					Bitmap videoImageStart = BitmapUtils.decodeSafeArgb(startImage);
					if(videoImageStart!=null) {
						// Width is checked first. The height check then sees the bitmap that width
						// scaling may already have shrunk.
						if (videoImageStart.getWidth() > 1024) {
							videoImageStart = BitmapUtils.scaleByDivisorWidth(videoImageStart, 1024);
						}
						if (videoImageStart.getHeight() > 1024) {
							videoImageStart = BitmapUtils.scaleByDivisor(videoImageStart, 1024);
						}
						String encodeStart = BitmapUtils.compressToBase64(videoImageStart);
						params.put("startImage", encodeStart);
					}
				}

				if(!TextUtils.isEmpty(endImage)&&!endImage.equals("null")) {//终止帧
					Bitmap videoImageEnd = BitmapUtils.decodeSafeArgb(endImage);
					if(videoImageEnd!=null) {
						if (videoImageEnd.getWidth() > 1024) {
							videoImageEnd = BitmapUtils.scaleByDivisorWidth(videoImageEnd, 1024);
						}
						if (videoImageEnd.getHeight() > 1024) {
							videoImageEnd = BitmapUtils.scaleByDivisor(videoImageEnd, 1024);
						}
						String encodeEnd = BitmapUtils.compressToBase64(videoImageEnd);
						params.put("endImage", encodeEnd);
					}
				}
			}

			params.put("videoStyle",videoStyle);
			params.put("releaseType",releaseType);

			// Without a result video, the image and the caller's size are sent. With one, the
			// video itself is sent and the ratio is read from its metadata.
			if (mResultVideo == null || TextUtils.isEmpty(mResultVideo)) {
				// When imageData is null, the "imageData" key is left out entirely.
				if (imageData != null) {
					Bitmap bitmap = BitmapUtils.decodeSafeArgb(imageData);
					String encode = BitmapUtils.compressToBase64(bitmap);
					params.put("imageData", encode);
				}
				params.put("ratio", size);
			}else {
				params.put("resultVideo", BitmapUtils.encodeFileBase64(mResultVideo));

				MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
				metadataRetriever.setDataSource(mResultVideo);
				// The ratio becomes "width:height" of the video, e.g. "720:1280".
				params.put("ratio", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)+":"+metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

			}

			String result = postJson(topUrl, params.toString(), headerMap, "utf-8", 60000);
			// A refresh failure is ignored so it cannot mask the release result. The refresh runs
			// before the code is checked, so it also runs when the release is rejected.
			try {
				refreshPaintings();
			} catch (AppException e) {
			}
			DebugLog.info("releasePainting:返回结果result=" + result);
			JSONObject json = new JSONObject(result);
			if (!json.optString("code").equals("0")) {
				String error = json.optString("reason");
				throw new AppException(error);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/*
     * 取消置顶画
     * */
	public List<RepairedPIC> cancelTopUp(String id) throws AppException {

		try {
			String topUrl =  apiBaseUrl + "latest-paintings/cancelTopUp/"+id+"/"+UserSessionManager.getCurrentUser().getId();
			String result = getRequest(topUrl, "utf-8", true);
			DebugLog.info("topUpPainting:返回结果result=" + result);

			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			} else {
				// optString returns "" for a missing obj. The array is then parsed from obj's
				// string form.
				if(TextUtils.isEmpty(json.optString("obj"))){
					throw new AppException("置顶失败~");
				}
				List<RepairedPIC> list = new ArrayList<>();
				JSONArray requestInfor = new JSONArray(json.optString("obj"));
				for (int i = 0; i < requestInfor.length(); i++) {
					JSONObject topTreasureAsOfDayInfo = requestInfor.getJSONObject(i);
					// Entries whose id is missing or JSON null are skipped; optString renders a
					// JSON null as "null".
					if(!TextUtils.isEmpty(topTreasureAsOfDayInfo.optString("id"))&&!topTreasureAsOfDayInfo.optString("id").equals("null")) {
						RepairedPIC info = RepairedPIC.create(topTreasureAsOfDayInfo);
						list.add(info);
					}
				}
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}


	/*
     * 获取绘画标签
     * */
	public List<LableInfo> getPaintingTags() throws AppException {
		List<LableInfo> results = new ArrayList<>();

		try {
			// Integer.valueOf throws if the current user's id is not numeric.
			String dividerUrl =  UrlConfig.getUrl("sign") + "painting-tags/getAll?userId="+Integer.valueOf(UserSessionManager.getCurrentUser().getId());
			String result = getRequest(dividerUrl, "utf-8", true);
			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			} else {
				JSONArray jsonArray = json.getJSONArray("obj");
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-object entry throws a ClassCastException, which the catch wraps.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					LableInfo bean = new LableInfo();

					// 结果解析
					bean.id = jsonObject.optInt("id");
					bean.paintingMatch = jsonObject.optString("paintingMatch");

					bean.tagName = jsonObject.optString("tagName");
					bean.createTime = jsonObject.optString("createTime");
					bean.showOrder = jsonObject.optInt("showOrder");
					bean.show = jsonObject.optBoolean("show");
					bean.matchUpload = jsonObject.optBoolean("matchUpload");
					bean.matchVote = jsonObject.optBoolean("matchVote");
					bean.infoUrl = jsonObject.optString("infoUrl");
					bean._instanceName = jsonObject.optString("_instanceName");

					bean.showArea = jsonObject.optInt("showArea");
					bean.awards_logo = jsonObject.optString("awards_logo");
					bean.tagBgUrl = jsonObject.optString("tagBgUrl");
					bean.tagTopRightUrl = jsonObject.optString("tagTopRightUrl");
					bean.strokeColor = jsonObject.optString("strokeColor");

					results.add(bean);
				}
				//临时保存
				LableInfoStorage.saveLabelInfos(jsonArray.toString());

				return results;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

}
