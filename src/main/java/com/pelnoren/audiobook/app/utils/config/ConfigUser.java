/*
 * Holds per-account data in one private preferences file, through Helper's typed accessors: login
 * identity, coins and VIP state, text and audio reading position, reader layout, and onboarding
 * flags. Login state combines the token held by UserToken with the stored user id. Login and
 * logout are also reported to DataApi and BranchManager. Per-book reading times are parsed once
 * from a JSON array into a cached SparseArray, which later updates modify and write back whole.
 * clearUserInfo wipes the file and drops that cache, so the next read reloads from the emptied
 * store.
 */
package com.pelnoren.audiobook.app.utils.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.controller.activity.read.ReadTheme;
import com.pelnoren.audiobook.model.AudioBookProgressInfo;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.LibBookReadInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.model.UserInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;

public class ConfigUser extends Helper {

    ConfigUser(Context context, String xmlName) {
        super(context, xmlName);
    }

    public boolean hasLogin() {
        // Both a valid token and a non-empty stored user id are required; either one alone reads
        // as logged out.
        return UserToken.isTokenValid() && !TextUtils.isEmpty(getUserId());
    }

    public String getToken() {
        // Returns what UserToken supplies, not the "token" key that setToken writes and
        // getToken(String) reads.
        return UserToken.get();
    }

    public void setToken(String token) {
        setValue("token", token);
    }

    /**
     * The argument is only the fallback returned when no "token" entry is stored.
     */
    public String getToken(String token) {
        return getSValue("token", token);
    }

    public String getUserId() {
        return getSValue("userId", "");
    }

    public String getGoogleId() {
        return getSValue("google_id", null);
    }

    public void setLoginInfo(String google, String userId) {
        // Both ids are saved before the user id is reported to DataApi and BranchManager.
        setValue("google_id", google);
        setValue("userId", userId);
        DataApi.sharedInstance().login(userId);
        BranchManager.ins().eventLogin(userId);
    }

