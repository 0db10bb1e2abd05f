/*
 * Carries a call's result code and message, its sub code and sub message, a face token and an
 * extra map, and can cross processes as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same six fields in the same order, and CREATOR builds the receiving side's copy from
 * that parcel. getSubCode returns "" in place of a null sub code.
 */
package com.alipay.zoloz.smile2pay.verify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a verify, detect or feature call: code 1000 is success, 1001 failure, with a sub code and message.
 */
public class Smile2PayResponse implements Parcelable {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAIL = 1001;

    public int code;
    public String msg;
    public String subCode;
    public String subMsg;
    public String faceToken;
    /**
     * On the receiving side extInfo is a HashMap. Its values must be types that Parcel.writeMap
     * can write.
     */
    public Map<String, Object> extInfo;

    public Smile2PayResponse(int code, String msg, String subCode, String subMsg, String faceToken,
                             Map<String, Object> extInfo) {
        this.code = code;
        this.msg = msg;
        this.subCode = subCode;
        this.subMsg = subMsg;
        this.faceToken = faceToken;
        this.extInfo = extInfo;
    }

    /**
     * The reads must follow writeToParcel's order exactly, so a new field has to go at the same
     * position in both methods.
     */
    public Smile2PayResponse(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        subCode = in.readString();
        subMsg = in.readString();
        faceToken = in.readString();
        // The class loader lets Parcelable values inside the map be rebuilt.
        extInfo = in.readHashMap(Smile2PayResponse.class.getClassLoader());
    }

    public int getCode() {
        return code;
    }

    /**
     * Never null: a missing sub code reads as "".
     */
    public String getSubCode() {
        return subCode == null ? "" : subCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(subCode);
        dest.writeString(subMsg);
        dest.writeString(faceToken);
        // A null extInfo is written as a null map and comes back as null.
        dest.writeMap(extInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // faceToken is left out of the string.
        return "Smile2PayResponse{code=" + code + ", msg='" + msg + "', subCode='" + subCode + "', subMsg='" + subMsg
            + "', extInfo=" + extInfo + '}';
    }

    public static final Creator<Smile2PayResponse> CREATOR = new Creator<Smile2PayResponse>() {
        @Override
        public Smile2PayResponse createFromParcel(Parcel in) {
            return new Smile2PayResponse(in);
        }

        @Override
        public Smile2PayResponse[] newArray(int size) {
            return new Smile2PayResponse[size];
        }
    };
}
