/*
 * Holds the app's process-wide settings, defaults and shared lists as public static fields that
 * any class reads and overwrites directly, with no accessors, locking or persistence. Scalar
 * fields start at hard-coded defaults. Some lists start empty, while other references start null
 * until something assigns them. The two nested classes group logging settings and stored-key names
 * in the same way. Every value lasts only for the process, so a restart brings back the literals
 * written here.
 */
package com.obvetro.meitubao.utils.networkutil;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.DoingsBannerInfo;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RandomModelInfo;
import com.obvetro.meitubao.Infos.ThinkInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.VideoModelInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static boolean isDebugMode = false;
    /**
     * Host and port share one string here, while serverHost and serverPort keep them apart, so
     * updating one pair leaves the other unchanged.
     */
    public static String backupServerAddress = "203.0.113.20:9500";
    /**
     * These two lists start empty, so they can be iterated without a null check unless something
     * later assigns null.
     */
    public static List<ModelInfo> modelList = new ArrayList<>();
    public static List<ModelInfo> recentModelList = new ArrayList<>();
    /**
     * Unlike modelList, this list and several references below it (video and random models, free
     * paintings, banner info) start null, so readers must check for null before use.
     */
    public static List<ToolboxInfo> toolboxList;
    public static boolean isAutoRefreshEnabled = true;
    public static VideoModelInfo videoModel;
    public static RandomModelInfo randomModel;
    public static boolean isCacheEnabled = true;
    public static List<FreePaintingInfo> freePaintingList = null;
    /**
     * This is a separate field from SessionState.pendingToken, which has the same name, so each
     * must be set and cleared on its own.
     */
    public static String pendingToken = null;
    /**
     * The 40 is a literal inside the text and is not derived from any numeric field in this class.
     */
    public static String rewardPointsHint = "奖励40积分起";
    public static String defaultTypeId = "1";
    /**
     * Both device-id fields start with the same literal, so they differ only after one of them is
     * reassigned.
     */
    public static String primaryDeviceId = "001191320115088207494300000";
    public static String fallbackDeviceId = "001191320115088207494300000";
    /**
     * By its name this timeout is in milliseconds, while the timeouts near the end of the class
     * are named in seconds, so mixing them would scale a value a thousandfold.
     */
    public static int requestTimeoutMs = 5000;
    public static boolean isShowAdEnabled = true;
    public static boolean isShowTutorialEnabled = true;
    /** Show the guide to a new user; false on channels the SHOW_GUIDE_CONFIG hides it for. */
    public static boolean showGuide = true;
    /** Set once a guest account was just registered; its floating-bubble default comes from the server. */
    public static boolean isGuestMode = false;
    public static int retryIntervalSeconds = 15;
    /**
     * loadCount and errorCount start at 0, and nothing in this class resets them.
     */
    public static int loadCount = 0;
    public static int errorCount = 0;
    /**
     * This format string has three %s slots filled in order, and the last one becomes the
     * paintingId query value. String.format with fewer arguments throws
     * MissingFormatArgumentException.
     */
    public static String paintingShareTemplate = "我在图趣创作了超震撼的%s：《%s》！加入图趣AI，体验视觉盛宴！【https://share.app.example/share.html?paintingId=%s】点击链接进入！";
    /**
     * This format has four %s slots. The third goes inside the 《》 brackets and the fourth becomes
     * the paintingId query value.
     */
    public static String discoveryShareTemplate = "快看我在图趣发现了什么！“%s”发布了%s：《%s》！快来看吧！ 【https://share.app.example/share.html?paintingId=%s】 点击链接或复制本条信息，打开【图趣AI】App查看精彩内容！";
    /**
     * This format has two %s slots: a name, then the userId query value in the link.
     */
    public static String homeShareTemplate = "看我在图趣AI发现了什么！%s的AI作品真有趣！【https://share.app.example/shareHome.html?userId=%s】，点击链接或复制本条信息，打开【图趣AI】App查看精彩内容！";
    /**
     * This is a relative path joined with the platform separator, for example
     * "obvetro/com.obvetro.meitubao" on Android.
     */
    public static final String cacheDirectoryPath = "obvetro" + File.separator + "com.obvetro.meitubao";
    /**
     * This format has two %s slots, in order: the text inside 【】, then the invite code.
     */
    public static String inviteShareTemplate = "输入文字就能绘画，快来跟我一起上图趣AI APP 来用AI绘画吧。\n【%s】\n加入图趣，现在下载 APP 填写邀请码还能额外获得积分和大奖呦~邀请码: %s";
    public static List<ThinkInfo> thinkList = new ArrayList<>();
    public static boolean isAgreementShown = true;
    public static boolean isPrivacyAccepted = false;
    public static boolean isNetworkCheckEnabled = true;
    public static boolean isLogUploadEnabled = true;
    public static boolean isPushEnabled = true;
    public static boolean isOfflineMode = false;
    public static boolean isCrashReportEnabled = false;
    public static boolean isAnalyticsEnabled = true;
    public static boolean isTestServer = false;
    public static boolean isLoginRequired = true;
    public static boolean isGuestAllowed = true;
    public static boolean isVipOnly = true;
    public static String serverHost = "203.0.113.10";
    public static int serverPort = 8200;
    public static String cachedCode;
    public static double scaleRatio = 0.5d;
    public static int maxCharCount = 10000;
    public static boolean isUpdateForced = true;
    public static boolean isBetaChannel = false;
    public static boolean isSplashEnabled = true;
    public static boolean isGalleryEnabled = true;
    public static boolean isShareEnabled = true;
    public static boolean isHistoryEnabled = true;
    public static boolean isFavoriteEnabled = true;
    public static String basicRedrawLabel = "基础重绘";
    public static String beautyCategoryLabel = "美女";
    public static String localRedrawLabel = "局部重绘";
    /**
     * This field has no initializer, so it is null until assigned.
     */
    public static String localRedrawExampleUrl;
    public static String supportPhoneNumber = "000-00000000";
    public static int defaultVersionType = 2;
    public static List<String> blockedKeywords = new ArrayList<>();
    public static DoingsBannerInfo bannerInfo;
    public static String pointsPageUrl = "https://pages.app.example/p/uwxaqctq";
    public static String rechargePageUrl = "http://app.example/meitubao/point_recharge.html";
    public static String vipPageUrl = "https://pages.app.example/p/wtmubt0l";
    public static String helpPageUrl = "http://pages.app.example/p/dc0dsoag";
    public static String agreementPageUrl = "https://pages.app.example/p/kt9ggtjr";
    public static String privacyPageUrl = "https://pages.app.example/p/69nwaxoo";
    public static String aboutPageUrl = "https://pages.app.example/p/vjfjaawl";
    public static String teachingVideoUrl = "http://res.app.example/textToImage/video/teaching.mp4";
    public static String encryptedPayload = "qaGz8xZLKRnh2drtxE59VRGZgt0WJbolHHzvyJhHnkgxbaDJjpyq0f+hVZZYMAOhsH7zG3Q6tAzvYFbwc6d2roiQjXrrln178KTrRbHu2BkC04M5ofHyoReMq+DNwUtJ9PR0FpdEyIDtwok7+HUMQYopL25VMHQbIhL2iPZ5XX6JLd6598g/yeMoN1RJD7ebdeYn/csd00xDBtjgd2SGZ1WWLf9jPXHGhLP0ocEGQk3yUnDI26f/pVg371U+MTIjnkbeI+azHKhjuzVa36mHhJniIO3xWv4jYmUW9YkymWofckr2eUb54w==";
    public static boolean isHotfixEnabled = false;
    public static boolean isBannerEnabled = false;
    public static boolean isPopupEnabled = false;
    /**
     * There are seven reward fields, one per slot, and all are null until assigned, so code that
     * expects a full set must check each one.
     */
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardPrimary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardSecondary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardTertiary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardQuaternary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardQuinary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardSenary;
    public static CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardSeptenary;
    public static boolean isAutoLoginEnabled = true;
    public static boolean isOfflineCacheEnabled = false;
    /**
     * When set, a finished task's floating bubble opens the result at once instead of asking for a
     * tap. Nothing in the remote config sets it, so the bubble asks.
     */
    public static boolean showResultDirectly = false;
    public static String paintingTypeKey = "PAINTING";
    public static boolean isSignInEnabled = false;
    public static boolean isRechargeEnabled = true;
    public static boolean isInviteEnabled = true;
    public static boolean isRewardEnabled = true;
    public static String renewReminderTitle = "续费前消息提醒";
    public static String renewReminderBody = "试用到期前24小时进行自动续费扣款";
    public static String specialPriceFormat = "特价%s元，畅享%s高级会员";
    /**
     * This is a ready-filled form of specialPriceFormat, so changing the format does not update
     * this text.
     */
    public static String specialPriceDefault = "特价88元，畅享一年高级会员";
    public static String renewNotice = "会员到期后自动续费，可随时取消；订阅管理，可前往支付宝-支付设置进行相关操作";
    public static String startTrialFormat = "立即开启%s试用";
    /**
     * This format has three %s slots, and the second follows the ¥ sign, so arguments must be
     * passed in that order.
     */
    public static String trialRenewFormat = "%s天试用到期自动续费¥%s%s，可随时取消";
    /**
     * This field has no initializer, so it starts at 0.
     */
    public static int tempCounter;
    public static String tutorialVideoUrl = "http://res.app.example/video/meitubao/8.mp4";
    public static String firstTabType = "1";
    public static String secondTabType = "1";
    public static String thirdTabType = "1";
    public static String fourthTabType = "1";
    public static String logoDrawInstructions = "1.根据您的描述生成相应的画作。\n\n2.可以选择任意区域进行一次涂抹。\n\n3.您需要涂抹一处，如不涂抹，生成的图片可能不会展示您输入的Logo名称。";
    public static boolean isInviteCodeRequired = false;
    /**
     * A null here and the "" in inviteCodeInput are distinct empty states, so a check for one
     * misses the other.
     */
    public static String pendingInviteCode = null;
    public static List<String> recentKeywords = new ArrayList<>();
    public static List<String> favoriteStyles = new ArrayList<>();
    public static List<String> noticeTexts = new ArrayList<>();
    public static List<String> historyList = new ArrayList<>();
    public static List<String> searchList = new ArrayList<>();
    public static List<String> draftList = new ArrayList<>();
    public static List<String> pendingUploads = new ArrayList<>();
    public static List<String> uploadedUrls = new ArrayList<>();
    public static List<String> imageHistory = new ArrayList<>();
    public static List<FollowInfo> followingList = new ArrayList<>();
    public static List<FollowInfo> followerList = new ArrayList<>();
    public static boolean isFirstLaunch = true;
    public static List<String> sharedTagList = new ArrayList<>();
    public static int maxSavedItems = 36;
    public static int maxRetryCount = 3;
    public static int maxConcurrentTasks = 3;
    public static int maxSelectedImages = 3;
    public static int maxInputLength = 200;
    public static double compressionQuality = 0.9d;
    /**
     * The 20 in inviteRuleText and inviteHintText is written into those strings separately, so
     * changing this number leaves their text still stating 20.
     */
    public static int inviteRewardPoints = 20;
    public static int pageLimit = 10;
    public static String inviteRuleText = "邀请人和受邀人各获得 20 积分";
    public static String rebateRuleText = "只要受邀人充值，邀请人和受邀人各获得与充值金额数 50% 的积分返现（无累计上限，永久可重复）";
    public static String inviteHintText = "如有邀请码，填写后您和邀请人均可获得20积分奖励";
    public static String inviteCodeInput = "";
    public static String inviteDescriptionTitle = "邀请说明";
    public static int commentLimit = 10;
    public static boolean isFeatureOpen = false;
    public static int maxRewardTimes = 2;
    public static int batchSize = 50;
    public static String tencentAppIdMain = "YOUR_APP_ID_MAIN";
    public static String tencentAppIdBackup = "YOUR_APP_ID_BACKUP";
    public static String tencentAppIdThird = "YOUR_APP_ID_THIRD";
    /** Code id of the CSJ splash ad slot (HomeSplashActivity). */
    public static String CSJ_APPID_USER = "YOUR_CSJ_SPLASH_CODE_ID";
    public static int pendingTaskCount = 0;
    /**
     * If read as seconds, as the names give, each 600 is ten minutes and the 900 poll interval is
     * fifteen minutes.
     */
    public static int connectTimeoutSec = 600;
    public static int readTimeoutSec = 600;
    public static int writeTimeoutSec = 600;
    public static int pollIntervalSec = 900;
    public static int heartbeatIntervalSec = 15;
    public static int cacheMaxAgeSec = 3600;
    public static int tokenRefreshSec = 60;

    /**
     * Holds the logging switch and tag prefix as mutable statics, like the outer class.
     */
    public static class LogConfig {
        public static boolean isLogEnabled = true;
        public static String logTagPrefix = "MEITUBAO_SLOG:";
    }

    /**
     * Key names for stored values. Changing a string makes lookups by the new name miss anything
     * saved under the old one.
     */
    public static class PrefKeys {
        public static String oaidKey = "OAID";
        public static String authenticatedKey = "B_HAS_AUTHENTICATION";
        public static String popPurchaseDayKey = "pop_purchase_day";
    }
}
