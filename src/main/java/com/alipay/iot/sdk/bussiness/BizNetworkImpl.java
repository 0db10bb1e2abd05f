/*
 * Gives business code MQTT publish/subscribe and RPC through a network service in another package,
 * reached by binding. All message delivery and listener bookkeeping run on a private
 * HandlerThread. initialize starts that thread, records whether the service is installed, watches
 * package events and posts reconnectTask, which retries the bind every 10 seconds while
 * disconnected. When onServiceConnected stores networkInterface, every topic in setTopic is
 * subscribed again. Incoming messages are decoded from a protobuf envelope and passed to the
 * callbacks registered for their topic, while publish and sendRpc fail at once while unbound and
 * trigger an immediate reconnect.
 */
package com.alipay.iot.sdk.bussiness;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.iot.iotsdk.transport.schema.IoTGeneralMessagePB;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.service.network.IMqttSubscribeCallback;
import com.alipay.iot.service.network.INetworkInterface;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BizNetworkImpl implements BizNetworkAPI {
    private static final String TAG = "BizNetworkImpl";
    private static final String NETWORK_WHITE_LIST = "IoTAlipayNetwork";

    private Context context;

    private INetworkInterface networkInterface;

    private HandlerThread workerThread = null;
    private Handler mWorkerHandler = null;

    /**
     * Maps each business topic to its listeners and is read and written only in tasks on
     * mWorkerHandler. Registering the same callback twice delivers each message to it twice.
     */
    private HashMap<String, List<IBizNetworkSubscribeCallback>> mapSubscribeCallback = new HashMap<>();

    /**
     * Topics already subscribed on the service; reSubscribe replays them after each new
     * connection, so subscriptions survive a service restart.
     */
    private Set<String> setTopic = new HashSet<String>();

    /**
     * Result of the last checkServiceExist call. The package receiver compares the old and new
     * values to detect the service being installed.
     */
    private boolean netServiceExist = false;

    @Override
    public void initialize(Context context, String sdkMode) {
        this.context = context;

        // The worker thread has to be running before anything posts to mWorkerHandler, so it
        // starts ahead of the receiver and the reconnect task.
        workerThread = new HandlerThread("BizNetworkImplThread");
        workerThread.start();
        mWorkerHandler = new Handler(workerThread.getLooper());

        checkServiceExist();
        observePackageChanged();
        // The first bind attempt runs on the worker thread, and the task then reschedules itself
        // every 10 seconds.
        mWorkerHandler.post(reconnectTask);
    }

    @Override
    public void initialize(Context context, String sdkMode, final InitFinishCallback callback) {
        initialize(context, sdkMode);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
        // Stops the reconnect loop before the thread quits; quitSafely still delivers tasks that
        // are already due.
        mWorkerHandler.removeCallbacks(reconnectTask);
        networkInterface = null;
        workerThread.quitSafely();
        workerThread = null;
        setTopic.clear();
    }

    @Override
    public boolean publish(String topic, int qos, String message) {
        if (networkInterface == null) {
            // Removing before posting keeps a single reconnect task queued and runs it now instead
            // of after the remaining 10-second delay.
            mWorkerHandler.removeCallbacks(reconnectTask);
            mWorkerHandler.post(reconnectTask);
            return false;
        }
        IoTGeneralMessagePB.IoTGeneralMessage generalMessage = IoTGeneralMessagePB.IoTGeneralMessage.newBuilder()
                .setContent(message)
                .build();
        try {
            // The topic passed is the literal "%s/%s/" followed by the business topic. The content
            // is wrapped in an IoTGeneralMessage, and a RemoteException yields false.
            return networkInterface.publish("%s/%s/" + topic, qos, generalMessage.toByteArray(), null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Binder callback shared by every service subscription. It arrives off the worker thread, so
     * it only posts the real work there, keeping mapSubscribeCallback on one thread.
     */
    IMqttSubscribeCallback.Stub subscribeCallback = new IMqttSubscribeCallback.Stub() {

        @Override
        public void onReceivedMessage(final String topic, final byte[] message) throws RemoteException {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "topic is : " + topic);
                    String bizTopic = null;
                    // Topics with this prefix lose their first two path segments; for example,
                    // "IoTSvcStd_A/p/status" becomes "status". Other topics leave bizTopic null,
                    // which matches no entry because subscribe rejects empty topics.
                    if (topic.startsWith("IoTSvcStd_A")) {
                        // strip the first two path segments
                        bizTopic = topic.substring(topic.indexOf('/') + 1);
                        bizTopic = bizTopic.substring(bizTopic.indexOf('/') + 1);
                    }

                    List<IBizNetworkSubscribeCallback> callbackList = mapSubscribeCallback.get(bizTopic);
                    if (callbackList != null) {

                        try {
                            // A payload that is not a valid envelope is logged and dropped for
                            // every listener of the topic.
                            IoTGeneralMessagePB.IoTGeneralMessage generalMessage = IoTGeneralMessagePB.IoTGeneralMessage.parseFrom(message);

                            for (IBizNetworkSubscribeCallback callback : callbackList) {

                                callback.onReceivedMessage(generalMessage.getCmd(), generalMessage != null?generalMessage.getContent() : null);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    };


    @Override
    public String sendRpc(String method, int timeout, String postData) {
        if (networkInterface == null) {
            mWorkerHandler.removeCallbacks(reconnectTask);
            mWorkerHandler.post(reconnectTask);
            return null;
        }
        IoTGeneralMessagePB.IoTGeneralMessage generalMessage = IoTGeneralMessagePB.IoTGeneralMessage.newBuilder()
                .setContent(postData)
                .build();
        Bundle extInfo = new Bundle();
        extInfo.putInt("timeout", timeout);
        try {
            byte[] rspMsg = networkInterface.sendRpc(method, generalMessage.toByteArray(), extInfo);
            return rspMsg == null ? null : IoTGeneralMessagePB.IoTGeneralMessage.parseFrom(rspMsg).getContent();
        } catch (RemoteException | InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean subscribe(final String topic, final IBizNetworkSubscribeCallback callback) {
        if (networkInterface == null) {
            return false;
        }

        if (TextUtils.isEmpty(topic)) {
            return false;
        }

        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IBizNetworkSubscribeCallback> callbackList = mapSubscribeCallback.get(topic);
                if (callbackList == null) {
                    callbackList = new ArrayList<>();
                    mapSubscribeCallback.put(topic, callbackList);
                }

                callbackList.add(callback);

                // The service is subscribed once per topic with QoS 1, and later callbacks for the
                // same topic only join the list.
                if (!setTopic.contains(topic)) {
                    setTopic.add(topic);
                    if (networkInterface != null) {
                        try {
                            networkInterface.subscribe("%s/%s/" + topic, 1, subscribeCallback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        return true;
    }

    /**
     * Asks the package manager, with MATCH_ALL, whether any service answers the network action in
     * the service package. The answer is stored in netServiceExist as well as returned.
     */
    private boolean checkServiceExist() {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction("com.alipay.iot.service.network");
        intent.setPackage("com.alipay.iot.service");
        List<ResolveInfo> resolveinfoList = pm.queryIntentServices(intent,
                PackageManager.MATCH_ALL);
        netServiceExist = resolveinfoList != null && !resolveinfoList.isEmpty();

        Log.d(TAG, "service exist = " + netServiceExist);
        return netServiceExist;
    }

    private void observePackageChanged() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reconnects only when the service goes from absent to present, so events for
                // unrelated packages cost just a package-manager query.
                boolean lastExist = netServiceExist;
                checkServiceExist();
                if (!lastExist && netServiceExist) {
                    mWorkerHandler.removeCallbacks(reconnectTask);
                    mWorkerHandler.post(reconnectTask);
                }
            }
        };
        context.registerReceiver(receiver, intentFilter);
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before binding, so the loop runs until finallize removes it; while
            // connected, bindNetworkService returns at once.
            mWorkerHandler.postDelayed(reconnectTask, 10 * 1000);
            bindNetworkService();
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            networkInterface = INetworkInterface.Stub.asInterface(service);

            reSubscribe();
        }

        // Order matters here. Unbinding must come before clearing networkInterface because
        // unbindNetworkService does nothing when it is null, and clearing must come before
        // bindNetworkService, which returns early while it is set.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            unbindNetworkService();
            networkInterface = null;
            bindNetworkService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    private void unbindNetworkService() {
        if (networkInterface != null) {
            if (checkServiceExist()) {
                context.unbindService(mServiceConnection);
            }
        }
    }

    private void bindNetworkService() {
        Log.i(TAG, "bindNetworkService begin");
        // Skips while connected or while the service package is absent, and the reconnect loop or
        // the package receiver retries later.
        if (networkInterface != null || !checkServiceExist()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.alipay.iot.service.network");
        intent.setPackage("com.alipay.iot.service");
        try {
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Each stored topic is subscribed with the same prefix, QoS 1 and shared callback used by
     * subscribe.
     */
    private void reSubscribe() {
        if (networkInterface != null) {
            try {
                for (String topic : setTopic) {
                    networkInterface.subscribe("%s/%s/" + topic, 1, subscribeCallback);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
