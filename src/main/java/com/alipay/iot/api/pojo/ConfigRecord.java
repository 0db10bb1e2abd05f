/*
 * Holds a key and value pair that crosses processes as a Parcelable, written and read as two
 * strings in a fixed order.
 */
package com.alipay.iot.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One configuration value that the IoT service app sends for getValuePrecisely.
 */
public class ConfigRecord implements Parcelable {
    public String key;
    public String value;

    public ConfigRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key before value, mirroring writeToParcel. Changing only one of the two orders swaps
     * the fields on the receiving side.
     */
    public ConfigRecord(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConfigRecord{" + key + '=' + value + '}';
    }

    /**
     * Parcel looks up this static CREATOR field by name to rebuild single records and arrays of
     * them.
     */
    public static final Creator<ConfigRecord> CREATOR = new Creator<ConfigRecord>() {
        @Override
        public ConfigRecord createFromParcel(Parcel in) {
            return new ConfigRecord(in);
        }

        @Override
        public ConfigRecord[] newArray(int size) {
            return new ConfigRecord[size];
        }
    };
}
