/*
 * An immutable value holding one firmware update task's report: its task and firmware ids, the
 * version it moves from and to, its start time and its status code. The constructor sets every
 * field once, and the class has only getters.
 */
package com.alipay.iot.sdk.firmware.bean;

/**
 * The state of a firmware update task, reported to the IoT service app.
 */
public class FirmwareReportInfo {
    private final String taskId;
    private final String firmwareId;
    private final String fromVersion;
    private final String toVersion;
    private final long startTimestamp;
    private final int status;

    /**
     * Stores every argument exactly as given, with no checks, so null strings and any status
     * number are kept.
     */
    public FirmwareReportInfo(String taskId, String firmwareId, String fromVersion, String toVersion,
                              long startTimestamp, int status) {
        this.taskId = taskId;
        this.firmwareId = firmwareId;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.startTimestamp = startTimestamp;
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getFromVersion() {
        return fromVersion;
    }

    public String getToVersion() {
        return toVersion;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getStatus() {
        return status;
    }
}
