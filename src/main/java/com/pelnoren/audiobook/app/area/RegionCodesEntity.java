/*
 * Parcelable value holding a region's short code and string-resource ids for its local name and
 * currency symbol, plus a lazily resolved country name. generateCountryName fills that cached name
 * from resources on its first call with a non-null Context. clearCountryNameCache empties it so
 * the next call resolves it again. The isChinese, isOthers and isInComplete checks compare the
 * short code case-insensitively against fixed codes.
 */
package com.pelnoren.audiobook.app.area;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RegionCodesEntity implements Parcelable {
	public static String SPECIAL_BREVITY_CODE_OTHERS = "OTHER";      //中国大陆之外，海外所有国家及地区
	public static String SPECIAL_BREVITY_CODE_IN_COMPLETE = "INCOMPLETE";  //请完善个人信息

	public final String brevityCode;          //国家或地区简写码
	private String countryName;               //国家名称(别名)
	public final int localNameRes;            //国家名称(别名)Res
	public final int currencySymbolRes;       //货币符号Res

	public RegionCodesEntity(String brevityCode, int localNameRes, int currencySymbolRes) {
		this.brevityCode = brevityCode;
		this.localNameRes = localNameRes;
		this.currencySymbolRes = currencySymbolRes;
	}

	public final String generateCountryName(Context context) {
		// With an empty cache and a null context this returns null. Once the name is cached the
		// context is ignored, so a name resolved under one locale stays until
		// clearCountryNameCache is called.
		if (countryName == null && context != null) {
			countryName = context.getResources().getString(localNameRes);
		}
		return countryName;
	}

	public final void clearCountryNameCache() {
		countryName = null;
	}

	public final boolean isChinese() {
		return "CN".equalsIgnoreCase(brevityCode);
	}

	public final boolean isOthers() {
		return SPECIAL_BREVITY_CODE_OTHERS.equalsIgnoreCase(brevityCode);
	}

	public final boolean isInComplete() {
		return SPECIAL_BREVITY_CODE_IN_COMPLETE.equalsIgnoreCase(brevityCode);
	}

	protected RegionCodesEntity(Parcel in) {
		brevityCode = in.readString();
		localNameRes = in.readInt();
		currencySymbolRes = in.readInt();
		// The cached name is parcelled too and may be null; the read order must match
		// writeToParcel.
		countryName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(brevityCode);
		dest.writeInt(localNameRes);
		dest.writeInt(currencySymbolRes);
		dest.writeString(countryName);
	}

	public static final Creator<RegionCodesEntity> CREATOR = new Creator<RegionCodesEntity>() {
		@Override
		public RegionCodesEntity createFromParcel(Parcel in) {
			return new RegionCodesEntity(in);
		}

		@Override
		public RegionCodesEntity[] newArray(int size) {
			return new RegionCodesEntity[size];
		}
	};
}
