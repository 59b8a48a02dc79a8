package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.RankInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.model.TemplateInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituApi extends BaseApi {

	public static String apiBaseUrl = EnvUtils.isGoogleChannel() ? "https://api.overseas.example/api/"
			: "https://api.domestic.example/api/";

	public final int retryCount;

	public final CountDownLatch countDownLatch;

	public boolean ready;

	/*
	 * 领取奖励
	 */
	public int claimWelfareReward(String userId, int welfareId) throws AppException {
		try {
			JSONObject param = new JSONObject();
			int userDiamonds = UserSessionManager.getCurrentUser().getDiamonds();//用户当前账户
			param.put("userId", userId);
			param.put("welfareId", welfareId);
			String url ="";
			url = UrlConfig.getUrl("sign");
			DebugLog.info("【http】"+"getReward "+" start");
			String result = post(url + "welfare-centers/getReward",param.toString(), null,
					"utf-8");
			DebugLog.info("【http】"+"getReward "+" end result = " + result);

			JSONObject data = new JSONObject(result);
			String code = data.getString("code");
			if (code.equals("0")) {
				String rstring = data.optString("obj");
				JSONObject d=new JSONObject(rstring);
				int rdiamonds=d.getInt("diamonds");
				int rraffleCount=d.getInt("raffleCount");
				int ractivity=d.getInt("activity");
				DebugLog.info("signIn"+"日志结果："+result);
				UserSessionManager.getCurrentUser().setRaffleCount(rraffleCount);
				UserSessionManager.getCurrentUser().setDiamonds(rdiamonds);
				syncUserInfo();
				DebugLog.info("签到之后剩余次数"+UserSessionManager.getCurrentUser().getRaffleCount());
				return ractivity;
			} else {
				String value = data.optString("reason");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 广告统计接口
	 */

	public void uploadAdNotify(String ADID, String uuid) throws AppException {// 上传广告

		JSONObject json = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			JSONObject param1 = new JSONObject();
			param1.put("id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			param.put("user", param1);
			param.put("adType", ADID);
			param.put("adId", uuid);
			DebugLog.info("uploadAD"+"传入参数"+param.toString());

			DebugLog.info("uploadAD" + "参数：" + param.toString());
			String result = post(apiBaseUrl + "ad-notifies/create",
					param.toString(), null, "utf-8");
			DebugLog.info("uploadAD" + "日志结果：" + result);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 获取账号信息
	 */
	public User getAccount(final List<String> errors, boolean local) {
		final User user = new User();
		// 先获取当前的user
		if (SessionState.currentUser != null) {
			try {
				Logger.logWarning("meitu", "getAccount, user:" + SessionState.currentUser.toString());
				return SessionState.currentUser;
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		// 如果当前user还没有，尝试去本地获取
		final User localUser = UserSessionManager.getCurrentUser();
		final boolean localExist = localUser != null && !TextUtils.isEmpty(localUser.getId());
		final String threadName = Thread.currentThread().getName();
		Logger.logWarning("meitu", "getAccount, localExist:" + localExist + ",getLocalValue:" + local + ",threadName:" +  threadName + ",localUser:"+(localUser == null ? "null" : localUser.toString()));
		if(local || threadName.equals("main")){
			// 只取本地值或在主线程时，直接返回本地用户
			return localUser;
		}
		// 这里如果不是走默认理论上就是走第一次接口登陆
		else {
			final CountDownLatch latch = new CountDownLatch(1);
			// 如果当前用户已有，或是本地存在默认用户，不进行重新登陆流程
			if(SessionState.currentUser == null || !localExist){
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							String userId = AppPrefs.getInstance().getString(
									"KEY_STR_USERID");

							JSONObject param = new JSONObject();
							param.put("application", "MEITU");
							user.getParam(param);

							String result;
							if (TextUtils.isEmpty(userId)) {
								Logger.logWarning("meitu", "users/createAndUpd," + param.toString());
								result = post(apiBaseUrl + "users/createAndUpd",
										param.toString(), null, "utf-8");
								Logger.logWarning("meitu", "users/createAndUpd," + result);
							} else {
								param.put("id", userId);

								Logger.logWarning("meitu", "users/loginUser," + param.toString());
								result = post(apiBaseUrl + "users/loginUser",
										param.toString(), null, "utf-8");
								Logger.logWarning("meitu", "users/loginUser," + param.toString() + ",res:" + result);
							}

							user.resolve(result);
							LogUtil.info("success");

							SessionState.currentUser = user;

							UserSessionManager.saveUser(user, result);
						} catch (Exception ex) {
							ex.printStackTrace();
							String errorMsg = buildErrorMessage(ex, "");
							errors.add(errorMsg);
							LogUtil.info(errorMsg);
						}
						latch.countDown();
					}
				};
				thread.start();
			}
			
			long realCount = 0;
			// 最多等待登陆线程3秒
			try {
				latch.await(3000, TimeUnit.MILLISECONDS);
				realCount = latch.getCount();

			} catch (InterruptedException e) {
				realCount = 1;
				e.printStackTrace();
			}
			if(realCount > 0){
				errors.add("time out");
			}
			// 本地有默认但是联网没有默认，则用本地默认
			if(errors.size() > 0){
				if(localExist){
					return localUser;
				} else {
					return null;
				}
			} else {
				return user;
			}
		}
	}

	/*
	 * 获取评论列表
	 */
	public List<TemplateInfo> getRewardComments(String rewardId, int userId, int page)
			throws AppException {
		try {
			String buildRequestUrl = UrlConfig.getUrl("sign");
			String url = buildRequestUrl + "reward-comments/getByReward";

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			JSONObject jsonData = new JSONObject();
			jsonData.put("rewardId", rewardId);
			jsonData.put("userId", userId);
			jsonData.put("page", page);
			int timeOut = 60000;


			String res = postJson(url, jsonData.toString(),
					headers, "utf-8", timeOut);
			JSONObject root = new JSONObject(res);
			String code = root.getString("code");
			if (code.equals("0")) {
				List<TemplateInfo> templates = new ArrayList<TemplateInfo>();
				JSONArray array = new JSONArray(root.getString("obj"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					TemplateInfo template = new TemplateInfo();
					template.setCoverUrl(data.getString("id"));
					template.setName(String.valueOf(data.getInt("userId")));
					template.setDescription(data.getString("nickName"));
					template.setAuthor(data.getString("headImgUrl"));
					template.setTag(data.getString("headBorderImg"));
					template.setPreviewUrl(data.getString("createTime"));
					template.setFavorite(data.getInt("isAdopt") == 1);
					template.setVip(data.getInt("liked") == 1);
					template.setSortOrder(data.getInt("releaseStatus"));
					template.setCount((data.getInt("likeCount")));
					if (!data.isNull("imageUrl")) {
						List<String> tags = new ArrayList<String>();
						JSONArray imageUrlArray = data.getJSONArray("imageUrl");
						for (int j = 0; j < imageUrlArray.length(); j++) {
							tags.add(imageUrlArray.getString(j));
						}
						template.setTags(tags);
					}
					templates.add(template);
				}
				return templates;
			} else {
				String value = root.getString("reason");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	public String getRankPointReward() throws AppException {
		if (!UserSessionManager.isLoggedIn())
			return "";
		String url = apiBaseUrl + "users/getRankPoint/" + UserSessionManager.getCurrentUser().getId();
		String result = "";
		try {
			DebugLog.info("getRankPoint "+"获取排行榜奖励");
			result = getRequest(url, "utf-8",true);
			DebugLog.info("getRankPoint "+"获取排行榜奖励"+" result = " + result);
			JSONObject data = new JSONObject(result);
			String code = data.optString("code");
			if (code.equals("0")) {
				result = data.optString("obj");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * PM文字转头像
	 */
	public String[] textToImage(String textTitle, int startPosition , int endPosition, String textColor)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("idphoto");

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			Bitmap bmp = ImageUtils.decodeFileLimited(textTitle);

			long times = System.currentTimeMillis();
			String token = Md5Utils.getStringMd5(times + "SIGN_SALT_PLACEHOLDER");
			String imgstr = ImageUtils.compressToBase64(bmp);
			JSONObject jsonData = new JSONObject();
			jsonData.put("timestamp", times);
			jsonData.put("token", token);
			if(UserSessionManager.getCurrentUser() !=null) {
				jsonData.put("user_id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
				DebugLog.info("传入用户ID》》》》》"+UserSessionManager.getCurrentUser().getId());
			}
			jsonData.put("app_name","安卓图趣AI:"+ AppUtil.getVersionName());
			jsonData.put("height", endPosition);
			jsonData.put("width", startPosition);
			jsonData.put("color", textColor);
			jsonData.put("image", imgstr);
			String param = jsonData.toString();

			DebugLog.info("Text_to_image:"+"传入参数=" + jsonData);
			String res = postJson(url, param, headers, "utf-8", 40000);
			DebugLog.info("Text_to_image:"+"返回结果result=" + res);
			JSONObject root = new JSONObject(res);
			if (!root.optBoolean("status")) {
				String value = res;
				
				throw new AppException(value);
			}
			String string1 = "";
			 string1 = root.optString("hd_img");

			if (TextUtils.isEmpty(string1.toString())) {
				throw new AppException("画作制作失败~");
			}
			return new String[] { string1 };
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}
	
	/**
	 * 图趣家个人抽奖记录
	 */
	public PrizeRecordInfo getPrizeRecord() throws AppException {
		try {
			String buildRequestUrl = apiBaseUrl + "lottery-records/getRecord/"
					+ UserSessionManager.getCurrentUser().getId();
			String url = buildRequestUrl;
			String res = getRequest(url, "utf-8",true);
			DebugLog.info("getRecord:"+"返回结果result=" + res);

			PrizeRecordInfo records = new Gson().fromJson(res, PrizeRecordInfo.class);
			if (records.getCode().equals("0")) {

				return records;
			} else {
				String value = records.getReason();
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 更新用户信息
	 */
	public boolean updateUser(User user) {
		try {
			JSONObject param = new JSONObject();
			param.put("id", user.getId());
			param.put("realName", user.getRealName());
			param.put("idNumber", user.getIdNumber());
			DebugLog.info("updateUser," + param.toString());
			String result = post(apiBaseUrl + "users/loginUser",
					param.toString(), null, "utf-8");
			DebugLog.info("updateUser " + " result"+ result);
			if(result !=null) {
				user.resolve(result);
				SessionState.currentUser = user;

				UserSessionManager.saveUser(user, result);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String createMotionVideo(String imgPath, int videoType) throws AppException {
		try {

			String url;
			url = UrlConfig.getUrl("motion");
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}

			String apiName = "";

			apiName = url;

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			Bitmap bmp = ImageUtils.decodeFileLimited(imgPath);
			String imgstr = ImageUtils.compressToBase64(bmp);
			String sign = imgstr.substring(imgstr.length() - 133, imgstr.length() - 133 + 32);
			JSONObject jsonData = new JSONObject();
			jsonData.put("video", videoType);
			jsonData.put("token", sign);
			jsonData.put("data", imgstr);
			jsonData.put("app_name", "安卓图趣AI:" + AppTu.getInstance().getVersionName());
			jsonData.put("channel", 2);

			String res = postJson(apiName, jsonData.toString(), headers, "utf-8", 100000);
			jsonData.put("data", "");
			jsonData.put("token", "");
			DebugLog.info("动态照片结果" + res);

			JSONObject root = new JSONObject(res);
			String resultCode = root.optString("resultCode");
			if (resultCode.equals("-1")) {
				String value = root.optString("reason");
				throw new AppException(value);
			} else {
				int errorCode = root.optInt("error_code");
				if (errorCode == 0) {
					String videoBase64 = root.optString("video");
					if (TextUtils.isEmpty(videoBase64)) {
						throw new AppException("no video");
					}
					File videoFile = new File(FileUtil.getExternalOrInternalDir("gif"),
							System.currentTimeMillis() + ".mp4");
					ImageUtils.saveBase64ToFile(videoBase64, videoFile);
					if (videoFile.length() <= 0) {
						throw new AppException("generate error");
					}
					return videoFile.getAbsolutePath();
				}
				String value = errorCode + "," + root.optString("msg");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	public User createAndUpdateUser(String userId, String phoneNumber) {
		// 先获取当前用户信息
		User user = UserSessionManager.getCurrentUser();

		try {
			JSONObject param = new JSONObject();
			param.put("id", userId);
			param.put("phoneNumber", phoneNumber);

			DebugLog.error("【http】" + "userdapteUser" + " user = " + param);
			String result = post(apiBaseUrl + "users/createAndUpd",
					param.toString(), null, "utf-8");
			DebugLog.error("【http】" + "userdapteUser" + " result = " + result);
			Logger.logWarning("meitu", param.toString() + ",res:" + result);
			user.resolve(result);

			UserSessionManager.saveUser(user, result);
		} catch (Exception e) {
		}

		return user;
	}

	// 获取排行榜列表
	public List<RankInfo> getRankList(String userId, String time) {
		List<RankInfo> list = new ArrayList<RankInfo>();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("type", userId);
			jsonData.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			jsonData.put("time", time);
			String url = apiBaseUrl;
			DebugLog.info("【http】" + "getRankList" + " start");
			String result = post(url + "users/getRank", jsonData.toString(), null,
					"utf-8");
			DebugLog.info("【http】" + "getRankList result = " + result);

			JSONObject data = new JSONObject(result);
			JSONArray array = data.getJSONArray("obj");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				RankInfo item = new RankInfo();
				item.setId(json.optInt("id"));
				item.setCount(json.optInt("count"));
				item.setFollowed(json.optInt("followed"));
				item.setNickName(json.optString("nickName"));
				item.setHeadBorderImg(json.optString("headBorderImg"));
				item.setHeadImgUrl(json.optString("headImgUrl"));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
		}
		return null;
	}

	public void reportFunctionClick(String clickFrom) throws Exception {
		JSONObject jsonData = new JSONObject();
		JSONObject user = new JSONObject();
		user.put("id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
		jsonData.put("user", user);
		jsonData.put("clickFrom", clickFrom);
		jsonData.put("vip",UserSessionManager.getCurrentUser().getVip());
		DebugLog.info("【http】" + "functionClicks" + " 传入参数 = " + "-------" + jsonData.toString());
		String result = post(apiBaseUrl + "function-clicks/create",
				jsonData.toString(), null, "utf-8");
		DebugLog.info("【http】" + "functionClicks" + " = " + result);
	}

	/*
	 * 更新最新作品计数
	 */
	public void updateLatestPaintingCount(String tId, int page,String tList) throws AppException {
		JSONObject jsonData = new JSONObject();
		try {

			jsonData.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			jsonData.put("type", tId);
			jsonData.put("count", page);
			jsonData.put("paintingId",tList);
			DebugLog.info("updatePaintingsLatest传入参数："+jsonData.toString());
			String buildRequestUrl = UrlConfig.getUrl("sign");
			String url = buildRequestUrl + "latest-paintings/updateCount";
			String res = post(url, jsonData.toString(), null, "utf-8");
			DebugLog.info("updatePaintingsLatest返回结果："+res);
			JSONObject root = new JSONObject(res);
			String resultCode = root.optString("resultCode");
			if (resultCode.equals("-1")) {
				String value = root.optString("reason");
				throw new AppException(value);
			} else {
				String code = root.getString("code");
				if (code.equals("1002")) {

					throw new AppException("今日投票次数已用完~");
				} else {
					if (!code.equals("0")) {
						String value = root.optString("reason");

						throw new AppException(value);
					} else
						syncUserInfo();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}

	}

	public List<RepairedPIC> getWorkPaintings(int paintingTagId, int page) throws AppException {
		try {
			String buildRequestUrl = UrlConfig.getUrl("sign");
			String url = buildRequestUrl + "latest-paintings/getAllReleasesByUser/"+UserSessionManager.getCurrentUser().getId()+"?page=" + page;
			if (paintingTagId >=0) {
				url +="&paintingTagId=" + paintingTagId + "";

			}
			DebugLog.info("【http】 geWorkPaintings url = " + url);
			String res = getRequest(url, "utf-8",true);
			JSONObject root = new JSONObject(res);
			DebugLog.info("返回结果"+res);
			String code = root.getString("code");
			if(code.equals("0")) {
				String content = root.getString("obj");
				List<RepairedPIC> pictures = new ArrayList<RepairedPIC>();
				JSONArray array = new JSONArray(content);
				for (int i = 0;i < array.length();i ++){
					JSONObject json = array.getJSONObject(i);

					if(TextUtils.isEmpty(json.optString("id")) || json.optString("id").equals("null"))
						continue;
					pictures.add(RepairedPIC.create(json));
				}
				return pictures;
			}else{
				throw new AppException(root.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}



}
