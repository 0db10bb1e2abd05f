/*
 * Packs a list of FaceFeature, a version string and an extra map into a Parcel in that order:
 * list, version, map. The Parcel constructor reads them back in the same order, rebuilding each
 * face through FaceFeature.CREATOR.
 */
package com.alipay.zoloz.smile2pay.feature;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * The faces handed to the feature store; it travels marshalled in shared memory.
 */
public class FeatureListInfo implements Parcelable {
    public List<FaceFeature> faceFeatures;
    public String version;
    public Map<String, Object> extInfo;

    public FeatureListInfo(List<FaceFeature> faceFeatures, String version, Map<String, Object> extInfo) {
        this.faceFeatures = faceFeatures;
        this.version = version;
        this.extInfo = extInfo;
    }

    public FeatureListInfo(Parcel in) {
        // A null list, written as count -1, comes back as null.
        faceFeatures = in.createTypedArrayList(FaceFeature.CREATOR);
        version = in.readString();
        extInfo = in.readHashMap(FeatureListInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(faceFeatures);
        dest.writeString(version);
        // Each map value must be a type that Parcel.writeValue supports, or marshalling fails with
        // a RuntimeException; the read side uses this class's loader to rebuild any Parcelable
        // values.
        dest.writeMap(extInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeatureListInfo> CREATOR = new Creator<FeatureListInfo>() {
        @Override
        public FeatureListInfo createFromParcel(Parcel in) {
            return new FeatureListInfo(in);
        }

        @Override
        public FeatureListInfo[] newArray(int size) {
            return new FeatureListInfo[size];
        }
    };
}
