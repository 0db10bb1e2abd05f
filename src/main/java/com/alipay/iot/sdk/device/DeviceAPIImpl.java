/*
 * Each getter fetches what it needs from com.alipay.iot.sdk.APIManager at call time and caches
 * nothing. Results therefore follow the manager's current binding. In the getters that catch,
 * failures are logged and mapped to the same null or -1 used for "not bound", so a caller cannot
 * tell the two cases apart.
 */
package com.alipay.iot.sdk.device;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.BaseAPIImpl;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.service.general.IGeneralInterface;
import com.alipay.iot.service.proto.GetSn;

/**
 * Reads the device's id, status and service version from the service's general binder, its serial number over IPC,
 * and its product key from the XP connection.
 */
public class DeviceAPIImpl extends BaseAPIImpl implements DeviceAPI {
    private static final String TAG = "DeviceAPIImpl";

    @Override
    public String getDeviceId() {
        // Looked up on every call; it is null while the service isn't bound.
        IGeneralInterface general = APIManager.getInstance().getGeneralInterface();
        try {
            // The catch also covers remote failures, so a service that died returns null instead
            // of throwing.
            return general != null ? general.getDeviceId() : null;
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, "getDeviceId", e);
            return null;
        }
    }

    @Override
    public int getDeviceStatus() {
        IGeneralInterface general = APIManager.getInstance().getGeneralInterface();
        try {
            // -1 stands both for no binder and for a failed call.
            return general != null ? general.getDeviceStatus() : -1;
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, "getDeviceStatus", e);
            return -1;
        }
    }

    @Override
    public String getIoTSDKVersion() {
        IGeneralInterface general = APIManager.getInstance().getGeneralInterface();
        try {
            return general != null ? general.getIoTSDKVersion() : null;
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, "getIoTSDKVersion", e);
            return null;
        }
    }

    @Override
    public String getDeviceSn() {
        try {
            // Sends no request message on this topic and parses the reply as
            // XDeviceManagerGetSnResp. A null reply, meaning nothing came back, becomes a null
            // serial number.
            GetSn.XDeviceManagerGetSnResp rsp = APIManager.getInstance().getIpcClientAPI()
                .IpcCallWithPb("xdevice_manager_get_sn", null, GetSn.XDeviceManagerGetSnResp.class);
            return rsp != null ? rsp.getRv() : null;
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, "getDeviceSn", e);
            return null;
        }
    }

    @Override
    public String getProductKey() {
        // Has no try, unlike the other getters, so any exception from the XP connection API
        // reaches the caller.
        return APIManager.getInstance().getXpConnectAPI().getProductKey();
    }
}
