/*
 * Stand-in for the IoT kit app on the device (package com.alipay.iot.kit, action com.alipay.iot.service.kitservice),
 * which can't be had here: the service side of IIoTKitInterface. It keeps the client that bound its XP connection and
 * tells it of the kit's events: the device bound or unbound, and trades (with their amount, id and voice settings).
 */
package standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.alipay.iot.iotkit.IIoTKitCallback;
import com.alipay.iot.iotkit.IIoTKitInterface;

public class IoTKitApp extends IIoTKitInterface.Stub {
    public static final String PACKAGE = "com.alipay.iot.kit";
    public static final String ACTION = "com.alipay.iot.service.kitservice";

    private volatile IIoTKitCallback client;

    @Override
    public void bindXPConnection(IIoTKitCallback callback) {
        client = callback;
    }

    @Override
    public void unbindXPConnection() {
        client = null;
    }

    public boolean isBound() {
        return client != null;
    }

    public void bind() throws RemoteException {
        send("com.alipay.iot.bind", new Bundle());
    }

    public void unbind() throws RemoteException {
        send("com.alipay.iot.unbind", new Bundle());
    }

    public void trade(String tradeId, String amount) throws RemoteException {
        Bundle trade = new Bundle();
        trade.putString("trade_id", tradeId);
        trade.putString("amount", amount);
        trade.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        trade.putInt("money_switch", 1);
        send("com.alipay.iot.trade", trade);
    }

    private void send(String event, Bundle payload) throws RemoteException {
        IIoTKitCallback target = client;
        if (target != null) {
            target.onIoTKitEvent(event, payload);
        }
    }
}
