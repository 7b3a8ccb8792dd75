/*
 * Application subclass that starts the app and holds account state for the whole process behind
 * static helpers. onCreate stores the instance in mApplication, prepares the media folders and the
 * database, registers for cloud push, sets up location and installs the crash handler. Every
 * static helper reads through mApplication, so none may run before onCreate. Account keys such as
 * token, id, phone, roles, active role, device session id and city live in the JJDS_USER
 * preferences file, timestamps live in JJDS_TS, and the profile and dictionaries live in MyCache.
 * depositToken fills the account keys after login, and logout wipes all three stores, the local
 * tables and the saved images, then unbinds push.
 */
package sea.sailfish.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.caprure.CrashHandler;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.dbo.base.NewMessage;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MyBase;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.NetUtil;
import sea.sailfish.utils.StringUtil;

public class App extends Application {
    private static final String LOG_TAG = "APP";
    /**
     * Preferences file for the account keys and for any key passed to getString, setString, getInt
     * or setInt; clearAccountData empties it as a whole.
     */
    private static final String AccountCategory = "JJDS_USER";
    /**
     * Separate preferences file for timestamps, so clearTsData can drop them without touching the
     * account keys.
     */
    private static final String TimeStampCategory = "JJDS_TS";

    private static App mApplication;
    /**
     * Network state captured once by initData during onCreate.
     */
    public static int mNetWorkState;

    public static synchronized Application getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below: the push success callback reads the profile through
        // mApplication, and every static helper depends on it.
        mApplication = this;

        initData();

        // 打开并关闭数据库，完成数据库的初始化
        YSQLiteDatabase db = new YSQLiteDatabase(this);
        db.close();

        initCloudChannel(this);
        GDLocationUtil.init(this);

