/*
 * Parcelable carrier of a message across processes. writeToParcel writes messageId, success,
 * payload, errorCode and errorMsg in that order, and the Parcel constructor reads them back in
 * that same order, which the two must keep.
 */
package com.alipay.iot.sdk.xconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message another device sent over XConnect, with its result.
 */
public class XpMessage implements Parcelable {
    public String messageId;
    public boolean success;
    public String payload;
    public String errorCode;
    public String errorMsg;

    /**
     * Stores all five values as given, with no checks, so success and the error fields aren't tied
     * to each other.
     */
    public XpMessage(String messageId, boolean success, String payload, String errorCode, String errorMsg) {
        this.messageId = messageId;
        this.success = success;
        this.payload = payload;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public XpMessage(Parcel in) {
        messageId = in.readString();
        // success travels as an int: true is written as 1 and false as 0, and any nonzero value
        // reads back as true.
        success = in.readInt() != 0;
        payload = in.readString();
        errorCode = in.readString();
        errorMsg = in.readString();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPayload() {
        return payload;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        // Must stay second, matching the readInt in the Parcel constructor; moving it would shift
        // payload and both error strings.
        dest.writeInt(success ? 1 : 0);
        dest.writeString(payload);
        dest.writeString(errorCode);
        dest.writeString(errorMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XpMessage> CREATOR = new Creator<XpMessage>() {
        @Override
        public XpMessage createFromParcel(Parcel in) {
            return new XpMessage(in);
        }

        @Override
        public XpMessage[] newArray(int size) {
            return new XpMessage[size];
        }
    };
}
