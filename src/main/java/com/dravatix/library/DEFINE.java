/*
 * Loads per-build settings from string resources into static fields at startup and keeps user
 * details and reader settings in the default SharedPreferences. onCreate sets the shared context,
 * runs initMediaPreferences, decides DEF_CHECK_APP, loads fonts and the app version, reads stored
 * user info and settings, and prepares the magazine folders on a first run. Only after that may
 * the static read and write helpers be called, since they all use that context. The class also
 * gates issue opening behind a purchase check, launches the viewer with request code 0, records
 * its result, and sets up the shared header bar for each screen mode.
 */
package com.dravatix.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.networkmanager.NetworkStatusChecker;
import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.view.N2GWebView;
import com.dravatix.sns.SnsHandler;
import com.dravatix.viewer.Viewer;
import com.dravatix.viewer.N2GViewerActivity;

import java.util.HashMap;

/**
 * 사용될 정의들이 모여있는 클래스
 */
public class DEFINE extends Viewer {

    /**
     * Stays null until initMediaPreferences; the market URIs and the version lookup in onCreate
     * are built from it.
     */
    public static String DEF_PACKAGE_NAME = null;
    public static String DEF_MEDIA_ID = null;
    public static String DEF_OS = "android";
    public static String DEF_DEVICE_TYPE = null;
    /**
     * Country part of the device locale at startup, so it can be an empty string when the locale
     * has no country.
     */
    public static String DEF_REGION_CODE = "";
    public static String DEF_APP_VERSION_NAME = "";
    public static String DEF_NEWEST_APP_VERSION_NAME = "";

    public static String DEF_PUSH_SENDER_ID = null;

    /**
     * Keys for the user fields in the default SharedPreferences; both the read and the write
     * methods use them, so renaming one orphans values already stored.
     */
    public static final String STRING_UAID = "uaid";
    public static final String STRING_GENDER = "gender";
    public static final String STRING_AGE_GROUP = "age";
    public static final String STRING_REGISTRATION_ID = "registration_id";

    public static String DEF_TOVIZINE_REQUEST_URL = "http://dev-library.example:8072/Library/RequestListener";
    public static final String DEF_TOVIZINE_LOGIN_REQUEST_URL = "https://api.partner-reader.example/Pretest/RequestListener";
    public static final String DEF_TOVIZINE_PRETEST_REQUEST_URL = "http://api.partner-reader.example/Pretest/RequestListener";

    public static String DEF_TAG = "<<N2G>>";

    public static String DEF_MAGAZINE_HTTP_URI = null;

    /**
     * Default endpoints; initMediaPreferences replaces all three with the DEF_TOVIZINE_ ones when
     * the optional "tovizine" string resource is exactly "true".
     */
    public static String DEF_REQUEST_URL = "http://api.library-service.example/Library/RequestListener";
    public static String DEF_LOGIN_REQUEST_URL = "https://api.library-service.example/Pretest/RequestListener";
    public static String DEF_PRETEST_REQUEST_URL = "http://api.library-service.example/Pretest/RequestListener";

    public static final int REQUEST_TIMEOUT = 5000;
    public static String DEF_MAGAZINE_LAST_DIRECTORY;
    public static String DEF_MAGAZINE_MARKET_URI;
    public static String DEF_MAGAZINE_DIRECTORY;
    public static String DEF_COVER = "cover/";
    public static String DEF_MAGAZINE_COVER_DIRECTORY;
    public static String DEF_NOMEDIA_FILENAME = ".nomedia";

    /**
     * Boxed flags that stay null until initMediaPreferences runs; unboxing them earlier throws
     * NullPointerException.
     */
    public static Boolean DEF_HAS_PURCHASED;
    public static Boolean DEF_HAS_SUBSCRIPTION;
    public static Boolean DEF_IS_COMIC;
    public static Boolean DEF_HAS_SHARED;
    public static String DEF_AD_TYPE;

    public static String DEF_SDKAD_ISSUE_ID;
    public static String DEF_SDKAD_LD_SLOT_ID;
    public static String DEF_UAD_SLOT_ID;
    public static String DEF_UAD_SLOT_ID_LOADING;
    public static String DEF_SDKAD_BN2_SLOT_ID;
    public static String DEF_ADMOB_UNIT_ID;

