package com.alipay.iot.bpaas.api.remoteview;

/**
 * The BPaaS client's log facade under the name most of its classes call; every member is Logger2's.
 */
public class BpasLog extends Logger2 {
}
