/*
 * Holds an app's identity (appId, packageName, version) plus an optional extra Bundle and an
 * inited flag, and moves it between processes as a Parcelable. Only the three strings cross a
 * parcel, written in the order appId, version, packageName and read back in that same order, so an
 * instance rebuilt from a parcel has extInfo null and inited false.
 */
package com.alipay.iot.bpaas.api.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    public String appId;
    public String version;
    public String packageName;
    public Bundle extInfo;
    public boolean inited;

    /**
     * The arguments come in the order appId, packageName, version, which differs from the parcel
     * order; extInfo is left null.
     */
    public AppInfo(String appId, String packageName, String version) {
        this(appId, packageName, version, null);
    }

    public AppInfo(String appId, String packageName, String version, Bundle bundle) {
        this.appId = appId;
        this.version = version;
        this.packageName = packageName;
        this.extInfo = bundle;
    }

    /**
     * These reads must stay in step with writeToParcel below; swapping any two of them would
     * silently swap field values.
     */
    public AppInfo(Parcel parcel) {
        this.appId = parcel.readString();
        this.version = parcel.readString();
        this.packageName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(appId);
        parcel.writeString(version);
        parcel.writeString(packageName);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