    /**
     * Created from assets in onCreate and null before that.
     */
    public static Typeface nanum_face = null;
    public static Typeface nanum_bold_face = null;
    public static Typeface ariblk_face = null;

    public static String DEF_DEVICE_NAME = Build.MODEL;

    public static String DEF_TSTORE_PID;
    public static String DEF_UPLUS_PID;

    /**
     * In-memory copies of stored user details, defaulting to "" when a key is missing; an empty
     * uaid is how onCreate detects a first run.
     */
    public static String uaid = "";
    public static String gender = "";
    public static String age_group = "";
    public static String registration_id = "";

    /**
     * Loaded from and saved to preferences only while DEF_CHECK_APP is true; otherwise they keep
     * whatever was set in memory.
     */
    public static String login_id = "";
    public static String login_password = "";
    public static String media_id = "";

    /**
     * Null until readSettingValue or a setter assigns them; writeSettingValue and
     * startViewerForResult unbox them, so they must be filled first.
     */
    public static Boolean checkPushNoti;
    public static Boolean check3gNetworkNoti;
    public static Boolean checkMagazineSaveLastView;

    /**
     * Decided in onCreate from DEF_MEDIA_ID and the tovizine flag; when true it also lets
     * startViewerForResult skip the purchase check.
     */
    public static boolean DEF_CHECK_APP = false;

    /**
     * Values for DEF_MARKET_TYPE, chosen from the DEF_MARKET_TYPE string resource in
     * initMediaPreferences.
     */
    public static final int MARKET_TYPE_NONE = -1;
    public static final int MARKET_TYPE_PLAY_STORE = 0;
    public static final int MARKET_TYPE_TSTORE = 1;
    public static final int MARKET_TYPE_UPLUS_MARKET = 2;
    public static final int MARKET_TYPE_OLLEH = 3;
    public static int DEF_MARKET_TYPE;

    /**
     * Screen modes accepted by initTitleLayout; any other value leaves the header unchanged.
     */
    public static final int MODE_STORE = 0;
    public static final int MODE_STORAGE = 1;
    public static final int MODE_WALLET = 2;
    public static final int MODE_DETAIL = 3;
    public static final int MODE_INFOMATION = 4;

    /**
     * Reset to false by initMediaPreferences; initTitleLayout reads it to pick tablet or phone
     * header buttons.
     */
    public static boolean IS_TABLET = false;

    // READER 최대 사용 공간 설정
    public static long DEF_MAX_AVAILABLE_SPACE_ON_EXTERNAL_MEMORY = 500 * 1024 * 1024;

    /**
     * Gates only some log calls; several Log.d and Log.e calls in this class run regardless.
     */
    public static boolean DEBUG = true;

