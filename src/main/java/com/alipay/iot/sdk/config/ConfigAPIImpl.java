/*
 * Connects to a remote config service through an Android binder and forwards queries and change
 * registrations to it. initialize stores the context and caches whether a service for the config
 * action is installed. It then watches package broadcasts and starts reconnectTask, which binds
 * and schedules itself again every 60 seconds on the main handler. After onServiceConnected
 * supplies the interface, single-key and multi-key queries are sent with one-shot stubs that find
 * their callback by an increasing id, and the per-key change registrations in registerInfoMap are
 * sent to the service. On disconnect every stored cookie is reset to zero and a rebind is
 * requested, so the next connection registers each key again.
 */
package com.alipay.iot.sdk.config;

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

import com.alipay.iot.api.pojo.ConfigRecord;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.utils.SdkUtils;
import com.alipay.iot.service.config.IConfigChangedCallback;
import com.alipay.iot.service.config.IConfigExtraInfoGetterCallback;
import com.alipay.iot.service.config.IConfigInterface;
import com.alipay.iot.service.config.IGetConfigCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigAPIImpl implements ConfigAPI {
    private static final String TAG = "sdk_config";
    private Context context;
    /**
     * Null means not bound. Every remote call checks it first; onServiceConnected sets it, and
     * onServiceDisconnected and finallize clear it.
     */
    private IConfigInterface configInterface = null;
    /**
     * Handler on the main looper that drives the repeating reconnectTask. Callers remove pending
     * copies before each post, so the loop restarts rather than piling up runs.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each config key to its one service-side registration. cookieReal 0 marks a key not yet
     * registered on the current connection.
     */
    Map<String, RegisterInfo> registerInfoMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Local (key, callback) pairs. saveKeyAndCallback keeps a pair from being stored twice.
     */
    List<CallbackInfo> listCallback = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pending single-key queries by request id. An entry leaves when it is answered, when the call
     * fails, or on cancel; a late answer then finds null and is dropped.
     */
    Map<Integer, GetConfigCallback> mapGetValueCallback = Collections.synchronizedMap(new HashMap<>());
    Map<Integer, GetConfigMultiCallback> mapGetValueMultiCallback = Collections.synchronizedMap(new HashMap<>());
    /**
     * One counter shared by both query maps, so ids do not clash between them; the first request
     * gets id 1.
     */
    volatile Integer getValueCallbackId = 0;

    /**
     * Cached by checkServiceExist. Once true it returns early before the only assignment, so the
     * flag stays true for the life of the object.
     */
    boolean configServiceExist = false;
    /**
     * The package receiver that observePackageChanged registers; finallize unregisters it.
     */
    private BroadcastReceiver packageReceiver;

    /**
     * Used only in log lines.
     */
    private String userName = "";

    @Override
    public void initialize(Context context, String userName) {

        Log.d(TAG, "context == " + context + "， isvId = " + userName);

        this.userName = userName;
        if (context == null) {
            Log.d(TAG, "context == null");
        }

        this.context = context;

        // Fills the existence cache before the package receiver starts comparing against it.
        checkServiceExist();

        observePackageChanged();

        // The first reconnect runs on the pool. Each run then posts the next one to mainHandler
        // 60000 ms later.
        SdkUtils.threadPool.execute(reconnectTask);
        Log.d(TAG, "post reconnectTask");
    }

    private ConfigExtraInfoGetterCallback extraInfoGetterCallback;
    private InitFinishCallback initFinishCallback;

    @Override
    public void initialize(Context context, String userName, InitFinishCallback initFinishCallback) {
        // Stored before initialize so the waiting task below reads it after the bind outcome.
        this.initFinishCallback = initFinishCallback;
        initialize(context, userName);

        // Binding completes asynchronously, so right after initialize the interface is normally
        // still null. The immediate success path is taken only when a connection already exists.
        if (configInterface != null) {
            SdkUtils.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (ConfigAPIImpl.this.initFinishCallback != null) {
                        ConfigAPIImpl.this.initFinishCallback.initFinished(true);
                    }
                }
            });
        } else {
            // Timeout task. It waits on its own runnable's monitor, which nothing else notifies,
            // so this is a fixed 5000 ms delay. After it, one waiter on the instance monitor is
            // woken.
            SdkUtils.threadPool.execute(new Runnable() {
                //wait 5 seconds for bind finish
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            this.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.w(TAG, "initialize timeout");
                    synchronized (ConfigAPIImpl.this) {
                        ConfigAPIImpl.this.notify();
                    }
                }
            });

            //wait until the bind result or the timeout notifies
            SdkUtils.threadPool.execute(new Runnable() {
                // Blocks on the instance monitor until onServiceConnected, onServiceDisconnected
                // or the timeout wakes it, then reports whether the interface is set. Example: a
                // connection after 2 s reports true at about 2 s; with no connection it reports
                // false after 5 s.
                @Override
                public void run() {
                    synchronized (ConfigAPIImpl.this) {
                        try {
                            ConfigAPIImpl.this.wait();
                        } catch (InterruptedException e) {
                            Log.w(TAG, "initialize interrupted");
                        }
                    }
                    if (ConfigAPIImpl.this.initFinishCallback != null) {
                        ConfigAPIImpl.this.initFinishCallback.initFinished(ConfigAPIImpl.this.configInterface != null);
                    }
                }
            });
        }
    }

    @Override
    public void finallize() {
        Log.d(TAG, "remove reconnectTask");
        // Drops pending main-handler runs of the repeating reconnect loop.
        mainHandler.removeCallbacks(reconnectTask);
        if (configInterface != null) {
            context.unbindService(mServiceConnection);
            configInterface = null;
        }
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        // With the maps cleared, answers that arrive later find no callback for their id and are
        // ignored.
        registerInfoMap.clear();
        listCallback.clear();
        mapGetValueCallback.clear();
        mapGetValueMultiCallback.clear();

        userName = "";
    }

    /**
     * Reports false for a null context or package manager, or for any throwable. A true answer is
     * cached and returned without querying again.
     */
    private boolean checkServiceExist() {
        try {
            Context ctx = context;
            if (ctx == null) {
                Log.e(TAG, "context null, can't detect service existence");
                return false;
            }
            PackageManager pm = ctx.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "pm null, can't detect service existence");
                return false;
            }
            if (configServiceExist) {
                Log.d(TAG, "service has exist");
                return true;
            }
            Intent intent = new Intent();
            intent.setAction("com.alipay.iot.service.config");
            intent.setPackage("com.alipay.iot.service");
            // Resolves the config action limited to the service package. A non-empty result counts
            // as installed.
            List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.MATCH_ALL);
            configServiceExist = !(services == null || services.isEmpty());
            Log.d(TAG, "service exist = " + configServiceExist);
            return configServiceExist;
        } catch (Throwable tr) {
            return false;
        }
    }

    /**
     * Covers add, remove, change and replace of any package. The "package" data scheme is needed
     * for these broadcasts to match the filter.
     */
    private void observePackageChanged() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        // The receiver is registered on every initialize; the next initialize and finallize
        // unregister it.
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a change from absent to present restarts the reconnect loop at once. A
                // removal never resets the cache, because checkServiceExist returns early once it
                // is true.
                boolean prevServiceExist = configServiceExist;
                checkServiceExist();
                if (!prevServiceExist && configServiceExist) {
                    mainHandler.removeCallbacks(reconnectTask);
                    mainHandler.post(reconnectTask);
                }
            }
        };
        context.registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * Without a binding this returns false and restarts the reconnect loop, and the caller must
     * retry. With a binding it returns true once the request is sent, and the callback is called
     * at most once.
     */
    @Override
    public boolean getValue(String configKey, GetConfigCallback getValueCallback) {

        if (null == configInterface) {
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.post(reconnectTask);
            return false;
        }

        // The id is taken before the remote call so the stub can find the callback when the answer
        // arrives.
        final Integer id = ++getValueCallbackId;
        mapGetValueCallback.put(id, getValueCallback);
        try {
            configInterface.getValue(configKey, new IGetConfigCallback.Stub() {
                @Override
                public void onConfigCome(boolean ifSuccess, String key, String value) throws RemoteException {
                    // Binder calls from another process arrive on a binder thread, so the user
                    // callback runs there and not on the main thread.
                    GetConfigCallback callback = mapGetValueCallback.get(id);
                    if (callback != null) {
                        callback.onGetValue(ifSuccess, key, value);
                    }
                    mapGetValueCallback.remove(id);
                }

                @Override
                public void onConfigComeMulti(boolean b, List<ConfigRecord> list) throws RemoteException {
                    // A single-key request does not expect a multi-record answer, so it is only
                    // logged.
                    Log.e(TAG, "oh dear, onConfigComeMulti got un-expected values, success " + b + " ,configs size: " + list.size());
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // A failed remote call returns false, as without a service, and its callback is
            // dropped.
            mapGetValueCallback.remove(id);
            return false;
        }
    }

    @Override
    public void cancelGetValue(GetConfigCallback getValueCallback) {
        // Iterating a synchronizedMap view requires holding the map's own lock.
        synchronized (mapGetValueCallback) {
            Iterator<Map.Entry<Integer, GetConfigCallback>> iterator = mapGetValueCallback.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue() == getValueCallback) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void registerValueChangedNotification(String configKey, final ConfigValueChangedCallback valueChangedCallback) {
        // A null key or callback is ignored apart from the log line.
        if (null == configKey || null == valueChangedCallback) {
            Log.d(TAG, "key == null || callback == null");
            return;
        }
        Log.d(TAG, "registerValueChangedNotification,  key = " + configKey + ", callback = " + valueChangedCallback);

        // The local pair is stored before any service registration, so a change arriving right
        // after it already reaches this callback.
        saveKeyAndCallback(configKey, valueChangedCallback);
        synchronized (registerInfoMap) {
            if (!registerInfoMap.containsKey(configKey)) {
                // Each key gets one service-side registration. Every local callback for that key
                // is reached through listCallback inside the stub that newCallback builds.
                registerInfoMap.put(configKey, new RegisterInfo(newCallback(), 0));
                Log.d(TAG, "registerInfoMap.put,  key = " + configKey);
            }
        }
        // Registers every key whose cookie is 0, or restarts the reconnect loop when unbound; in
        // that case onServiceConnected later sends the registrations.
        checkNeedToRegisterCallback();
    }

    @Override
    public void unregisterValueChangedNotification(String configKey, ConfigValueChangedCallback valueChangedCallback) {
        synchronized (listCallback) {
            for (CallbackInfo info : listCallback) {
                if (configKey.equals(info.key) && info.callback == valueChangedCallback) {
                    // The break ends the for-each right after the removal, before the iterator can
                    // see the changed list.
                    listCallback.remove(info);
                    break;
                }
            }
        }
    }


    /**
     * 多个key精确同步查询
     *
     * @param keys             key 列表
     * @param otherKeys        附加的额外信息
     * @param getValueCallback
     * @return 是否成功发起同步查询请求
     */
    @Override
    public boolean getValuePrecisely(final List<String> keys, final Map<String, String> otherKeys, final GetConfigMultiCallback getValueCallback) {
        // Returns true once the request is queued, not once it reaches the service. The worker
        // checks the interface again: if it dropped in between, nothing is sent or stored and only
        // a log line is written.
        if (null != configInterface) {

            Log.d(TAG, "getValuePrecisely,  count = " + keys.size());
            SdkUtils.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (configInterface != null) {
                            // Uses the same counter as getValue.
                            final Integer id = ++getValueCallbackId;
                            mapGetValueMultiCallback.put(id, getValueCallback);
                            configInterface.getValuePrecisely(keys, otherKeys, new IGetConfigCallback.Stub() {
                                @Override
                                public void onConfigCome(boolean ifSuccess, String key, String value) throws RemoteException {
                                    Log.e(TAG, "oh dear, onConfigCome got un-expected key = " + key + ", value = " + value);
                                }

                                @Override
                                public void onConfigComeMulti(boolean success, List<ConfigRecord> configs) throws RemoteException {
                                    // Each request id is answered once, then its entry is removed.
                                    GetConfigMultiCallback callback = mapGetValueMultiCallback.get(id);
                                    if (callback != null) {
                                        callback.onConfigComeMulti(success, configs);
                                    }
                                    mapGetValueMultiCallback.remove(id);
                                }
                            });

                        } else {
                            Log.e(TAG, "configInterface is null, wait bind.");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            });

            return true;
        } else {
            Log.e(TAG, "configservice not bind, try bind");
            // Runs reconnectTask on the pool. It binds and schedules its next run 60 s later on
            // mainHandler.
            SdkUtils.threadPool.execute(reconnectTask);
            return false;
        }
    }

    @Override
    public void registerExtraInfoGetter(ConfigExtraInfoGetterCallback extraInfoGetterCallback) {
        //新的回调替换之前的回调
        this.extraInfoGetterCallback = extraInfoGetterCallback;
        // If bound, the getter is sent to the service at once; otherwise it is sent on the next
        // connection.
        checkNeedToRegisterCallback();
    }

    /**
     * One stub per key. It fans each change out to all local callbacks for that key, so adding
     * callbacks never needs another service registration.
     */
    private IConfigChangedCallback.Stub newCallback() {
        return new IConfigChangedCallback.Stub() {
            @Override
            public void onConfigChanged(String key, String value) throws RemoteException {
                synchronized (listCallback) {
                    // Every CallbackInfo whose key matches is called, so several callbacks on one
                    // key all get the change. The list lock is held while user callbacks run; a
                    // copy is walked, so a callback may unregister itself.
                    for (CallbackInfo info : new ArrayList<>(listCallback)) {
                        if (key.equals(info.key)) {
                            info.callback.onValueChanged(key, value);
                            Log.d(TAG, "onValueChanged key = " + key + ", value = " + value);
                        }
                    }
                }
            }
        };
    }

    /**
     * A pair with the same key and the same callback instance is not stored again.
     */
    private void saveKeyAndCallback(String configKey, ConfigValueChangedCallback callback) {
        synchronized (listCallback) {
            for (CallbackInfo info : listCallback) {
                if (configKey.equals(info.key) && info.callback == callback) {
                    Log.d(TAG, "callback exist");
                    return;
                }
            }

            Log.d(TAG, "saveKeyAndCallback");
            listCallback.add(new CallbackInfo(configKey, callback));
        }
    }

    /**
     * Sends stored registrations to the current connection. Entries with cookie 0 are registered
     * and get the returned cookie; nonzero entries are skipped, so repeated calls do not register
     * twice. A RemoteException leaves the cookie at 0, and the next call retries. The extra-info
     * getter, when set, is sent again with a new stub on every call.
     */
    private void checkNeedToRegisterCallback() {
        if (configInterface == null) {
            Log.d(TAG, "configInterface == null");
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.post(reconnectTask);
        } else {
            synchronized (registerInfoMap) {
                for (Map.Entry<String, RegisterInfo> entry : registerInfoMap.entrySet()) {
                    String key = entry.getKey();
                    RegisterInfo registerInfo = entry.getValue();
                    if (registerInfo.cookieReal == 0) {
                        try {
                            registerInfo.cookieReal = configInterface.registerValueChangedNotification(key, registerInfo.callback);
                            Log.d(TAG, "registerValueChangedNotification cookieReal=" + registerInfo.cookieReal + ", key = " + key + ", callback = " + registerInfo.callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "registerInfo.cookieReal != 0");
                    }
                }
            }
            if (extraInfoGetterCallback != null) {
                try {
                    Log.d(TAG, "registerExtraInfoGetter cookieReal=" + configInterface.registerExtraInfoGetter(getterCallback()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the field at call time, so a getter set later by registerExtraInfoGetter is used by
     * stubs already sent. With no getter it returns an empty map.
     */
    private IConfigExtraInfoGetterCallback.Stub getterCallback() {
        return new IConfigExtraInfoGetterCallback.Stub() {
            @Override
            public Map onExtraInfoGet() throws RemoteException {
                Log.i(TAG, "onExtraInfoGet called.");
                if (extraInfoGetterCallback != null) {
                    return extraInfoGetterCallback.onExtraInfoGet();
                } else {
                    return new HashMap();
                }
            }
        };
    }

    /**
     * The platform calls ServiceConnection methods on the main thread.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, userName + " onServiceConnected");
            // The interface is set before the notify so the waiting initialize task sees it as
            // non-null.
            configInterface = IConfigInterface.Stub.asInterface(iBinder);
            synchronized (ConfigAPIImpl.this) {
                ConfigAPIImpl.this.notify();
            }
            try {
                // A failed linkToDeath is only logged; the death recipient itself only logs too.
                iBinder.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "register ota linkToDeath listener failed.");
            }
            // Sends registrations made before the connection, and again after a reconnect.
            checkNeedToRegisterCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, userName + " onServiceDisconnected");
            // Cleared first so remote calls return false and start the reconnect path instead of
            // using a dead binder.
            configInterface = null;
            synchronized (ConfigAPIImpl.this) {
                ConfigAPIImpl.this.notify();
            }
            synchronized (registerInfoMap) {
                Iterator<Map.Entry<String, RegisterInfo>> iterator = registerInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, RegisterInfo> next = iterator.next();
                    RegisterInfo registerInfo = next.getValue();
                    // Zero marks each key for registration on the next connection. The per-key
                    // stub is kept and reused then.
                    registerInfo.cookieReal = 0;
                }
            }
            // The interface is now null, so this does try to bind instead of returning early.
            bindConfigService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "IoT SDK Service died.");
        }
    };

    /**
     * Returns at once when bound. Otherwise the existence check and bindService run on the pool;
     * if the service is missing, nothing is bound and the loop tries again 60 s later.
     */
    private void bindConfigService() {
        Log.d(TAG, userName + " bindConfigService start");
        if (configInterface != null) {
            Log.d(TAG, userName + " had bind service");
            return;
        }
        SdkUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!checkServiceExist()) {
                    return;
                }
                Log.d(TAG, "bindConfigService， context = " + context);
                Intent intent = new Intent();
                intent.setAction("com.alipay.iot.service.config");
                intent.setPackage("com.alipay.iot.service");
                try {
                    context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each run calls bindConfigService and schedules the next run 60000 ms later. It keeps running
     * while connected, when bindConfigService returns early; finallize removes pending runs.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "reconnectTask running");
            bindConfigService();
            mainHandler.postDelayed(reconnectTask, 60000);
        }
    };

    /**
     * A per-key service registration: the stub sent to the service and the cookie the service
     * returned, where 0 means not registered on the current connection.
     */
    static class RegisterInfo {
        IConfigChangedCallback.Stub callback;
        Integer cookieReal;

        public RegisterInfo(IConfigChangedCallback.Stub callback, Integer cookieReal) {
            this.callback = callback;
            this.cookieReal = cookieReal;
        }
    }

    /**
     * A local subscription, matched by key equality and callback identity.
     */
    static class CallbackInfo {
        public String key;
        public ConfigValueChangedCallback callback;

        public CallbackInfo(String key, ConfigValueChangedCallback callback) {
            this.key = key;
            this.callback = callback;
        }
    }

}
