/*
 * Holds three integer switches for payment options, filled either from a JSON object or from a
 * Parcel, and reports each one as enabled only when its value is exactly 1.
 */
package com.pelnoren.audiobook.app.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.model.IEntity;

import org.json.JSONObject;

public class WebPayExtendEntity implements IEntity, Parcelable {
    /**
     * payerMaxBarcodeEnabled : 0
     * payerMaxEWalletEnabled : 0
     * payerMaxEBankEnabled : 0
     */
    private int payerMaxBarcodeEnabled;
    private int payerMaxEWalletEnabled;
    private int payerMaxEBankEnabled;

    public WebPayExtendEntity(){}

    /**
     * Reads the three ints in the same order writeToParcel writes them; changing one order without
     * the other mixes up the flags.
     */
    protected WebPayExtendEntity(Parcel in) {
        payerMaxBarcodeEnabled = in.readInt();
        payerMaxEWalletEnabled = in.readInt();
        payerMaxEBankEnabled = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.payerMaxBarcodeEnabled);
        dest.writeInt(this.payerMaxEWalletEnabled);
        dest.writeInt(this.payerMaxEBankEnabled);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves the current values untouched.
        if (jsonObject != null) {
            // optInt yields 0 for a missing or non-numeric key, so absent options read as
            // disabled.
            payerMaxBarcodeEnabled = jsonObject.optInt("payerMaxBarcodeEnabled");
            payerMaxEWalletEnabled = jsonObject.optInt("payerMaxEWalletEnabled");
            payerMaxEBankEnabled = jsonObject.optInt("payerMaxEBankEnabled");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, since every field is a primitive with a default value.
        return true;
    }

    public boolean hasPayerMaxBarcodeEnabled() {
        // Only 1 counts: a value of 2 or -1 reports false here, although getPayerMaxBarcodeEnabled
        // still returns that raw value.
        return payerMaxBarcodeEnabled == 1;
    }

    public boolean hasPayerMaxEWalletEnabled() {
        return payerMaxEWalletEnabled == 1;
    }

    public boolean hasPayerMaxEBankEnabled() {
        return payerMaxEBankEnabled == 1;
    }

    public int getPayerMaxBarcodeEnabled() {
        return payerMaxBarcodeEnabled;
    }

    public int getPayerMaxEWalletEnabled() {
        return payerMaxEWalletEnabled;
    }

    public int getPayerMaxEBankEnabled() {
        return payerMaxEBankEnabled;
    }

    public void setPayerMaxBarcodeEnabled(int payerMaxBarcodeEnabled) {
        this.payerMaxBarcodeEnabled = payerMaxBarcodeEnabled;
    }

    public void setPayerMaxEWalletEnabled(int payerMaxEWalletEnabled) {
        this.payerMaxEWalletEnabled = payerMaxEWalletEnabled;
    }

    public void setPayerMaxEBankEnabled(int payerMaxEBankEnabled) {
        this.payerMaxEBankEnabled = payerMaxEBankEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, as Parcelable requires.
     */
    public static final Creator<WebPayExtendEntity> CREATOR = new Creator<WebPayExtendEntity>() {
        @Override
        public WebPayExtendEntity createFromParcel(Parcel in) {
            return new WebPayExtendEntity(in);
        }

        @Override
        public WebPayExtendEntity[] newArray(int size) {
            return new WebPayExtendEntity[size];
        }
    };
}
