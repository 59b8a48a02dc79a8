package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.Infos.VersionResult;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

// 服务端接口请求：组装 JSON 参数、请求服务器并解析返回结果（悬赏、漫画、视频、支付等功能）。
public class MeituApi extends BaseApi {
	public boolean ready;
	public final CountDownLatch latch;
	public final int retryCount;
	/**
	 * The URL is chosen once, when the class is initialised, from the channel check. Because the
	 * field is public and static, any reassignment affects every instance.
	 */
	public static String apiBaseUrl = AppUtils2.isGoogleChannel() ?
			"https://global.appserver.example/api/" : "https://cn.appserver.example/api/";

	// 发起悬赏
	public LocalResource releaseReward(String title, String content, int rewardPoint, int rewardNumber, String endTime, List<String> imageSrcList, int publicScope)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "painting-rewards/release";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			int userId = UserSessionManager.getCurrentUser().getId();
			param.put("userId", userId);
			param.put("title", title);
			param.put("content", content);
			param.put("rewardPoint", rewardPoint);
			param.put("rewardNumber", rewardNumber);
			param.put("endTime", endTime);
			param.put("publicScope", publicScope);
			JSONArray images = new JSONArray();
			// A null or empty list still sends "dataList" as an empty array.
			if (imageSrcList != null && !imageSrcList.isEmpty()) {
				for (String thumbUri : imageSrcList) {
					// 如果是视频文件，则直接上传原文件。
					if (thumbUri.contains(".mp4")) {
						String base64 = BitmapUtils.encodeFileBase64(thumbUri);
						JSONObject imageItem = new JSONObject();
						imageItem.put("type",  "video");
						imageItem.put("data", base64);
						images.put(imageItem);
					} else {
						Bitmap bm = BitmapUtils.decodeFileLimited(thumbUri);
						String base64 = BitmapUtils.compressToBase64(bm);
						JSONObject imageItem = new JSONObject();
						imageItem.put("type",  "image");
						imageItem.put("data", base64);
						images.put(imageItem);
					}
				}
			}
			param.put("dataList", images);
			String json = param.toString();
			DebugLog.info("releaseReward:传入参数=" + param);
			// 300000 ms is a 5-minute timeout, because the body can carry whole base64-encoded
			// video files.
			String result = postJson(url, json, headers, "utf-8", 300000);
			JSONObject map = new JSONObject(result);
			// The resultCode -1 check runs first. If it is absent, a missing "code" makes
			// getString throw, and that is wrapped into an AppException below.
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			result = map.getString("code");
			if (result.equals("0")) {
				JSONObject s = new JSONObject(map.getString("obj"));
				// LocalResource fields are reused to hold the reward fields. Readers must use the
				// same mapping as below, e.g. name holds the userId as a string.
				LocalResource l = new LocalResource();
				l.setId(s.getString("id"));
				l.setName(String.valueOf(s.getInt("userId")));
				// 用户昵称
				l.setPath(s.getString("nickName"));
				// 用户头像
				l.setThumbnail(s.getString("headImgUrl"));
				// 头像边框
				l.setMd5(s.getString("headBorderImg"));
				// 悬赏主题
				l.setVersion(s.getString("title"));
				// 悬赏内容
				l.setLocalPath(s.getString("content"));
				// 悬赏积分
				l.setWidth(s.getInt("rewardPoint"));
				// 发起时间
				l.setKind(s.getString("createTime"));
				// 结束时间
				l.setExtra(s.getString("endTime"));
				// 是否已经结束。1-结束
				l.setEnd(s.getInt("isEnd") == 1);
				// 悬赏数量
				l.setPageCount(s.getInt("rewardNumber"));
				// 上架状态
				l.setIndex(s.getInt("releaseStatus"));
				// 公开级别
				l.setPosition(s.getInt("publicScope"));
				// isNull is true both for an absent key and for JSON null. In either case the file
				// list is left unset.
				if (!s.isNull("imageUrl")) {
					List<String> urls = new ArrayList<String>();
					JSONArray ims = s.getJSONArray("imageUrl");
					for (int i = 0; i < ims.length(); i ++) {
						urls.add(ims.getString(i));
					}
					l.setFiles(urls);
				}
				return l;
			} else {
				throw new AppException(map.getString("reason"));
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

	/** 漫画变年龄
	 * @param image 图片路径
	 * @param age 为 0 时变为 10 岁，否则变为 80 岁
	 * @return 结果图片的 base64
	 * @throws AppException
	 */
	public String changeCartoonAge(String image, int age)
			throws AppException {
		try {
			String url = apiBaseUrl + "third/changeAge";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("data", base64);
			// Only 0 selects age 10. Any other value, including negatives, selects 80.
			if (age == 0) {
				param.put("age", 10);
			} else {
				param.put("age", 80);
			}
			String json = param.toString();
			DebugLog.info("getCartoon:传入参数=" + param);
			// 40000 ms is a 40-second timeout. The same value is used for the gender change.
			String result = postJson(url, json, headers, "utf-8", 40000);
			DebugLog.info("getCartoon:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			String imgBase64 = map.optString("ResultImage");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no image");
			}
			return  imgBase64;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * app自动升级检测。
	 */
	public VersionResult checkAppUpdate() {
		// This method never throws. Failures are reported through hasException and exceptionMsg on
		// the returned result.
		VersionResult update = new VersionResult();
		try {
			String otmputVersion = AppUtil.getVersionName();
			String channel = AppTu.getInstance().getChannel();
			int versionCode = AppUtil.getVersionCode();
			// 申请更新接口
			JSONObject param = new JSONObject();
			param.put("versionName", otmputVersion);
			param.put("versionCode", versionCode);
			param.put("versionCode", versionCode);
			param.put("channe", channel);
			param.put("application", "MEITU");
			String json = param.toString();
			DebugLog.info("检测版本上传参数=" + json);
			String result = post(apiBaseUrl + "client-versions/checkUpdate", json, null, "utf-8");
			DebugLog.info("检测版本返回result=" + result);
			JSONObject map = parseResponse(result);
			map = new JSONObject(result);
			// The "update" object is read from the top level of the raw response. If it is absent,
			// there is no new version.
			JSONObject s_resulr = map.optJSONObject("update");
			if (s_resulr != null) {
				update.setHasNewVersion(true);
				update.setClientVersion(s_resulr.optString("clientVersion"));
				// 客户端应用包更新地址
				update.setClientUrl(s_resulr.optString("clientUrl"));
				// 版本改变说明
				update.setNotes(s_resulr.optString("notes"));
				// 是否强制更新。0-不强制；1-强制更新
				update.setForceUpdate(s_resulr.optBoolean("clientCoerce", false) ? 1 : 0);
				// 是否提醒。1.提醒；2不提醒
				update.setNeedRemind(s_resulr.optBoolean("remind", true) ? 1 : 2);
			} else {
				update.setHasNewVersion(false);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			DebugLog.error("检测版本失败");
			update.setHasException(true);
			update.setExceptionMsg(e.getMessage());
		}
		return update;
	}

	/**
	 * 支付流程：自动续费开通
	 *
	 * @param sellPackageId
	 *            sellPackage对应productId参数
	 * @param channel
	 *            充值来源
	 * @param raffleRecordId
	 *            抽奖记录 id，为 0 时不传
	 * @return 支付宝支付串码
	 * @throws AppException
	 */
	public String autoRenew(String sellPackageId, String channel,int raffleRecordId)
			throws AppException {
		// A raffleRecordId of 0 leaves the key out entirely.
		JSONObject jsonObject = new JSONObject();
		try {
			if(raffleRecordId!=0){
				jsonObject.put("raffleRecordId", raffleRecordId);
			}
			jsonObject.put("userId", UserSessionManager.getCurrentUser().getId());
			jsonObject.put("productId", sellPackageId);
			// The payment channel is always "ALIPAY". The caller's channel argument is sent only
			// as orderFromAddInfo.
			jsonObject.put("channel", "ALIPAY");
			DebugLog.info("充值来源---"+channel);
			jsonObject.put("orderFromAddInfo", channel);
			String url = apiBaseUrl + "orders/renew";
			String result = post(url, jsonObject.toString(), null, "utf-8");
			DebugLog.info("自动续费接口：" + result);
			JSONObject map = parseResponse(result);
			// getString throws if the "ALIPAY" key is missing, so the caller gets an AppException
			// rather than an empty string.
			return map.getString("ALIPAY");
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/** 图片变年龄
	 * @param image 图片路径
	 * @return 服务器返回的 content
	 * @throws AppException
	 */
	public String changeAgeImage(String image)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("age");
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("img", base64);
			String json = param.toString();
			DebugLog.info("changeAgeVideo:传入参数=" + param);
			// 12 * 1000 ms is a 12-second timeout.
			String result = postJson(url, json, headers, "utf-8", 12 * 1000);
			DebugLog.info("changeAgeVideo:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			result = map.getString("status");
			// Android's org.json getString coerces a boolean to text, so both true and "true"
			// pass. Any other status gives the fixed connection-failure message.
			if (result.equals("true")) {
				return map.getString("content");
			} else {
				throw new AppException("服务器连接失败");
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

	// 获取当前用户点赞过的作品列表。
	public List<RepairedPIC> getLikedPaintings(int page) throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "latest-paintings/getLikeByUser/"
					+ UserSessionManager.getCurrentUser().getId() + "?page=" + page;
			String result = getRequest(url, "utf-8", true);
			JSONObject map = new JSONObject(result);
			result = map.getString("code");
			if (result.equals("0")) {
				String cardStr = map.getString("obj");
				List<RepairedPIC> colleages = new ArrayList<RepairedPIC>();
				JSONArray s_resulr = new JSONArray(cardStr);
				for (int i = 0; i < s_resulr.length(); i++) {
					JSONObject card_obj = s_resulr.getJSONObject(i);
					// Items with an empty id are skipped. Items whose id is the literal text
					// "null" are skipped as well; that is how a JSON null id comes back from
					// optString.
					if (TextUtils.isEmpty(card_obj.optString("id"))
							|| card_obj.optString("id").equals("null")) {
						continue;
					}
					RepairedPIC card = RepairedPIC.create(card_obj);
					colleages.add(card);
				}
				return colleages;
			} else {
				throw new AppException(map.getString("reason"));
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

	/**
	 * 支付流程：选择对应的支付方式 channel，调用该接口获取支付串码。
	 *
	 * @param channel
	 *            支付渠道的code
	 * @param sellPackageId
	 *            sellPackage对应productId参数
	 * @param userId
	 *            用户 id
	 * @param money
	 *            充值金额
	 * @return 对应支付渠道的支付串码
	 * @throws AppException
	 */
	public String payByChannel(String channel, long sellPackageId,
                               String userId, long money) throws AppException {
		JSONObject jsonObject = new JSONObject();
		try {
			String url = UrlConfig.getUrl("sign") + "orders/pay";
			// A non-numeric userId throws NumberFormatException here, which the catch block turns
			// into an AppException.
			jsonObject.put("userId", Long.parseLong(userId));
			jsonObject.put("sellPackageId", sellPackageId);
			jsonObject.put("channel", channel);
			jsonObject.put("videoPayAmount", money);

			String result = post(url, jsonObject.toString(), null, "utf-8");
			DebugLog.info("支付流程：支付串码获取成功：" + result);
			JSONObject map = parseResponse(result);
			// optString returns an empty string when the response has no key named after the
			// channel, so callers must check for an empty result.
			return map.optString(channel);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/** 漫画换性别
	 * @param image 图片路径
	 * @param gender 转换类型
	 * @return 结果图片的 base64
	 * @throws AppException
	 */
	public  String changeCartoonGender(String image, int gender)
			throws AppException {
		try {
			String url = apiBaseUrl + "third/changeGender";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("data", base64);
			// The gender value is sent through unchanged as "type".
			param.put("type", gender);
			String json = param.toString();
			DebugLog.info("getCartoon:传入参数=" + param);
			String result = postJson(url, json, headers, "utf-8", 40000);
			DebugLog.info("getCartoon:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			String imgBase64 = map.optString("ResultImage");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no image");
			}
			return  imgBase64;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

    /**
     * This method never throws. It returns the raw "obj" JSON text, or "" on any failure or when
     * code is not "0". An empty string therefore cannot tell failure apart from no data.
     */
    public String getLikeHistory(int page) {
        try {
            String url = apiBaseUrl + "like-records/queryByUser";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            JSONObject param = new JSONObject();
            param.put("userId", UserSessionManager.getCurrentUser().getId());
            param.put("page", page);
            String json = param.toString();
            DebugLog.info("getLikeHistory:start param = " + json);
            String result = postJson(url, json, headers, "utf-8", 60000);
            DebugLog.info("getLikeHistory:返回结果result=" + result);
            JSONObject map = new JSONObject(result);
            String code = map.optString("code");
            if (code.equals("0")) {
                return map.optString("obj");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

	/**
	 * 投诉/举报作品
	 *
	 * @throws Exception
	 */
	public void reportPainting(int userId, String paintingId, String content)
			throws Exception {
		String url = apiBaseUrl + "report-paintings/create";
		User currentUser = new User();
		JSONObject jsonObject = new JSONObject();
		int reportFromUserId = UserSessionManager.getCurrentUser().getId();
		jsonObject.put("reportFromUserId", reportFromUserId);
		jsonObject.put("reportedUserId", userId);
		// A non-empty paintingId must be numeric, or Integer.valueOf throws out of this method.
		// Null or empty leaves latestPaintingId out.
		if (!TextUtils.isEmpty(paintingId)) {
			jsonObject.put("latestPaintingId", Integer.valueOf(paintingId));
		}
		jsonObject.put("content", content);
		DebugLog.info("reportPaintingsstaet" + jsonObject.toString());
		// The server's reply is only logged; an error reply does not throw.
		String result = post(url, jsonObject.toString(), null, "utf-8");
		DebugLog.info("reportPaintingsresult：-------" + result);
	}

	/****
	 * 视频变年龄，结果视频保存到本地
	 *
	 * @param base64
	 * @return 生成的视频文件路径
	 * @throws AppException
	 */
	public String changeAgeVideo(String base64)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("video");
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			param.put("data", base64);
			String json = param.toString();
			DebugLog.info("changeAgeVideo:传入参数=" + param);
			// 2400 * 1000 ms is a 40-minute timeout for the video round trip.
			String result = postJson(url, json, headers, "utf-8", 2400 * 1000);
			DebugLog.info("changeAgeVideo:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			String vbase64 = map.optString("video");
			if(TextUtils.isEmpty(vbase64)){
				throw new AppException("no video");
			}
			// The output file is named by the current time in milliseconds inside the "video"
			// storage directory. A file of zero length after decoding counts as a failure.
			File file = new File(FileUtil.getStorageDir("video"), System.currentTimeMillis() + ".mp4");
			BitmapUtils.saveBase64ToFile(vbase64, file);
			if (file.length() <= 0){
				throw new AppException("generate error");
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/**
	 * 百度人像分割切图
	 *
	 * @param imageSrc
	 * @return
	 * @throws AppException
	 */
	public Bitmap cutOutPerson(String imageSrc)
			throws AppException {
		try {
			String accesstoken = getAccessToken("1");
			String url = "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg?access_token=" + accesstoken;
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			Bitmap bm = null;
			bm = BitmapUtils.decodeFileCompressed(imageSrc, 4096, 3686400);
			String imgPath = new File(FileUtil.getWorkDir("repaired_befor"), System.currentTimeMillis() + ".png")
					.getAbsolutePath();
			// The image is re-encoded as JPEG at quality 100 into a temporary file, decoded again
			// with decodeFileLimited, and the temporary file is deleted before the upload. Keep
			// this order, because the bitmap that is sent is the re-decoded one.
			FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bm, imgPath);
			bm = BitmapUtils.decodeFileLimited(imgPath);
			FileUtil.delete(new File(imgPath), true);
			String base64 = BitmapUtils.compressToBase64(bm);
			StringBuilder sb = new StringBuilder();
			// The body is form-urlencoded, so the base64 has to be URL-encoded; otherwise its '+',
			// '/' and '=' characters would be read as form syntax.
			sb.append("image=").append(URLEncoder.encode(base64,"utf-8"));
			String result = post(url, sb.toString() + "&type=foreground", headers, "utf-8");
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			// Service errors are checked before the foreground is read. One specific error_code
			// gets its own no-face message. Every other code shows the generic failure message
			// followed by the code and error_msg.
			if (map.has("error_code") || map.has("error_msg")) {
				String code = map.optString("error_code");
				String msg = map.optString("error_msg");
				if(code.equals("216630")){
					throw new AppException(AppTu.getInstance().getString(R.string.connect_no_face_detect));
				}
				throw new AppException(AppTu.getInstance().getString(R.string.connect_reg_fail) + "<br>" + code + ", " + msg);
			}
			String imgBase64 = map.optString("foreground");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no foreground");
			}
			JSONArray array = map.optJSONArray("person_info");
			if(array==null||array.length()<=0){
				throw new AppException(AppTu.getInstance().getString(R.string.connect_reg_fail));
			}else{
				JSONObject person = array.optJSONObject(0);
				double left = person.optDouble("left", -1);
				double top = person.optDouble("top", -1);
				double width = person.optDouble("width", -1);
				double hight = person.optDouble("height", -1);
				// The -1 defaults above make a missing box field fail this check, so a partial box
				// is never used for cropping.
				if(left < 0 || top < 0 || width <= 0 || hight <= 0){
					throw new AppException("can not smaller than zero");
				}
				Bitmap b = BitmapUtils.decodeBase64Bitmap(imgBase64);
				if(b==null||b.getWidth()<=0){
					throw new AppException("generate error~");
				}
				// The casts truncate the service's coordinates. For example, a left of 12.7
				// becomes 12. The crop uses only the first entry of person_info.
				Bitmap res = BitmapUtils.cropBitmap(b, (int)left, (int)top, (int)width, (int)hight, true);
				if(res==null||res.getWidth()<=0){
					throw new AppException("cut scoremap error~");
				}
				return res;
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
	/****
	 * 发送验证码
	 *
	 * @param mobile
	 *            手机号
	 * @param country
	 *            国家编码（区号）
	 * @throws AppException
	 */
	public void sendSmsCode(String mobile, String country) throws AppException {
		try {
			// mobile and country are placed into the URL path exactly as given.
			String url = String.format(apiBaseUrl
					+ "verify-sms-codes/get/%s/%s/MEITU", mobile, country);
			DebugLog.info("【http】发送验证码start");
			String result = getRequest(url, "utf-8", true);
			DebugLog.info("【http】发送验证码 result = " + result);
			DebugLog.info("url:" + url + ",result:" + result);
			Logger.logWarning("meitu", "url:" + url + ",result:" + result);
			// The parsed value is unused; only exceptions raised while parsing reach the caller.
			parseResponse(result);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/**
	 * 检测图片是否符合要求。
	 *
	 * @throws AppException
	 */
	public boolean checkImage(String imagePath) throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "latest-paintings/checkImage";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			int userId = UserSessionManager.getCurrentUser().getId();
			param.put("userId", userId);
			Bitmap thumbBm = BitmapUtils.decodeSafeArgb(imagePath);
			if (thumbBm != null) {
				// The thumbnail is first bounded by width. If it is still taller than 500 after
				// that, it is scaled again by height.
				if (thumbBm.getWidth() > 500) {
					thumbBm = BitmapUtils.scaleByDivisorWidth(thumbBm, 500);
				}
				if (thumbBm.getHeight() > 500) {
					thumbBm = BitmapUtils.scaleByDivisor(thumbBm, 500);
				}
			}
			param.put("data",
					BitmapUtils.compressToBase64(thumbBm));
			String json = param.toString();
			// 1000 * 60 ms is a 60-second timeout.
			String result = postJson(url, json, headers, "utf-8", 1000 * 60);
			DebugLog.info("checkImage:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			result = map.getString("code");
			if (result.equals("0")) {
				// optBoolean gives false when "obj" is missing or not a boolean.
				return map.optBoolean("obj");
			} else {
				throw new AppException(map.getString("reason"));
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
