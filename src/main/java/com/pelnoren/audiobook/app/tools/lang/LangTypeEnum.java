/*
 * Pairs each language choice with a string code and a numeric code, with -1 for DEFAULT, and
 * offers three lookups used by LangManager: by string code, by saved numeric code and by Locale.
 * The string and numeric lookups return null when nothing matches, while the Locale lookup always
 * returns one of the two Chinese types.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.text.TextUtils;

import java.util.Locale;

public enum LangTypeEnum {
    DEFAULT("default", -1),
    CHINESE_SIMPLIFIED("zh-CN", 1),
    CHINESE_TRADITIONAL("zh-TW", 0);
    private final String code;
    private final int codeNum;

    LangTypeEnum(String code, int codeNum) {
        this.code = code;
        this.codeNum = codeNum;
    }

    public String getCode(){
        return this.code;
    }

    public int getCodeNum(){
        return this.codeNum;
    }

    /**
     * Matches exactly and case-sensitively. For example, "zh-CN" gives CHINESE_SIMPLIFIED, but
     * "zh_CN" or "ZH-CN" gives null.
     */
    public static LangTypeEnum look(String code){
        if(!TextUtils.isEmpty(code)){
            LangTypeEnum[] lte = LangTypeEnum.values();
            if(lte != null && lte.length > 0){
                for (LangTypeEnum e : lte) {
                    if(e != null && TextUtils.equals(e.getCode(), code)){
                        return e;
                    }
                }
            }
        }
        return null;
    }

    public static LangTypeEnum look(int codeNum){
        LangTypeEnum[] lte = LangTypeEnum.values();
        if(lte != null && lte.length > 0){
            for (LangTypeEnum e : lte) {
                if(e != null && e.codeNum == codeNum){
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Only language zh with country CN yields simplified. zh_TW, a bare zh, en_US and null all
     * yield CHINESE_TRADITIONAL, and DEFAULT is never returned.
     */
    public static LangTypeEnum look(Locale locale){
        return locale != null ? (isSameLocal(locale, Locale.SIMPLIFIED_CHINESE) ? CHINESE_SIMPLIFIED : CHINESE_TRADITIONAL)
                : CHINESE_TRADITIONAL;
    }

    private static boolean isSameLocal(Locale one, Locale another){
        return one != null && another != null && TextUtils.equals(one.getLanguage(), another.getLanguage()) && TextUtils.equals(one.getCountry(), another.getCountry());
    }
    private static boolean isSameLocal(Locale one, String language, String country){
        return one != null && TextUtils.equals(one.getLanguage(), language) && TextUtils.equals(one.getCountry(), country);
    }
}
