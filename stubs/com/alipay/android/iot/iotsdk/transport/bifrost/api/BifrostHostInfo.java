/*
 * Stand-in for the Bifrost transport library's host description, which can't be had here: a host:port, a backup
 * address and whether TLS is used.
 */
package com.alipay.android.iot.iotsdk.transport.bifrost.api;

public class BifrostHostInfo {
    public final String hostPort;
    public final String backup;
    public final boolean ssl;

    public BifrostHostInfo(String hostPort, String backup, boolean ssl) {
        this.hostPort = hostPort;
        this.backup = backup;
        this.ssl = ssl;
    }
}
