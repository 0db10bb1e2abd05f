/*
 * Parcelable holder of one message id, built from an XpMessage or read back from a Parcel.
 */
package com.alipay.iot.sdk.xconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The exchange that a message belongs to, kept to answer it.
 */
public class XpContext implements Parcelable {
    public String messageId;

    public XpContext(XpMessage message) {
        // A null message gives a null messageId instead of throwing.
        this.messageId = message != null ? message.messageId : null;
    }

    public XpContext(Parcel in) {
        // Reads the single string that writeToParcel writes; a new field must be added to both in
        // the same order.
        messageId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XpContext> CREATOR = new Creator<XpContext>() {
        @Override
        public XpContext createFromParcel(Parcel in) {
            return new XpContext(in);
        }

        @Override
        public XpContext[] newArray(int size) {
            return new XpContext[size];
        }
    };
}
