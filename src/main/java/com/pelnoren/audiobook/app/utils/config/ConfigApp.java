/*
 * Stores device-wide settings that do not depend on an account in one private preferences file,
 * through the typed accessors inherited from Helper. The server clock offset and the stream log
 * type are cached in volatile fields. A minimum-value sentinel in those fields means "not loaded
 * yet": their synchronized getters read the file once, and their setters write only when the value
 * changes. The other settings go to the file on every call. The server-time helpers add the cached
 * offset to the local clock.
 */
package com.pelnoren.audiobook.app.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;

/**
 * 该类仅用于存储APP自身相关，无需要账号体系的东西，账号体系应使用 {@link ConfigUser}系
 */
public class ConfigApp extends Helper {

    /**
     * Long.MIN_VALUE means the offset has not been read yet, so a stored offset of 0 still counts
     * as loaded after the first get.
     */
    private volatile long mDifferentTimeMillis = Long.MIN_VALUE;

    private volatile int mTrackStreamLogType = Integer.MIN_VALUE;

    ConfigApp(Context context, String xmlName) {
        super(context, xmlName);
    }

    //设置与服务器对时后的差异时间，用于修正各处使用系统时间的偏差向服务器靠拢
    public synchronized void setDiffServerTimeMillis(long serverMillis) {
        // An unchanged value causes no write. The field is updated before apply(), which persists
        // in the background, so later getters see the new offset at once.
        if (mDifferentTimeMillis != serverMillis) {
            mDifferentTimeMillis = serverMillis;
            SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("serverDifferenceMillis", mDifferentTimeMillis);
            editor.apply();
        }
    }

    public synchronized long getDiffServerTimeMillis() {
        // The first call loads the saved offset, or 0 if none was ever stored, and keeps it for
        // all later calls.
        if (mDifferentTimeMillis == Long.MIN_VALUE) {
            mDifferentTimeMillis = getLValue("serverDifferenceMillis", 0);
        }
        return mDifferentTimeMillis;
    }

    //依据校正后的的时间获取服务器时间戳(秒)
    public long getServerTimeByLocal() {
        // Integer division drops the milliseconds: 997,500 ms gives 997 seconds.
        return getServerTimeMillisByLocal() / 1000;
    }

    //依据校正后的的时间获取服务器时间戳(毫秒)
    public long getServerTimeMillisByLocal() {
        // Example: a local clock of 1,000,000 ms with a stored offset of -2,500 returns 997,500.
        return System.currentTimeMillis() + getDiffServerTimeMillis();
    }


    public synchronized int getTrackStreamLogType() {
        // Integer.MIN_VALUE is the not-loaded sentinel. After the first read, the cached value is
        // returned, with 0 when nothing is stored.
        if (mTrackStreamLogType != Integer.MIN_VALUE) {
            return mTrackStreamLogType;
        }
        mTrackStreamLogType = getIValue("trackStreamLogType", 0);
        return mTrackStreamLogType;
    }

    public synchronized void setTrackStreamLogType(int trackStreamLogType) {
        if (mTrackStreamLogType != trackStreamLogType) {
            mTrackStreamLogType = trackStreamLogType;
            SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("trackStreamLogType", mTrackStreamLogType);
            editor.apply();
        }
    }


    /**
     * Has an empty body. BaseConfig.app() calls it once, right after construction.
     */
    void initAfterNew() {
    }

    /**
     * 设置V130版本的清理标记
     */
    public void setVersionTagOfV130() {
        setValue("clearFlagOf130", true);
    }


    /**
     * 是否已提示用户首次录唱成功
     */
    public boolean hasNotifiedRecordSingSucceed() {
        return getBValue("FirstRecordSingSucceed", false);
    }

    /**
     * 保存标记已提示用户首次录唱成功
     */
    public void saveNotifiedRecordSingSucceed() {
        setValue("FirstRecordSingSucceed", true);
    }

    private volatile boolean singerChangeRemindSwitch;

    /**
     * A separate loaded flag is needed because false is both the field's default and a valid
     * stored value.
     */
    private volatile boolean singerChangeRemindSwitchLoaded;

    public void setSingerChangeRemindSwitch(boolean isOn) {
        // The getter loads the stored value into the field on first use.
        if (isOn != isSingerChangeRemindSwitch()) {
            singerChangeRemindSwitch = isOn;
            setValue("singerChangeRemindSwitch", isOn);
        }
    }

    public boolean isSingerChangeRemindSwitch() {
        if (!singerChangeRemindSwitchLoaded) {
            singerChangeRemindSwitch = getBValue("singerChangeRemindSwitch", false);
            singerChangeRemindSwitchLoaded = true;
        }
        return singerChangeRemindSwitch;
    }

    public String getCustomizeAndroidId() {
        // Returns null when no id has been saved.
        return getSValue("appDeviceId", null);
    }

    public void setCustomizeAndroidId(String deviceId) {
        setValue("appDeviceId", deviceId);
    }

    /**
     * 模拟操作系统返回的语言，用以开发者调试
     */
    public final void setSimulationOfSysLocale() {
        // Removing the key, rather than storing a value, turns the simulated locale off.
        remove("appSimulationOfSysLocale");
    }

    public final void setSimulationOfSysLocale(int systemType) {
        setValue("appSimulationOfSysLocale", systemType);
    }

    /** 更新本地缓存的token */
    public final void upDateLocalCacheToken(String cacheKey, String token) {
        // The caller chooses the key, so tokens saved under different keys coexist in this file.
        setValue(cacheKey, token);
    }

    /** 获取本地token */
    public final String getDateLocalCacheToken(String cacheKey) {
        // Returns an empty string when nothing is stored under the key.
        return getSValue(cacheKey, "");
    }

    public int getImageClearVersion() {
        return getIValue("imageLoaderClear",0);
    }

    public void setImageClearVersion(int version) {
        setValue("imageLoaderClear",version);
    }

    /**
     * 获取语言配置的版本号
     */
    public String getLangVersionCode() {
        return getSValue("lang_version_code", "");
    }

    /**
     * 设置语言配置版本号
     */
    public void setLangVersionCode(String md5) {
        setValue("lang_version_code", md5);
    }

    /**
     * 设置阅读页简繁体
     */
    public void setLanguageType(LangTypeEnum type) {
        // Only the enum's numeric code is stored, so the getter returns an int. With nothing
        // saved, it falls back to the code of LangTypeEnum.DEFAULT.
        setValue("read_page_config_language_type", type.getCodeNum());
    }

    public int getLanguageType() {
        return getIValue("read_page_config_language_type", LangTypeEnum.DEFAULT.getCodeNum());
    }

    /**
     * 设置登录记录日期
     */
    public void setLoginHistoryDate(String date) {
        setValue("login_history_date", date);
    }

    public String getLoginHistoryDate() {
        return getSValue("login_history_date", "");
    }

    public void setOpenccAppVer() {
        // Always writes the same literal. getOpenccAppVer returns an empty string until this has
        // been called once.
        setValue("opencc_app_version", "2.5.8");
    }

    public String getOpenccAppVer() {
        return getSValue("opencc_app_version", "");
    }

    /**
     * 设置阅读页是否显示翻页提示
     */
    public void setShowGuide(boolean isShow) {
        setValue("read_page_config_is_show_guide", isShow);
    }

    public boolean isShowGuide() {
        return getBValue("read_page_config_is_show_guide", false);
    }

    public String getDeviceUUID() {
        return getSValue("key_device_uuid", null);
    }

    public void setDeviceUUID(String uuid){
        setValue("key_device_uuid", uuid);
    }
}
