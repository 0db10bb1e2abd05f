/*
 * Carries one face record as a Parcelable, writing uid and then the feature bytes, with the Parcel
 * constructor reading them back in the same order.
 */
package com.alipay.zoloz.smile2pay.feature;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face of the feature store: the user's id and the feature bytes.
 */
public class FaceFeature implements Parcelable {
    public String uid;
    public byte[] feature;

    public FaceFeature(String uid, byte[] feature) {
        this.uid = uid;
        this.feature = feature;
    }

    public FaceFeature(Parcel in) {
        uid = in.readString();
        // A null feature array, written as length -1 by writeByteArray, comes back as null rather
        // than as an empty array.
        feature = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeByteArray(feature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceFeature> CREATOR = new Creator<FaceFeature>() {
        @Override
        public FaceFeature createFromParcel(Parcel in) {
            return new FaceFeature(in);
        }

        @Override
        public FaceFeature[] newArray(int size) {
            return new FaceFeature[size];
        }
    };
}
