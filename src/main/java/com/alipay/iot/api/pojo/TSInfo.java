/*
 * Holds a version string and an integer status, sent between processes as a Parcelable. The field
 * order is fixed by writeToParcel and the Parcel constructor.
 */
package com.alipay.iot.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's trusted-security state as the IoT service app reports it.
 */
public class TSInfo implements Parcelable {
    public String version;
    public int status;

    public TSInfo(String version, int status) {
        this.version = version;
        this.status = status;
    }

    /**
     * Must read version, then status, in the order writeToParcel wrote them.
     */
    public TSInfo(Parcel in) {
        version = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TSInfo{version='" + version + "', status=" + status + '}';
    }

    /**
     * Factory that the security proxy's getCurrentTSInfo uses to rebuild a TSInfo from the reply.
     */
    public static final Creator<TSInfo> CREATOR = new Creator<TSInfo>() {
        @Override
        public TSInfo createFromParcel(Parcel in) {
            return new TSInfo(in);
        }

        @Override
        public TSInfo[] newArray(int size) {
            return new TSInfo[size];
        }
    };
}
