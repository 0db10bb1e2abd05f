/*
 * Connects callers to a kit service in another package and relays its events to a single
 * IoTKitEventListener. The class is itself the binder callback: once binding connects, it passes
 * itself to bindXPConnection, and the service then calls onIoTKitEvent. That method turns bind,
 * unbind and trade messages into listener events. startIoTKit only requests the binding,
 * stopIoTKit drops the listener, detaches the callback and unbinds, and initialize just stores the
 * Context that both need.
 */
package com.alipay.iot.sdk.bussiness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.iot.iotkit.IIoTKitCallback;
import com.alipay.iot.iotkit.IIoTKitInterface;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.datadriver.DataDriverAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IoTKitAPIImpl extends IIoTKitCallback.Stub implements IoTKitAPI {
    private static final String TAG = "IoTKitAPIImpl";

    private IIoTKitInterface mIIoTKitInterface = null;
    private IoTKitEventListener mEventListener = null;
    private Context mContext = null;
    /**
     * Cached one way: once checkServiceExist finds the service, later checks return true without
     * asking the package manager again.
     */
    boolean serviceExist = false;

    @Override
    public void initialize(Context context, String sdkMode) {
        mContext = context;
    }

    @Override
    public void initialize(Context context, String sdkMode,
                           final InitFinishCallback callback) {

        initialize(context, sdkMode);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {

    }

    @Override
    public boolean startIoTKit(final IoTKitEventListener eventListener) {
        if (!bindNetworkService()) {
            return false;
        }
        mEventListener = eventListener;
        return true;
    }

    /**
     * 停止IoTSDK
     */
    @Override
    public void stopIoTKit() {
        // The listener is cleared first so events arriving during teardown are dropped. The
        // interface is nulled only after unbindNetworkService, which unbinds only while the
        // interface is set.
        mEventListener = null;
        if (mIIoTKitInterface != null) {
            try {
                mIIoTKitInterface.unbindXPConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindNetworkService();
        mIIoTKitInterface = null;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        /**
         * 绑定XP连接
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            mIIoTKitInterface = IIoTKitInterface.Stub.asInterface(service);
            if (mIIoTKitInterface != null) {
                try {
                    // Registers this object for callbacks; on a RemoteException the failure is
                    // logged and the connection stays open without events.
                    mIIoTKitInterface.bindXPConnection(IoTKitAPIImpl.this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "bindXPConnection with exception : " + e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            unbindNetworkService();
            mIIoTKitInterface = null;
            bindNetworkService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    private void unbindNetworkService() {
        if (mIIoTKitInterface != null) {
            if (checkServiceExist()) {
                mContext.unbindService(mServiceConnection);
            }
        }
    }

    private boolean bindNetworkService() {
        Log.i(TAG, "bindNetworkService begin");

        if (mIIoTKitInterface != null) {
            return false;
        }

        if(!checkServiceExist()) {
            return false;
        }

        Log.d(TAG, "bindNetworkService");

        Intent intent = new Intent();
        intent.setAction("com.alipay.iot.service.kitservice");
        intent.setPackage("com.alipay.iot.kit");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

        Log.i(TAG, "bindNetworkService end");
        return true;
    }

    /**
     * 检测服务是否存在
     */
    private boolean checkServiceExist() {
        // Any Throwable, such as the NullPointerException from calling this before initialize sets
        // mContext, is reported as the service being absent.
        try {
            PackageManager pm = mContext.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "pm null, can't detect service existence");
                return false;
            }

            if (!serviceExist) {

                Intent intent = new Intent();
                intent.setAction("com.alipay.iot.service.kitservice");
                intent.setPackage("com.alipay.iot.kit");
                List<ResolveInfo> resolveinfoList = pm.queryIntentServices(intent,
                        PackageManager.MATCH_ALL);
                serviceExist = resolveinfoList != null && !resolveinfoList.isEmpty();
            } else {
                Log.d(TAG, "service has exist");
                return true;
            }

            Log.d(TAG, "service exist = " + serviceExist);
            return serviceExist;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 接收IoTSDK的回调通知
     */
    @Override
    public void onIoTKitEvent(String msg, Bundle payload) throws RemoteException {
        if (mEventListener == null) {
            Log.i(TAG, "onIoTKitEvent interface is null");
            return;
        }


        Map<String, String> map = new HashMap<>();
        Log.d(TAG, "onIoTKitEvent is : " + msg + ", params is : " + (payload != null ? payload.toString() : ""));
        if (msg.equals("com.alipay.iot.bind")) {
            // Bind and unbind events carry an empty map.
            mEventListener.onKitEvent(IoTKitEvent.IOT_KIT_EVENT_BIND, map);
        } else if (msg.equals("com.alipay.iot.unbind")) {
            mEventListener.onKitEvent(IoTKitEvent.IOT_KIT_EVENT_UNBIND, map);
        } else if (msg.equals("com.alipay.iot.trade")) {
            // Missing string fields become empty strings, while the four Integer fields are added
            // as decimal text only when present. For example, amount "1.00" with speed 2 and no
            // money_switch gives six string entries plus "speed"="2".
            String amount = payload.getString("amount");
            String tradeId = payload.getString("trade_id");
            String suffix = payload.getString("suffix");
            String voiceCategory = payload.getString("voice_category");
            String timestamp = payload.getString("timestamp");
            String timeout = payload.getString("timeout");
            Integer moneySwitch = (Integer)payload.get("money_switch");
            Integer mergeSwitch = (Integer)payload.get("merge_switch");
            Integer discountTag = (Integer)payload.get("discount_tag");
            Integer speed = (Integer)payload.get("speed");

            Map<String,String> params = new HashMap<>();
            params.put("amount", amount == null ? "" : amount);
            params.put("trade_id", tradeId == null ? "" : tradeId);
            params.put("suffix", suffix == null ? "" :suffix);
            params.put("voice_category", voiceCategory == null ? "" : voiceCategory);
            params.put("timestamp", timestamp == null ? "" : timestamp);
            params.put("timeout", timeout == null ? "" : timeout);

            if (moneySwitch != null) {
                params.put("money_switch", moneySwitch.toString());
            }

            if (mergeSwitch != null) {
                params.put("merge_switch", mergeSwitch.toString());
            }

            if (discountTag != null) {
                params.put("discount_tag", discountTag.toString());
            }

            if (speed != null) {
                params.put("speed", speed.toString());
            }

            // 把tradeId传给服务端
            if (!TextUtils.isEmpty(tradeId)) {
                Log.d(TAG, "dataDriverReportTransaction");
                APIManager.getInstance().getDataDriverAPI().dataDriverReportTransaction(DataDriverAPI.TransactionDataType.TransactionDataTypeTradeId,tradeId);
            }

            mEventListener.onKitEvent(IoTKitEvent.IOT_KIT_EVENT_TRACE, params);
        }
    }
}
