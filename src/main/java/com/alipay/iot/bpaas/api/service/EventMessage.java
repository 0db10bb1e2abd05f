/*
 * Event payload that is either a typed message (build sets messageType) or a system message
 * (buildSys sets sysMessageType), with string content either way; isSys tells them apart by
 * whether sysMessageType is non-empty. It crosses processes as a Parcelable with its three strings
 * in a fixed order, and toJSONString renders a typed message as JSON text.
 */
package com.alipay.iot.bpaas.api.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage implements Parcelable {

    public static final String SYS_MESSAGE_TYPE_COMP_SHOW = "SYS_MESSAGE_TYPE_COMP_SHOW";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String MESSAGE_CONTENT = "messageContent";

    public String messageType;
    public String sysMessageType;
    public String content;

    public static EventMessage build(String messageType, String content) {
        EventMessage message = new EventMessage();
        message.messageType = messageType;
        message.content = content;
        return message;
    }

    /**
     * A message built here has no messageType, so toJSONString returns its content unchanged.
     */
    public static EventMessage buildSys(String sysMessageType, String content) {
        EventMessage message = new EventMessage();
        message.sysMessageType = sysMessageType;
        message.content = content;
        return message;
    }

    public EventMessage() {
    }

    public EventMessage(Parcel in) {
        messageType = in.readString();
        sysMessageType = in.readString();
        content = in.readString();
    }

    public static final Creator<EventMessage> CREATOR = new Creator<EventMessage>() {
        @Override
        public EventMessage createFromParcel(Parcel in) {
            return new EventMessage(in);
        }

        @Override
        public EventMessage[] newArray(int size) {
            return new EventMessage[size];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "messageType=" + messageType +
                ",sysMessageType='" + sysMessageType +
                ",content='" + content +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageType);
        dest.writeString(sysMessageType);
        dest.writeString(content);
    }

    public boolean isSys() {
        return !TextUtils.isEmpty(sysMessageType);
    }

    public String toJSONString() {
        try {
            // With no messageType the content is returned as it is, possibly null, rather than
            // wrapped.
            if (TextUtils.isEmpty(messageType)) {
                return content;
            }
            // Example: build("pay", "{}") yields {"messageType":"pay","messageContent":"{}"}, with
            // the content kept as a JSON string and not a nested object; a null content is left
            // out, because JSONObject.put drops null values.
            JSONObject object = new JSONObject();
            object.put(EventMessage.MESSAGE_TYPE, messageType);
            object.put(EventMessage.MESSAGE_CONTENT, content);
            return object.toString();
        } catch (JSONException e) {
            //ignore
        }
        return null;
    }
}
