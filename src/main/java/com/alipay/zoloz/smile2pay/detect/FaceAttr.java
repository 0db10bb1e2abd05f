package com.alipay.zoloz.smile2pay.detect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one face's attributes: id, age, a gender byte and extra key/value data. It moves between
 * processes as a Parcelable. writeToParcel writes int, int, byte, map, and the Parcel constructor
 * reads back in that same order, so the two must change together. Parcel uses CREATOR to rebuild
 * single objects and arrays.
 */
public class FaceAttr implements Parcelable {
    /**
     * Meant for the gender field; the constructors store whatever byte they get without checking
     * it against these values.
     */
    public final static byte GENDER_UNKNOWN = 0;
    public final static byte GENDER_MALE = 1;
    public final static byte GENDER_FEMALE = 2;
    
    public int faceId;
    public int age;
    public byte gender;
    /**
     * Final and never null. The map constructor copies entries into it, so later edits to the
     * caller's map do not show here. getExtInfo hands out this live map, so callers can modify it.
     */
    public final Map<String, Object> extInfo = new HashMap<String, Object>();
    
    public FaceAttr(int faceId, int age, byte gender, Map<String, Object> extInfo) {
        this.faceId = faceId;
        this.age = age;
        this.gender = gender;
        if (extInfo != null && !extInfo.isEmpty()) {
            this.extInfo.putAll(extInfo);
        }
    }
    
    public FaceAttr(Parcel in) {
        faceId = in.readInt();
        age = in.readInt();
        gender = in.readByte();
        // readMap fills the already-created empty map instead of replacing it, which is why the
        // field can stay final.
        in.readMap(extInfo, FaceAttr.class.getClassLoader());
    }
    
    public int getFaceId() {
        return faceId;
    }
    
    public int getAge() {
        return age;
    }
    
    public byte getGender() {
        return gender;
    }
    
    public Map<String, Object> getExtInfo() {
        return extInfo;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(faceId);
        dest.writeInt(age);
        dest.writeByte(gender);
        dest.writeMap(extInfo);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<FaceAttr> CREATOR = new Creator<FaceAttr>() {
        @Override
        public FaceAttr createFromParcel(Parcel in) {
            return new FaceAttr(in);
        }
        
        @Override
        public FaceAttr[] newArray(int size) {
            return new FaceAttr[size];
        }
    };
    
    @Override
    public String toString() {
        return "FaceAttr{"
                + "faceId=" + faceId
                + ", age=" + age
                + ", gender=" + gender
                + ", extInfo=" + extInfo
                + '}';
    }
    
}
