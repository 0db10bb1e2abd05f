/*
 * Stand-in for the scan service of the face-pay app (package com.alipay.zoloz.smile, action
 * com.alipay.zoloz.scan2pay.service.Scan2PayService), which can't be had here: the service side of IScan2PayService.
 * It keeps the registered callbacks and the options they were registered with (each register's options stay in
 * registrations()); scan() hands a scanned code to them, in the V2 form when the client asked for it.
 */
package standin;

import android.os.RemoteException;

import com.alipay.zoloz.scan2pay.service.IScan2PayCallback;
import com.alipay.zoloz.scan2pay.service.IScan2PayService;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanServiceApp extends IScan2PayService.Stub {
    public static final String ACTION = "com.alipay.zoloz.scan2pay.service.Scan2PayService";

    private final Map<IScan2PayCallback, Map> callbacks = new ConcurrentHashMap<>();
    private final List<Map> registrations = new CopyOnWriteArrayList<>();

    @Override
    public void regisiterScanPay(Map extInfo, IScan2PayCallback callback) {
        callbacks.put(callback, extInfo);
        registrations.add(extInfo);
    }

    /** The options of each register, in the order they came. */
    public List<Map> registrations() {
        return registrations;
    }

    @Override
    public void unregisterScanPay(IScan2PayCallback callback) {
        callbacks.remove(callback);
    }

    /** Hands a scanned code to each registered client; returns how many got it. */
    public int scan(String code) throws RemoteException {
        int delivered = 0;
        for (Map.Entry<IScan2PayCallback, Map> entry : callbacks.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue().get("scanResultCallbackV2"))) {
                entry.getKey().onResultV2(code, new JSONObject().toString());
            } else {
                entry.getKey().onResult(code);
            }
            delivered++;
        }
        return delivered;
    }
}
