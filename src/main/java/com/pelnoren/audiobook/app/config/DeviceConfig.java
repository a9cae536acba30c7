/*
 * Gathers device facts once at startup (screen metrics, identifiers, telephony codes, build
 * strings and the vendor ROM) into static fields that the static getters then read. init must run
 * before most getters return real values, because until then the fields keep their defaults
 * (zeros, empty strings and a density of 1.5). A registered ComponentCallbacks2 recomputes the
 * screen sizes on each configuration change and tells the listener passed to init when the display
 * size moved. The device ID is resolved from several sources in order (system settings, a stored
 * config value and a hidden file on external storage), and the chosen value is written back to the
 * sources that lack it. The nested Rom class probes system properties once and caches which ROM
 * the device runs; the vendor checks and model-name lookups depend on that cache.
 */
package com.pelnoren.audiobook.app.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.utils.CommonUtils;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NetworkUtils;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.SDCardUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.app.utils.config.ConfigApp;
import com.pelnoren.audiobook.app.utils.permission.PermissionModel;
import com.pelnoren.audiobook.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.audiobook.widget.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DeviceConfig {
    /**
     * Fills the static fields from the application context and returns the outcome. A null context
     * gives DeviceConfigError; a failure while reading display metrics can also leave
     * DeviceConfigError in place of Normal.
     */
    public static InitType init(final DeviceConfigurationChangedListener configurationChangedListener) {
        // Set before the pixel probe, so a failure inside initDevicePixels can downgrade it to
        // DeviceConfigError and have that value returned at the end.
        INIT_TYPE = InitType.Normal;
        mConfigurationChangedListener = configurationChangedListener;
        final Context context = BaseApplication.getContext();
        if (context != null) {
            // This must run first: it sets the display sizes that are passed next as fallbacks,
            // and it copies them into the device sizes.
            initDevicePixels(context);
            // The reflection-based correction of the raw screen size runs only below Android 10;
            // on newer releases the device sizes stay equal to the display sizes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                initDevicePixels(context, DISPLAY_WIDTH_PIXELS, DISPLAY_HEIGHT_PIXELS);
            }
            // Registers the static callbacks on the application context, so every later
            // configuration change recomputes the sizes for the rest of the process.
            context.getApplicationContext().registerComponentCallbacks(mComponentCallbacks);
            // Locks on the class, as initIdAfterPermission does, so the two paths that assign ID
            // cannot run getAndroidId at the same time.
            synchronized (DeviceConfig.class) {
                ID = getAndroidId(context);
            }
            MODEL = Build.MODEL;
            BRAND = Build.BRAND;
            MANUFACTURER = Build.MANUFACTURER;
            MODEL_NAME = Rom.getModelName();
            VERSION_NAME = Build.VERSION.RELEASE;
            NetworkUtils.init(context);
            // Any exception in the telephony block is swallowed. Fields already set by then keep
            // their values, and the rest keep their empty defaults.
            Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != object) {
                TelephonyManager telephonyManager = null;
                try {
                    telephonyManager = (TelephonyManager) object;
                    DEVICE_ICC = telephonyManager.getSimCountryIso();
                    String temp = telephonyManager.getNetworkOperator();
                    // The network operator code is used first and the SIM operator code only when
                    // that is empty. The first three characters become the MCC and the rest the
                    // MNC, so "31026" gives "310" and "26". Codes of three characters or fewer
                    // leave both fields unchanged.
                    if (TextUtils.isEmpty(temp)) {
                        String operator = telephonyManager.getSimOperator();
                        if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                            try {
                                DEVICE_MCC = operator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException exception) {
                                DEVICE_MCC = "";
                            }

                            try {
                                DEVICE_MNC = operator.substring(3);
                            } catch (StringIndexOutOfBoundsException exception) {
                                DEVICE_MNC = "";
                            }
                        }
                    } else if (temp.length() > 3) {
                        try {
                            DEVICE_MCC = temp.substring(0, 3);
                        } catch (StringIndexOutOfBoundsException exception) {
                            DEVICE_MCC = "";
                        }

                        try {
                            DEVICE_MNC = temp.substring(3);
                        } catch (StringIndexOutOfBoundsException exception) {
                            DEVICE_MNC = "";
                        }
                    }
                    // The IMEI is read only below Android 10 and only with READ_PHONE_STATE
                    // granted; otherwise DEVICE_IMEI keeps its empty default.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        DEVICE_IMEI = telephonyManager.getDeviceId();
                    }
                } catch (Exception ignore) {
                }

            }
        } else {
            // Without an application context nothing is gathered, and every field keeps its
            // default value.
            INIT_TYPE = InitType.DeviceConfigError;
        }
        return INIT_TYPE;
    }


    /**
     * Reads the current display metrics. The finally block always copies the display width and
     * height into the device fields, so the device size starts out equal to the display size, or
     * to 0 after a failure.
     */
    private static void initDevicePixels(final Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            DISPLAY_WIDTH_PIXELS = dm.widthPixels;
            DISPLAY_HEIGHT_PIXELS = dm.heightPixels;

            // The physical diagonal is pixels over dpi. For example, 1080×2340 at 440 dpi gives
            // sqrt(1080² + 2340²) ≈ 2577.2, and 2577.2 / 440 ≈ 5.86 inches.
            DISPLAY_DENSITY = dm.density;
            DISPLAY_DENSITY_DPI = dm.densityDpi;
            DISPLAY_DENSITY_SCALED = dm.scaledDensity;
            //斜边/dpi
            DISPLAY_INCHES = Math.sqrt(Math.pow(DISPLAY_WIDTH_PIXELS, 2) + Math.pow(DISPLAY_HEIGHT_PIXELS, 2)) / dm.densityDpi;
        } catch (Exception ignore) {
            // On failure both sizes drop to 0, and INIT_TYPE is marked as an error, which init
            // then returns.
            DISPLAY_WIDTH_PIXELS = 0;
            DISPLAY_HEIGHT_PIXELS = 0;
            INIT_TYPE = InitType.DeviceConfigError;
        } finally {
            DEVICE_WIDTH_PIXELS = DISPLAY_WIDTH_PIXELS;
            DEVICE_HEIGHT_PIXELS = DISPLAY_HEIGHT_PIXELS;
        }
    }

    /**
     * 通过反射读取屏幕的原始尺寸信息来修正设备像素，失败时使用传入的默认值
     */
    private static void initDevicePixels(Context context, int defaultWidthPixels, int defaultHeightPixels) {
        // Reads the hidden logical size from the Display's internal display-info object by
        // reflection. Any failure, such as a missing field or denied access, falls back to the
        // width and height passed in, which are the display sizes.
        try {
            Object object = context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager windowManager = null;
            if (null != object) {
                windowManager = (WindowManager) object;
            }
            if (null != windowManager) {
                Display display = windowManager.getDefaultDisplay();
                if (null != display) {
                    String mDisplayInfo = "mDisplayInfo";
                    // Both the field name mDisplayInfo and the logicalWidth and logicalHeight
                    // fields are private framework members; setAccessible is needed before each of
                    // them can be read.
                    Field field = display.getClass().getDeclaredField(mDisplayInfo);
                    field.setAccessible(true);
                    Object displayInfo = field.get(display);
                    if (null != displayInfo) {
                        Class tClass = displayInfo.getClass();
                        Field field1 = tClass.getDeclaredField("logicalHeight");
                        Field field2 = tClass.getDeclaredField("logicalWidth");
                        field1.setAccessible(true);
                        field2.setAccessible(true);
                        Object height = field1.get(displayInfo);
                        Object width = field2.get(displayInfo);
                        if (null != height && null != width) {
                            // The values are parsed from their string form. When either value is
                            // null, the device sizes stay as initDevicePixels(Context) left them.
                            DEVICE_HEIGHT_PIXELS = Integer.parseInt(height.toString());
                            DEVICE_WIDTH_PIXELS = Integer.parseInt(width.toString());
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            DEVICE_WIDTH_PIXELS = defaultWidthPixels;
            DEVICE_HEIGHT_PIXELS = defaultHeightPixels;
        }
    }


    /**
     * Returns true only when the last ID lookup had to invent a random UUID and a context is
     * available. In that case it re-runs getAndroidId, which may now read the hidden external
     * file. Because the invented UUID was stored in the config, the rerun takes the non-self-built
     * branch, and a readable file value then replaces it.
     */
    public static boolean initIdAfterPermission() {
        synchronized (DeviceConfig.class) {
            if (hasSelfBuiltId) {
                Context context = BaseApplication.getContext();
                if (context != null) {
                    ID = getAndroidId(context);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result is also stored in chickEnvironment and read back through getChickEnvironment.
     * Until this runs, getSysVersionCode returns 0, because SYS_VERSION_CODE is assigned nowhere
     * else.
     */
    public static void checkEnvironment(final Context context) {
        chickEnvironment = InitType.None;
        SYS_VERSION_CODE = Build.VERSION.SDK_INT;
        chickEnvironment = SdCard.init(context);
    }

    public static InitType getChickEnvironment(){
        return chickEnvironment;
    }

    public static InitType getInitType() {
        return INIT_TYPE;
    }

    public static int displayWidthPixels() {
        return DISPLAY_WIDTH_PIXELS;
    }

    public static int displayHeightPixels() {
        return DISPLAY_HEIGHT_PIXELS;
    }

    /**
     * 设备像素宽度，低于 Android 10 时通过反射修正
     */
    public static int deviceWidthPixels() {
        return DEVICE_WIDTH_PIXELS;
    }

    /**
     * 设备像素高度，低于 Android 10 时通过反射修正
     */
    public static int deviceHeightPixels() {
        return DEVICE_HEIGHT_PIXELS;
    }

    public static float getDensity() {
        return DISPLAY_DENSITY;
    }

    public static int displayDensityDpi() {
        return DISPLAY_DENSITY_DPI;
    }

    /**
     * Returns 0 until init has computed it from the display metrics.
     */
    public static double getDisplayInches(){
        return DISPLAY_INCHES;
    }

    /**
     * Returns 0 when the UI mode service is not available. Since 0 equals UI_MODE_TYPE_UNDEFINED,
     * getDisplayUiModeName then reports "UI_MODE_TYPE_UNDEFINED".
     */
    private static int getDisplayUiMode(Context context){
        Object object = context.getSystemService(Context.UI_MODE_SERVICE);
        if (object instanceof UiModeManager){
            UiModeManager uiModeManager = (UiModeManager) object;
            return uiModeManager.getCurrentModeType();
        }
        return 0;
    }

    /**
     * Maps the mode type to its constant name, and any type not listed here to an empty string,
     * which VirtualFinger.get then leaves out.
     */
    private static String getDisplayUiModeName(Context context){
        int mode = getDisplayUiMode(context);
        if (mode == Configuration.UI_MODE_TYPE_UNDEFINED){
            return "UI_MODE_TYPE_UNDEFINED";
        }else if (mode == Configuration.UI_MODE_TYPE_NORMAL){
            return "UI_MODE_TYPE_NORMAL";
        }else if (mode == Configuration.UI_MODE_TYPE_DESK){
            return "UI_MODE_TYPE_DESK";
        }else if (mode == Configuration.UI_MODE_TYPE_CAR){
            return "UI_MODE_TYPE_CAR";
        }else if (mode == Configuration.UI_MODE_TYPE_TELEVISION){
            return "UI_MODE_TYPE_TELEVISION";
        }else if (mode == Configuration.UI_MODE_TYPE_APPLIANCE){
            return "UI_MODE_TYPE_APPLIANCE";
        }else if (mode == Configuration.UI_MODE_TYPE_WATCH){
            return "UI_MODE_TYPE_WATCH";
        }else if (mode == Configuration.UI_MODE_TYPE_VR_HEADSET){
            return "UI_MODE_TYPE_VR_HEADSET";
        }
        return "";
    }
    /**
     * 获取设备的唯一标识 - android id
     */
    public static String getId() {
        // Returns the ID chosen by getAndroidId during init or initIdAfterPermission, and ""
        // before that.
        return ID == null ? "" : ID;
    }

    /**
     * 获取设备分辨率
     */
    public static String getResolution() {
        // Uses the device sizes, which below Android 10 may be the corrected raw size, rather than
        // the display sizes. A 1080×2340 screen gives "1080*2340".
        return String.format(Locale.ENGLISH, "%d*%d", DEVICE_WIDTH_PIXELS, DEVICE_HEIGHT_PIXELS);
    }

    /**
     * 获取型号
     */
    public static String getModel() {
        return MODEL == null ? "" : MODEL;
    }


    public static String getModelName(){
        return MODEL_NAME == null ? "" : MODEL_NAME;
    }

    /**
     * 获取品牌
     */
    public static String getBrand() {
        return BRAND == null ? "" : BRAND;
    }

    /**
     * 获取厂商
     */
    public static String getManufacturer() {
        return MANUFACTURER == null ? "" : MANUFACTURER;
    }

    /**
     * Builds a semicolon-joined string of URL-encoded manufacturer, brand and ROM-derived model
     * name. The brand slot is left empty when it equals the manufacturer. For example, ("acme",
     * "zeta", "X1") gives "acme;zeta;X1", and ("acme", "acme", "X1") gives "acme;;X1".
     */
    public static String getModelAssembly(){
        String manufacturer = CommonUtils.getTextOfUrlEncode(getManufacturer());
        String brand = CommonUtils.getTextOfUrlEncode(getBrand());
        String model = CommonUtils.getTextOfUrlEncode(getModelName());
        String s = "";
        // With a model name present, the three-part form is used whenever either name is empty or
        // the two differ, so an empty manufacturer gives ";zeta;X1".
        if(!TextUtils.isEmpty(model)){
            if(TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(brand) || !TextUtils.equals(manufacturer, brand)){
                s = String.format(Locale.ENGLISH, "%1$s;%2$s;%3$s", manufacturer, brand, model);
            }else {
                s = String.format(Locale.ENGLISH, "%1$s;;%2$s", manufacturer, model);
            }
        }else {
            // Without a model name, distinct manufacturer and brand give "acme;zeta", otherwise
            // the manufacturer alone, and "" when the manufacturer is empty.
            if(!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand) && !TextUtils.equals(manufacturer, brand)){
                s = String.format(Locale.ENGLISH, "%1$s;%2$s", manufacturer, brand);
            }else if(!TextUtils.isEmpty(manufacturer)){
                s = manufacturer;
            }
        }
        return s;
    }

    public static int getSysVersionCode() {
        return SYS_VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME == null ? "" : VERSION_NAME;
    }

    /**
     * Picks one ID from three sources: the system ANDROID_ID, the value stored in the app config,
     * and the content of a hidden file in the external storage root. It then writes the chosen
     * value back where it is missing. It also sets hasSelfBuiltId, which initIdAfterPermission
     * checks later. It returns "" when nothing applies.
     */
    private static String getAndroidId(final Context context) {
        Context mContext = context.getApplicationContext();
        String mainId = null;
        String androidId = null;
        // 优先从 Settings.Secure 获取
        try {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
        }
        // 为空时再从 Settings.System 获取
        if (TextUtils.isEmpty(androidId)) {
            // Resets an empty string to null before the second lookup, so that a failed System
            // lookup leaves null rather than "".
            androidId = null;
            try {
                androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {
            }
        }
        // 排除已知的无效 android id
        if (TextUtils.equals(androidId, "9774d56d682e549c")) {
            androidId = null;
        }
        // The config value and the file survive a change in what the settings lookup returns, so
        // earlier IDs can be recovered from them.
        ConfigApp configApp = BaseConfig.app();
        String customizeAndroidId = configApp.getCustomizeAndroidId();
        File sysidFile = null;
        String sysidContentFromFile = null;
        File sdCard = Environment.getExternalStorageDirectory();
        // The file is considered only up to Android 10 and only when the storage root exists.
        // Otherwise sysidFile stays null, which rules out the self-built branch below.
        if (null != sdCard && sdCard.exists() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            sysidFile = new File(sdCard, ".mc_sysid");
            // The file is read only with read permission. Without it the content stays null even
            // if the file exists, which this method then treats as "no file value".
            if (PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionsModel.READ_EXTERNAL_STORAGE) && sysidFile.exists()){
                sysidContentFromFile = SDCardUtils.getTinyFileContent(sysidFile);
            }
        }
        // A random UUID is made only when all three sources are empty and the file path exists. On
        // Android 11 and later with every source empty, no branch assigns an ID and the method
        // returns "".
        if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(customizeAndroidId) && null != sysidFile && TextUtils.isEmpty(sysidContentFromFile)) {
            hasSelfBuiltId = true;
            mainId = UUID.randomUUID().toString();
            configApp.setCustomizeAndroidId(mainId);
            // The new UUID goes to the file only when the file is absent. An existing but
            // unreadable file is left untouched.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE) && !sysidFile.exists()) {
                SDCardUtils.saveTinyFile(sysidFile, mainId);
            }
        } else {
            // Precedence here is the settings ID first, then the file content, then the stored
            // config value.
            hasSelfBuiltId = false;
            if (!TextUtils.isEmpty(androidId)) {
                mainId = androidId;
                // The settings ID overwrites a differing config value and, with write permission,
                // a differing file, so all three sources converge on it.
                if (!TextUtils.equals(customizeAndroidId, mainId)) {
                    configApp.setCustomizeAndroidId(mainId);
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !TextUtils.equals(sysidContentFromFile, mainId) && null != sysidFile) {
                    if (PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE)) {
                        SDCardUtils.saveTinyFile(sysidFile, mainId.getBytes());
                    }
                }
            } else if (!TextUtils.isEmpty(sysidContentFromFile)) {
                // The file content wins over the config value and is copied into the config, so
                // the file decides the ID even when the config holds another UUID.
                mainId = sysidContentFromFile;
                configApp.setCustomizeAndroidId(mainId);
            } else if (!TextUtils.isEmpty(customizeAndroidId)) {
                // The stored config value is used last and is written to the file only when the
                // file does not exist yet.
                mainId = customizeAndroidId;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && null != sysidFile && !sysidFile.exists() && PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE)) {
                    SDCardUtils.saveTinyFile(sysidFile, mainId.getBytes());
                }
            }
        }
        // A null result, when every branch found nothing, is returned as "", so ID is never null
        // after init.
        return mainId == null ? "" : mainId;
    }

    /**
     * Loads the UUID persisted in the app config, or creates and persists a random one. It caches
     * the UUID together with its Base64 form, and Base64.DEFAULT appends a trailing newline. The
     * getters call this while already holding UUID_LOCK; ReentrantLock lets the same thread lock
     * it again, so that does not deadlock.
     */
    private static void generateDeviceUUID() {
        UUID_LOCK.lock();
        try {
            ConfigApp configApp = BaseConfig.app();
            String uniqueId = configApp.getDeviceUUID();
            // A null or empty stored value counts as missing, so a fresh UUID replaces it and
            // becomes the persisted value for later calls.
            if (null == uniqueId || uniqueId.length() <= 0) {
                uniqueId = UUID.randomUUID().toString();
                configApp.setDeviceUUID(uniqueId);
            }
            if (null != uniqueId && uniqueId.length() > 0) {
                DEVICE_UUID = uniqueId;
                DEVICE_UUID_BASE64 = Base64.encodeToString(DEVICE_UUID.getBytes(), Base64.DEFAULT);
            }
        } finally {
            UUID_LOCK.unlock();
        }
    }

    /**
     * Collects the device identity, screen, UI mode, OS and build fingerprint into a JSONObject
     * through JsonUtils.putOpt, and reassigns the object after every put.
     */
    public static class VirtualFinger {
        public void get(final Context context) {
            JSONObject jsonObject = new JSONObject();
            // Calls getAndroidId again, so this also re-runs the ID write-back to the config and
            // file and updates hasSelfBuiltId without taking the class lock.
            final String androidId = getAndroidId(context);
            final String id = getId();
            // The flag is true only when a fresh lookup matches the cached ID. When they differ
            // but a cached ID exists, the fresh value is still written, with the flag set to
            // false; with no cached ID, neither key is added.
            if (!TextUtils.isEmpty(androidId) && TextUtils.equals(androidId, id)) {
                jsonObject = JsonUtils.putOpt(jsonObject, "hardware_id", androidId);
                jsonObject = JsonUtils.putOpt(jsonObject, "is_hardware_id_real", true);
            } else if (!TextUtils.isEmpty(id)) {
                jsonObject = JsonUtils.putOpt(jsonObject, "hardware_id", androidId);
                jsonObject = JsonUtils.putOpt(jsonObject, "is_hardware_id_real", false);
            }
            final String brand = getBrand();
            if (!TextUtils.isEmpty(brand)) {
                jsonObject = JsonUtils.putOpt(jsonObject, "brand", brand);
            }

            final String model = getModel();
            if (!TextUtils.isEmpty(model)) {
                jsonObject = JsonUtils.putOpt(jsonObject, "model", model);
            }

            jsonObject = JsonUtils.putOpt(jsonObject, "screen_dpi", (String.valueOf(displayDensityDpi())));
            // The width is formatted through a double, so 1080 becomes "1080.0", while the height
            // stays as an integer string such as "2340".
            jsonObject = JsonUtils.putOpt(jsonObject, "screen_width", (String.valueOf((double) displayWidthPixels())));
            jsonObject = JsonUtils.putOpt(jsonObject, "screen_height", (String.valueOf(displayHeightPixels())));

            double inches = getDisplayInches();
            jsonObject = JsonUtils.putOpt(jsonObject, "screen_inches", (String.valueOf(inches)));
            String uiModeName = getDisplayUiModeName(context);
            if (!TextUtils.isEmpty(uiModeName)){
                jsonObject = JsonUtils.putOpt(jsonObject, "ui_mode", uiModeName);
            }

            jsonObject = JsonUtils.putOpt(jsonObject, "os", "Android");
            // This is the SDK level from checkEnvironment, so it is 0 if that has not run.
            jsonObject = JsonUtils.putOpt(jsonObject, "os_version_android", getSysVersionCode());
            jsonObject = JsonUtils.putOpt(jsonObject, "os_version", getVersionName());
            String fingerprint = Build.FINGERPRINT;
            if (!TextUtils.isEmpty(fingerprint)) {
                jsonObject = JsonUtils.putOpt(jsonObject, "fingerprint_id", fingerprint);
            }
        }
    }

    public static String getDeviceMCC() {
        return DEVICE_MCC;
    }

    public static String getDeviceMNC() {
        return DEVICE_MNC;
    }

    public static String getDeviceIMEI(){
        return DEVICE_IMEI == null ? "" : DEVICE_IMEI;
    }

    public static String getDeviceICC() {
        return DEVICE_ICC;
    }

    /**
     * Generates and persists a UUID on first use. Later calls return the cached value under the
     * same lock.
     */
    public static String getDeviceUUID() {
        UUID_LOCK.lock();
        try {
            if (DEVICE_UUID == null || DEVICE_UUID.length() <= 0) {
                generateDeviceUUID();
            }
            return DEVICE_UUID;
        } finally {
            UUID_LOCK.unlock();
        }
    }

    /**
     * Shares the lazy generation with getDeviceUUID, so either getter makes both values available.
     */
    public static String getDeviceUUIDBase64() {
        UUID_LOCK.lock();
        try {
            if (DEVICE_UUID == null || DEVICE_UUID.length() <= 0) {
                generateDeviceUUID();
            }
            return DEVICE_UUID_BASE64;
        } finally {
            UUID_LOCK.unlock();
        }
    }

    public static boolean isEmui(){
        return Rom.isEMUI();
    }

    public static boolean isMiui(){
        return Rom.isMIUI();
    }

    public static boolean isVivo() {
        return Rom.isVivo();
    }

    public static boolean isOppo() {
        return Rom.isColorOS();
    }

    public static boolean isFlyme() {
        return Rom.isFlyme();
    }

    public static boolean is360() {
        return Rom.is360();
    }

    public static boolean isSmartisan() {
        return Rom.isSmartisan();
    }

    /** 是否是华为鸿蒙系统 */
    public static boolean isHarmonyOS(){
        return Rom.isHarmonyOS();
    }
    /** 获取华为鸿蒙系统版本号 */
    public static String getHarmonyOSVersion(){
        // Returns the version string that Rom.check read from the OS property when it detected
        // this system; other ROMs give "".
        return Rom.isHarmonyOS() ? Rom.getVersion() : "";
    }
    /** 获取华为鸿蒙系统底层操作系统版本号 */
    public static String getHarmonyBuildOSVersion(){
        // Returns "" on other ROMs, but may return null on this OS when the reflective property
        // read fails.
        return Rom.isHarmonyOS() ? Rom.getHarmonyBuildOSVersion() : "";
    }
    /** 获取华为鸿蒙系统API版本号 -1: 获取失败 */
    public static int getHarmonyApiVersion(){
        // Returns 0 on other ROMs. On this OS it returns the reflected API level, -1 when the
        // reflection throws, or 0 when the result is not an Integer.
        return Rom.isHarmonyOS() ? Rom.getHarmonyAPIVersion() : 0;
    }

    /**
     * Implemented by the caller of init. It is called only when the display width or height
     * changed across a configuration change.
     */
    public interface DeviceConfigurationChangedListener {
        void onDeviceDisplaySizeChanged();
    }


    /**
     * Guards DEVICE_UUID and DEVICE_UUID_BASE64, so the check for an empty UUID and its generation
     * happen as one step.
     */
    private static final ReentrantLock UUID_LOCK = new ReentrantLock();


    private static String ID;
    private static String MODEL;
    private static String MODEL_NAME;
    private static String BRAND;
    private static String MANUFACTURER;
    /**
     * Set only by checkEnvironment.
     */
    private static int SYS_VERSION_CODE = 0;
    private static String VERSION_NAME;
    private static int DISPLAY_WIDTH_PIXELS = 0;
    private static int DISPLAY_HEIGHT_PIXELS = 0;
    /**
     * These equal the display sizes unless the reflective raw-size read below Android 10 changed
     * them.
     */
    private static int DEVICE_WIDTH_PIXELS = 0;
    private static int DEVICE_HEIGHT_PIXELS = 0;
    /**
     * Fallback densities used until init reads the real display metrics.
     */
    private static float DISPLAY_DENSITY = 1.5F;
    private static float DISPLAY_DENSITY_SCALED = 1.0F;
    private static int DISPLAY_DENSITY_DPI = 0;
    private static String DEVICE_MCC = "";
    private static String DEVICE_MNC = "";
    private static String DEVICE_ICC = "";
    private static String DEVICE_IMEI = "";

    private static String DEVICE_UUID = "";
    private static String DEVICE_UUID_BASE64 = "";
    private static double DISPLAY_INCHES;
    /**
     * Reports the outcome of init: None before it runs, then Normal or DeviceConfigError.
     */
    private static InitType INIT_TYPE = InitType.None;
    private static DeviceConfigurationChangedListener mConfigurationChangedListener;
    /**
     * Reports the outcome of checkEnvironment: None before it runs, and during it.
     */
    private static InitType chickEnvironment = InitType.None;
    /**
     * Registered by init. Only onConfigurationChanged does anything; the memory callbacks are
     * empty.
     */
    private static final ComponentCallbacks2 mComponentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
        }
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Context context = BaseApplication.getContext();
            if (null != context) {
                // Snapshots the old display size before recomputing, because both initDevicePixels
                // overloads overwrite the shared fields.
                int displayWidthPixels = DISPLAY_WIDTH_PIXELS;
                int displayHeightPixels = DISPLAY_HEIGHT_PIXELS;
                initDevicePixels(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    initDevicePixels(context, DISPLAY_WIDTH_PIXELS, DISPLAY_HEIGHT_PIXELS);
                }
                // Compares display sizes only, so a change seen only in the reflected device size
                // does not notify. A rotation from 1080×2340 to 2340×1080 does notify.
                if (null != mConfigurationChangedListener && (displayHeightPixels != DISPLAY_HEIGHT_PIXELS || displayWidthPixels != DISPLAY_WIDTH_PIXELS)) {
                    mConfigurationChangedListener.onDeviceDisplaySizeChanged();
                }
            }
        }

        @Override
        public void onLowMemory() {

        }

    };

    /**
     * Detects the ROM by querying system properties in a fixed order and caches the detected name
     * and version in sName and sVersion. Every is* check after the first compares against the
     * cache without running getprop again.
     */
    private static class Rom {
        /**
         * EMUI system version key
         */
        private static final String KEY_VERSION_EMUI = "ro.build.version.emui";

        /**
         * MIUI system version key
         */
        private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

        /**
         * OPPO system version key
         */
        private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
        /** VIVO  system version key */
        private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
        /** 坚果手机版本 */
        private static final String KEY_VERSION_SMARTISAN="ro.smartisan.version";

        /** 华为鸿蒙系统版本 */
        private static final String KEY_VERSION_HARMONY_OS = "hw_sc.build.platform.version";

        /**
         * Recognized roms
         */
        private static final String ROM_MIUI = "MIUI";
        private static final String ROM_EMUI = "EMUI";
        private static final String ROM_FLYME = "FLYME";
        private static final String ROM_OPPO = "OPPO";
        private static final String ROM_SMARTISAN = "SMARTISAN";
        private static final String ROM_VIVO = "VIVO";
        private static final String ROM_QIKU = "QIKU";
        private static final String ROM_HARMONY_OS = "OHOS";


        /**
         * Null until the first check call. After that it holds a ROM_* constant or the upper-cased
         * manufacturer.
         */
        private static String sName;
        private static String sVersion;

        static boolean isEMUI() {
            return check(ROM_EMUI);
        }

        static boolean isMIUI() {
            return check(ROM_MIUI);
        }

        static boolean isVivo() {
            return check(ROM_VIVO);
        }

        static boolean isColorOS() {
            return check(ROM_OPPO);
        }

        static boolean isFlyme() {
            return check(ROM_FLYME);
        }

        /**
         * Matches when detection fell through to the manufacturer fallback and that string,
         * upper-cased, equals "QIKU" or "360".
         */
        static boolean is360() {
            return check(ROM_QIKU) || check("360");
        }

        static boolean isSmartisan() {
            return check(ROM_SMARTISAN);
        }

        /** 是否是华为鸿蒙系统 */
        static boolean isHarmonyOS(){
           return check(ROM_HARMONY_OS);
        }

        /**
         * Calls check("") only to fill the cache. The empty argument never matches, and its
         * boolean result is ignored.
         */
        public static String getName() {
            if (sName == null) {
                check("");
            }
            return sName;
        }

        public static String getVersion() {
            if (sVersion == null) {
                check("");
            }
            return sVersion;
        }

        /**
         * On the first call it probes in this order: the MIUI, OPPO, VIVO and SMARTISAN
         * properties, then the HarmonyOS property (only when hasHarmonyOS is true), then EMUI,
         * then a FLYME mark in Build.DISPLAY, and finally the manufacturer. The first match wins,
         * so the order decides ties.
         */
        public static boolean check(String rom) {
            if (sName != null) {
                return sName.equals(rom);
            }

            // Each failed probe overwrites sVersion, so after detection sVersion holds the
            // property value of the matched ROM, Build.DISPLAY for FLYME, or Build.UNKNOWN for the
            // fallback.
            sVersion = getProp(KEY_VERSION_MIUI);
            if (!TextUtils.isEmpty(sVersion)) {
                sName = ROM_MIUI;
            } else {
                sVersion = getProp(KEY_VERSION_OPPO);
                if (!TextUtils.isEmpty(sVersion)) {
                    sName = ROM_OPPO;
                } else {
                    sVersion = getProp(KEY_VERSION_VIVO);
                    if (!TextUtils.isEmpty(sVersion)) {
                        sName = ROM_VIVO;
                    } else {
                        sVersion = getProp(KEY_VERSION_SMARTISAN);
                        if (!TextUtils.isEmpty(sVersion)){
                            sName = ROM_SMARTISAN;
                        }else {
                            // The HarmonyOS property is read only when the reflective brand check
                            // passes. Otherwise such devices continue to the EMUI property.
                            boolean isHarmony = false;
                            if(hasHarmonyOS()){
                                sVersion = getProp(KEY_VERSION_HARMONY_OS);
                                isHarmony = !TextUtils.isEmpty(sVersion);
                            }
                            if(isHarmony) {
                                sName = ROM_HARMONY_OS;
                            }else {
                                sVersion = getProp(KEY_VERSION_EMUI);
                                if (!TextUtils.isEmpty(sVersion)) {
                                    sName = ROM_EMUI;
                                } else {
                                    // A Build.DISPLAY of "x.y.FLYME" matches, because the check is
                                    // a case-insensitive substring test.
                                    sVersion = Build.DISPLAY;
                                    if (sVersion.toUpperCase().contains(ROM_FLYME)) {
                                        sName = ROM_FLYME;
                                    } else {
                                        // An unknown ROM takes the manufacturer name, so a
                                        // manufacturer "acme" caches sName "ACME", and
                                        // check("ACME") is then true.
                                        sVersion = Build.UNKNOWN;
                                        sName = Build.MANUFACTURER.toUpperCase();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return sName.equals(rom);
        }

        /**
         * Runs the getprop shell command for one property and returns only the first line of its
         * output. It returns null when starting the process or reading fails. Callers test the
         * result with TextUtils.isEmpty or a null check.
         */
        private static String getProp(String name) {
            String line = null;
            BufferedReader input = null;
            Process p = null;
            try {
                // Each call starts a new process, and the finally block destroys it even after a
                // failure.
                p = Runtime.getRuntime().exec("getprop " + name);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (IOException ex) {
                return null;
            } finally {
                SDCardUtils.closeSafely(input);
                if (p != null) {
                    p.destroy();
                }
            }
            return line;
        }

        /** Has HarmonyOS */
        static boolean hasHarmonyOS(){
            // Returns true only when the reflected static getOsBrand() returns exactly "harmony".
            // A missing class, a missing method or any other exception is logged and gives false.
            boolean ret = false;
            try{
                Class<?> BuildEx = Class.forName("com.huawei.system.BuildEx");
                if(BuildEx != null){
                    Object osBrand = BuildEx.getMethod("getOsBrand").invoke(BuildEx);
                    ret = "harmony".equals(osBrand);
                }
            } catch (ClassNotFoundException e) {
                LogUtil.e("occured ClassNotFoundException");
            }catch(NoSuchMethodException e){
                LogUtil.e("occured NoSuchMethodException");
            }catch(Exception e){
                LogUtil.e("occur other problem");
            }
            return ret;
        }
        /** Get HarmonyOS APIVersion */
        public static int getHarmonyAPIVersion() {
            // Starts at -1. It becomes 0 once the call succeeds, and the returned Integer replaces
            // that value. Any Throwable, including a missing class, resets it to -1.
            int ret = -1;
            try{
                Class<?> version = Class.forName("ohos.system.version.SystemVersion");
                if(version != null) {
                    Object os_version_int = version.getMethod("getApiVersion").invoke(version);
                    ret = 0;
                    if (os_version_int instanceof Integer) {
                        ret = (Integer) os_version_int;
                    }
                }
            } catch (Throwable th){
                ret = -1;
            }
            return ret;
        }
        /** Get HarmonyOS BuildOS Version */
        public static String getHarmonyBuildOSVersion() {
            // Reads the OS build version through the hidden SystemProperties.get(String) by
            // reflection. It returns null on any Throwable or when the result is not a String.
            String ret = null;
            try {
                @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                //获取SystemProperties的方法
                Method getMethod = systemProperties.getDeclaredMethod("get",new Class[]{String.class});
                Object os_version = getMethod.invoke(systemProperties, "hw_sc.build.os.version");
                if(os_version instanceof String) {
                    ret = (String) os_version;
                }
            } catch (Throwable th) {}
            return ret;
        }

        /**
         * Chooses the model lookup from the detected ROM: a codename table, a marketing-name
         * property or a hostname parse. Other ROMs fall back to the property ro.semc.product.name.
         * A detected HarmonyOS device is not EMUI here, so it takes that fallback.
         */
        static String getModelName(){
            String ret = null;
            if (isMIUI()) {
                ret = MIUI.getModelName();
            } else if (isEMUI()) {
                ret = EMUI.getModelName();
            } else if (isColorOS()) {
                ret = ColorOS.getModelName();
            } else {
                // 其他机型尝试读取 ro.semc.product.name
                String semcProductName = getProp("ro.semc.product.name");
                if(semcProductName != null){
                    ret = semcProductName;
                }
            }
            return ret;
        }

        static class ColorOS{
            /**
             * Prefers the market-name property. When it is absent, the name is derived from the
             * hostname. The result is null when neither source gives anything.
             */
            static String getModelName(){
                String displayName = getProp("ro.oppo.market.name");

                // 获取不到时从 hostname 解析
                if(displayName == null){
                    String hostName = getProp("net.hostname");
                    if(hostName != null){
                        // 型号名说明：
                        // 1.OPPO机型获取的hostname标签中包括“OPPO-”值，应剔除。
                        // 2.OPPO机型获取的hostname标签中以“-”替换了所有空格，应替换回来。
                        String subText = hostName.replace("OPPO-","");
                        // A hostname of "Ab-12-Pro" becomes "Ab 12 Pro". A hostname that is empty
                        // after prefix removal and trimming gives null.
                        displayName = subText.replace("-"," ").trim();
                        if(displayName.length() <= 0){
                            displayName = null;
                        }
                    }
                }else if(displayName.startsWith("OPPO")){
                    // Only the first occurrence of the prefix is removed, and the rest is trimmed.
                    displayName = displayName.replaceFirst("OPPO","").trim();
                }else {
                    displayName = displayName.trim();
                }
                return displayName;
            }
        }

        static class EMUI {
            static String getModelName(){
                // Uses the marketing-name property with the vendor word removed. When that
                // property is absent, it parses the hostname.
                String displayName = getProp("ro.config.marketing_name");
                // 华为机型在获取型号失败时，使hostName作为型号名称返回
                if(displayName != null){
                    String subText = displayName.replace("HUAWEI","");
                    displayName = subText.trim();
                }else {
                    String hostName = getProp("net.hostname");
                    if(hostName != null){
                        // 型号名说明：
                        // 1.HUAWEI机型获取的hostname标签中包括“HUAWEI_”值，应剔除。
                        // 2.剥离最后一个“-”之后的尾缀，仅获取型号参数信息。
                        String subText = hostName.replace("HUAWEI_","");
                        // After the prefix is removed, the last dash and everything after it are
                        // cut, so "Ab-12-xyz" becomes "Ab-12". A dash only at index 0 keeps the
                        // whole string.
                        displayName = subText.trim();
                        int lastIdx = displayName.lastIndexOf('-');
                        if(lastIdx > 0){
                            displayName = displayName.substring(0, lastIdx);
                        }
                    }
                }
                return displayName;
            }
        }
        static class MIUI {
            static String getModelName(){
                // Looks up Build.PRODUCT in the phone table and then in the tablet table. It
                // returns null for an empty or unknown codename.
                String codename = Build.PRODUCT;
                String phoneModel = null;
                if(!TextUtils.isEmpty(codename)) {
                    phoneModel = getPhoneModelName(codename);
                    if (TextUtils.isEmpty(phoneModel)) {
                        phoneModel = getTabletModelName(codename);
                    }
                }
                return phoneModel;
            }

            /**
             * Both tables are rebuilt as new HashMaps on every call. Keys are exact case-sensitive
             * product codenames.
             */
            private static String getTabletModelName(String codename){
                HashMap<String, String> phoneModels = new HashMap<>(7);
                phoneModels.put("elish", "小米平板5 Pro (WiFi)");
                phoneModels.put("enuma", "小米平板5 Pro (5G)");
                phoneModels.put("nabu", "小米平板5");
                phoneModels.put("clover", "小米平板4/Plus");
                phoneModels.put("cappu", "小米平板3");
                phoneModels.put("latte", "小米平板2");
                phoneModels.put("mocha", "小米平板1");
                return phoneModels.get(codename);
            }

            @SuppressLint("DefaultLocale")
            private static String getPhoneModelName(String codename){
                HashMap<String, String> phoneModels = new HashMap<>(160);
                phoneModels.put("lisa", "小米11 Lite 5G NE");
                phoneModels.put("agate", "小米11T");
                phoneModels.put("vili", "小米11T Pro");
                phoneModels.put("selene", "红米10");
                phoneModels.put("odin", "小米MIX4");
                phoneModels.put("chopin", "红米Note 10 Pro (China)/POCO X3 GT");
                phoneModels.put("camellia", "红米Note 10 (China)/POCO M3 Pro");
                phoneModels.put("biloba", "红米Note 8 (21年款)");
                phoneModels.put("ares", "红米K40 游戏增强版/POCO F3 GT");
                phoneModels.put("cetus", "小米MIX Fold");
                phoneModels.put("renoir", "小米11 青春版");
                phoneModels.put("star", "小米11 Pro/Ultra");
                phoneModels.put("courbet", "小米11 Lite");
                phoneModels.put("vayu", "POCO X3 Pro");
                phoneModels.put("thyme", "小米10S");
                phoneModels.put("sweet", "红米Note 10 Pro");
                phoneModels.put("camellian", "红米Note 10 5G");
                phoneModels.put("rosemary", "红米Note 10S");
                phoneModels.put("mojito", "红米Note 10");
                phoneModels.put("haydn", "红米K40 Pro/Pro+/小米11i/小米11X Pro");
                phoneModels.put("alioth", "红米K40/POCO F3");
                phoneModels.put("venus", "小米11");
                phoneModels.put("cannong", "红米Note 9T 5G");
                phoneModels.put("gauguin", "红米Note 9 Pro 5G/小米10T Lite");
                phoneModels.put("cannon", "红米Note 9 5G");
                phoneModels.put("lime", "红米Note 9 4G/红米9T");
                phoneModels.put("citrus", "POCO M3");
                phoneModels.put("apollo", "红米K30S 至尊纪念版/小米10T/10T Pro");
                phoneModels.put("angelicain", "POCO C3");
                phoneModels.put("shiva", "POCO M2");
                phoneModels.put("surya", "POCO X3 NFC");
                phoneModels.put("angelican", "红米9C NFC");
                phoneModels.put("cattail", "红米9 (India)");
                phoneModels.put("cas", "小米10 至尊纪念版");
                phoneModels.put("cezanne", "红米K30 至尊纪念版");
                phoneModels.put("gram", "POCO M2 Pro");
                phoneModels.put("dandelion", "红米9A/9AT");
                phoneModels.put("angelica", "红米9C");
                phoneModels.put("lancelot", "红米9");
                phoneModels.put("toco", "小米Note10 Lite");
                phoneModels.put("bomb", "红米10X Pro");
                phoneModels.put("atom", "红米10X 5G");
                phoneModels.put("picasso_48m", "红米K30i 5G");
                phoneModels.put("merlin", "红米10X 4G/红米Note 9");
                phoneModels.put("vangogh", "小米10 青春版");
                phoneModels.put("monet", "小米10 Lite");
                phoneModels.put("lmi", "红米K30 Pro/变焦版/POCO F2 Pro");
                phoneModels.put("excalibur", "红米Note 9 Pro Max");
                phoneModels.put("curtana", "红米Note 9S/Pro (India)");
                phoneModels.put("joyeuse", "红米Note9 Pro");
                phoneModels.put("cmi", "小米10 Pro");
                phoneModels.put("umi", "小米10");
                phoneModels.put("olivewood", "红米8A Pro/红米8A Dual");
                phoneModels.put("phoenixin", "POCO X2 印度版");
                phoneModels.put("picasso", "红米K30 5G");
                phoneModels.put("phoenix", "红米K30 4G/POCO X2");
                phoneModels.put("willow", "红米Note 8T");
                phoneModels.put("tucana", "小米CC9 Pro/小米Note 10");
                phoneModels.put("begoniain", "红米Note 8 Pro 印度版");
                phoneModels.put("olive", "红米8");
                phoneModels.put("olivelite", "红米8A");
                phoneModels.put("crux", "小米9 Pro 5G");
                phoneModels.put("raphaels", "红米K20 Pro 尊享版");
                phoneModels.put("begonia", "红米Note 8 Pro");
                phoneModels.put("ginkgo", "红米Note 8");
                phoneModels.put("laurel", "小米A3");
                phoneModels.put("laurus", "小米CC9e");
                phoneModels.put("pyxis", "小米CC9/小米9 Lite");
                phoneModels.put("vela", "小米CC9 美图定制版");
                phoneModels.put("davinciin", "红米K20/小米9T 印度版");
                phoneModels.put("davinci", "红米K20/小米9T");
                phoneModels.put("raphael", "红米K20 Pro/小米9T Pro");
                phoneModels.put("raphaelin", "红米K20 Pro 印度版");
                phoneModels.put("pine", "红米7A");
                phoneModels.put("onc", "红米Y3");
                phoneModels.put("onclite", "红米7");
                phoneModels.put("andromeda", "小米MIX 3 5G");
                phoneModels.put("cepheus", "小米9");
                phoneModels.put("grus", "小米9 SE");
                phoneModels.put("tiare", "红米Go");
                phoneModels.put("lavender", "红米Note 7");
                phoneModels.put("violet", "红米Note 7 Pro");
                phoneModels.put("lotus", "小米Play");
                phoneModels.put("tulip", "红米Note 6 Pro");
                phoneModels.put("perseus", "小米MIX 3");
                phoneModels.put("platina", "小米8 Lite");
                phoneModels.put("sakura", "红米6 Pro");
                phoneModels.put("beryllium", "POCO F1");
                phoneModels.put("daisy", "小米A2 Lite");
                phoneModels.put("jasmine", "小米A2");
                phoneModels.put("nitrogen", "小米Max 3");
                phoneModels.put("cactus", "红米6A");
                phoneModels.put("cereus", "红米6");
                phoneModels.put("dipper", "小米8");
                phoneModels.put("equuleus", "小米8 Pro 屏幕指纹版");
                phoneModels.put("sirius", "小米8 SE");
                phoneModels.put("ursa", "小米8 透明探索版");
                phoneModels.put("ysl", "红米S2/红米Y2");
                phoneModels.put("wayne", "小米6X");
                phoneModels.put("polaris", "小米MIX 2S");
                phoneModels.put("whyred", "红米Note 5/Pro");
                phoneModels.put("rosy", "红米5");
                phoneModels.put("vince", "红米5 Plus");
                phoneModels.put("riva", "红米5A");
                phoneModels.put("chiron", "小米MIX 2");
                phoneModels.put("jason", "小米Note 3");
                phoneModels.put("tissot", "小米A1");
                phoneModels.put("ugg", "红米Note 5A 高配版");
                phoneModels.put("ugglite", "红米Note 5A 标准版");
                phoneModels.put("tiffany", "小米5X");
                phoneModels.put("oxygen", "小米Max 2");
                phoneModels.put("sagit", "小米6");
                phoneModels.put("meri", "小米5C");
                phoneModels.put("santoni", "红米4X");
                phoneModels.put("mido", "红米Note 4X 高通版");
                phoneModels.put("nikel", "红米Note 4 联发科版");
                phoneModels.put("markw", "红米4 高配版");
                phoneModels.put("prada", "红米4 标准版");
                phoneModels.put("rolex", "红米4A");
                phoneModels.put("lithium", "小米MIX");
                phoneModels.put("scorpio", "小米Note 2");
                phoneModels.put("capricorn", "小米5S");
                phoneModels.put("natrium", "小米5S Plus");
                phoneModels.put("omega", "红米Pro");
                phoneModels.put("land", "红米3S");
                phoneModels.put("helium", "小米Max 高配版");
                phoneModels.put("hydrogen", "小米Max 标准版");
                phoneModels.put("aqua", "小米4S");
                phoneModels.put("gemini", "小米5");
                phoneModels.put("ido", "红米3/Pro");
                phoneModels.put("kate", "红米Note 3 台湾特别版");
                phoneModels.put("kenzo", "红米Note 3 全网通版");
                phoneModels.put("hennessy", "红米Note 3 双网通版");
                phoneModels.put("libra", "小米4C");
                phoneModels.put("hermes", "红米Note 2");
                phoneModels.put("ferrari", "小米4i");
                phoneModels.put("lte26007", "红米2A 标准版");
                phoneModels.put("leo", "小米Note 顶配版");
                phoneModels.put("virgo", "小米Note 双网通/全网通");
                phoneModels.put("wt86047", "红米手机2 增强版");
                phoneModels.put("wt88047", "红米手机2");
                phoneModels.put("dior", "红米Note 4G单卡版");
                phoneModels.put("gucci", "红米Note 4G双卡版");
                phoneModels.put("cancro", "小米3/小米4");
                phoneModels.put("armani", "红米手机1S");
                phoneModels.put("HM2014011", "红米手机1S 移动3G版");
                phoneModels.put("HM2014501", "红米手机1S 移动4G版");
                phoneModels.put("lcsh92", "红米Note");
                phoneModels.put("taurus", "小米2A");
                phoneModels.put("pisces", "小米3 移动版");
                phoneModels.put("HM2013023", "红米手机");
                phoneModels.put("aries", "小米2S");
                phoneModels.put("mione", "小米1S");

                return phoneModels.get(codename);
            }
        }
    }

    /**
     * Set by each getAndroidId call. It is true only when that call invented a random UUID, and
     * initIdAfterPermission reads it to decide whether to retry.
     */
    private static volatile boolean hasSelfBuiltId=false;


    /**
     * adb 开启时 +1 与 +10，无线 adb 开启时 +100
     */
    public static int usbStatus(Context context) {
        // Sums flag weights starting from 0. With USB debugging on and wireless debugging off the
        // result is 11, because the first two checks read the same ADB_ENABLED setting. With both
        // on it is 111.
        int status = 0;
        if (context != null) {
            context = context.getApplicationContext();
            if (null != context) {
                try {
                    // Each read sits in its own try block, so a failing setting only drops its own
                    // weight.
                    if (Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Global.ADB_ENABLED, 0) > 0) {
                        status = 1;
                    }
                } catch (Exception ignore) {
                }
                try {
                    if (Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Global.ADB_ENABLED, 0) > 0) {
                        status += 10;
                    }
                } catch (Exception ignore) {
                }
                // Reads the wireless-debugging flag by its raw setting name, and adds 100 when it
                // is positive.
                try {
                    if (Settings.Secure.getInt(context.getContentResolver(),
                            "adb_wifi_enabled", 0) > 0) {
                        status += 100;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return status;
    }

    private static class SdCard {
        /**
         * Returns Normal when external storage is available, after initializing SDCardConfig and
         * creating the image cache root. When storage is unavailable it returns
         * SdCardErrorOfPermission if write permission is missing, and SdCardError otherwise.
         */
        public static InitType init(final Context context) {
            InitType initType = InitType.SdCardError;
            if (SDCardUtils.isAvailable()) {
                SDCardConfig.init(context);
                // SDCardConfig.init must run before this, because IMAGE_CACHE_ROOT is read right
                // after it.
                File file = new File(SDCardConfig.IMAGE_CACHE_ROOT);
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (RuntimeException ignore) {
                    }
                }
                // Reported as Normal even when mkdirs fails or throws, because its result is not
                // checked.
                initType = InitType.Normal;
            } else {
                if (!PermissionsDispatcher.hasSelfPermissions(context, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE)) {
                    initType = InitType.SdCardErrorOfPermission;
                }
            }
            return initType;
        }
    }

    public static class HcLocal {

        /**
         * Reads the property persist.sys.localedefault through the hidden
         * SystemProperties.get(String, String) with a null default. It returns null when the class
         * or method is missing or the call fails.
         */
        String getSysDefault() {

            //1.直接反射属性中的定制语言环境：persist.sys.localedefault
            String sysDefaultLocale = null;
            Class<?> sp = null;
            try {
                sp = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException ignore) {
            }
            if (sp != null) {
                Method method = null;
                try {
                    method = sp.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException ignore) {
                }

                if (method != null) {
                    try {
                        // The invocation exceptions are caught. The cast to String is outside that
                        // catch, so a non-String result would throw ClassCastException.
                        sysDefaultLocale = (String) method.invoke(sp, "persist.sys.localedefault", null);
                    } catch (IllegalAccessException
                            | InvocationTargetException
                            | IllegalArgumentException ignore) {
                    }
                }
            }
            return sysDefaultLocale;
        }
    }
}
