/*
 * Binds to an external network service, found by a fixed intent action and package, and gives
 * callers MQTT-style subscribe, publish and RPC calls over that binding. A worker HandlerThread
 * runs a reconnect loop every 10 seconds, and that loop is the only path that starts a bind. Topic
 * subscriptions and incoming messages are handled on that same thread, so the callback map and the
 * topic set are read and written there. A package-change receiver re-checks whether the service is
 * installed and restarts the loop when it appears. initialize must run before any other method,
 * because each one uses the handler and context that it sets.
 */
package com.alipay.iot.sdk.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.iot.iotsdk.transport.schema.IoTGeneralMessagePB.IoTGeneralMessage;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.service.network.IMqttSubscribeCallback;
import com.alipay.iot.service.network.INetworkInterface;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BussinessNetworkImpl implements BussinessNetworkAPI {

    private static final String TAG = "BussinessNetworkImpl";
    private Context context;
    private HandlerThread workerThread = null;
    private Handler mWorkerHandler = null;
    private INetworkInterface networkInterface;
    /**
     * Callbacks per topic, kept in the order they were added; one callback added twice is notified
     * twice.
     */
    private HashMap<String, List<IBussinessNetworkSubscribeCallback>> mapSubscribeCallback = new HashMap<>();
    /**
     * Topics already sent to the remote service. This set stops a duplicate remote subscribe for a
     * topic, and it is the list that reSubscribe replays after a new binding.
     */
    private Set<String> setTopic = new HashSet<>();
    /**
     * Refreshed on each checkServiceExist call; the package receiver compares its old and new
     * values to detect the service being installed.
     */
    boolean netServiceExist = false;
    /**
     * The package receiver that observePackageChanged registers; finallize unregisters it.
     */
    private BroadcastReceiver packageReceiver;

    @Override
    public void initialize(Context app, String userId) {
        context = app;

        // The worker thread and handler must exist before the receiver is registered and before
        // the loop is posted, since both post to mWorkerHandler.
        workerThread = new HandlerThread("BussinessNetworkImplThread");
        workerThread.start();
        mWorkerHandler = new Handler(workerThread.getLooper());

        checkServiceExist();
        observePackageChanged();

        // Starts the loop; reconnectTask reposts itself, so this single post keeps it going until
        // finallize removes it.
        mWorkerHandler.post(reconnectTask);
    }

    @Override
    public void initialize(Context app, String userId, InitFinishCallback finishCallback) {
        // The callback always gets true once initialize returns, even if the service is absent or
        // not yet bound.
        initialize(app, userId);

        if(finishCallback != null) {
            finishCallback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
        // Remove the pending task before quitting, so the loop does not post itself again onto a
        // dead looper. The binding and the package receiver are released with it.
        mWorkerHandler.removeCallbacks(reconnectTask);
        try {
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "finallize: service not bound");
        }
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        networkInterface = null;
        workerThread.quitSafely();
        workerThread = null;
        setTopic.clear();
    }

    @Override
    public boolean subscribe(final String topic, final IBussinessNetworkSubscribeCallback callback) {
        // Fails at once while unbound. A true result only means the work was queued; the callback
        // is stored and the remote subscribe is sent later on the worker thread.
        if (null == networkInterface) {
            return false;
        }
        if (TextUtils.isEmpty(topic)) {
            return false;
        }
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // 保存订阅
                List<IBussinessNetworkSubscribeCallback> listCallback = mapSubscribeCallback.get(topic);
                if (null == listCallback) {
                    listCallback = new ArrayList<>();
                    mapSubscribeCallback.put(topic, listCallback);
                }
                listCallback.add(callback);

                // The topic is already subscribed remotely, so only the local callback is added
                // and the message fan-out will reach it.
                if (setTopic.contains(topic)) {
                    return;
                }

                // The topic is recorded even if the binding is lost before the remote call, so
                // reSubscribe sends it on the next connection.
                setTopic.add(topic);
                if(null != networkInterface) {
                    try {
                        networkInterface.subscribe(topic, 1, subscribeCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean publish(String topic, int cmd, String content) {
        if(null == networkInterface) {
            // While unbound, the loop is restarted at once. Removing the pending copy first keeps
            // a single loop running. The message is dropped, not queued.
            mWorkerHandler.removeCallbacks(reconnectTask);
            mWorkerHandler.post(reconnectTask);
            return false;
        }

        IoTGeneralMessage iotGeneralMessage = IoTGeneralMessage.newBuilder()
                .setCmd(cmd)
                .setContent(content)
                .build();

        try {
            // A synchronous binder call on the caller's thread; a RemoteException gives false.
            return networkInterface.publish(topic, 0, iotGeneralMessage.toByteArray(), null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String sendRpc(String topic, int cmd, String content) {
        if(null == networkInterface) {
            mWorkerHandler.removeCallbacks(reconnectTask);
            mWorkerHandler.post(reconnectTask);
            return null;
        }

        IoTGeneralMessage iotGeneralMessage = IoTGeneralMessage.newBuilder()
                .setCmd(cmd)
                .setContent(content)
                .build();
        try {
            // Blocks the caller until the service answers. A null return means either no binding,
            // a remote failure, or a response that is not a valid IoTGeneralMessage.
            byte[] rspMsg = networkInterface.sendRpc(topic, iotGeneralMessage.toByteArray(), null);
            IoTGeneralMessage iotGeneralMessageRsp = IoTGeneralMessage.parseFrom(rspMsg);
            if(null == iotGeneralMessageRsp) {
                return null;
            } else {
                return iotGeneralMessageRsp.getContent();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean checkServiceExist() {
        PackageManager packageManager = context.getPackageManager();
        Intent searchIntent = new Intent();
        searchIntent.setAction("com.alipay.iot.service.network");
        searchIntent.setPackage("com.alipay.iot.service");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(searchIntent, 131072);
        // An empty or null query result counts as not installed. The field is set here as a side
        // effect that the receiver and bindNetworkService rely on.
        netServiceExist = null != resolveInfos && !resolveInfos.isEmpty();

        Log.d(TAG, "service exist = " + netServiceExist);
        return netServiceExist;
    }

    private void observePackageChanged() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would
        // match none of them.
        filter.addDataScheme("package");
        // The receiver of an earlier initialize is replaced, not kept beside the new one.
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean tmpExist = netServiceExist;
                checkServiceExist();
                // The loop is restarted only when the service changes from absent to present; a
                // removal does not unbind here.
                if (!tmpExist && netServiceExist) {
                    mWorkerHandler.removeCallbacks(reconnectTask);
                    mWorkerHandler.post(reconnectTask);
                }
            }
        };
        context.registerReceiver(packageReceiver, filter);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // A new binding starts with no remote subscriptions, so every known topic is sent
            // again, on the worker thread that changes the topic set.
            networkInterface = INetworkInterface.Stub.asInterface(iBinder);
            // networkInterface is set before this post, so reSubscribe sees the new binding when
            // it runs.
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    reSubscribe();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            networkInterface = null;
            // Tries to rebind at once; bindNetworkService returns early if the service is no
            // longer installed, and the loop keeps retrying.
            bindNetworkService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    IMqttSubscribeCallback.Stub subscribeCallback = new IMqttSubscribeCallback.Stub() {
        @Override
        public void onReceivedMessage(final String topic, final byte[] message) throws RemoteException {
            // Called on a binder thread, so the map lookup and fan-out are moved to the worker
            // thread that writes the map. Topics with no callbacks are ignored, and messages that
            // fail to parse are logged and dropped.
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<IBussinessNetworkSubscribeCallback> listCallback = mapSubscribeCallback.get(topic);
                    if(null != listCallback) {
                        try {
                            IoTGeneralMessage iotGeneralMessage = IoTGeneralMessage.parseFrom(message);
                            if(null != iotGeneralMessage) {
                                for (IBussinessNetworkSubscribeCallback callback : listCallback) {
                                    callback.onReceivedMessage(iotGeneralMessage.getCmd(), iotGeneralMessage.getContent());
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    private void bindNetworkService() {
        // Skips binding when already bound or when the service is not installed; the existence
        // check also refreshes netServiceExist.
        if (null != networkInterface
                || !checkServiceExist()) {
            return;
        }

        Log.d(TAG, "bindNetworkService");

        Intent intent = new Intent();
        intent.setAction("com.alipay.iot.service.network");
        intent.setPackage("com.alipay.iot.service");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // The bind result is ignored; success shows up later through
            // mServiceConnection.onServiceConnected.
            context.bindService(intent, mServiceConnection, context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void reSubscribe() {
        if(null != networkInterface) {
            try {
                // A RemoteException ends this loop, so topics after the failing one are not sent
                // until the next connection.
                for(String topic : setTopic) {
                    networkInterface.subscribe(topic, 1, subscribeCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before binding, so the 10 second cycle keeps going
            // whatever bindNetworkService does. Once bound, each run returns early from
            // bindNetworkService.
            mWorkerHandler.postDelayed(reconnectTask, 10 * 1000);
            bindNetworkService();
        }
    };
}
