/*
 * Application class that starts the image loader, share, SMS, crash-report and analytics SDKs when
 * the process is created. It also holds static state shared across the app. The user and game info
 * are parsed lazily from the saved "userinfo" preference record, and the config map is loaded
 * lazily from FriendDao. Each getter fills its static field on first use and returns the cached
 * value after that.
 */
package com.zalvorio.enwepoker.config;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Item;
import com.zalvorio.enwepoker.model.PlayerStats;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.utils.AppInfoUtils;
import com.zalvorio.enwepoker.utils.FileUtils;
import com.zalvorio.enwepoker.utils.GameConfigLoader;
import com.zalvorio.enwepoker.utils.JsonUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.UserStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TApplication extends Application {

    private String locatedCity;
    private String token;
    private String channel;
    /**
     * Starts true and changes only through setEnabled.
     */
    private boolean enabled = true;

    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static Context appContext;
    public static HashMap<String, ArrayList<GameTable>> messageCache = new HashMap<>();
    /**
     * userInfo and gameInfo are filled together by parseLoginData, and their getters load them on
     * first use.
     */
    public static UserInfo userInfo;
    public static Item gameInfo;
    /**
     * Loaded once on the first getConfigMap call and reused afterwards.
     */
    public static HashMap<String, Friend> configMap;
    public static ArrayList<PlayerStats> roomConfigs;
    public static boolean initialized = true;
    public static boolean debuggable = false;
    public static boolean offline = false;
    public static boolean localMode = false;
    public static int retryCount = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initImageLoader(this);
        ShareSDK.initSDK(this);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        initCrashReport();
        initAnalytics();
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
        com.umeng.analytics.MobclickAgent.enableEncrypt(true);
        // Reads the channel from the manifest meta-data. The result is an empty string if the
        // package lookup fails, and null if the key is missing.
        channel = readMetaData("UMENG_CHANNEL");

    }

    public String getLocatedCity() {
        return locatedCity;
    }

    public void setLocatedCity(String locatedCity) {
        this.locatedCity = locatedCity;
    }

    /**
     * Reads a string from this package's <meta-data> entries. A NameNotFoundException is printed,
     * and the initial empty string is returned.
     */
    private String readMetaData(String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 初始化图片框架
     */
    private void initImageLoader(Context context) {

        //内存缓存取应用可用内存的四分之一

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes.
        int memClass = am.getMemoryClass();
        // Gives a quarter of the heap, in bytes. For example, a memory class of 64 gives 1024 *
        // 1024 * 64 / 4 = 16,777,216 bytes, or 16 MB.
        int cacheSize = 1024 * 1024 * memClass / 4;

        File cacheDir = new File(StoragePaths.cacheDir);
        if (!cacheDir.exists()) {
            // Creates the cache folder under the external root if it does not exist yet.
            FileUtils.createDir(StoragePaths.cacheDir);
        }
        // LIFO loads the most recently requested images first. The disk cache is capped at 100 MB
        // and 300 files, and its file names are MD5 hashes of the URLs. The downloader waits 12 s
        // to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(cacheSize))//内存策略
                .memoryCacheSize(cacheSize)//缓存大小
                .threadPriority(5)//线程优先级

                .threadPoolSize(4)//线程池数量
                .tasksProcessingOrder(QueueProcessingType.LIFO)//任务处理顺序
                .diskCacheSize(100 * 1024 * 1024)//磁盘缓存 大小
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//磁盘缓存文件名称
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())//默认显示选项
                .imageDownloader(new BaseImageDownloader(context, 12 * 1000, 30 * 1000))
                .diskCacheFileCount(300)
                .writeDebugLogs()
                .build();
        // The image loader must be given its configuration here, before any image can be displayed
        // through ImageLoader.
        ImageLoader.getInstance().init(config);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * On first use, parses the saved login record. If no record is stored, it returns null and
     * tries again on the next call.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            String info = PreferenceHelper.getInstance().getString("userinfo", "");
            if (!TextUtils.isEmpty(info)) {
                parseLoginData(info);
            }
        }
        return userInfo;
    }

    /**
     * Reads the same "userinfo" record as getUserInfo. Whichever getter runs first fills both
     * static fields.
     */
    public static Item getGameInfo() {
        if (gameInfo == null) {
            String info = PreferenceHelper.getInstance().getString("userinfo", "");
            if (!TextUtils.isEmpty(info)) {
                parseLoginData(info);
            }
        }

        return gameInfo;
    }

    /**
     * The saved JSON is first turned into a string map. Several of its entries (baseinfo,
     * serverinfo, urlconf, gzconf, platinfo, switchconf) are JSON text themselves and are parsed
     * again. A missing "chat" or "poker" object throws a JSONException, which skips everything
     * after it.
     */
    private static void parseLoginData(String jsonInfo) {
        try {
            HashMap<String, String> result = JsonUtils.jsonToMap(jsonInfo);

            UserInfo user = BaseBean.parseBeanObject(UserInfo.class, new JSONObject(result.get("baseinfo")));
            JSONObject gameInfoJson = new JSONObject(result.get("serverinfo"));
            Item gameInfo = new Item();

            // optJSONArray returns null when "poker_list" is absent, and then the type stays
            // unset. getJSONObject on "chat" throws instead.
            JSONArray gameListJson = gameInfoJson.optJSONArray("poker_list");
            JSONObject chatInfo = gameInfoJson.getJSONObject("chat");

            gameInfo.setName(chatInfo.optString("ip"));
            gameInfo.setCount(chatInfo.optInt("port"));

            if (gameListJson != null) {
                // Stores the whole poker list as raw JSON text.
                gameInfo.setType(gameListJson.toString());
            }

            gameInfo.setStatus(result.get("authtoken"));
            gameInfo.setLevel(result.get("accesstoken"));
            gameInfo.setAddress(result.get("chatsig"));
            gameInfo.setExtra(result.get("plat"));
            gameInfo.setUnit(result.get("platid"));

            JSONObject urlinfo = new JSONObject(result.get("urlconf"));
            gameInfo.setUrl(urlinfo.optString("ipaynow"));
            gameInfo.setImage(urlinfo.optString("alipay"));
            gameInfo.setTag(urlinfo.optString("upload"));
            gameInfo.setEmail(urlinfo.optString("review"));

            JSONObject gzconf = new JSONObject(result.get("gzconf"));
            JSONObject pokerconf = gzconf.getJSONObject("poker");
            gameInfo.setPhone(pokerconf.optString("url"));
            gameInfo.setScore(pokerconf.optInt("time"));

            PokerClubInfo pokerClub = new PokerClubInfo();
            JSONObject platinfo = new JSONObject(result.get("platinfo"));
            pokerClub.setDealerName(platinfo.optString("coins"));

            JSONObject flags = new JSONObject(result.get("switchconf"));
            gameInfo.setNote(flags.optString("thirdpay"));
            gameInfo.setRemark(flags.optString("storeopen"));

            // Starts loading the game config from the poker "url" and "time" values. A parse error
            // earlier in this method skips this step.
            GameConfigLoader.getInstance().startLoad(gameInfo.getPhone(), gameInfo.getScore());

            // Both static fields are assigned only here, at the end. After a parse failure both
            // stay unchanged, and the getters will parse again on the next call.
            TApplication.gameInfo = gameInfo;
            userInfo = user;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed in attachBaseContext, so that their classes can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = AppInfoUtils.getProcessName(Process.myPid());
        UserStrategy strategy = new UserStrategy(context);
        // Crash reports are uploaded only from the main process, that is, when the process name
        // equals the package name. They are also uploaded when the process name cannot be found.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // The third argument turns on Bugly's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    private void initAnalytics() {
        // The Facebook SDK is initialised before activateApp logs the app activation.
        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);
    }

    public static HashMap<String, Friend> getConfigMap() {
        if (configMap == null) {
            FriendDao dao = new FriendDao();
            configMap = dao.getFriendMap();
        }

        return configMap;
    }

    /**
     * Returns the remark of the config entry for the key, or an empty string if there is no entry.
     */
    public static String getConfigValue(String key) {
        Friend friend = getConfigMap().get(key);
        return (friend == null) ? "" : friend.getRemark();
    }
}