        // 错误捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
    }

    /**
     * Creates an id from IdWorker.nextId on the first call and persists it, so the same value
     * returns across restarts. Because it shares the account file, clearAccountData (failed token
     * or logout) drops it, and the next call issues a new id.
     */
    public static String getDeviceSessionId() {
        String key = "DeviceSessionId";
        String value = getString(key);
        if (! StringUtil.hasContent(value)) {
            value = String.valueOf(IdWorker.nextId());
            setString(key, value);
        }
        return value;
    }

    public static String getString(String key)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        // Null when the key is absent.
        return sp.getString(key, null);
    }
    public static void setString(String key, String value)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns; the same
        // holds for every commit in this class.
        editor.commit();
    }
    public static int getInt(String key)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        // 0 when the key is absent.
        return sp.getInt(key, 0);
    }
    public static void setInt(String key, int value)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    public static final String TAG = "初始化消息推送";
    /**
     * Registers the device for push. Only after registration succeeds is the account bound, and
     * only if a cached profile with a non-empty ida exists at that moment. Failures are only
     * logged.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
                if (getProfile() != null ) {
                    String ida = getProfile().getIda();
                    if (! TextUtils.isEmpty(ida)) {
                        pushService.bindAccount(ida, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d(TAG, "bindAccount success");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.d(TAG, "bindAccount errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Empties the whole account file: token, id, phone, roles, active role, device session id,
     * city, and anything else stored through setString or setInt.
     */
    public static void clearAccountData() {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    private static final String TokenName = "AccountToken";

    // 提取凭证、检查登录有效性
    public static String fetchToken()
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        return sp.getString(TokenName, null);
    }
    /**
     * Expects a token of exactly three dot-separated parts. The middle part is decoded with
     * MyBase.UrlDecode and parsed as a JSON map holding acc_id and roles. Example: "a.b" fails the
     * split, which clears account data and returns false; a middle part that is not valid JSON
     * does the same. On success the token, id, phone, role set and default role are committed
     * together.
     */
    public static boolean depositToken(String token, String phone) {
        boolean result = true;
        String[] pieces = token.split("\\.");
        if (pieces.length != 3)
        {
            Log.e(LOG_TAG, "凭证错误");
            clearAccountData();
            return false;
        }

        String jsonString = MyBase.UrlDecode(pieces[1]);
        Log.i("TAG", "base64解密后的字符串=" + jsonString);


        HashMap<String, Object> tokenModel;
        try {
            tokenModel = JsonUtil.readMap(jsonString);
        } catch (IOException e) {
            Log.e(LOG_TAG, "解析TOKEN失败：" + jsonString);
            clearAccountData();
            return false;
        }
        // acc_id must come back from JsonUtil as a Long and roles as an ArrayList of strings, or
        // these casts throw.
        long accountId = (Long) tokenModel.get("acc_id");
        Set<String> roles = new HashSet<>((ArrayList<String>)tokenModel.get("roles"));

        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TokenName, token);
        editor.putLong("AccountId", accountId);
        editor.putString("AccountPhone", phone);
        editor.putStringSet("AccountRoles", roles);
        editor.putString("AccountRole", getDefaultRole(roles));
        editor.commit();

        return result;
    }

    /**
     * Logged in only means a non-empty token is stored; the token's content is not checked here.
     */
    public static boolean isLogin()
    {
        return StringUtil.hasContent(fetchToken());
    }

    /**
     * Picks the first role present in a fixed priority order: PlatManager, ProjectManager,
     * SalesAssitant, Consultant, Broker, FirmManager, with Broker as the fallback. Example: roles
     * {FirmManager, Consultant} give Consultant, and an empty set gives Broker.
     */
    private static String getDefaultRole(Set<String> roles) {
        if (roles.contains(AppConst.PlatManager)) {
            return AppConst.PlatManager;
        } else if (roles.contains(AppConst.ProjectManager)) {
            return AppConst.ProjectManager;
        } else if (roles.contains(AppConst.SalesAssitant)) {
            return AppConst.SalesAssitant;
        } else if (roles.contains(AppConst.Consultant)) {
            return AppConst.Consultant;
        } else if (roles.contains(AppConst.Broker)) {
            return AppConst.Broker;
        } else if (roles.contains(AppConst.FirmManager)) {
            return AppConst.FirmManager;
        } else {
            return AppConst.Broker;
        }
    }

    public static String getAccountRole() {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        // Broker when no role was stored, e.g. before login.
        return sp.getString("AccountRole", AppConst.Broker);
    }
    public static long getAccountId()
    {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        // -1 means no logged-in account.
        return sp.getLong("AccountId", -1L);
    }
    public static Set<String> getAccountRoles() {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        // An empty set when no roles were stored.
        return sp.getStringSet("AccountRoles", new HashSet<String>(new ArrayList<String>()));
    }
    public static String getAccountPhone() {
        SharedPreferences sp = mApplication.getSharedPreferences(AccountCategory, Context.MODE_PRIVATE);
        return sp.getString("AccountPhone", null);
    }
    public static boolean isPlatManager()
    {
        return AppConst.PlatManager.equals(getAccountRole());
    }
    public static boolean isProjectManager()
    {
        return AppConst.ProjectManager.equals(getAccountRole());
    }
    public static boolean isSalesAssitant()
    {
        return AppConst.SalesAssitant.equals(getAccountRole());
    }
    public static boolean isConsultant()
    {
        return AppConst.Consultant.equals(getAccountRole());
    }
    public static boolean isBroker()
    {
        return AppConst.Broker.equals(getAccountRole());
    }
    public static boolean isFirmManager()
    {
        // Unlike the other checks, this tests the full role set rather than the single active
        // role, so it is true even when getDefaultRole picked a higher role such as Consultant.
        return getAccountRoles().contains(AppConst.FirmManager);
    }

    // 暂存变量读写
    public static void clearTsData() {
        SharedPreferences sp = mApplication.getSharedPreferences(TimeStampCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    public static long getTs(String key)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(TimeStampCategory, Context.MODE_PRIVATE);
        // Keys get a "TS:" prefix, and 0 means never set. Example: setTs("x", 5) stores TS:x, and
        // getTs("x") returns 5 until clearTsData.
        return sp.getLong("TS:" + key, 0L);
    }
    public static void setTs(String key, long value)
    {
        SharedPreferences sp = mApplication.getSharedPreferences(TimeStampCategory, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("TS:" + key, value);
        editor.commit();
    }

    /**
     * Taken from AppConst when the class loads; initData creates both folders, and logout empties
     * the image folder.
     */
    public static String SAVED_IMAGE_DIR_PATH = AppConst.PHOTO_PATH;//要保存的图片路径
    public static String SAVED_AUDIO_DIR_PATH = AppConst.AUDIO_PATH;//要保存的语音文件路径

    public void initData()
    {
        mNetWorkState = NetUtil.getNetworkState(this);
        File audioFileDri = new File(SAVED_AUDIO_DIR_PATH);
        File photoFileDri = new File(SAVED_IMAGE_DIR_PATH);
        if (!audioFileDri.exists()) {  //如果语音文件夹不存在，那么创建这个文件夹
            audioFileDri.mkdirs();  //创建文件夹
        }
        if (!photoFileDri.exists()) {  //如果图片文件夹不存在，那么创建这个文件夹
            photoFileDri.mkdirs();  //创建文件夹
        }
    }

    private static final String AccountProfile = "AccountProfile";
    // 存放账号资料
    public static void saveProfile(AccountProfile profile)
    {
        MyCache mache = MyCache.get(mApplication);
        // The profile is kept as JSON in MyCache, not in preferences, and getProfile parses it
        // back.
        mache.put(AccountProfile, JsonUtil.asString(profile));
    }
    @Nullable
    public static AccountProfile getProfile()
    {
        MyCache mache = MyCache.get(mApplication);
        String saved =  mache.getAsString(AccountProfile);
        if (TextUtils.isEmpty(saved))
        {
            return null;
        }

        AccountProfile profile = null;
        try {
            profile = JsonUtil.readObject(saved, AccountProfile.class);
        } catch (IOException e) {
            Log.e(LOG_TAG, "解析账户资料失败：" + e.getMessage());
        }

        return profile;
    }

    /**
     * Falls back to the stored phone when there is no profile or its title is null or empty.
     */
    public static String getAccountTitle() {
        AccountProfile profile = getProfile();
        if (profile == null)
        {
            return getAccountPhone();
        }
        String title = getProfile().getTitle();
        if (title == null || title.length() == 0)
        {
            title = getAccountPhone();
        }
        return title;
    }

    public static String getAccountCompany()
    {
        AccountProfile profile = getProfile();
        if (profile == null)
        {
            // An empty string when no profile is cached.
            return "";
        }
        return profile.getCompany();
    }


    /**
     * Clears the account and timestamp files, deletes every row of the listed tables plus
     * searchRecord, and deletes the files under the image folder. It then empties MyCache
     * (profile, dictionaries, project list) and asks push to unbind; the unbind result is only
     * logged.
     */
    public static void logout() {
        clearAccountData();
        clearTsData();
        YSQLiteDatabase db = new YSQLiteDatabase(mApplication, true);
        db.query(Customer.class).delete();
        db.query(TransDemand.class).delete();
        db.query(LeaseSupply.class).delete();
        db.query(LeaseDemand.class).delete();
        db.query(LeaseRecord.class).delete();
        db.query(TransRecord.class).delete();
        db.query(TransSupply.class).delete();
        db.query(NewMessage.class).delete();
        db.execSQL("delete from searchRecord");
        db.query(NhTask.class).delete();
        db.query(NhTaskFeed.class).delete();
        db.close();

        File saveImgDir = new File(SAVED_IMAGE_DIR_PATH);
        if (saveImgDir.exists()) {
            deleteFile(saveImgDir);
        }

        MyCache myche = MyCache.get(mApplication);
        myche.remove(AppConst.ProjectList);
        myche.clear();

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(LOG_TAG, "unbindAccount 解绑成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(LOG_TAG, "unbindAccount 解绑失败");
            }
        });
    }

    //循环删除图片路径下的图片文件
    private static void deleteFile(File photoFile) {
        // Deletes files recursively but leaves every directory in place, including the one passed
        // in.
        File fileAllName[] = photoFile.listFiles();  //声明目录下所有的文件 files[];
        for (int i = 0; i < fileAllName.length; i++) {  //遍历目录下所有的文件
            if (fileAllName[i].isFile()) {  //判断是否为文件
                File eachPhotoFile = new File(fileAllName[i].getPath());
                Log.d("photoPath -->> ",eachPhotoFile.getPath());
                eachPhotoFile.delete();  //删除文件
            } else {  //否则按目录处理
                deleteFile(fileAllName[i]);  //递归删除子目录下的文件
            }
        }
    }



    /**
     * Stores the list as JSON under the DICT: key; getDictOfStringArray reads it back.
     */
    public static void saveDict(String key, List<String> items) {
        MyCache mache = MyCache.get(mApplication);
        mache.put(makeDictKey(key), JsonUtil.asString(items));
    }

    /**
     * Stores the string as given; getDictOfString returns it unchanged.
     */
    public static void saveDict(String key, String data) {
        MyCache mache = MyCache.get(mApplication);
        mache.put(makeDictKey(key), data);
    }


    public static String[] getDictOfStringArray(String dictKey)
    {
        // A null or empty key yields an empty array.
        if (StringUtil.isNullOrEmpty(dictKey))
        {
            return new String[0];
        }

        MyCache mache = MyCache.get(mApplication);
        String saved =  mache.getAsString(makeDictKey(dictKey));

        return JsonUtil.readStringArray(saved);
    }

    public static String getDictOfString(String dictKey)
    {
        // A null or empty key yields null; otherwise the raw cached value comes back.
        if (StringUtil.isNullOrEmpty(dictKey))
        {
            return null;
        }

        MyCache mache = MyCache.get(mApplication);
        return mache.getAsString(makeDictKey(dictKey));
    }

    private static String makeDictKey(String dictKey) {
        // Example: "roomType" becomes "DICT:roomType", which keeps dictionary entries apart from
        // the other cache keys used here.
        return "DICT:" + dictKey;
    }

    public static String getImgPath(String imgName) {
        // Prepends the cached imgPrefix dictionary value. Example: prefix "p/" and name "a.jpg"
        // give "p/a.jpg".
        String imgPrefix = getDictOfString(AppConst.SetimgPrefix);
        return imgPrefix + imgName;
    }

    public  static CityFSO getCity()
    {
        // The city is kept as CityFSO.toString() under SET:CITY in the account file, so
        // clearAccountData and logout also forget it.
        return new CityFSO(getString("SET:CITY"));
    }

    public static void saveCity(CityFSO cityFSO)
    {
        setString("SET:CITY", cityFSO.toString());
    }


}
