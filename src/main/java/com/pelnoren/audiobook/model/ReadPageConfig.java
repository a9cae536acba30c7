/*
 * Holds the reader's display settings: page mode, brightness, text size, line spacing, language
 * and theme. Dark mode is kept as a flag separate from the chosen theme. Because of that,
 * switching dark off brings back the theme picked before. The class is Parcelable, and enum
 * settings travel as ordinals.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.controller.activity.read.ReadTheme;

public class ReadPageConfig implements Parcelable {
    private int pageModel;
    private int lightLevel;
    private int textSize;
    private float textLineSpace;    //行间距
    private LangTypeEnum languageType;

    private ReadTheme readTheme;
    private boolean isDark;
    private boolean isShowGuide;

    public int getPageModel() {
        return pageModel;
    }

    public void setPageModel(int pageModel) {
        this.pageModel = pageModel;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Returns the stored theme and ignores the dark flag; this is the theme getReadTheme shows
     * when dark is off.
     */
    public ReadTheme getReadThemeWitchOutDark(){
        return readTheme;
    }

    public ReadTheme getReadTheme() {
        // For example, with a light theme stored and isDark true, this returns DARK_THEME, and
        // after setDark(false) it returns the light theme again.
        return isDark() ? ReadTheme.DARK_THEME : readTheme;
    }

    public void setReadTheme(ReadTheme readTheme) {
        // DARK_THEME only sets the flag and never replaces readTheme, so the last non-dark theme
        // survives for when dark mode is turned off.
        if(readTheme == ReadTheme.DARK_THEME){
            setDark(true);
        }else{
            setDark(false);
            this.readTheme = readTheme;
        }
    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    public void setShowGuide(boolean showGuide) {
        isShowGuide = showGuide;
    }

    public LangTypeEnum getLanguageType() {
        return languageType;
    }

    public void setLanguageType(LangTypeEnum languageType) {
        this.languageType = languageType;
    }

    public float getTextLineSpace() {
        return textLineSpace;
    }

    public void setTextLineSpace(float textLineSpace) {
        this.textLineSpace = textLineSpace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageModel);
        dest.writeInt(this.lightLevel);
        dest.writeInt(this.textSize);
        dest.writeFloat(this.textLineSpace);
        // Enums are written as ordinals, with -1 for null, so reading them back depends on the
        // enum constants keeping the same order.
        dest.writeInt(this.languageType == null ? -1 : this.languageType.ordinal());
        dest.writeInt(this.readTheme != null ? this.readTheme.ordinal() : -1);
        dest.writeByte(this.isDark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowGuide ? (byte) 1 : (byte) 0);
    }

    public ReadPageConfig() {
    }

    protected ReadPageConfig(Parcel in) {
        this.pageModel = in.readInt();
        this.lightLevel = in.readInt();
        this.textSize = in.readInt();
        this.textLineSpace = in.readFloat();
        int tmpLanguageType = in.readInt();
        // -1 restores null; any other value indexes the enum's values().
        this.languageType = tmpLanguageType == -1 ? null : LangTypeEnum.values()[tmpLanguageType];
        int tmpReadTheme = in.readInt();
        this.readTheme = tmpReadTheme == -1 ? null : ReadTheme.values()[tmpReadTheme];
        // Booleans travel as one byte each, and any non-zero value reads as true.
        this.isDark = in.readByte() != 0;
        this.isShowGuide = in.readByte() != 0;
    }

    public static final Creator<ReadPageConfig> CREATOR = new Creator<ReadPageConfig>() {
        @Override
        public ReadPageConfig createFromParcel(Parcel source) {
            return new ReadPageConfig(source);
        }

        @Override
        public ReadPageConfig[] newArray(int size) {
            return new ReadPageConfig[size];
        }
    };

}