    /**
     * Built once in initMediaPreferences, then passed to the viewer and to the subscription check.
     */
    public static Media mMedia;
    /**
     * Remembered statically so the dialog buttons, the purchase callback and writeViewerResult can
     * reach the issue and activity of the latest startViewerForResult call; each new call
     * overwrites them.
     */
    static Issue viewerIssue = null;
    static Activity myActivity = null;
    private Tracker mTracker;
    /**
     * Cache of one Tracker per TrackerName, filled lazily by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Set first thing in onCreate; every static preference method reads it.
     */
    private static Context context;
    /**
     * Property ID used only for the APP_TRACKER.
     */
    private static final String PROPERTY_ID = "YOUR_PROPERTY_ID";

    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Creates a tracker the first time each name is requested and returns the cached one after
     * that; synchronized so two threads cannot both create and store one for the same name.
     * APP_TRACKER uses PROPERTY_ID, GLOBAL_TRACKER the global XML config, and any other name the
     * ecommerce XML config.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Copies build-specific string resources into static fields and builds mMedia; onCreate needs
     * it before DEF_CHECK_APP, user info and settings are evaluated.
     */
    private void initMediaPreferences() {
        DEF_PACKAGE_NAME = getApplicationContext().getApplicationInfo().packageName;

        DEF_DEVICE_TYPE = getString(com.dravatix.billing.R.string.DEF_DEVICE_TYPE);
        N2GData.DEVICE_TYPE = DEF_DEVICE_TYPE;
        DEF_MEDIA_ID = getString(R.string.DEF_MEDIA_ID);
        // Folder on the external storage root; onCreate deletes it on a first run.
        DEF_MAGAZINE_LAST_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
                + getString(R.string.DEF_MAGAZINE_LAST_DIRECTORY);
        DEF_MAGAZINE_MARKET_URI = "market://details?id=" + DEF_PACKAGE_NAME;

        DEF_PUSH_SENDER_ID = getString(R.string.DEF_PUSH_SENDER_ID);

        DEF_REGION_CODE = getResources().getConfiguration().locale.getCountry();

        // The trailing slash lets the cover folder be appended directly, for example ".../mag/" +
        // "cover/" gives ".../mag/cover/".
        DEF_MAGAZINE_DIRECTORY = getExternalFilesDir("mag").getAbsolutePath() + "/";
        DEF_MAGAZINE_COVER_DIRECTORY = DEF_MAGAZINE_DIRECTORY + DEF_COVER;

        // Only the exact lowercase text "true" yields true; "True" or an empty resource gives
        // false.
        DEF_HAS_PURCHASED = "true".equals(getString(R.string.DEF_HAS_PURCHAGED));
        DEF_HAS_SUBSCRIPTION = "true".equals(getString(R.string.DEF_HAS_SUBSCRIPTION));
        DEF_IS_COMIC = "true".equals(getString(R.string.DEF_IS_COMIC));
        DEF_HAS_SHARED = "true".equals(getString(R.string.DEF_HAS_SHARED));
        DEF_AD_TYPE = getString(R.string.DEF_AD_TYPE);

        DEF_SDKAD_ISSUE_ID = getString(R.string.DEF_SDKAD_ISSUE_ID);
        DEF_SDKAD_LD_SLOT_ID = getString(R.string.DEF_SDKAD_LD_SLOT_ID);
        DEF_UAD_SLOT_ID = getString(R.string.DEF_UAD_SLOT_ID);
        DEF_UAD_SLOT_ID_LOADING = getString(R.string.DEF_UAD_SLOT_ID_LOADING);

        DEF_SDKAD_BN2_SLOT_ID = getString(R.string.DEF_SDKAD_BN2_SLOT_ID);
        DEF_ADMOB_UNIT_ID = getString(R.string.DEF_ADMOB_UNIT_ID);

        IS_TABLET = false;

        String strMarketType = getString(R.string.DEF_MARKET_TYPE);

        // Comparison ignores case, so "GooglePlay" and "googleplay" both select the Play Store
        // branch.
        if (strMarketType.compareToIgnoreCase("googleplay") == 0) {
            DEF_MARKET_TYPE = MARKET_TYPE_PLAY_STORE;
            DEF_MAGAZINE_HTTP_URI = "https://play.google.com/store/apps/details?id=" + DEF_PACKAGE_NAME;

        } else if (strMarketType.compareToIgnoreCase("tstore") == 0) {
            DEF_MARKET_TYPE = MARKET_TYPE_TSTORE;
            String AID_STR_VAR = "DEF_TSTORE_AID";
            // Looked up by name because the resource is optional; getIdentifier returns 0 when it
            // is absent, which skips the PID step.
            int aid_id = getResources().getIdentifier(AID_STR_VAR, "string", getPackageName());
            if (aid_id > 0) {
                String tempStr = getString(aid_id);
                if (tempStr.length() > 2) {
                    // Keeps everything after the first two characters and prefixes "00", for
                    // example "AB1234" becomes "001234"; values of two characters or fewer leave
                    // DEF_TSTORE_PID unchanged.
                    DEF_TSTORE_PID = "00" + tempStr.substring(2);
                }
            }
            DEF_MAGAZINE_HTTP_URI = "http://tsto.re/" + DEF_TSTORE_PID;

        } else if (strMarketType.compareToIgnoreCase("uplusstore") == 0) {
            DEF_UPLUS_PID = getString(R.string.DEF_UPLUS_PID);
            DEF_MARKET_TYPE = MARKET_TYPE_UPLUS_MARKET;
            DEF_MAGAZINE_HTTP_URI = "http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=" + DEF_UPLUS_PID;

        } else {
            // Any unrecognised market type gets MARKET_TYPE_NONE but still the Play Store web
            // link.
            DEF_MAGAZINE_HTTP_URI = "https://play.google.com/store/apps/details?id=" + DEF_PACKAGE_NAME;
            DEF_MARKET_TYPE = MARKET_TYPE_NONE;
        }

        // tovizine
        int tvz_id = getResources().getIdentifier("tovizine", "string", getPackageName());
        // The flag must be set here before onCreate tests N2GData.isTovizine() for DEF_CHECK_APP
        // and before readSettingValue picks its defaults.
        if (tvz_id > 0 && "true".equals(getResources().getString(tvz_id))) {
            Log.e("devtag", "tovizine true!");
            DEF_REQUEST_URL = DEF_TOVIZINE_REQUEST_URL;
            DEF_LOGIN_REQUEST_URL = DEF_TOVIZINE_LOGIN_REQUEST_URL;
            DEF_PRETEST_REQUEST_URL = DEF_TOVIZINE_PRETEST_REQUEST_URL;

            N2GData.setTovizine(true);
        } else {
            Log.e("devtag", "tovizine false!");
        }

        // webview horizontal touch pass-through
        int webview_tx_id = getResources().getIdentifier("pass_webview_horizontal_touch", "string", getPackageName());
        // Optional resource; only "true" turns the pass-through on, and nothing here turns it back
        // off.
        if (webview_tx_id > 0) {
            if ("true".equals(getResources().getString(webview_tx_id))) {
                N2GWebView.passHorizontalTouchEvent = true;
            }
        }
        // SNS APP KEY
        SnsHandler.FACEBOOK_APP_ID = getString(R.string.DEF_FACEBOOK_APP_ID);
        // App keys are pushed into static SnsHandler fields so sharing code can read them without
        // a context.
        SnsHandler.TWITTER_CONSUMER_KEY = getString(R.string.DEF_TWITTER_CONSUMERKEY);
        SnsHandler.TWITTER_CONSUMER_SECRET = getString(R.string.DEF_TWITTER_CONSUMERSERCRET);
        SnsHandler.TWITPIC_API_KEY = getString(R.string.DEF_TWITPIC_API_KEY);

        // The media ID doubles as the media name; the feature flags are copied from the DEF_
        // values set above.
        mMedia = new Media();
        mMedia.mediaId = DEF_MEDIA_ID;
        mMedia.mediaName = DEF_MEDIA_ID;

        mMedia.has3D = "true".equals(getString(R.string.DEF_HAS_3D));
        mMedia.hasPurchased = DEF_HAS_PURCHASED;
        mMedia.hasShared = DEF_HAS_SHARED;
        mMedia.hasSubscription = DEF_HAS_SUBSCRIPTION;
        mMedia.isComic = DEF_IS_COMIC;
    }

