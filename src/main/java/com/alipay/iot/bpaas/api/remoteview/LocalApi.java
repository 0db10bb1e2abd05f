/*
 * Runs BPaaS app calls in the same process by loading a bundle file with a class loader, creating
 * its main class as an InvocationHandler, and sending it commands named by strings.
 * onSchedulerStarted loads that handler into bundleHandler. The start, run and stop methods check
 * their input, record each AppInfo in apps by appId, and build an extras Bundle. They then post
 * work with runOnScheduler, which reads bundleHandler only when the work runs. Replies arrive
 * through a Handler.Callback keyed by the MSG_ codes and are turned into base-class success,
 * failure, response or event calls; startApp or startAppV2 must record an appId before runEntry or
 * stopEntry accept it.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.sdk.api.APIManager;

import dalvik.system.DelegateLastClassLoader;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalApi extends BaseService {
    public static final String SERVICE_NAME = "LocalApi";

    /**
     * Values of Message.what that the bundle sends back. The "init" reply uses MSG_SUCCESS and
     * MSG_FAILED; "initV2", "startService" and "stopBPaaSService" use MSG_RESPONSE and MSG_EVENT.
     */
    public static final int MSG_FAILED = -1;
    public static final int MSG_SUCCESS = 0;
    public static final int MSG_RESPONSE = 1;
    public static final int MSG_EVENT = 2;
    /**
     * Notified once per AppInfo when the legacy init reports success; add and remove also lock the
     * list so a notify pass sees a stable set.
     */
    public final List<BpaasApi.AppInfoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * AppInfo per appId, recorded by startApp/startAppV2 and read by runEntry, stopEntry and the
     * lookups; ConcurrentHashMap rejects null keys and values, so appId and appInfo must be
     * non-null when stored.
     */
    public final Map<String, AppInfo> apps = new ConcurrentHashMap<>();
    /**
     * Counter used only to tag runEntry log lines, so replies for one call can be matched in the
     * log.
     */
    public final AtomicInteger sequence = new AtomicInteger();
    /**
     * Handler loaded from the bundle; null means no bundle is loaded, and each posted task then
     * fails with ECODE_LOAD_BUNDLE_FAIL.
     */
    public InvocationHandler bundleHandler;
    /**
     * Taken from extInfo by startApp/startAppV2 and passed to BundleUtils.findBundle by the next
     * loadHandler; it keeps its value until a later call supplies the key again.
     */
    public String bundleUrl;

    public LocalApi(Context context) {
        super(context, SERVICE_NAME);
    }

    /**
     * Turns a reply map into a BPaaSResponse using the keys code, subCode, subMsg, result and
     * extInfo. A non-Map object gives null, and so does a map whose code is missing, because
     * unboxing null throws and the catch swallows it. A value of the wrong type gives null the
     * same way.
     */
    private BPaaSResponse buildResponse(Object msg) {
        try {
            if (msg instanceof Map) {
                Map map = (Map) msg;
                int code = (int) map.get("code");
                String subCode = (String) map.get("subCode");
                String subMessage = (String) map.get("subMsg");
                Bundle intent = (Bundle) map.get("result");
                Map<String, Object> extInfo = (Map<String, Object>) map.get("extInfo");
                return new BPaaSResponse(code, subCode, subMessage, intent, extInfo);
            }
        } catch (Throwable e) {
            BpasLog.error(tag, "buildResponse error", e);
        }
        // Callers pass this null straight to handleResponse, so that method receives null for any
        // malformed reply.
        return null;
    }


    /**
     * Reads one key from a reply map, returning null when msg is not a Map or the key is absent.
     */
    private <T> T getParam(String key, Object msg) {
        if (msg instanceof Map) {
            try {
                // Type erasure means the cast to T is not checked here; a value of the wrong type
                // surfaces where the caller assigns it.
                return (T) ((Map) msg).get(key);
            } catch (Throwable e) {
                BpasLog.warn(tag, "getParams invalid type, key=" + key + ", map=" + msg);
            }
        }
        return null;
    }


    /**
     * params takes precedence over extInfo. For example, params executor "a" with extInfo executor
     * "b" gives "a", and if params lacks the key, "b" is used. If both lack it, the result is
     * null.
     */
    private String getExecutor(Bundle params, Bundle extInfo) {
        String executor = null;
        try {
            if (params != null && params.containsKey(BPaaSApi.KEY_EXECUTOR)) {
                executor = params.getString(BPaaSApi.KEY_EXECUTOR);
            }
            // Also reached when params holds the key with a null or non-String value, because
            // Bundle.getString then returns null.
            if (executor == null && extInfo != null && extInfo.containsKey(BPaaSApi.KEY_EXECUTOR)) {
                executor = extInfo.getString(BPaaSApi.KEY_EXECUTOR);
            }
        } catch (Throwable e) {
            BpasLog.debug(tag, e);
        }
        return executor;
    }

    /**
     * Fires the listeners only on the first successful init of a given AppInfo; the inited flag is
     * set before notifying, so a repeat call does nothing.
     */
    private void notifyInited(AppInfo appInfo) {
        if (appInfo != null && !appInfo.inited) {
            appInfo.inited = true;
            synchronized (listeners) {
                for (BpaasApi.AppInfoListener listener : listeners) {
                    listener.onAppInfo(appInfo);
                }
            }
        }
    }

    /**
     * Fails fast before any bundle work if fastjson or the uniservice APIManager class is missing
     * from the app or has been renamed. The caller turns the IllegalStateException into
     * ECODE_EXTERNAL_CLASS_NOT_FOUND.
     */
    private void checkExternalLibraries() {
        String jsonName;
        try {
            // Naming the class triggers loading it, so a missing library throws
            // NoClassDefFoundError here, which the Throwable catch handles.
            jsonName = JSON.class.getName();
        } catch (Throwable e) {
            BpasLog.error(tag, "checkExternalLibrary fast json not found! check build.gradle" +
                    " dependencies add implementation 'com.alibaba:fastjson:1.1.72.android'");
            throw new IllegalStateException("fast json must be dependencies!");
        }
        if (!TextUtils.equals("com.alibaba.fastjson.JSON", jsonName)) {
            BpasLog.error(tag, "checkExternalLibrary fast json must not support proguard");
            throw new IllegalStateException("fast json must be not support proguard!");
        }
        String uniService;
        try {
            uniService = APIManager.class.getName();
        } catch (Throwable e) {
            BpasLog.error(tag, "checkExternalLibrary uniservice not found!" +
                    " please check download ABCP sdk version!");
            throw new IllegalStateException("uniservice must be dependencies!");
        }
        if (!TextUtils.equals("com.alipay.iot.sdk.api.APIManager", uniService)) {
            BpasLog.error(tag, "checkExternalLibrary uniservice APIManager must not support " +
                            "proguard!");
            throw new IllegalStateException("uniservice APIManager must be not support proguard!");
        }
    }

    /**
     * Loads the bundle at most once while bundleHandler is set: find the bundle file, read its
     * main properties, create a class loader for it, instantiate mainClass, then let that instance
     * return the handler to keep. Any early exit falls through to resetHandler, and any exception
     * is logged and also resets, so bundleHandler is either a working handler or null.
     */
    private void loadHandler() {
        try {
            // Locking on this serialises loads with each other and with the clear in resetHandler.
            synchronized (this) {
                if (bundleHandler == null) {
                    // bundleUrl is whatever the last startApp/startAppV2 stored, or null if none
                    // has run yet.
                    File target = BundleUtils.findBundle(appContext, BundleUtils.BUNDLE_NAME
                            , true, bundleUrl);
                    if (target == null) {
                        BpasLog.info(tag, "bpaas-lite bundle not found");
                    } else {
                        final Properties properties = BundleUtils.readProperties(target,
                                BundleUtils.MAIN_PROPERTIES_FILE);
                        if (properties == null) {
                            BpasLog.warn(tag, "read main.properties file fail!");
                        } else {
                            final String mainClass = properties.getProperty("mainClass");
                            if (TextUtils.isEmpty(mainClass)) {
                                BpasLog.warn(tag, "mainClass invalid!");
                            } else {

                                // The bundle file itself is handed to the class loader as its dex
                                // path.
                                final String dexPath = target.getAbsolutePath();
                                BpasLog.info(tag, "loadHandler classLoader " + dexPath);
                                final ClassLoader parent = BundleUtils.class.getClassLoader();
                                ClassLoader loader;
                                // From API 27 onward the platform DelegateLastClassLoader is used,
                                // which looks in the bundle before the parent; older releases use
                                // BundleClassLoader.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                    try {
                                        loader = new DelegateLastClassLoader(dexPath, parent);
                                    } catch (SecurityException e) {
                                        // On SecurityException the file is marked read-only and
                                        // the loader is built once more; a second failure
                                        // propagates to the outer catch.
                                        boolean readOnly = target.setReadOnly();
                                        BpasLog.info(tag, "setReadOnly " + readOnly);

                                        loader = new DelegateLastClassLoader(dexPath, parent);
                                    }
                                } else {
                                    try {
                                        loader = new BundleClassLoader(dexPath, parent);
                                    } catch (SecurityException e) {
                                        boolean readOnly = target.setReadOnly();
                                        BpasLog.info(tag, "setReadOnly " + readOnly);
                                        loader = new BundleClassLoader(dexPath, parent);
                                    }
                                }
                                // mainClass must have a public no-argument constructor and
                                // implement InvocationHandler, or the cast or newInstance throws
                                // and the load is reset.
                                @SuppressWarnings("unchecked") final InvocationHandler handler =
                                        (InvocationHandler) (loader.loadClass(mainClass)).newInstance();

                                // the loaded entry may hand back another handler to use instead of itself
                                final boolean fromBundle;
                                // Commands follow one convention: proxy argument null, args[0] is
                                // the command name, args[1] is this service's Handler, and the
                                // rest depend on the command.
                                final Object object = handler.invoke(appContext, null, new Object[]{
                                        "loadHandler", getHandler(), dexPath
                                });
                                // Any non-handler result, including null, means the entry instance
                                // itself serves as bundleHandler.
                                if (object instanceof InvocationHandler) {
                                    fromBundle = true;
                                    bundleHandler = (InvocationHandler) object;
                                } else {
                                    fromBundle = false;
                                    bundleHandler = handler;
                                }
                                String version;
                                try {
                                    // The version is only logged; a failure or a non-String result
                                    // leaves it null without failing the load.
                                    version = (String) bundleHandler.invoke(appContext, null, new Object[]{
                                            "getVersion", getHandler(), dexPath
                                    });
                                } catch (Throwable e) {
                                    version = null;
                                }
                                String source = fromBundle ? "bundle" : "local";
                                // Describes the entry instance, not the returned handler, even
                                // when the two differ.
                                final String desc = ObjectDescriber.describe(handler);
                                BpasLog.info(tag, "loadHandler from " + source +
                                        " success " + desc + "; version=" + version);
                                return;
                            }
                        }
                    }

                    // Reached when the bundle, its properties or mainClass is missing; clears any
                    // handler so scheduled work reports ECODE_LOAD_BUNDLE_FAIL.
                    resetHandler();
                }
            }
        } catch (Throwable e) {
            // Throwable is caught so class loading and reflection errors never escape
            // onSchedulerStarted.
            BpasLog.error(tag, "loadHandler error", e);
            resetHandler();
        }
    }

    /**
     * Clears bundleHandler under the lock, then sends "reset" to the old handler outside the lock
     * so bundle code does not run while holding it.
     */
    private void resetHandler() {
        // Captured first so the handler being cleared can still be told to reset.
        InvocationHandler handler = this.bundleHandler;
        synchronized (this) {
            bundleHandler = null;
        }
        // Nothing is sent when no handler was loaded; an error from "reset" is only logged.
        if (handler != null) {
            try {
                handler.invoke(appContext, null, new Object[]{
                        "reset", getHandler()
                });
            } catch (Throwable e) {
                BpasLog.error(tag, "invoke onStopJob error", e);
            }
        }
    }




    @Override
    public boolean isRemote() {
        // The bundle runs in this process, so no IPC is involved.
        return false;
    }

    @Override
    public boolean isConnected() {
        // Always true, as there is no remote connection to lose.
        return true;
    }

    @Override
    public void removeAppInfoListener(BpaasApi.AppInfoListener listener) {
        if (listener == null) {
            return;
        }
        // A null listener is ignored; removing one that was never added has no effect.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addAppInfoListener(BpaasApi.AppInfoListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeIpcListener(IpcListener listener) {
        // IPC listeners are not supported by this in-process service; both methods only log and
        // keep nothing.
        BpasLog.warn(tag, "removeIpcListener E69019");
    }

    @Override
    public void addIpcListener(IpcListener listener) {
        BpasLog.warn(tag, "addIpcListener E69019");
    }

    @Override
    public void onSchedulerStarted() {
        // The only path shown that loads the bundle; it runs on the scheduler, before work posted
        // with runOnScheduler reads bundleHandler.
        loadHandler();
    }

    @Override
    public void startApp(final String appId, final AppInfo appInfo, final Bundle extInfo,
                         long timeoutMS, final BPaaSInitCallback callback) {
        // Only extInfo can supply the executor here, since there are no params.
        final String executor = getExecutor(null, extInfo);
        BpasLog.info(tag, "start init " + appInfo + ", timeout=" + timeoutMS + ", executor=" +
                executor + ", extInfo=" + extInfo + ", callback=" + callback);

        try {
            // A missing library fails the init at once, before the app is recorded or any work is
            // posted.
            checkExternalLibraries();
        } catch (Throwable e) {
            handleInitFailure(appId, BPaaSResponse.ECODE_EXTERNAL_CLASS_NOT_FOUND, callback);
            return;
        }

        // 记录所有应用开发者传入的BPaaSAppInfo参数
        AppInfo oldInfo = appId == null ? null : apps.get(appId);
        // Carrying over inited keeps a repeat init for the same appId from notifying the listeners
        // a second time.
        if (oldInfo != null) {
            appInfo.inited = oldInfo.inited;
        }
        // A null appId or appInfo makes this ConcurrentHashMap put throw NullPointerException.
        apps.put(appId, appInfo);

        long startTime = System.currentTimeMillis();

        if (extInfo != null) {
            // Writes into the caller's Bundle, so the bundle sees when the init began.
            extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, startTime);
            if (extInfo.containsKey(BPaaSApi.KEY_BPAAS_BUNDLE_URL)) {
                // A key with a null value sets bundleUrl to null; when the key is absent, the
                // previous URL is kept.
                bundleUrl = extInfo.getString(BPaaSApi.KEY_BPAAS_BUNDLE_URL, null);
            }
        }

        // The task runs later on the scheduler, so the init result arrives only through callback.
        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a concurrent reset cannot change the handler between
                // the check and the invoke.
                InvocationHandler handler = bundleHandler;
                if (handler == null) {
                    BpasLog.info(tag, "end init fail, subCode=E69020");
                    handleInitFailure(appId, BPaaSResponse.ECODE_LOAD_BUNDLE_FAIL, callback);
                } else {
                    try {
                        // Arguments after the handler: the reply callback, executor and extInfo.
                        // The bundle calls back with MSG_SUCCESS or MSG_FAILED.
                        handler.invoke(appContext, null, new Object[]{
                                "init", getHandler(), new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg == null) {
                                    BpasLog.warn(tag, "init invalid message null!");
                                    return false;
                                }
                                // Success reports to the caller first, then marks appInfo inited
                                // and notifies the listeners.
                                if (msg.what == MSG_SUCCESS) {
                                    BpasLog.info(tag, "end init success");
                                    handleInitSuccess(appId, callback);
                                    notifyInited(appInfo);
                                    return true;
                                } else if (msg.what == MSG_FAILED) {
                                    // The failure subCode comes from the reply map; a missing map
                                    // or key gives null.
                                    String subCode = getParam("subCode", msg.obj);
                                    BpasLog.warn(tag, "end init fail, subCode=" + subCode);
                                    handleInitFailure(appId, subCode, callback);
                                    return true;
                                }
                                // Returning false tells the sender this message was not handled.
                                BpasLog.warn(tag, "init unknown message! what=" + msg.what);
                                return false;
                            }
                        }, executor, extInfo});
                    } catch (Throwable e) {
                        BpasLog.error(tag, "end init invoke error", e);
                        handleInitFailure(appId, BPaaSResponse.ECODE_BUNDLE_INVOKE_ERROR, callback);
                    }
                }
            }
        });
    }

    @Override
    public void startAppV2(final String appId, AppInfo appInfo, final Bundle extInfo,
                           long timeoutMS, final BPaaSCallback callback) {
        // Same flow as startApp, but the bundle gets "initV2" and replies with full responses and
        // events, and success does not touch inited or the listeners.
        final String executor = getExecutor(null, extInfo);
        BpasLog.info(tag, "start initV2 " + appInfo + ", timeout=" + timeoutMS + ", executor=" +
                executor + ", extInfo=" + extInfo + ", callback=" + callback);

        try {
            checkExternalLibraries();
        } catch (Throwable e) {
            handleFailure(CallType.ABCPInit, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_EXTERNAL_CLASS_NOT_FOUND, null, callback);
            return;
        }

        // inited is carried over only when the appId was already recorded, as in startApp.
        AppInfo oldInfo = appId == null ? null : apps.get(appId);
        if (oldInfo != null) {
            appInfo.inited = oldInfo.inited;
        }
        apps.put(appId, appInfo);

        long startTime = System.currentTimeMillis();

        if (extInfo != null) {
            extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, startTime);
            if (extInfo.containsKey(BPaaSApi.KEY_BPAAS_BUNDLE_URL)) {
                bundleUrl = extInfo.getString(BPaaSApi.KEY_BPAAS_BUNDLE_URL, null);
            }
        }

        // Shared by the reply callback and the invoke-failure path of this one call and passed to
        // handleResponse/handleFailure; the early failure paths pass null instead.
        final HashMap<String, String> map = new HashMap<>();

        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                InvocationHandler handler = bundleHandler;
                if (handler == null) {
                    BpasLog.info(tag, "end init fail, subCode=E69020");
                    handleFailure(CallType.ABCPInit, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_LOAD_BUNDLE_FAIL, null, callback);
                } else {
                    try {
                        // The arguments have the same shape as for "init", but the callback
                        // handles MSG_RESPONSE and MSG_EVENT.
                        handler.invoke(appContext, null, new Object[]{
                                "initV2", getHandler(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg == null) {
                                    BpasLog.warn(tag, "initV2 invalid message null!");
                                    return false;
                                }
                                // A malformed reply still reaches handleResponse, with a null
                                // response.
                                if (msg.what == MSG_RESPONSE) {
                                    BPaaSResponse response = buildResponse(msg.obj);
                                    BpasLog.info(tag, "initV2 onResponse: " + response);
                                    handleResponse(CallType.ABCPInit, appId, response, map, callback);
                                    return true;
                                } else if (msg.what == MSG_EVENT) {
                                    // Event fields are read from the reply map; each is null if it
                                    // is missing.
                                    String eventId = getParam("eventId", msg.obj);
                                    String data = getParam("data", msg.obj);
                                    Bundle extras = getParam("extras", msg.obj);
                                    BpasLog.info(tag, "initV2 onEvent: eventId=" + eventId +
                                            ", appId=" + appId + ", data=" + data);
                                    handleEvent(CallType.ABCPInit, eventId, data, extras, callback);
                                    return true;
                                }
                                BpasLog.warn(tag, "initV2 unknown message! what=" + msg.what);
                                return false;
                            }
                        }, executor, extInfo});
                    } catch (Throwable e) {
                        BpasLog.error(tag, "end init invoke error", e);
                        // Covers an exception thrown by the bundle while the command is being
                        // handed over, not a failure reported later through the callback.
                        handleFailure(CallType.ABCPInit, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_BUNDLE_INVOKE_ERROR, map, callback);
                    }
                }
            }
        });
    }


    @Override
    public String runEntry(final String appId, final String entry, Bundle params,
                           BPaaSCallback callback) {
        // Only params can supply the executor for service calls.
        final String executor = getExecutor(params, null);
        // The first call gets id 1; the id appears only in log lines.
        final int id = sequence.incrementAndGet();
        BpasLog.info(tag, "startService appId=" + appId + ",executor=" + executor +
                ",serviceId=" + entry + ",params=" + params + ",id=" + id + ",callback=" + callback);

        final AppInfo appInfo = appId == null ? null : apps.get(appId);
        // The appId must have been recorded by startApp or startAppV2; otherwise the call fails
        // with ECODE_NOT_INIT and an empty session id.
        if (appInfo == null) {
            BpasLog.error(tag, "startService fail, BPaaSService should init first, appId=" + appId);
            handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL,
                    BPaaSResponse.ECODE_NOT_INIT, null, callback);
            return "";
        }

        long startTime = System.currentTimeMillis();
        // The session id is created and returned at once, before the scheduled work runs, so the
        // caller can pass it to stopEntry later.
        final String sessionId = BundleUtils.createSessionId(appId, entry);

        Bundle ext = new Bundle();
        ext.putString(BPaaSApi.KEY_SESSION_ID, sessionId);
        ext.putLong(BPaaSApi.KEY_START_TIMESTAMP, startTime);
        // putAll runs last, so keys in the app's extInfo that match the session id or timestamp
        // keys overwrite the values just set.
        ext.putAll(appInfo.extInfo);

        final HashMap<String, String> map = new HashMap<>();

        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                InvocationHandler handler = bundleHandler;
                if (handler == null) {
                    handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL,
                            BPaaSResponse.ECODE_LOAD_BUNDLE_FAIL, map, callback);
                } else {
                    try {
                        // Arguments after the callback: executor, appId, the recorded app version,
                        // entry, the caller's params and the built ext Bundle.
                        handler.invoke(appContext, null, new Object[]{
                                "startService", getHandler(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg == null) {
                                    BpasLog.warn(tag, "startService invalid message null!" +
                                            " id=" + id + ", appId=" + appId);
                                    return false;
                                }
                                if (msg.what == MSG_RESPONSE) {
                                    BPaaSResponse response = buildResponse(msg.obj);
                                    BpasLog.info(tag, "startService onResponse: " + response);
                                    handleResponse(CallType.ABCPStart, appId, response, map, callback);
                                    return true;
                                } else if (msg.what == MSG_EVENT) {
                                    String eventId = getParam("eventId", msg.obj);
                                    String data = getParam("data", msg.obj);
                                    Bundle extras = getParam("extras", msg.obj);
                                    BpasLog.info(tag, "startService onEvent: eventId=" + eventId +
                                            ", id=" + id + ", appId=" + appId + ", data=" + data);
                                    handleEvent(CallType.ABCPStart, eventId, data, extras, callback);
                                    return true;
                                }
                                BpasLog.warn(tag, "startService unknown message! what=" +
                                        msg.what);
                                return false;
                            }
                        }, executor, appId, appInfo.version, entry, params, ext
                        });
                    } catch (Throwable e) {
                        BpasLog.error(tag, "invoke startService error, id=" + id + ", appId=" +
                                appId, e);
                        handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL,
                                BPaaSResponse.ECODE_BUNDLE_INVOKE_ERROR, map, callback);
                    }
                }
            }
        });

        // Returned even if the scheduled start later fails; the outcome goes only through
        // callback.
        return sessionId;
    }

    @Override
    public void stopEntry(final String sessionId, final String appId, final String entry,
                          Bundle params, BPaaSCallback callback) {
        final String executor = getExecutor(params, null);
        BpasLog.info(tag, "stopBPaaSService appId=" + appId + ",executor=" + executor +
                ",serviceId=" + entry + ",params=" + params + ",sessionId=" + sessionId +
                ",callback=" + callback);

        // Like runEntry, stopping needs an appId recorded by an earlier init.
        final AppInfo appInfo = appId == null ? null : apps.get(appId);
        if (appInfo == null) {
            BpasLog.error(tag, "stopBPaaSService fail, BPaaSService should init first, appId=" + appId);
            handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL,
                    BPaaSResponse.ECODE_NOT_INIT, null, callback);
            return;
        }

        long startTime = System.currentTimeMillis();

        Bundle extInfo = new Bundle();
        extInfo.putString(BPaaSApi.KEY_SESSION_ID, sessionId);
        extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, startTime);
        // As in runEntry, the app's extInfo overrides the session id and timestamp if it holds the
        // same keys.
        extInfo.putAll(appInfo.extInfo);

        final HashMap<String, String> map = new HashMap<>();

        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                InvocationHandler handler = bundleHandler;
                if (handler == null) {
                    handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL,
                            BPaaSResponse.ECODE_LOAD_BUNDLE_FAIL, map, callback);
                } else {
                    try {
                        // Same arguments as "startService", with the session id inserted right
                        // after executor.
                        handler.invoke(appContext, null, new Object[]{
                                "stopBPaaSService", getHandler(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg == null) {
                                    BpasLog.warn(tag, "stopBPaaSService invalid message null!");
                                    return false;
                                }
                                if (msg.what == MSG_RESPONSE) {
                                    BPaaSResponse response = buildResponse(msg.obj);
                                    BpasLog.info(tag, "stopBPaaSService onResponse: " + response);
                                    handleResponse(CallType.ABCPStop, appId, response, map, callback);
                                    return true;
                                } else if (msg.what == MSG_EVENT) {
                                    String eventId = getParam("eventId", msg.obj);
                                    String data = getParam("data", msg.obj);
                                    Bundle extras = getParam("extras", msg.obj);
                                    BpasLog.info(tag, "stopBPaaSService onEvent: eventId=" +
                                            eventId + ", data=" + data);
                                    handleEvent(CallType.ABCPStop, eventId, data, extras, callback);
                                    return true;
                                }
                                BpasLog.warn(tag, "stopBPaaSService unknown message! what=" +
                                        msg.what);
                                return false;
                            }
                        }, executor, sessionId, appId, appInfo.version, entry, params, extInfo
                        });
                    } catch (Throwable e) {
                        BpasLog.error(tag, "invoke stopBPaaSService error", e);
                        handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL,
                                BPaaSResponse.ECODE_BUNDLE_INVOKE_ERROR, map, callback);
                    }
                }
            }
        });
    }

    /**
     * Answers at once with a failure and ECODE_NOT_IMPLEMENTED; callback must be non-null, as it
     * is called directly on the caller's thread.
     */
    @Override
    public void runComponent(String appId, String entry, Map<String, Object> params, String sessionId, BPaaSCallback callback, boolean isInner) {
        BpasLog.warn(tag, "invoke E69019");
        callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_IMPLEMENTED, null, null));
    }

    @Override
    public void callFeature(String appId, IpcCall message, Bundle params, BPaaSCallback callback) {
        BpasLog.warn(tag, "call E69019");
        // Same immediate not-implemented reply as runComponent; the message and params are not
        // used.
        callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_IMPLEMENTED, null, null));
    }

    @Override
    public AppInfo getAppInfo(String appId) {
        // Returns null for an appId never recorded; a null appId makes the ConcurrentHashMap
        // lookup throw.
        if (apps != null && apps.containsKey(appId)) {
            return apps.get(appId);
        }
        return null;
    }

    @Override
    public String getInitedAppId() {
        if (apps.isEmpty()) {
            return null;
        }
        // ConcurrentHashMap iteration order is unspecified, so when several apps are inited, any
        // one of their ids may be returned.
        for (String id : apps.keySet()) {
            AppInfo info = apps.get(id);
            if (info != null && info.inited) {
                return id;
            }
        }
        return null;
    }

}
