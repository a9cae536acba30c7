/*
 * Extends the compact reading record with a full NovelInfo and keeps it parcelable. writeToParcel
 * appends the novel info after the parent's fields. The Parcel constructor reads the parent's
 * fields through super(in) before reading the novel info, so both sides must keep that order.
 */
package com.pelnoren.audiobook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.model.NovelInfo;

public class NovelRecordEntity extends SimpleNovelRecordEntity {

    private NovelInfo novelInfo;

    public NovelInfo getNovelInfo() {
        return novelInfo;
    }

    public void setNovelInfo(NovelInfo novelInfo) {
        this.novelInfo = novelInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.novelInfo, flags);
    }

    public NovelRecordEntity() {
    }

    protected NovelRecordEntity(Parcel in) {
        super(in);
        // This read only works after super(in) has consumed the nine parent values; the nested
        // NovelInfo is then read with its own class loader.
        this.novelInfo = in.readParcelable(NovelInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<NovelRecordEntity> CREATOR = new Parcelable.Creator<NovelRecordEntity>() {
        @Override
        public NovelRecordEntity createFromParcel(Parcel source) {
            return new NovelRecordEntity(source);
        }

        @Override
        public NovelRecordEntity[] newArray(int size) {
            return new NovelRecordEntity[size];
        }
    };
}
