/*
 * Sends one diagnostic event to the service over the SDK's IPC client. mdapUpload builds a
 * protobuf request from the type, event, error code and content, makes the remote mdap call and
 * logs the response. Failures are logged and swallowed, so callers get no signal that an upload
 * failed.
 */
package com.alipay.iot.sdk.utils;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.service.proto.IotMdap;

public class IoTClientMdap {
    private static final String TAG = IoTClientMdap.class.getSimpleName();

    private static class SingletonInstance {
        private static final IoTClientMdap INSTANCE = new IoTClientMdap();
    }

    public static synchronized IoTClientMdap getInstance() {
        return SingletonInstance.INSTANCE;
    }
    public void mdapUpload(String type, String event, int errcode, String content) {
        IotMdap.iot_mdap_req req = IotMdap.iot_mdap_req.newBuilder()
                                               .setMdapErrcode(errcode)
                                               .setMdapContent(content)
                                               .setMdapEvent(event)
                                               .setMdapType(type)
                                               .build();
        // Any exception, including one thrown while getting the IPC client, is logged with its
        // stack and not rethrown.
        try {
            AlipayIoTLogger.d(TAG, "sdk client mdap update");
            IotMdap.iot_mdap_resp resp = APIManager.getInstance().getIpcClientAPI().IpcCallWithPb("alipay_remote_mdap_call", req, IotMdap.iot_mdap_resp.class);

            if (resp != null) {
                AlipayIoTLogger.d(TAG, resp.toString());
            }
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, e.getMessage(), e);
        }
    }
}
