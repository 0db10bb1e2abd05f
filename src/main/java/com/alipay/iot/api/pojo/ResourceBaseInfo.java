package com.alipay.iot.api.pojo;

/**
 * A resource delivered to this device: what it is, where to download it and how to check it.
 */
public class ResourceBaseInfo {
    public String taskId;
    public int operationType;
    public String identify;
    public String name;
    public String version;
    public String type;
    public String downloadUrl;
    public long packageSize;
    public String digest;
    public String signature;
    public String extraInfo;

    @Override
    public String toString() {
        // Prints only the identifying fields and the URL. packageSize, digest, signature, type and
        // extraInfo are left out.
        return "ResourceBaseInfo{taskId='" + taskId + "', identify='" + identify + "', name='" + name + "', version='"
            + version + "', downloadUrl='" + downloadUrl + "'}";
    }
}
