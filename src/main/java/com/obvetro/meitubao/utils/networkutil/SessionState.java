/*
 * Holds the current session's user, purchase packages, remote-config values and UI flags as public
 * static fields shared across the app, with no accessors or synchronization. Lists mostly start
 * empty, while object references and unset booleans start null or false. Everything returns to
 * these defaults only when the process restarts.
 */
package com.obvetro.meitubao.utils.networkutil;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.DeawInfo;
import com.obvetro.meitubao.Infos.DrawnStyleCfgInfo;
import com.obvetro.meitubao.Infos.ExampleInfo;
import com.obvetro.meitubao.Infos.FirstPantingInfo;
import com.obvetro.meitubao.Infos.FreeCount;
import com.obvetro.meitubao.Infos.HomeFun;
import com.obvetro.meitubao.Infos.ModelTypeInfo;
import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.SellPackageGoogle;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.Infos.WordArtBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionState {
    /**
     * This flag starts true, unlike the other unset session flags, which default to false.
     */
    public static boolean isLoggedIn = true;
    public static User currentUser;
    public static boolean isVipMember;
    public static List<SellPackage> sellPackageList = new ArrayList<>();
    public static List<SellPackage> vipPackageList = new ArrayList<>();
    public static List<SellPackage> creditPackageList = new ArrayList<>();
    public static List<String> historyTags = new ArrayList<>();
    public static List<String> hotTags = new ArrayList<>();
    public static boolean hasNewMessage;
    public static boolean isNetworkReady;
    public static List<DeawInfo> imgTemplates = new ArrayList<>();
    public static boolean isPaidUser;
    public static FreeCount freeCountInfo;
    public static CentersInfo centersInfo;
    public static DrawnStyleCfgInfo drawnStyleConfig;
    public static List<ShowRaffleConfinInfo> raffleConfigs = new ArrayList<>();
    /**
     * This is a plain HashMap, so a missing key reads as null and concurrent writers need their
     * own coordination.
     */
    public static HashMap<String, String> sessionCache = new HashMap<>();
    public static String pendingUserId = null;
    /**
     * This is distinct from AppConfig.pendingToken, so clearing one leaves the other set.
     */
    public static String pendingToken = null;
    public static boolean isTokenValid = true;
    public static String lastSearchKeyword = null;
    public static boolean isSignedIn;
    public static String lastPhoneNumber = null;
    public static String lastNickName = null;
    public static PrizeRecordInfo prizeRecord;
    public static String promoVideoUrl = "https://media.app.example/temp_video/37459dc8-31f9-11f0-8307-0242ac11000f.webm";
    /**
     * This starts as an empty string rather than null, unlike the other last-value fields here.
     */
    public static String lastUploadPath = "";
    public static HomeFun homeFunConfig;
    public static FirstPantingInfo firstPaintingInfo = null;
    public static List<ExampleInfo> logoExamples = new ArrayList<>();
    public static List<WordArtBean> wordArtList = new ArrayList<>();
    public static List<RandomThemeInfo> randomThemeList = new ArrayList<>();
    public static List<ModelTypeInfo> modelTypeList = new ArrayList<>();
    public static List<String> selectedModelIds = new ArrayList<>();
    public static String pendingOrderId = null;
    /**
     * This list starts null, unlike the other package lists, so readers must check it before
     * iterating.
     */
    public static List<SellPackageGoogle> googleSellPackages;
    public static String currentLanguage = null;
    public static String currentRegion = null;
    /**
     * This is a separate field from AppConfig.isGuestMode, so each has to be set on its own.
     */
    public static boolean isGuestMode = false;
    public static boolean isPendingRefresh = false;
    /**
     * Remote-config values (LauncherActivity.applyConfig and ConfigLoader both fill them from
     * sessionCache).
     */
    public static List<String> searchWords = new ArrayList<>();
    public static List<String> samplingWays = new ArrayList<>();
    public static List<String> sellPackageOrder = new ArrayList<>();
    public static String payVideoUrl;
    public static String payVideoThumbnailName;
    public static boolean selectAgreement = false;
    /**
     * This flag starts true, while the other flags in this group start false.
     */
    public static boolean displayRenewPop = true;
    public static boolean showCountdown = false;
    /**
     * These matching flags have no initializer, so they start false until assigned.
     */
    public static boolean advertiserMatched;
    public static boolean firstPackageMatched;
    public static boolean secondPackageMatched;
    public static boolean thirdPackageMatched;
    public static boolean hideVideo;
}
