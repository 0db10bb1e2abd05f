/*
 * Shared string constants for calls to the remote service: the service class name and protocol
 * version, Bundle keys wrapped in double underscores, method names for connect, init, start, stop
 * and subscribe, and keys for passing arguments through shared memory.
 */
package com.alipay.iot.bpaas.api.remoteview;

public interface ServiceConstants {
    String ZOLOZ_PACKAGE_NAME = "com.alipay.zoloz.smile";

    String SERVICE_CLASS_NAME = "com.alipay.iot.bpaas.api.BPaaSService2";
    String PROTOCOL_VERSION = "2";
    String KEY_TYPE = "__type__";
    String KEY_TOPIC = "__topic__";
    String KEY_DATA = "__data__";
    String KEY_EXTRA = "__extra__";
    String KEY_RECEIVER = "__receiver__";
    String KEY_METHOD = "__method__";
    String KEY_APP_ID = "__appId__";
    String METHOD_CONNECT = "connect";
    String METHOD_INIT = "init";
    String METHOD_START_SERVICE = "startService";
    String METHOD_STOP_SERVICE = "stopService";
    String METHOD_SUBSCRIBE = "subscribe";
    String KEY_SEPARATOR = ":";
    String KEY_MID = "__mid__";

    /**
     * StartServiceRequest sets these two keys when the arguments are too large for one binder
     * transaction: one holds the descriptor and the other the byte length of the marshalled
     * Bundle.
     */
    String KEY_MEMORY_FILE = "__memory_file__";
    String KEY_MEMORY_FILE_SIZE = "__memory_file_size__";
    String FORCE_BLACK = "FORCE_BLACK";
    String KEY_SERVICE_EVENT = "__bpaas_service_event__";
}
