/*
 * Holds the outcome of a generic call or cancel as a success flag, a code, a message and an extra
 * map, and marshals them in that order for binder transfer. toString renders all four fields for
 * logging, which is what GeneralCallback.response logs.
 */
package com.alipay.zoloz.smile2pay.general;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Result of a generic call or cancel.
 */
public class GeneralResponse implements Parcelable {
    public boolean success;
    public String code;
    public String msg;
    public Map extInfo;

    public GeneralResponse(boolean success, String code, String msg, Map extInfo) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.extInfo = extInfo;
    }

    public GeneralResponse(Parcel in) {
        // success travels as an int, and any nonzero value reads back as true.
        success = in.readInt() != 0;
        code = in.readString();
        msg = in.readString();
        // Rebuilds the map as a HashMap using this class's loader, or returns null if a null map
        // was written.
        extInfo = in.readHashMap(GeneralResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeMap(extInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GeneralResponse{success=" + success + ", code='" + code + "', msg='" + msg + "', extInfo=" + extInfo + '}';
    }

    public static final Creator<GeneralResponse> CREATOR = new Creator<GeneralResponse>() {
        @Override
        public GeneralResponse createFromParcel(Parcel in) {
            return new GeneralResponse(in);
        }

        @Override
        public GeneralResponse[] newArray(int size) {
            return new GeneralResponse[size];
        }
    };
}