    public void setUserId(String userId) {
        // Unlike setLoginInfo, this overwrites the google_id entry with an empty string.
        setValue("userId", userId);
        setValue("google_id", "");
        DataApi.sharedInstance().login(userId);
        BranchManager.ins().eventLogin(userId);
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // All fields go through one editor and a single apply, so they are saved together
            // instead of one write per key.
            SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("gold_coin_num", userInfo.getCoin());
                editor.putInt("auto_buy", userInfo.getAutoBuy());
                editor.putInt("auto_message", userInfo.getAutoMessage());
                editor.putLong("user_vip_Expiry", userInfo.getVipExpiry());
                editor.putInt("user_vip_type", userInfo.getVipType());
                editor.putString("bought_vip_type", userInfo.getBoughtVIPTypeArray());
                editor.putString("vip_discount", userInfo.getDiscount());
                editor.putString("vip_prod", userInfo.getVipProd());
                editor.putBoolean("vip_outdated", userInfo.isVipOutdated());
                editor.apply();
            }
        }
    }

    public void setVipValid(long vipValid) {
        setValue("user_vip_Expiry", vipValid);
    }

    public long getVipValid() {
        return getLValue("user_vip_Expiry", 0);
    }

    public int getVipType() {
        return getIValue("user_vip_type", 0);
    }

    public void setVipType(int viewType) {
        setValue("user_vip_type", viewType);
    }

    public String getBoughtVipType() {
        return getSValue("bought_vip_type", "");
    }

    public String getVipDiscount() {
        String discountStr = getSValue("vip_discount", "");
        // Falls back to "0.8" when the stored discount is missing or empty.
        return TextUtils.isEmpty(discountStr) ? "0.8" : discountStr;
    }

    /**
     * 获取VIP折扣转换值
     */
    public String getVipConversionDiscount() {
        String result = "";

        String discount = BaseConfig.user().getVipDiscount();
        // Example with discount "0.8": the English branch computes 80, which is below 100, and
        // returns "20%"; a discount of "1" yields 100 and leaves the result empty. The other
        // branch multiplies by 10 and strips trailing zeros, so "0.8" gives "8" and "0.85" gives
        // "8.5".
        if(AppConfig.isEnglishVersion()) {
            float tmp = Float.parseFloat(discount) * 100;
            if(tmp < 100f) {
                result = (100 - (int) tmp) + "%";
            }
        } else {
            result = new BigDecimal(BaseConfig.user().getVipDiscount()).multiply(new BigDecimal("10")).stripTrailingZeros().toPlainString();
        }
        return result;
    }

    public String getVipProd() {
        return getSValue("vip_prod", "");
    }

    public boolean isVipOutdated() {
        return getBValue("vip_outdated", false);
    }

    public boolean isVipValid() {
        // Compares the stored expiry with TimeFormat.getServerTimeByLocal(), so both must use the
        // same unit. A missing expiry of 0 is not valid for any positive time.
        return getLValue("user_vip_Expiry", 0) > TimeFormat.getServerTimeByLocal();
    }

    public void setCoinNum(long coinNum) {
        // Negative counts are saved as 0; for example, -5 is stored as 0.
        setValue("gold_coin_num", coinNum < 0 ? 0 : coinNum);
    }

    public long getCoinNum() {
        return getLValue("gold_coin_num", 0);
    }

    public void setAutoBuy(int autoBuy) {
        setValue("auto_buy", autoBuy);
    }

    public boolean autoBuy() {
        // Only the stored value 1 counts as enabled; any other int reads as off.
        return getIValue("auto_buy", 0) == 1;
    }

    public void setAutoMessage(int autoMessage) {
        setValue("auto_message", autoMessage);
    }

    public int getAutoMessage() {
        return getIValue("auto_message", 0);
    }

    public boolean autoMessage() {
        return getIValue("auto_message", 0) == 1;
    }

    public String getAudioNovel() {
        return getSValue("novelInfo_audio", "");
    }

    public ChapterInfo getAudioChapterInfo() {
        // Rebuilds the chapter from its stored JSON string. When the key is absent, the builder
        // receives an empty string.
        return ChapterInfo.buildChapterInfoByJsonStr(getSValue("audioChapterInfo", ""));
    }

    public AudioBookProgressInfo getPlayProgress() {
        return AudioBookProgressInfo.buildByJson(getSValue("novelPlayProgress", ""));
    }

    public void clearReadBookInfo() {
        // Removes the three keys of the text book being read: book info, chapter, and page number.
        remove("novelInfo_text");
        remove("txtChapterInfo");
        remove("chapterPageNumber");
    }

    public void clearPlayBookInfo() {
        // Removes the three keys of the audiobook being played: book info, chapter, and play
        // progress.
        remove("novelInfo_audio");
        remove("audioChapterInfo");
        remove("novelPlayProgress");
    }

    public String getReadNovelInfo() {
        return getSValue("novelInfo_text", "");
    }

    public ChapterInfo getTxtChapterInfo() {
        return ChapterInfo.buildChapterInfoByJsonStr(getSValue("txtChapterInfo", ""));
    }

    public int getChapterPageNumber() {
        return getIValue("chapterPageNumber", 0);
    }

    public void setPageMode(int mode) {
        setValue("read_page_config_pageModel", mode);
    }

    public void setReadLightLevel(int lightLevel) {
        setValue("read_page_config_lightLevel", lightLevel);
    }

    public void setReadTextSize(int textSize) {
        setValue("read_page_config_textSize", textSize);
    }

    public void setReadTextLineSpace(float lineSpace) {
        setValue("read_page_config_textLineSpace", lineSpace);
    }

    public float getReadTextLineSpace() {
        return getFValue("read_page_config_textLineSpace", 1.5F);
    }

    public void setReadTheme(ReadTheme readTheme) {
        // The dark theme sets only the dark flag and keeps the last light theme id, so
        // getReadPageConfig still returns that id. Choosing a light theme saves its id and clears
        // the flag.
        if (readTheme == ReadTheme.DARK_THEME) {
            setValue("read_page_config_is_dark", true);
        } else {
            setValue("read_page_config_readTheme", readTheme.id);
            setValue("read_page_config_is_dark", false);
        }
    }

    public void setIsShowNotificationTip(boolean isShow) {
        setValue("read_page_config_is_show_notification_tip", isShow);
    }

    public boolean getIsShowNotificationTip() {
        return getBValue("read_page_config_is_show_notification_tip", false);
    }

    public void setOldVipStatus(int flag) {
        setValue("user_vip_head_status", flag);
    }

    public int getOldVipStatus() {
        return getIValue("user_vip_head_status", 0);
    }

    @Deprecated
    public void setNovelReadIndex(int novelId, int chapterId, int pageNumber, int nextChapterIdx, int previousChapterIdx) {
        // The novel id becomes part of the key, and the value joins four numbers with commas. For
        // example, novel 7 with chapter 12, page 3, next 13 and previous 11 stores "12,3,13,11"
        // under novel_read_chapter_index7.
        setValue("novel_read_chapter_index" + novelId, chapterId + "," + pageNumber + "," + nextChapterIdx + "," + previousChapterIdx);
    }

    public String getNovelReadIndex(int novelId) {
        return getSValue("novel_read_chapter_index" + novelId, "");
    }

    public ReadPageConfig getReadPageConfig() {
        ReadPageConfig pageConfig = new ReadPageConfig();
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Defaults for unset keys are: page model 1 on English builds and 0 otherwise, light
            // level -1, text size 18, line space 1.5, and theme id 1. The language type is read
            // from the app-wide store, not from this file.
            pageConfig.setPageModel(preferences.getInt("read_page_config_pageModel", AppConfig.isEnglishVersion() ? 1 : 0));
            pageConfig.setLightLevel(preferences.getInt("read_page_config_lightLevel", -1));
            pageConfig.setTextSize(preferences.getInt("read_page_config_textSize", 18));
            pageConfig.setTextLineSpace(preferences.getFloat("read_page_config_textLineSpace", 1.5F));
            pageConfig.setReadTheme(ReadTheme.byId(preferences.getInt("read_page_config_readTheme", 1)));
            pageConfig.setLanguageType(LangTypeEnum.look(BaseConfig.app().getLanguageType()));
            pageConfig.setDark(preferences.getBoolean("read_page_config_is_dark", false));
        }
        return pageConfig;
    }

    public void setCurrentStayActivity(Activity activity) {
        // Only the activity's simple class name is stored, so no reference to the activity is
        // kept.
        setValue("current_stay_activity", activity.getClass().getSimpleName());
    }

    public String getCurrentStayActivity() {
        return getSValue("current_stay_activity", "");
    }

    private volatile SparseArray<LibBookReadInfo> libBookUpdateInfoSparseArray;

    public SparseArray<LibBookReadInfo> getLibBookReadTimeInfo() {
        // Double-checked lazy load, locked on the ConfigUser class object. The map is filled in a
        // local variable and assigned to the volatile field only once it is complete.
        if (libBookUpdateInfoSparseArray == null) {
            synchronized (ConfigUser.class) {
                if (libBookUpdateInfoSparseArray == null) {
                    SparseArray<LibBookReadInfo> loaded = new SparseArray<LibBookReadInfo>();
                    String lastReadTimeString = getSValue("lib_book_read_time", "");
                    // An empty stored string is not a valid JSON array, so the catch leaves an
                    // empty map. A failure partway through keeps the entries parsed before it, and
                    // the map is cached either way.
                    try {
                        JSONArray jsonArray = new JSONArray(lastReadTimeString);
                        int length = jsonArray.length();
                        JSONObject jsonObject;
                        LibBookReadInfo libBookReadInfo;
                        for (int i = 0; i < length; i++) {
                            jsonObject = jsonArray.optJSONObject(i);
                            libBookReadInfo = new LibBookReadInfo(jsonObject);
                            // A later entry with the same novel id replaces an earlier one, so the
                            // map holds one entry per book.
                            loaded.put(libBookReadInfo.getNovelId(), libBookReadInfo);
                        }
                    } catch (Exception e) {
                    }
                    libBookUpdateInfoSparseArray = loaded;
                }
            }
        }
        return libBookUpdateInfoSparseArray;
    }

    /**
     * 标记书籍最后阅读时间
     */
    @Deprecated
    public synchronized void updateLibBookReadTimeLastUpdateChapterId(int novelId, long lastReadTime, int lastUpdateChapterId) {
        // Changes the shared cached map in place, then serialises every entry and overwrites the
        // whole stored array.
        SparseArray<LibBookReadInfo> sparseArray = getLibBookReadTimeInfo();
        LibBookReadInfo readInfo = sparseArray.get(novelId);
        if (readInfo == null) {
            readInfo = new LibBookReadInfo(novelId, lastReadTime, lastUpdateChapterId);
        } else {
            readInfo.setLastReadTime(lastReadTime);
            readInfo.setLastUpdateChapterId(lastUpdateChapterId);
        }
        sparseArray.put(readInfo.getNovelId(), readInfo);
        JSONArray jsonArray = new JSONArray();
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            jsonArray.put(sparseArray.valueAt(i).toJSON());
        }
        setValue("lib_book_read_time", jsonArray.toString());
    }

    /**
     * 保存书籍阅读时间记录
     */
    @Deprecated
    public synchronized void updateLibBookReadTime() {
        // Writes the cached map back as it is, so changes callers made to LibBookReadInfo objects
        // obtained from getLibBookReadTimeInfo are persisted.
        SparseArray<LibBookReadInfo> sparseArray = getLibBookReadTimeInfo();
        JSONArray jsonArray = new JSONArray();
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            jsonArray.put(sparseArray.valueAt(i).toJSON());
        }
        setValue("lib_book_read_time", jsonArray.toString());
    }

    public void clearUserInfo() {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Clears every key in this file, not only the login fields, so reading positions,
            // reader settings and flags are reset too.
            editor.clear();
            editor.apply();
            editor.commit();
            synchronized (this) {
                // Dropping the cache makes the next getLibBookReadTimeInfo call reload from the
                // emptied store instead of returning stale entries.
                libBookUpdateInfoSparseArray = null;
            }
            DataApi.sharedInstance().logout();
            BranchManager.ins().eventLogout();
        }
    }

    /**
     * 保存用户首选语言
     */

    public void setUserSaveLanguage(int isSaveLanguage) {
        setValue("user_language", isSaveLanguage);
    }

    /**
     * 获取用户首选语言
     */

    public int getUserLanguage() {
        return getIValue("user_language", 0);
    }

    /**
     * 设置MainActivity首次弹出tab
     */
    public void setHomeTabLocation(int location) {
        setValue("home_tab_location", location);
    }

    /**
     * 获取MainActivity首次弹出tab
     */
    public int getHomeTbaLocation() {
        // Returns 2 when no tab has been saved.
        return getIValue("home_tab_location", 2);
    }

    /**
     * 设置首页Tab位置
     */
    public void setHomePageTabLocation(int location) {
        setValue("home_page_tab_location", location);
    }

    /**
     * 获取首页Tab位置
     */
    public int getHomePageTabLocation() {
        // Returns -1 when no tab position has been saved.
        return getIValue("home_page_tab_location", -1);
    }

    public void setNewVersionSelectPage(int boyNovel, int girlNovel, int skip) {
        setValue("boyNovel", boyNovel);
        setValue("girlNovel", girlNovel);
        setValue("skip", skip);
    }

    public void setPreferenceNovel(int preferenceNovel) {
        setValue("preferenceNovel", preferenceNovel);
    }

    public int getPreferenceNovel() {
        // Returns -1 when no preference has been chosen.
        return getIValue("preferenceNovel", -1);
    }

    public int getBoyNovel() {
        return getIValue("boyNovel", 0);
    }

    public int getGirlNovel() {
        return getIValue("girlNovel", 0);
    }

    public int getSkip() {
        return getIValue("skip", 0);
    }

    public void setServiceTime(int snTime, int unTime) {
        setValue("serviceSnTime", snTime);
        setValue("serviceUnTime", unTime);
    }

    public int getServiceSnTime() {
        return getIValue("serviceSnTime", 0);
    }

    public int getServiceUnTime() {
        return getIValue("serviceUnTime", 0);
    }

    public void setLocalSnTime(int snTime) {
        setValue("localSnTime", snTime);
    }

    public void setLocalUnTime(int unTime) {
        setValue("localUnTime", unTime);
    }

    public int getLocalSnTime() {
        return getIValue("localSnTime", 0);
    }

    public int getLocalUnTime() {
        return getIValue("localUnTime", 0);
    }

    /**
     * 记录用户有无主动关闭过首页引导功能
     */
    public void setFloatWindowCloseStateHome(int value) {
        setValue("float_window_close_state_home", value);
    }

    /**
     * 获取首页功能引导是否被关闭过的值，跟用户有关
     */
    public boolean isFloatWindowCloseStateHome() {
        // Only the value 1 means closed; the default of 0 reads as not closed.
        return getIValue("float_window_close_state_home", 0) == 1;
    }

    /**
     * 记录是否进入试读模式
     */
    public void setRead(boolean isTryRead) {
        setValue("is_try_read", isTryRead);
    }

    /**
     * 是否进入试读模式
     */
    public boolean getRead() {
        return getBValue("is_try_read", false);
    }
    /**
     * 记录用户有无主动关闭过阅读页引导功能
     */
    public void setFloatWindowCloseStateRead(int value){
        setValue("float_window_close_state_read",value);
    }

    /**
     * 获取阅读页功能引导是否被关闭过的值，跟用户有关
     */
    public boolean isFloatWindowCloseStateRead(){
        // The default here is 1, so with nothing stored the read-page guide already reads as
        // closed, unlike the home guide, whose default is 0.
        return getIValue("float_window_close_state_read",1)==1;
    }
}