    @Override
    public void onCreate() {
        // Must come before initMediaPreferences and the preference readers, which all depend on
        // this static context.
        context = getApplicationContext();

        // Initialize the medio specific setting
        initMediaPreferences();

        // An empty media ID always enables DEF_CHECK_APP; "10074" enables it only without tovizine
        // and "20008" only with it. For example "20008" with tovizine off leaves it at its initial
        // false.
        if (!TextUtils.isEmpty(DEF_MEDIA_ID)) {
            if ("10074".equals(DEF_MEDIA_ID) && !N2GData.isTovizine()) {
                DEF_CHECK_APP = true;
            } else if ("20008".equals(DEF_MEDIA_ID) && N2GData.isTovizine()) {
                DEF_CHECK_APP = true;
            }
        } else {
            DEF_CHECK_APP = true;
        }

        // The three font files must exist under assets/fonts, since createFromAsset throws when an
        // asset cannot be found.
        nanum_face = Typeface.createFromAsset(getAssets(), "fonts/NanumGothic.ttf");
        nanum_bold_face = Typeface.createFromAsset(getAssets(), "fonts/NanumGothicExtraBold.ttf");
        ariblk_face = Typeface.createFromAsset(getAssets(), "fonts/ariblk.ttf");

        // On failure DEF_APP_VERSION_NAME keeps its "" default and the error is logged only when
        // DEBUG is on.
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(DEF_PACKAGE_NAME, 0);
            DEF_APP_VERSION_NAME = pi.versionName;
        } catch (Exception e) {
            if (DEFINE.DEBUG)
                Log.d(DEF_TAG, getString(R.string.error_failed_to_get_appinformation));
        }

