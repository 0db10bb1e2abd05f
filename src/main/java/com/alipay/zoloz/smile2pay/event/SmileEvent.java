package com.alipay.zoloz.smile2pay.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A Parcelable event record made of a status (one of the STATUS_* strings), a detail code, a
 * message and an optional ext map. The Parcel constructor reads three strings and then a map, in
 * the same order writeToParcel writes them, so both sides must change together. CREATOR rebuilds
 * instances on the receiving side, and toString renders ext as comma-joined entries.
 */
public class SmileEvent implements Parcelable {
    
    public final static String STATUS_ERROR = "Error";
    public final static String STATUS_QR_CODE = "QrCode";
    public final static String STATUS_CAPTURE = "Capture";
    public final static String STATUS_KEYBOARD_4 = "KeyBoard_4";
    
    public final static String STATUS_KEYBOARD_0 = "KeyBoard_0";
    
    public final static String STATUS_KEYBOARD_11 = "KeyBoard_11";
    
    public final static String STATUS_PAYMENT_TIMEOUT = "PaymentTimeOut";
    
    public final static String STATUS_DEFAULT_PAY_RESULT = "DefaultPayResult";
    
    public final static String STATUS_PROTOCOL = "Protocol";
    
    public final static String OPERATION_ACTION = "OP_Action";
    
    /** 状态 */
    public String status;
    /** 对应status的明细状态 */
    public String code;
    /** 事件描述 */
    public String message;
    /**
     * May be null when built by the no-arg or three-argument constructor; toString then prints
     * "null".
     */
    public Map<String, Object> ext;
    
    /**
     * Leaves every field null, so the caller must assign them.
     */
    public SmileEvent() {
    }
    
    public SmileEvent(String status, String code, String message) {
        this(status, code, message, null);
    }
    
    /**
     * The ext map is stored by reference, not copied, so later changes by the caller show through
     * this event.
     */
    public SmileEvent(String status, String code, String message, Map<String, Object> ext) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.ext = ext;
    }
    
    public SmileEvent(Parcel in) {
        status = in.readString();
        code = in.readString();
        message = in.readString();
        // A fresh HashMap is created before readMap fills it, so an unparceled event always has a
        // non-null ext.
        ext = new HashMap<String, Object>();
        in.readMap(ext, SmileEvent.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(code);
        dest.writeString(message);
        dest.writeMap(ext);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        return "SmileEvent{"
            + "status='" + status + '\'' +
            ", code='" + code + '\'' +
            ", message='" + message + '\'' +
            ", ext=[" + (ext == null ? "null" : TextUtils.join(",", ext.entrySet())) + "]" +
            '}';
    }
    
    public static final Creator<SmileEvent> CREATOR = new Creator<SmileEvent>() {
        @Override
        public SmileEvent createFromParcel(Parcel in) {
            return new SmileEvent(in);
        }
        
        @Override
        public SmileEvent[] newArray(int size) {
            return new SmileEvent[size];
        }
    };
    
}
