/*
 * Carries one camera frame description across a Parcel: size, pixel format, rotation, mirror flag
 * and a ParcelFileDescriptor for the frame data. writeToParcel and readFromParcel use the same
 * field order. CREATOR rebuilds an instance through the Parcel constructor, so the write side, the
 * read side and CREATOR must change together.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public class CameraParams implements Parcelable {

    /**
     * Feature values are distinct bits, so they can be OR-ed together; for example FEATURE_MIRROR
     * | FEATURE_CROP gives 5.
     */
    public static final int FEATURE_MIRROR = 0x01;

    public static final int FEATURE_ROTATE = 0x02;

    public static final int FEATURE_CROP = 0x04;

    /**
     * UnKnown.
     */
    public static final int FORMAT_UNKNOWN = 0;

    /**
     * Format codes 0 to 4 are meant for frameFormat; nothing in this class checks that frameFormat
     * lies in that range.
     */
    public static final int FORMAT_NV21 = 1;

    public static final int FORMAT_YUV = 2;

    public static final int FORMAT_RGB = 3;

    public static final int FORMAT_BGR = 4;

    public int width;

    public int height;

    public int frameFormat;

    public int rotate;

    public boolean mirror;

    public ParcelFileDescriptor parcelFileDescriptor;

    public CameraParams() {
    }

    public CameraParams(Parcel in) {
        readFromParcel(in);
    }

    public int getFrameFormat() {
        return frameFormat;
    }

    public void setFrameFormat(int frameFormat) {
        this.frameFormat = frameFormat;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four ints, one byte, then the
     * descriptor. Reordering either side shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.frameFormat = in.readInt();
        this.rotate = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 byte written for mirror.
        this.mirror = in.readByte() != 0;
        // Uses the ParcelFileDescriptor class loader so the descriptor can be recreated; a null
        // written by writeParcelable reads back as null.
        this.parcelFileDescriptor = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
    }

    public void setParcelFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFileDescriptor;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getRotate() {
        return rotate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMirror() {
        return mirror;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CameraParams{" +
                "width=" + width +
                ", height=" + height +
                ", frameFormat=" + frameFormat +
                ", rotate=" + rotate +
                ", isMirror=" + mirror +
                ", parcelFileDescriptor=" + parcelFileDescriptor +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frameFormat);
        dest.writeInt(rotate);
        dest.writeByte((byte)(mirror ? 0x01 : 0x00));
        dest.writeParcelable(parcelFileDescriptor, flags);
    }

    /**
     * Required by the Parcelable contract to unmarshal instances; each one is built through
     * CameraParams(Parcel).
     */
    public static final Creator<CameraParams> CREATOR = new Creator<CameraParams>() {
        @Override
        public CameraParams createFromParcel(Parcel in) {
            return new CameraParams(in);
        }

        @Override
        public CameraParams[] newArray(int size) {
            return new CameraParams[size];
        }
    };
}