        // User info is read before settings; both rely on context, and readUserInformationValue
        // also on DEF_CHECK_APP being decided above.
        readUserInformationValue();
        readSettingValue();

        // No stored uaid is treated as a first run: the old last-view folder is removed, then the
        // magazine folder, a .nomedia marker so media scanners skip it, and the cover folder are
        // created.
        if (uaid.length() == 0) {

            if (FileManager.me().isExist(DEF_MAGAZINE_LAST_DIRECTORY)) {
                FileManager.me().deleteDirectory(DEF_MAGAZINE_LAST_DIRECTORY);
                FileManager.me().makeDir(DEF_MAGAZINE_DIRECTORY);
            } else {
                FileManager.me().makeDir(DEF_MAGAZINE_DIRECTORY);
            }

            FileManager.me().makeEmptyFile(DEF_MAGAZINE_DIRECTORY, DEF_NOMEDIA_FILENAME);
            FileManager.me().makeDir(DEF_MAGAZINE_COVER_DIRECTORY);

        }

        if (DEBUG) {
            Log.d("<<N2G>>", "!!!->DEF_MAGAZINE_DIRECTORY->" + DEF_MAGAZINE_DIRECTORY);
            Log.d("<<N2G>>", "!!!->DEF_MAGAZINE_COVER_DIRECTORY->" + DEF_MAGAZINE_COVER_DIRECTORY);
            Log.d("<<N2G>>", "android.os.Build.MODEL=>" + Build.MODEL);
        }

