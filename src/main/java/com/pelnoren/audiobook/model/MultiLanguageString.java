/*
 * Keeps a text in simplified (cn) and traditional (tw) Chinese, built through
 * SimplifiedConvertUtils, and picks one according to LangManager's current language. It is
 * Parcelable, so both forms travel together.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.tools.lang.SimplifiedConvertUtils;

public class MultiLanguageString implements Parcelable {

    public final String cn;
    public final String tw;

    private MultiLanguageString(String cn, String tw){
        this.cn = cn;
        this.tw = tw;
    }

    /**
     * 根据字符串获取多语言
     */
    public static MultiLanguageString buildMultiLanguageByString(String string){
        SimplifiedConvertUtils utils = SimplifiedConvertUtils.instance();
        // Converting in both directions means the input may be in either script; both fields come
        // from the same source string.
        return new MultiLanguageString(utils.t2s(string),utils.s2t(string));
    }


    /**
     * 根据中文字符串计算繁体
     */
    @Deprecated
    public static MultiLanguageString buildMultiLanguageByCnString(String cnString){
        // Assumes the input is already simplified and stores it unchanged as cn.
        return new MultiLanguageString(cnString,SimplifiedConvertUtils.instance().s2t(cnString));
    }

    /**
     * 根据当前语言取字符串:简体中文返回cn,其余返回tw
     */
    public static String getStringByCurrentLanguage(MultiLanguageString multiLanguageString){
        if(multiLanguageString == null){
            return "";
        }
        LangTypeEnum langType = LangManager.instance().getCurrentLangType();
        // Every language other than simplified Chinese, not just traditional, gets the tw text.
        switch (langType){
            case CHINESE_SIMPLIFIED:
                return multiLanguageString.cn;
            default:
                return multiLanguageString.tw;
        }
    }

    /**
     * 根据大文本去做繁体转换(此方法会根据\n来区分行)
     */
    public static MultiLanguageString buildMultiLanguageByLargeString(String cnString){
        StringBuilder twStringBuilder = new StringBuilder();
        // Limit -1 keeps trailing empty pieces, so the line count survives. Example: "a\n\nb\n"
        // splits into "a", "", "b", "" and is rejoined with three newlines. Only tw is converted;
        // cn keeps the original text.
        String[] array = cnString.split("\n", -1);
        int index = 0;
        for(String item : array){
            if(index!=0){
                twStringBuilder.append("\n");
            }
            twStringBuilder.append(SimplifiedConvertUtils.instance().s2t(item));
            index++;
        }
        return new MultiLanguageString(cnString,twStringBuilder.toString());
    }

    /**
     * Reads cn then tw, the order in which writeToParcel writes them.
     */
    protected MultiLanguageString(Parcel in) {
        cn = in.readString();
        tw = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cn);
        dest.writeString(tw);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiLanguageString> CREATOR = new Creator<MultiLanguageString>() {
        @Override
        public MultiLanguageString createFromParcel(Parcel in) {
            return new MultiLanguageString(in);
        }

        @Override
        public MultiLanguageString[] newArray(int size) {
            return new MultiLanguageString[size];
        }
    };
}
