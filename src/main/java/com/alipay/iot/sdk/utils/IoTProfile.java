/*
 * Caches device profile fields read from the profile package's content provider. initIoTProfile
 * stores the context and queries five keys, one provider call each. The getters return whatever
 * was read, which is null before the first init or when a query fails. DetectionIotSystem reads
 * the supplier, item and DT values during strict profile checks.
 */
package com.alipay.iot.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class IoTProfile {
    private static final String TAG = IoTProfile.class.getSimpleName();

    private Context mContext = null;

    private String dtValue = null;
    private String itermidValue = null;
    private String spidValue = null;
    private String itermNameValue = null;
    private String spNameValue = null;

    private static class SingletonInstance {
        private static final IoTProfile INSTANCE = new IoTProfile();
    }

    public static synchronized IoTProfile getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public String getDT() {
        return dtValue;
    }

    public String getItermId() {
        return itermidValue;
    }

    public String getSPId() {
        return spidValue;
    }

    public String getItermName() {
        return itermNameValue;
    }

    public String getSPName() {
        return spNameValue;
    }

    public void initIoTProfile(Context context) {
        mContext = context;

        dtValue = queryContent("DT");
        spidValue = queryContent("SUPPLIERID");
        itermidValue = queryContent("ITEMID");
        itermNameValue = queryContent("ITEMNAME");
        spNameValue = queryContent("SUPPLIERNAME");
    }

    /**
     * Needs mContext, so initIoTProfile must run first; the key is passed as the selection, and
     * the provider decides how to match it.
     */
    private String queryContent(String key) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = Uri.parse("content://com.alipay.iot.profile");
        Cursor cursor;
        String value = null;
        try {
            cursor = contentResolver.query(uri, null, key, null, "");
            int rowCount = 0;

            if (cursor != null) {
                rowCount = cursor.getCount();
            } else {
                AlipayIoTLogger.e(TAG, "profile info is null, key :" + key);
                return value;
            }

            // If several rows come back, the value from the last row is kept.
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            // A failure returns whatever value was read before it, which may be null.
            e.printStackTrace();
        }

        return value;
    }
}
