/*
 * Chooses the app's Chinese UI language and applies it to Android resources through a lazily
 * created, platform-specific singleton. getCurrentLangType resolves the type once, from the saved
 * code or else the system locale, and caches it in a volatile field. getCurrentLangLocale maps
 * that type to the Locale that the subclasses' setConfiguration and attachBaseContext push into
 * resources. updateLang saves a new type, overwrites the cache and reapplies it, while
 * translateText and convertString turn simplified text into traditional when the current locale is
 * Taiwan or Hong Kong Chinese.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.model.LoginData;

import java.util.Locale;

public abstract class LangManager {
    private volatile LangTypeEnum mCurrLangType;
    private static final String SAVE_LANGUAGE = "app_locale_config";
    private volatile static LangManager instance;
    protected LangManager() { }


    /**
     * Double-checked locking on the volatile field creates exactly one instance. API 24 (N) and
     * above get LangManagerImpl24, which uses LocaleList; older levels get LangManagerImpl17.
     */
    public static LangManager instance(){
        if(instance == null){
            synchronized (LangManager.class){
                if(instance == null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        instance = new LangManagerImpl24();
                    }else{
                        instance = new LangManagerImpl17();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 获取语言类型
     */
    public LangTypeEnum getCurrentLangType(){
        if(mCurrLangType == null){
            synchronized (this){
                // A saved -1 maps to DEFAULT and an unknown code maps to null. Both fall back to
                // the system locale, so the cached value becomes simplified or traditional.
                mCurrLangType = LangTypeEnum.look(getSavedLangTypeCode());
                if(mCurrLangType == null || mCurrLangType == LangTypeEnum.DEFAULT){
                    mCurrLangType = LangTypeEnum.look(getSysLocale());
                }
            }
        }
        return mCurrLangType;
    }

    public LangTypeEnum getSysLocalLangType(){
        return LangTypeEnum.look(getSysLocale());
    }

    public LangTypeEnum getSysLangType(){
        return LangTypeEnum.look(getSysLocale());
    }

    /**
     * 获取本地语言
     */
    protected Locale getCurrentLangLocale(){
        LangTypeEnum cl = getCurrentLangType();
        // DEFAULT can still arrive here after updateLang was called with DEFAULT, since that call
        // writes the field directly.
        if(cl == LangTypeEnum.DEFAULT){
            cl = LangTypeEnum.look(getSysLocale());
        }
        Locale langLocale;
        switch (cl){
            case CHINESE_SIMPLIFIED:
                langLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case CHINESE_TRADITIONAL:
            default:
                langLocale = Locale.TRADITIONAL_CHINESE;
        }
        return langLocale;
    }

    /**
     * 获取缓存的语言类型
     */
    private int getSavedLangTypeCode(){
        return BaseConfig.app().getLanguageType();
    }

    /**
     * 第一次安装时缓存系统语言对应的语言类型；
     * 否则直接更新语言设置
     */
    public void saveFirstInstallLang(Context context){
        int currLang = getSavedLangTypeCode();
        // A code of -1, the DEFAULT code, is treated as a first install: the system locale's type
        // is saved but not applied here. Any other code is pushed into resources.
        if(currLang == -1){
            LangTypeEnum sl = LangTypeEnum.look(getSysLocale());
            BaseConfig.app().setLanguageType(sl);
        }else{
            setConfiguration(context);
        }
    }

    public final String translateText(String text){
        String s = text;
        boolean isTraditional = isTraditionalCh();
        if(isTraditional){
            s = SimplifiedConvertUtils.instance().s2t(text);
        }
        return s;
    }

    public String convertString(String text){
        // Unlike translateText, this returns a null text as is, without calling the converter.
        return text != null && isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(text) : text;
    }

    /**
     * Example: zh_TW has language zh and country TW, so this returns true. zh_CN returns false, as
     * does any non-Chinese locale.
     */
    public boolean isTraditionalCh(){
        Locale now = getCurrentLangLocale();
        String chinaLang = Locale.CHINA.getLanguage();
        String nowLang = now.getLanguage();
        if(chinaLang != null && chinaLang.equalsIgnoreCase(nowLang)){
            String country = now.getCountry();
            return country != null && ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country));
        }
        return false;
    }

    private synchronized Locale getSysLocale(){
        Locale locale = null;
        // On N and later the first entry of the system LocaleList is used, and any exception
        // leaves the locale null. A null result from either branch falls back to zh_TW.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                if(locales != null && !locales.isEmpty()){
                    locale = locales.get(0);
                }
            } catch (Exception e) {
            }
        }else{
            locale = Locale.getDefault();
        }
        if(locale == null){
            locale = Locale.TRADITIONAL_CHINESE;
        }
        return locale;
    }

    /**
     * 更新语言设置
     */
    public boolean updateLang(Context context, LangTypeEnum e){
        // Returns false with no side effects when the type is null or already saved. For example,
        // choosing simplified while code 1 is stored does nothing.
        if(context == null || e == null || getSavedLangTypeCode() == e.getCodeNum()){
            return false;
        }
        BaseConfig.app().setLanguageType(e);
        mCurrLangType = e;
        setConfiguration(context);
        Context applicationContext = context.getApplicationContext();
        if(applicationContext != context){
            setConfiguration(applicationContext);
        }
        updateUserInfo(context, e);
        return true;
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(Context context, LangTypeEnum e){
        // Every type other than simplified, DEFAULT included, sends the Taiwan traditional label.
        // Only a failure is surfaced, as a toast of the returned message.
        new LoginData().updateUserInfo(context, context.getString(e.getCodeNum() == LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum() ?
                        R.string.multi_lang_chinese_simplified : R.string.multi_lang_chinese_traditional_tw), new LoginData.IUpdateUserInfoListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                ToastUtils.showText(errMsg);
            }
        });
    }

    public boolean refreshSavedLangFixWebView(Context context){
        if(context == null){
            return false;
        }
        //在WebView创建前修正语言
        setConfiguration(context);
        return false;
    }

    protected abstract void setConfiguration(Context context);

    public abstract Context attachBaseContext(Context context);
}
