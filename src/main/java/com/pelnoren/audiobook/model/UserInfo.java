/*
 * Parses a user's account state from a JSON object: coin balance, auto-buy and auto-message flags,
 * reading position and VIP data. It then carries that state between Android components as a
 * Parcelable. The JSON constructor and the Parcel constructor are separate entry points, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Setters
 * change only this in-memory copy.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInfo implements Parcelable {
    private long coin;
    private int autoBuy;
    private int autoMessage;
    private int novelID;
    private int chapterIdx;
    private long vipExpiry;
    private int vipType;
    private String boughtVIPTypeArray, discount, vipProd;
    private boolean enableInviteUser,vipOutdated;

    /**
     * A null object leaves every field at its Java default of 0, false or null. With a non-null
     * object, missing numeric and boolean keys become 0 or false, and optString gives an empty
     * string, so the string fields are never null.
     */
    public UserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            coin = jsonObject.optLong("coin");
            autoBuy = jsonObject.optInt("autoBuy");
            autoMessage = jsonObject.optInt("autoMessage");
            novelID = jsonObject.optInt("novelID");
            chapterIdx = jsonObject.optInt("chapterIdx");
            vipExpiry = jsonObject.optLong("vipExpiry");
            vipType = jsonObject.optInt("vipType");
            boughtVIPTypeArray = jsonObject.optString("boughtVIPType");
            discount = jsonObject.optString("discount");
            vipProd = jsonObject.optString("vipProd");
            vipOutdated = jsonObject.optBoolean("vipOutdated");
            // enableInviteUser comes from the nested "extend" object, not the top level. If
            // "extend" is absent or is not an object, the flag stays false.
            JSONObject extend = jsonObject.optJSONObject("extend");
            if (extend != null) {
                enableInviteUser = extend.optBoolean("enableInviteUser");
            }
        }
    }

    public long getCoin() {
        return coin;
    }

    /**
     * The int flag read here, like the one behind isAutoMessage, counts only the value 1 as on. A
     * stored 0, 2 or -1 all read as false.
     */
    public boolean isAutoBuy() {
        return autoBuy == 1;
    }

    public void setAutoBuy(int autoBuy) {
        this.autoBuy = autoBuy;
    }

    public void setAutoMessage(int autoMessage) {
        this.autoMessage = autoMessage;
    }

    public boolean isAutoMessage() {
        return autoMessage == 1;
    }

    public int getNovelID() {
        return novelID;
    }

    public int getChapterIdx() {
        return chapterIdx;
    }


    public int getAutoBuy() {
        return autoBuy;
    }

    public int getAutoMessage() {
        return autoMessage;
    }

    public long getVipExpiry() {
        return vipExpiry;
    }

    public int getVipType() {
        return vipType;
    }

    public String getBoughtVIPTypeArray() {
        return boughtVIPTypeArray;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getVipProd() {
        return vipProd;
    }

    public void setVipProd(String vipProd) {
        this.vipProd = vipProd;
    }

    public boolean isVipOutdated() {
        return vipOutdated;
    }

    public void setVipOutdated(boolean vipOutdated) {
        this.vipOutdated = vipOutdated;
    }

    public boolean isEnableInviteUser() {
        return enableInviteUser;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Reads one long, four ints, three strings, then two booleans stored as bytes, where any
     * nonzero byte means true. Changing this order without changing writeToParcel the same way
     * shifts every later field.
     */
    protected UserInfo(Parcel in) {
        coin = in.readLong();
        autoBuy = in.readInt();
        autoMessage = in.readInt();
        novelID = in.readInt();
        chapterIdx = in.readInt();
        boughtVIPTypeArray=in.readString();
        discount = in.readString();
        vipProd=in.readString();
        vipOutdated=in.readByte()!=0;
        enableInviteUser =in.readByte()!=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(coin);
        dest.writeInt(autoBuy);
        dest.writeInt(autoMessage);
        dest.writeInt(novelID);
        dest.writeInt(chapterIdx);
        dest.writeString(boughtVIPTypeArray);
        dest.writeString(discount);
        dest.writeString(vipProd);
        // Each flag is written as a single byte, 1 for true and 0 for false, which matches the !=
        // 0 test in the Parcel constructor.
        dest.writeByte(vipOutdated?(byte)1:(byte)0);
        dest.writeByte(enableInviteUser?(byte)1:(byte)0);
    }
}
