/*
 * Pairs a shared-memory file descriptor with a byte count so both can cross a binder call in one
 * Parcelable. The descriptor is written first and dataSize second, and the Parcel constructor
 * reads them in that order.
 */
package com.alipay.zoloz.smile2pay.feature;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * Shared memory that holds a marshalled FeatureListInfo, and its size in bytes.
 */
public class ParcelFeatureInfo implements Parcelable {
    public ParcelFileDescriptor parcelFileDescriptor;
    public int dataSize;

    public ParcelFeatureInfo(ParcelFileDescriptor parcelFileDescriptor, int dataSize) {
        this.parcelFileDescriptor = parcelFileDescriptor;
        this.dataSize = dataSize;
    }

    public ParcelFeatureInfo(Parcel in) {
        parcelFileDescriptor = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        dataSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Forwards flags, so when the object is written as a return value with
        // PARCELABLE_WRITE_RETURN_VALUE, the ParcelFileDescriptor closes its own descriptor after
        // writing.
        dest.writeParcelable(parcelFileDescriptor, flags);
        dest.writeInt(dataSize);
    }

    @Override
    public int describeContents() {
        // Tells the framework that this object carries a file descriptor.
        return CONTENTS_FILE_DESCRIPTOR;
    }

    public static final Creator<ParcelFeatureInfo> CREATOR = new Creator<ParcelFeatureInfo>() {
        @Override
        public ParcelFeatureInfo createFromParcel(Parcel in) {
            return new ParcelFeatureInfo(in);
        }

        @Override
        public ParcelFeatureInfo[] newArray(int size) {
            return new ParcelFeatureInfo[size];
        }
    };
}
