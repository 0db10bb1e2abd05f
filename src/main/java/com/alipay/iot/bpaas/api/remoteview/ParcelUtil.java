/*
 * Converts Parcelables to and from marshalled byte arrays through temporary Parcels; each method
 * returns null for null input.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {
    public static Parcel toParcel(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // The caller owns the returned Parcel and must recycle it.
        Parcel source = Parcel.obtain();
        source.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is rewound to zero before
        // any reading.
        source.setDataPosition(0);
        return source;
    }

    public static <T> T fromBytes(byte[] in, Parcelable.Creator<T> creator) {
        if (in == null) {
            return null;
        }
        Parcel source = toParcel(in);
        // The parcel is recycled even when createFromParcel throws.
        try {
            return creator.createFromParcel(source);
        } finally {
            source.recycle();
        }
    }

    public static byte[] toBytes(Parcelable value) {
        if (value == null) {
            return null;
        }
        Parcel dest = Parcel.obtain();
        value.writeToParcel(dest, 0);
        byte[] res = dest.marshall();
        dest.recycle();
        return res;
    }
}
