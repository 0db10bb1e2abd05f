package com.alipay.iot.api.pojo;

/**
 * A state that a delivered resource reached on this device, reported back with reportResourceEventState.
 */
public class ResourceEventInfo {
    public enum StateType {
        /**
         * Reordering these constants changes their ordinal() values and how compareTo orders them.
         */
        RES_PREPARE, RES_DOWNLOADING, RES_DOWNLOADED, RES_VERIFYING, RES_VERIFIED, RES_INSTALLING, RES_INSTALLED
    }

    public StateType stateType;
    public String taskId;
    public int status;
    public int flag;
    public String message;
}