        // Called last so that everything the parent class does in onCreate sees the static fields
        // already filled.
        super.onCreate();
    }

    /**
     * Refreshes the user fields from preferences with "" for missing keys; the login trio is read
     * only when DEF_CHECK_APP is true.
     */
    public static void readUserInformationValue() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        uaid = sp.getString(STRING_UAID, "");
        gender = sp.getString(STRING_GENDER, "");
        age_group = sp.getString(STRING_AGE_GROUP, "");
        registration_id = sp.getString(STRING_REGISTRATION_ID, "");

        if (DEF_CHECK_APP) {
            login_id = sp.getString("login_id", "");
            login_password = sp.getString("login_password", "");
            media_id = sp.getString("media_id", "");
        }
    }

    /**
     * Like the other setters, it updates memory and persists the whole user set only when asked; a
     * null flag throws on unboxing.
     */
    public static void setUaid(String strUaid, Boolean isWriteImediately) {
        uaid = strUaid;
        if (isWriteImediately)
            writeUserInformationValue();
    }

    public static void setGender(String strGender, Boolean isWriteImediately) {
        gender = strGender;
        if (isWriteImediately)
            writeUserInformationValue();
    }

    public static void setAgeGroup(String strAgeGroup, Boolean isWriteImediately) {
        age_group = strAgeGroup;
        if (isWriteImediately)
            writeUserInformationValue();
    }

    public static void setRegistrationId(String strRegistrationId, Boolean isWriteImediately) {
        registration_id = strRegistrationId;
        if (isWriteImediately)
            writeUserInformationValue();
    }

    /**
     * Exact, case-sensitive comparison against the login ID last read or set in memory.
     */
    public static boolean IsLastLoginedId(String strLogin) {
        if (login_id.equals(strLogin))
            return true;
        else
            return false;
    }

    /**
     * Compares with media_id loaded from preferences, not with DEF_MEDIA_ID.
     */
    public static boolean IsLastMediaId(String strMedia) {
        if (media_id.equals(strMedia))
            return true;
        else
            return false;
    }

    /**
     * Changes DEF_MEDIA_ID rather than media_id, so IsLastMediaId keeps comparing against the old
     * value until the preferences are written and read back.
     */
    public static void setLoginInformation(String strId, String strPw, String strMediaId, Boolean isWriteImediately) {

        login_id = strId;
        login_password = strPw;
        DEFINE.DEF_MEDIA_ID = strMediaId;

        if (isWriteImediately)
            writeUserInformationValue();
    }

    public static String getUaid() {
        return uaid;
    }

    public static String getGender() {
        return gender;
    }

    public static String getAgeGroup() {
        return age_group;
    }

    public static String getRegistartionId() {
        return registration_id;
    }

    /**
     * Saves all four user fields; with DEF_CHECK_APP it also stores login_id and DEF_MEDIA_ID and
     * deletes any stored login_password, so the password is kept only in memory and reads back as
     * "". commit writes synchronously and its result is ignored.
     */
    public static void writeUserInformationValue() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STRING_UAID, uaid);
        editor.putString(STRING_GENDER, gender);
        editor.putString(STRING_AGE_GROUP, age_group);
        editor.putString(STRING_REGISTRATION_ID, registration_id);

        if (DEF_CHECK_APP) {
            editor.putString("login_id", login_id);
            editor.remove("login_password");
            editor.putString("media_id", DEF_MEDIA_ID);
        }

        editor.commit();
    }

    /**
     * Stored values override the defaults; tovizine with media ID "1002" defaults all three
     * settings to false. Otherwise push and last-view default to true, and 3G defaults to true
     * only when NetworkStatusChecker reports 3G support.
     */
    public static void readSettingValue() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (N2GData.isTovizine() && "1002".equals(DEF_MEDIA_ID)) {
            checkPushNoti = sp.getBoolean("push_noti_on", false);
            check3gNetworkNoti = sp.getBoolean("network_3g_noti_on", false);
            checkMagazineSaveLastView = sp.getBoolean("magazine_save_last_view_on", false);
        } else {
            checkPushNoti = sp.getBoolean("push_noti_on", true);
            if (!NetworkStatusChecker.me().is3GSupported(context)) {
                check3gNetworkNoti = sp.getBoolean("network_3g_noti_on", false);
            } else {
                check3gNetworkNoti = sp.getBoolean("network_3g_noti_on", true);
            }
            checkMagazineSaveLastView = sp.getBoolean("magazine_save_last_view_on", true);
        }

    }

    /**
     * Same pattern as the user setters: memory is updated, and all three settings are saved only
     * when the flag is true.
     */
    public static void setPushNoti(Boolean pushNoti, Boolean isWriteImediately) {
        checkPushNoti = pushNoti;
        if (isWriteImediately)
            writeSettingValue();
    }

    public static void set3gNetworkNoti(Boolean network3gNoti, Boolean isWriteImediately) {
        check3gNetworkNoti = network3gNoti;
        if (isWriteImediately)
            writeSettingValue();
    }

    public static void setMagazineSaveLastView(Boolean isSave, Boolean isWriteImediately) {
        checkMagazineSaveLastView = isSave;
        if (isWriteImediately)
            writeSettingValue();
    }

    public static Boolean getPushNoti() {
        return checkPushNoti;
    }

    public static Boolean get3gNetworkNoti() {
        return check3gNetworkNoti;
    }

    public static Boolean getMagazineSaveLastView() {
        return checkMagazineSaveLastView;
    }

    /**
     * putBoolean unboxes all three fields, so each must have been read or set before this is
     * called.
     */
    public static void writeSettingValue() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("push_noti_on", checkPushNoti);
        editor.putBoolean("network_3g_noti_on", check3gNetworkNoti);
        editor.putBoolean("magazine_save_last_view_on", checkMagazineSaveLastView);
        editor.commit();
    }

    /**
     * 매거진 뷰어화면을 띄워주는 함수
     * 
     * @param activity
     * @param issue
     */
    public static void startViewerForResult(final Activity activity, final Issue issue) {

        // Stored statically for the anonymous callbacks below, which run after this method has
        // returned.
        viewerIssue = issue;
        myActivity = activity;

        N2GBillingHandler billingHandler = new N2GBillingHandler(activity);

        // Opens the issue when DEF_CHECK_APP is set, the issue is not charged or is already
        // bought, or the media has a subscription. Example: charged "Y", not bought, no
        // subscription and DEF_CHECK_APP false leads to a purchase request; DEF_CHECK_APP true
        // skips both billing checks through short-circuiting.
        if (DEF_CHECK_APP
                || !("Y".equals(issue.getChargedItem()) && !billingHandler.isIssuePurchased(issue))
                || billingHandler.hasMediaSubscription(mMedia)) {

            // The resume prompt appears only when the last-view setting is on and the issue
            // carries a non-empty remembered page; otherwise the viewer opens at the start.
            if (checkMagazineSaveLastView && issue.getRememberLastView() != null && issue.getRememberLastView().length() > 0) {

                final AlertDialog dlg = new AlertDialog.Builder(activity).create();
                dlg.setTitle(context.getString(R.string.continue_title));
                dlg.setMessage(context.getString(R.string.lastpageview));

                dlg.setButton(activity.getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the static fields rather than the parameters, so the issue and
                        // activity are those from the latest startViewerForResult call at tap
                        // time.
                        readyViewer(myActivity, viewerIssue, "");
                        dlg.dismiss();
                    }
                });

                dlg.setButton2(activity.getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes the remembered page so the viewer resumes there.
                        readyViewer(myActivity, viewerIssue, viewerIssue.getRememberLastView());
                        dlg.dismiss();
                    }
                });

                dlg.show();

            } else {
                readyViewer(activity, issue, "");
            }

        } else {

            // On success the method is re-entered with the stored issue so the gate is evaluated
            // again, now with the purchase recorded; on failure nothing happens.
            billingHandler.requestIssuePurchase(activity, issue, new N2GBillingHandler.OnPurchaseListener() {
                @Override
                public void onSucceed() {
                    DEFINE.startViewerForResult(myActivity, viewerIssue);
                }

                @Override
                public void onFailed() {
                }
            });
        }

    }

    public static void readyViewer(Activity activity, Issue issue, String pageName) {
        // Request code 0 here is the only code writeViewerResult accepts; an empty pageName means
        // open from the start.
        Intent intent = new Intent(activity, N2GViewerActivity.class);
        intent.putExtra("issue", issue);
        intent.putExtra("pageName", pageName);
        intent.putExtra("media", mMedia);

        // viewer Activity 실행
        activity.startActivityForResult(intent, 0);

        Log.d(DEF_TAG, "startViewerForResult() - from : " + activity + " / issueId : " + issue.getIssueId() + " / issuePath : "
                + issue.getMyContentPath());
    }

    /**
     * Acts only on a non-null result with request code 0 and RESULT_OK; pageCount falls back to 0
     * when absent. The IssueHandler update runs on a new thread so the caller is not blocked, and
     * it receives the activity from the latest startViewerForResult call.
     */
    public static void writeViewerResult(int requestCode, int resultCode, final Intent data) {
        if (data != null && requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final String issueId = data.getStringExtra("issueId");
            final String pageName = data.getStringExtra("pageName");
            final int pageCount = data.getIntExtra("pageCount", 0);

            Log.d(DEF_TAG, "writeViewerResult() - issueId : " + issueId + " / pageName : " + pageName + " / pageCount : " + pageCount);

            new Thread(new Runnable() {
                public void run() {
                    IssueHandler.me().setResultIssueView(myActivity, issueId, pageName, pageCount);
                }
            }).start();
        }
    }

    /**
     * 공용 헤더 UI 초기화
     * 
     * @param window
     * @param mode
     */
    public static void initTitleLayout(Window window, int mode) {

        // Window overloads look up views in the decor view; a null title leaves the title text as
        // it is.
        View view = window.getDecorView();
        initTitleLayout(view, mode, null);
    }

    public static void initTitleLayout(Window window, int mode, String title) {

        View view = window.getDecorView();
        initTitleLayout(view, mode, title);
    }

    public static void initTitleLayout(View view, int mode) {
        initTitleLayout(view, mode, null);
    }

    /**
     * Only sets images and makes views VISIBLE, never hides any, so the layout must start with
     * them hidden and a second call with another mode can leave earlier buttons showing. Only the
     * views used by the chosen mode are touched, so those IDs must exist in the given view.
     */
    public static void initTitleLayout(View view, int mode, String title) {

        ImageButton ibtnFirtLeft;
        ImageView ivSeperator0;
        ImageView ivTitle;
        TextView tvTitle;
        ImageButton ibtnSecondRight;
        ImageView ivSeperator1;
        ImageButton ibtnFirstRight;
        ImageView ivSeperator2;

        ibtnFirtLeft = (ImageButton) view.findViewById(R.id.btn_first_left);
        ivSeperator0 = (ImageView) view.findViewById(R.id.seperator_0);
        ivTitle = (ImageView) view.findViewById(R.id.img_title);
        tvTitle = (TextView) view.findViewById(R.id.txt_title);
        ibtnSecondRight = (ImageButton) view.findViewById(R.id.btn_second_right);
        ivSeperator1 = (ImageView) view.findViewById(R.id.seperator_1);
        ibtnFirstRight = (ImageButton) view.findViewById(R.id.btn_first_right);
        ivSeperator2 = (ImageView) view.findViewById(R.id.seperator_2);

        switch (mode) {
        // In store mode the second right button appears only on tablets.
        case MODE_STORE:
            ibtnFirtLeft.setImageResource(R.drawable.button_title_storage);
            ibtnFirtLeft.setVisibility(View.VISIBLE);
            ivSeperator0.setVisibility(View.VISIBLE);
            ivTitle.setVisibility(View.VISIBLE);
            if (IS_TABLET) {
                ibtnSecondRight.setImageResource(R.drawable.button_title_wallet);
                ibtnSecondRight.setVisibility(View.VISIBLE);
                ivSeperator1.setVisibility(View.VISIBLE);
            }
            ibtnFirstRight.setImageResource(R.drawable.button_title_information);
            ibtnFirstRight.setVisibility(View.VISIBLE);
            ivSeperator2.setVisibility(View.VISIBLE);
            break;
        case MODE_STORAGE:
            ibtnFirtLeft.setImageResource(R.drawable.button_title_store);
            ibtnFirtLeft.setVisibility(View.VISIBLE);
            ivSeperator0.setVisibility(View.VISIBLE);
            ivTitle.setVisibility(View.VISIBLE);
            ibtnSecondRight.setImageResource(R.drawable.button_title_edit);
            ibtnSecondRight.setVisibility(View.VISIBLE);
            ivSeperator1.setVisibility(View.VISIBLE);
            ibtnFirstRight.setImageResource(R.drawable.button_title_information);
            ibtnFirstRight.setVisibility(View.VISIBLE);
            ivSeperator2.setVisibility(View.VISIBLE);
            break;
        case MODE_WALLET:
            ibtnFirtLeft.setImageResource(R.drawable.button_title_storage);
            ibtnFirtLeft.setVisibility(View.VISIBLE);
            ivSeperator0.setVisibility(View.VISIBLE);
            ivTitle.setVisibility(View.VISIBLE);
            ibtnSecondRight.setImageResource(R.drawable.button_title_main);
            ibtnSecondRight.setVisibility(View.VISIBLE);
            ivSeperator1.setVisibility(View.VISIBLE);
            ibtnFirstRight.setImageResource(R.drawable.button_title_information);
            ibtnFirstRight.setVisibility(View.VISIBLE);
            ivSeperator2.setVisibility(View.VISIBLE);
            break;
        // Detail mode sets the title text only when one is given; tablets get a close button on
        // the right and phones a back button on the left.
        case MODE_DETAIL:
            ivTitle.setVisibility(View.VISIBLE);
            if (title != null) {
                tvTitle.setText(title);
            }

            if (IS_TABLET) {
                ibtnFirstRight.setImageResource(R.drawable.button_popup_close);
                ibtnFirstRight.setVisibility(View.VISIBLE);
            } else {
                ibtnFirtLeft.setImageResource(R.drawable.button_title_back);
                ibtnFirtLeft.setVisibility(View.VISIBLE);
                ivSeperator0.setVisibility(View.VISIBLE);
            }
            break;
        case MODE_INFOMATION:
            ibtnFirtLeft.setImageResource(R.drawable.button_title_back);
            ibtnFirtLeft.setVisibility(View.VISIBLE);
            ivSeperator0.setVisibility(View.VISIBLE);
            ivTitle.setVisibility(View.VISIBLE);
            break;
        // Unknown modes leave every header view as it was.
        default:
            break;
        }
    }
}
