/*
 * Wraps a single map so it can travel in a Parcel; writeToParcel and the Parcel constructor carry
 * only that map, and its values keep types such as Integer that Parcel.writeValue records.
 */
package com.alipay.zoloz.smile2pay.feature;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The service's detail of a feature operation, under "featureResult" in its answer; extInfo "code" is the native
 * code (Integer).
 */
public class FeatureResult implements Parcelable {
    public Map<String, Object> extInfo;

    public FeatureResult(Map<String, Object> extInfo) {
        this.extInfo = extInfo;
    }

    public FeatureResult(Parcel in) {
        // Returns a HashMap, or null if a null map was written.
        extInfo = in.readHashMap(FeatureResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(extInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeatureResult> CREATOR = new Creator<FeatureResult>() {
        @Override
        public FeatureResult createFromParcel(Parcel in) {
            return new FeatureResult(in);
        }

        @Override
        public FeatureResult[] newArray(int size) {
            return new FeatureResult[size];
        }
    };
}
