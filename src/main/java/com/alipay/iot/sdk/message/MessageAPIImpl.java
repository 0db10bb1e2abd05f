/*
 * Binds to the message service of com.alipay.iot.service and relays the messages it pushes to
 * callbacks registered by key. Two tables work together: listCallback holds every (key, callback)
 * pair the caller registered, and registerInfoMap holds one Binder stub per key plus the cookie
 * the service returned, where 0 means not yet registered on the current connection. Once a
 * connection exists, checkNeedToRegisterCallback sends every key still at cookie 0, and a
 * disconnect resets all cookies and rebinds. A main-thread task retries binding every 150 s, and a
 * package receiver rechecks whether the service is installed; initialize stores the context all of
 * these use.
 */
package com.alipay.iot.sdk.message;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.coll.Collection;
import com.alipay.iot.sdk.coll.CollectionAPI;
import com.alipay.iot.sdk.utils.SdkUtils;
import com.alipay.iot.service.message.IMessageComeCallback;
import com.alipay.iot.service.message.IMessageInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageAPIImpl implements MessageAPI {
    private static final String TAG = "sdk_message";
    private Context context;
    /**
     * Set by onServiceConnected and cleared on disconnect and in finallize; while it is null,
     * callers post reconnectTask instead of calling the service.
     */
    private IMessageInterface messageInterface = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One entry per message key holding the stub the service calls and the cookie it returned.
     * Only finallize removes entries.
     */
    Map<String, RegisterInfo> registerInfoMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * saveKeyAndCallback keeps pairs unique by key equality and callback identity, so one callback
     * under two keys is two entries.
     */
    List<CallbackInfo> listCallback = Collections.synchronizedList(new ArrayList<>());
    /**
     * Cached result of checkServiceExist; the package receiver clears it before each recheck.
     */
    boolean msgServiceExist = false;
    /**
     * The package receiver that observePackageChanged registers; finallize unregisters it.
     */
    private BroadcastReceiver packageReceiver;

    /**
     * Only logs; recovery comes from onServiceDisconnected and the periodic reconnectTask.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    @Override
    public void initialize(Context context, String appId) {
        // The context is stored first because the service check, the receiver and later binding
        // all use it. Posting reconnectTask starts the 150 s rebinding loop, with a first attempt
        // right away.
        this.context = context;
        checkServiceExist();
        observePackageChanged();
        mainHandler.post(reconnectTask);
    }

    @Override
    public void initialize(Context context, String appId, InitFinishCallback callback) {
        initialize(context, appId);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
        // The service is unbound and the package receiver unregistered; registered cookies are not
        // released with the service.
        mainHandler.removeCallbacks(reconnectTask);
        // unbindService throws when the connection was never bound, for example when the service
        // was absent; that case is only logged.
        try {
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "finallize: service not bound");
        }
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        messageInterface = null;
        registerInfoMap.clear();
        listCallback.clear();
    }

    private boolean checkServiceExist() {
        try {
            if (this.context == null) {
                return false;
            }
            PackageManager pm = this.context.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "pm null, can't detect service existence");
                return false;
            }
            // The cached true is checked only after context and PackageManager are valid; the
            // package receiver resets it, so an uninstall turns it back to false.
            if (this.msgServiceExist) {
                Log.d(TAG, "service has exist");
                return true;
            }
            Intent intent = new Intent();
            intent.setAction("com.alipay.iot.service.message");
            intent.setPackage("com.alipay.iot.service");
            // MATCH_ALL asks for matches without the default component filtering; the service
            // counts as present when at least one match resolves.
            List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.MATCH_ALL);
            this.msgServiceExist = services != null && !services.isEmpty();
            Log.d(TAG, "service exist = " + this.msgServiceExist);
            return this.msgServiceExist;
        } catch (Throwable throwable) {
            return false;
        }
    }

    private void observePackageChanged() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("package");
        // The receiver of an earlier initialize is replaced, not kept beside the new one.
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean preServiceExist = msgServiceExist;
                // Looked up again, since the package may be gone.
                msgServiceExist = false;
                checkServiceExist();
                boolean nowServiceExist = msgServiceExist;
                // Only a change from absent to present triggers a bind right away: for example,
                // installing the service after startup rebinds now instead of at the next 150 s
                // tick.
                if (!preServiceExist && nowServiceExist) {
                    mainHandler.removeCallbacks(reconnectTask);
                    mainHandler.post(reconnectTask);
                }
            }
        };
        context.registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * Nothing is queued while unbound: the call posts an immediate reconnect and returns false, so
     * the caller must retry. True only means the remote call returned without throwing.
     */
    @Override
    public boolean reportMessageConsume(String messageId, String messageKey, boolean result, String errCode, String errMsg) {
        if (null == messageInterface) {
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.post(reconnectTask);
            return false;
        }

        try {
            Log.d(TAG, "reportMessageConsume, messageId = " + messageId
                    + ", success = " + result + ", errCode = " + errCode + ", errMsg = " + errMsg);
            messageInterface.reportMessageConsume(messageId, messageKey, result, errCode, errMsg);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void registerMessageNotification(String key, MessageComeCallback callback) {
        Log.d(TAG, "messageKey:" + key + ",callback:" + callback);
        if (key == null || callback == null) {
            Log.d(TAG, "key == null || callback == null");
            return;
        }
        // The pair is recorded first, so the callback gets messages even when its key already has
        // a stub registered with the service.
        saveKeyAndCallback(key, callback);
        synchronized (registerInfoMap) {
            // Only the first registration of a key creates a stub with cookie 0; later callbacks
            // for that key share the stub and are reached through listCallback.
            if (!registerInfoMap.containsKey(key)) {
                registerInfoMap.put(key, new RegisterInfo(newCallback(), 0));
                Log.d(TAG, "registerMessageNotification add RegisterInfo");
            } else {
                Log.d(TAG, "registerInfoMap.containsKey");
            }
        }
        checkNeedToRegisterCallback();
    }

    @Override
    public void unregisterMessageNotification(String key, MessageComeCallback callback) {
        Log.d(TAG, "messageKey:" + key + ",callback:" + callback + ",listCallback" + listCallback.size());
        synchronized (listCallback) {
            for (CallbackInfo callbackInfo : listCallback) {
                // Matches by key equality and callback identity; returning right after the removal
                // means the loop never continues over the changed list. The key's stub stays
                // registered with the service.
                if (key.equals(callbackInfo.key) && callbackInfo.callback == callback) {
                    listCallback.remove(callbackInfo);
                    return;
                }
            }
        }
    }

    /**
     *call real user-defined callback
     */
    private IMessageComeCallback.Stub newCallback() {
        return new IMessageComeCallback.Stub() {
            @Override
            public void onMessageCome(String messageId, String messageKey, long timestamp, String messageContent) throws RemoteException {
                // Runs on a binder thread and calls user callbacks while holding listCallback's
                // lock, so a callback that registers or unregisters from another thread would
                // block. It walks a copy, so a callback may unregister itself.
                synchronized (listCallback) {
                    Log.d(TAG, "onMessageCome:" + messageKey);
                    for (CallbackInfo callbackInfo : new ArrayList<>(listCallback)) {
                        if (messageKey.equals(callbackInfo.key)) {
                            // For key a, id 1 and content x the record reads
                            // status=callback_client^messageKey=a^messageId=1^messageContent=x;
                            // one record is written for each matching callback, before that
                            // callback runs.
                            String columns = "status=callback_client^messageKey=" + messageKey +
                                    "^messageId=" + messageId + "^messageContent=" + messageContent;
                            Collection.WriteData(CollectionAPI.BizType.COMMON,TAG,TAG,columns);
                            callbackInfo.callback.onMessageCome(messageId, messageKey, timestamp, messageContent);
                        }
                    }
                }
            }
        };
    }

    private void saveKeyAndCallback(String key, MessageComeCallback callback) {
        synchronized (listCallback) {
            for (CallbackInfo callbackInfo : listCallback) {
                if (key.equals(callbackInfo.key) && callbackInfo.callback == callback) {
                    Log.d(TAG, "has register, no need to register again,  key = " + key + ", callback = " + callback);
                    return;
                }
            }
            listCallback.add(new CallbackInfo(key, callback));
        }
    }

    /**
     * check if original user's callback need to register
     */
    private void checkNeedToRegisterCallback() {
        Log.d(TAG, "checkNeedToRegisterCallback");
        // Without a connection nothing can be registered; keys stay at cookie 0 and
        // onServiceConnected sends them after the rebind posted here.
        if (messageInterface == null) {
            Log.d(TAG, "configInterface == null");
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.post(reconnectTask);
            return;
        }
        synchronized (registerInfoMap) {
            Set<Map.Entry<String, RegisterInfo>> entrySet = registerInfoMap.entrySet();
            for (Map.Entry<String, RegisterInfo> entry : entrySet) {
                String key = entry.getKey();
                RegisterInfo registerInfo = entry.getValue();
                // A non-zero cookie means the key is already registered on this connection; a
                // returned 0 counts as unregistered and is tried again on the next pass.
                if (registerInfo.cookieReal != 0) {
                    Log.d(TAG, "registerInfo.cookieReal != 0");
                    continue;
                }
                try {
                    registerInfo.cookieReal = messageInterface.registerMessageNotification(key, registerInfo.callback);
                    Log.d(TAG, "registerMessageNotification registerInfo.cookieReal = " + registerInfo.cookieReal);
                } catch (Exception e) {
                    Log.d(TAG, "Exception = " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // Set before registering, since checkNeedToRegisterCallback posts a reconnect instead
            // of registering while this is null.
            messageInterface = IMessageInterface.Stub.asInterface(iBinder);

            try {
                iBinder.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "register ota linkToDeath listener failed.");
            }

            checkNeedToRegisterCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            messageInterface = null;
            synchronized (registerInfoMap) {
                Set<Map.Entry<String, RegisterInfo>> entrySet = registerInfoMap.entrySet();
                for (Map.Entry<String, RegisterInfo> entry : entrySet) {
                    RegisterInfo registerInfo = entry.getValue();
                    // Cookies belong to the lost connection, so all are reset and every key is
                    // sent again after the next connect.
                    registerInfo.cookieReal = 0;
                }
            }
            // messageInterface is already null, so this rebinds at once instead of waiting for
            // reconnectTask.
            bindConfigService();
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    private void bindConfigService() {
        if (null != messageInterface) {
            return;
        }

        // Runs on SdkUtils.threadPool, so the package query and bindService stay off the calling
        // thread; the existence check skips binding when the service isn't installed.
        SdkUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!checkServiceExist()) {
                    return;
                }

                Log.d(TAG, "bindConfigService");
                Intent intent = new Intent();
                intent.setAction("com.alipay.iot.service.message");
                intent.setPackage("com.alipay.iot.service");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Per-key registration state; cookieReal is read and written under registerInfoMap's lock by
     * registration and by the connection callbacks.
     */
    static class RegisterInfo {
        public RegisterInfo(IMessageComeCallback.Stub callback, Integer cookieReal) {
            this.callback = callback;
            this.cookieReal = cookieReal;
        }

        public IMessageComeCallback.Stub callback;
        public Integer cookieReal;
    }

    static class CallbackInfo {
        public CallbackInfo(String key, MessageComeCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        public String key;
        public MessageComeCallback callback;
    }

    private Runnable reconnectTask = new Runnable() {
        public void run() {
            // Reschedules itself before binding, so the loop survives a failed bind and stops only
            // through removeCallbacks. While connected, bindConfigService returns at once, so each
            // tick only reschedules.
            mainHandler.postDelayed(reconnectTask,  150*1000); //2.5分钟
            bindConfigService();
        }
    };
}
