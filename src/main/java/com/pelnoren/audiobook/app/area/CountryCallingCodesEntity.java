/*
 * Region entity that also carries a telephone calling code, holding the raw code string and a
 * display form without leading zeros. It parcels the parent's fields first and then its own two
 * strings, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.pelnoren.audiobook.app.area;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryCallingCodesEntity extends RegionCodesEntity implements Parcelable {
	public final String displayCallingCode;  //展示的国家代码
	public final String callingCode;         //真实的国家代码


	public CountryCallingCodesEntity(String brevityCode, String callingCode, int localNameRes, int currencySymbolRes) {
		super(brevityCode, localNameRes, currencySymbolRes);

		// Integer.parseInt drops leading zeros, e.g. "0086" becomes "86"; a null or non-numeric
		// code throws NumberFormatException here.
		this.displayCallingCode = String.valueOf(Integer.parseInt(callingCode));
		this.callingCode = callingCode;
	}


	protected CountryCallingCodesEntity(Parcel in) {
		super(in);
		// Reads must follow the write order in writeToParcel.
		displayCallingCode = in.readString();
		callingCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(displayCallingCode);
		dest.writeString(callingCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CountryCallingCodesEntity> CREATOR = new Creator<CountryCallingCodesEntity>() {
		@Override
		public CountryCallingCodesEntity createFromParcel(Parcel in) {
			return new CountryCallingCodesEntity(in);
		}

		@Override
		public CountryCallingCodesEntity[] newArray(int size) {
			return new CountryCallingCodesEntity[size];
		}
	};
}
