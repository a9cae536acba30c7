/*
 * Holds floating-window settings parsed from a server JSON object: a position, whether a close
 * button is shown, and a list of entries that FloatWindowInfoList parses one by one. It implements
 * Parcelable, and the Parcel constructor reads position, the close flag and the list in the same
 * order that writeToParcel writes them.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatWindowInfo implements Parcelable {

    private int position;
    private boolean closeBtn;
    private List<FloatWindowInfoList> floatWindowInfoLists;
    /**
     * With a null object, every field keeps its default: 0, false and a null list.
     */
    protected FloatWindowInfo(JSONObject obj) {
        if (obj != null) {
            position = obj.optInt("position");
            closeBtn = obj.optBoolean("closeBtn");
            floatWindowInfoLists = getFloatWindowData(obj.optJSONArray("list"));
        }
    }

    public boolean isCloseBtn() {
        return closeBtn;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Besides returning the list, this method also assigns the field. For a null or empty array it
     * returns the field's current value, which is null during construction, so callers of
     * getFloatWindowInfoLists must handle null.
     */
    private List<FloatWindowInfoList> getFloatWindowData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            floatWindowInfoLists = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                floatWindowInfoLists.add(new FloatWindowInfoList(jsonArray.optJSONObject(i)));
            }
        }
        return floatWindowInfoLists;
    }

    public List<FloatWindowInfoList> getFloatWindowInfoLists() {
        return floatWindowInfoLists;
    }

    protected FloatWindowInfo(Parcel in) {
        position = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        closeBtn = in.readByte() != 0;
        floatWindowInfoLists = in.createTypedArrayList(FloatWindowInfoList.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeByte((byte) (closeBtn ? 1 : 0));
        // writeTypedList records a null list as null, and createTypedArrayList reads that back as
        // null.
        dest.writeTypedList(floatWindowInfoLists);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FloatWindowInfo> CREATOR = new Creator<FloatWindowInfo>() {
        @Override
        public FloatWindowInfo createFromParcel(Parcel in) {
            return new FloatWindowInfo(in);
        }

        @Override
        public FloatWindowInfo[] newArray(int size) {
            return new FloatWindowInfo[size];
        }
    };
}
