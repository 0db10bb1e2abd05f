/*
 * Client-side entry point that creates and holds one backend (remote IPC or in-process) and routes
 * app init, service start and stop, component invocation, IPC listeners, event subscriptions and
 * remote-view access to it. init or initV2 must run first. They store the application context,
 * create mBPaaSApi once under a lock and hand it to SubscribeManager. The other backend calls
 * check mBPaaSApi and report ECODE_NOT_INIT through the callback when it is missing. Requests
 * whose params carry a type entry go through ComponentManager instead of the backend directly.
 * Static helpers probe installed packages and read loosely typed longs from bundles.
 */
package com.alipay.iot.bpaas.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.remoteview.BPaaSRemoteApi;
import com.alipay.iot.bpaas.api.remoteview.BpaasApi;
import com.alipay.iot.bpaas.api.remoteview.BpasLog;
import com.alipay.iot.bpaas.api.remoteview.BundleUtils;
import com.alipay.iot.bpaas.api.remoteview.ObjectDescriber;
import com.alipay.iot.bpaas.api.remoteview.Component;
import com.alipay.iot.bpaas.api.remoteview.ComponentManager;
import com.alipay.iot.bpaas.api.remoteview.LocalApi;
import com.alipay.iot.bpaas.api.remoteview.RemoteViewApiImpl;
import com.alipay.iot.bpaas.api.remoteview.ServiceConstants;
import com.alipay.iot.bpaas.api.remoteview.SubscribeManager;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.log.Logger;
import com.alipay.iot.bpaas.api.remote.RemoteViewAPI;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.EventCallback;

import java.util.Map;

public class BPaaSApi {
    public static final String TAG = "BPaaSApi";
    public static volatile BPaaSApi sInstance;

    /**
     * Double-checked singleton: the volatile field lets a thread that sees a non-null reference
     * also see the constructed object, and the class lock ensures at most one instance is created.
     */
    public static BPaaSApi getInstance() {
        if (sInstance == null) {
            synchronized(BPaaSApi.class) {
                if (sInstance == null) {
                    sInstance = new BPaaSApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 客户端APP中的上下文
     */
    public Context mAppContext;
    /**
     * 远程或者本地bpaas
     */
    public volatile BpaasApi mBPaaSApi;

    /**
     * 设置 Logger， 可替换默认实现。
     */
    public static void setLogger(Logger logger) {
        BPaaSRemoteApi.setLogger(logger);
    }

    /**
     * Reads a loosely typed number. A String is parsed, an Integer is widened and a Long is
     * returned as is; any other type, including a missing key, gives null. Parse failures such as
     * "12s" and a null bundle throw inside the try and also end as null, so callers treat null as
     * "keep the default". Example: "3000" gives 3000, Integer 5000 gives 5000, and a Double gives
     * null.
     */
    public static Long getLong(final Bundle extBundle, final String key) {
        try {
            Object object = extBundle.get(key);
            long value = 0;
            if (object instanceof String) {
                value = Long.parseLong((String) object);
            } else if (object instanceof Integer) {
                value = (Integer) object;
            } else if (object instanceof Long) {
                return (Long) object;
            } else {
                return null;
            }
            return value;
        } catch (Exception e) {
            BpasLog.debug(TAG, e);
        }
        return null;
    }

    /**
     * Both package probes must pass. The init methods consult this only when
     * KEY_BPAAS_DISABLE_IPC_CALL is true, to choose BPaaSRemoteApi over LocalApi.
     */
    public static boolean supportTinyCommand(Context context) {
        return supportBPaaSApp(context) && supportIoTSdk(context);
    }

    /**
     * True only when the service intent resolves and the service package's versionName compares
     * strictly above 6.1.46 (compareVersions must return a positive value). A missing package
     * makes getPackageInfo throw, which is caught and logged, so the caller gets false rather than
     * an exception.
     */
    public static boolean supportBPaaSApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent service = new Intent(ServiceConstants.SERVICE_CLASS_NAME);
            ResolveInfo info = pm.resolveService(service, 0);

            PackageInfo packageInfo = pm.getPackageInfo(ServiceConstants.ZOLOZ_PACKAGE_NAME, 0);
            BpasLog.info(TAG, "bpaas service installed " + packageInfo.versionName);

            return info != null && ObjectDescriber.compareVersions(packageInfo.versionName, "6.1.46") > 0;
        } catch (Throwable t) {
            BpasLog.info(TAG, "bpaas service not install!");
        }
        return false;
    }

    /**
     * Like supportBPaaSApp but without the intent check, and here the version may equal 6.0.7
     * (compareVersions result of zero or more). A null versionName short-circuits to false, and a
     * missing package throws and ends as false.
     */
    public static boolean supportIoTSdk(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.alipay.iot.service", 0);
            String versionName = packageInfo != null ? packageInfo.versionName : null;
            BpasLog.info(TAG, "iotsdk service installed " + versionName);

            return versionName != null && ObjectDescriber.compareVersions(versionName, "6.0.7") >= 0;
        } catch (Throwable t) {
            BpasLog.info(TAG, "iotsdk service not install!");
        }
        return false;
    }

    public static final String TYPE_COMPONENT_BOOTH_VALUE = "booth";
    /**
     * 用来指定作用在广告内容上
     */
    public final static String TYPE_COMPONENT_AD_CONTENT_VALUE = "AdContent";

    public final static String KEY_SESSION_ID = "bpaasSessionId";

    ///已废弃的初始化超时设置（未设置 KEY_BPAAS_IPC_TIME_OUT 时使用）
    @Deprecated
    public final static String KEY_EXT_TIME_OUT = "timeout";

    /**
     * A non-empty String under this key in startBPaaSService params selects component routing
     * instead of a direct callService.
     */
    public final static String KEY_EXT_TYPE = "type";
    public final static String KEY_EXT_BOOTH_TOKEN = "boothToken";
    public final static String KEY_EXT_BOOTH_ROOT_VIEW = "bootRootView";

    public final static String KEY_EXT_APP_PACKAGE_NAME = "packageName";
    public final static String KEY_EXT_APP_VERSION = "version";

    // APP id  在初始化bPaasApi 时写入ext中
    public final static String KEY_EXT_APP_ID = "appId";

    public static final String KEY_DISABLE_EVENT = "bpaasDisableEvent";
    public static final String KEY_BPAAS_EXTINFO = "__bpaas_extInfo";

    /**
     * 是否为内部调用
     */
    public static final String KEY_IS_INNER_INVOKE = "bpaasInnerInvoke";

    /**
     * 是否支持高频On Event回调
     */
    public static final String KEY_IS_HIGH_FREQUENCY_ON_EVENT = "bpaasHighFrequencyOnEvent";

    /**
     * 控制高频采样率
     */
    public static final String KEY_IS_HIGH_FREQUENCY_ON_EVENT_SAMPLING_RATE = "bpaasHighFrequencyOnEventSamplingRate";

    /**
     * 启动BPaaSService时, 指定 component 渲染出来的View的宽
     */
    public static final String KEY_DISPLAY_WIDTH = "displayWidth";
    /**
     * 启动BPaaSService时, 指定 component 渲染出来的View的高
     */
    public static final String KEY_DISPLAY_HEIGHT = "displayHeight";
    /**
     * 启动BPaaSService时, 指定 component 渲染的View 在父View中的坐标 - x
     */
    public static final String KEY_DISPLAY_X = "displayX";
    /**
     * 启动BPaaSService时, 指定 component 渲染的View 在父View中的坐标 - y
     */
    public static final String KEY_DISPLAY_Y = "displayY";
    /**
     * 启动BPaaSService时, 使用具体的 executor
     */
    public static final String KEY_EXECUTOR = "bpaasExecutor";

    /**
     * 请求开始时间戳
     */
    public static final String KEY_START_TIMESTAMP = "bpaasStartTimestamp";

    /**
     * 启动BPaaSService时, 指定component的交互与展示界面
     */
    public static final String KEY_BPAAS_SURFACE = "__bpaas_surface__";

    // 模板的appId
    public static final String KEY_EXT_TPL_APPID = "ext_tpl_app_id";
    // 模板的版本
    public static final String KEY_EXT_TPL_APPVERSION = "ext_tpl_app_version";
    // 模板展现模式
    public static final String KEY_EXT_TPL_DISPLAYMODE = "ext_tpl_display_mode";

    /**
     * 初始化时设置为 true 则不走跨进程调用：设备支持 TinyCommand 时仍使用远程实现，否则使用本地实现。
     */
    public static final String KEY_BPAAS_DISABLE_IPC_CALL = "__bpaas_disable_ipc_call__";
    public static final String KEY_LARGEDATA_FLAG = "__large_data__";
    public static final String KEY_BPAAS_BUNDLE_URL = "bpaasBundleUrl";
    public static final String KEY_API_VERSION = "bpaasApiVersion";
    public static final String KEY_BPAAS_MONITOR_ID = "bPaaSMonitorId";
    public static final String KEY_COMPONENT_ID = "componentId";
    /**
     * 用于业务自身设置 RPC 调用的 IPC 超时时间
     */
    public static final String KEY_BPAAS_IPC_TIME_OUT = "__bpaas_ipc_timeout__";
    public static final String KEY_BPAAS_IPC_ORIGIN_TIME_OUT = "__bpaas_ipc_origin_timeout__";
    /** BPAAS 初始化的默认超时时间 */
    public static final long INIT_TIMEOUT_DEFAULT = 120_000L;
    public static final long BPAAS_TIMEOUT_DEFAULT = -1L;

    /**
     * 初始化接口， 连接 bpaas 服务（本地或跨进程）
     * @param initOptions  1. {@code KEY_EXT_TIME_OUT, 初始化超时, 默认 INIT_TIMEOUT_DEFAULT}
     *                     2. {@code KEY_BPAAS_IPC_TIME_OUT, 自定义超时, 优先于 KEY_EXT_TIME_OUT}
     *                     3. key-value, initApp服务后传递到 bpaas 服务侧
     */
    public void init(final Context appContext, final String appId, final Bundle initOptions,
                     final BPaaSInitCallback initCallback){
        // Delegates with a null app version, which the full overload still writes into extInfo
        // under KEY_EXT_APP_VERSION.
        init(appContext, appId, null, initOptions, initCallback);
    }

    public void init(final Context appContext, final String appId, final String appVersion,
                     Bundle extInfo, final BPaaSInitCallback initCallback){
        String pkg = (appContext != null) ? appContext.getPackageName() : null;
        BpasLog.info(TAG, "init appId=" + appId + ",appVersion=" + appVersion + ",extInfo=" + extInfo + ",pkg=" + pkg);
        // Invalid arguments fail fast through onFail before any field is set, so a later valid
        // call can still initialise.
        if (appContext == null || TextUtils.isEmpty(appId)) {
            BpasLog.error(TAG, "context appId and appVersion can not be null!!");
            if (initCallback != null) {
                initCallback.onFail(BPaaSResponse.ECODE_PARAMS_ERROR);
            }
            return ;
        }
        // Keeps the application context so the stored reference does not tie the singleton to the
        // caller's component; falls back to the given context when none is returned.
        mAppContext = appContext.getApplicationContext();
        if (mAppContext == null) {
            BpasLog.error(TAG, "no found ApplicationContext!! " + appContext);
            mAppContext = appContext;
        }

        if (extInfo == null) {
            extInfo = new Bundle();
        }
        // The caller's bundle is changed in place. appId and version are always overwritten, while
        // a package name the caller already supplied is kept. These entries reach the backend both
        // inside AppInfo and as extInfo.
        extInfo.putString(KEY_EXT_APP_ID, appId);
        if (!extInfo.containsKey(KEY_EXT_APP_PACKAGE_NAME)) {
            extInfo.putString(KEY_EXT_APP_PACKAGE_NAME, pkg);
        }
        extInfo.putString(KEY_EXT_APP_VERSION, appVersion);

        // The backend is created only once per BPaaSApi. Later init calls, even for other appIds
        // or with a different KEY_BPAAS_DISABLE_IPC_CALL, reuse the first choice and only run
        // initApp again.
        if (mBPaaSApi == null) {
            synchronized (this) {
                if (mBPaaSApi == null) {
                    boolean disableCall = false;
                    if (extInfo.containsKey(KEY_BPAAS_DISABLE_IPC_CALL)) {
                        disableCall = extInfo.getBoolean(KEY_BPAAS_DISABLE_IPC_CALL, false);
                    }

                    // Selection: with the flag false the result is BPaaSRemoteApi. With the flag
                    // true it is BPaaSRemoteApi when supportTinyCommand passes and LocalApi
                    // otherwise, so LocalApi is used only when the flag is set and a probe fails.
                    if (disableCall) {
                        if (supportTinyCommand(appContext)) {
                            mBPaaSApi = new BPaaSRemoteApi(appContext);
                        } else {
                            mBPaaSApi = new LocalApi(appContext);
                        }

                    } else {
                        mBPaaSApi = new BPaaSRemoteApi(appContext);
                    }

                    BpasLog.info(TAG, "init with local service " + disableCall + "->" + ObjectDescriber.describe(mBPaaSApi));
                }
            }
        }

        // Timeout resolution: when KEY_BPAAS_IPC_TIME_OUT is present it wins, read through
        // getLong, and an unreadable value such as "abc" leaves INIT_TIMEOUT_DEFAULT. Otherwise
        // the deprecated KEY_EXT_TIME_OUT is read as a long with the same default. Example:
        // {__bpaas_ipc_timeout__: "5000", timeout: 9000L} gives 5000.
        long timeoutValue = INIT_TIMEOUT_DEFAULT;
        if (extInfo.containsKey(KEY_BPAAS_IPC_TIME_OUT)) {
            Long timeout = getLong(extInfo, KEY_BPAAS_IPC_TIME_OUT);
            if (timeout != null) {
                timeoutValue = timeout;
            }
            BpasLog.info(TAG, "init custom timeout " + timeoutValue);
        } else {
            timeoutValue = extInfo.getLong(KEY_EXT_TIME_OUT, INIT_TIMEOUT_DEFAULT);
        }

        AppInfo appInfo = new AppInfo(appId, pkg, appVersion, extInfo);
        // initApp reports through initCallback. The whole flow, including this call, repeats on
        // every init even when the backend already exists.
        mBPaaSApi.initApp(appId, appInfo, extInfo, timeoutValue, initCallback);

        // SubscribeManager receives the backend only here and in initV2, so subscribe and
        // unsubscribe rely on an earlier init.
        SubscribeManager subscribeManager = SubscribeManager.getInstance();
        subscribeManager.setApi(mBPaaSApi);
    }

    /**
     * 与 init 相同的初始化流程，结果通过 {@link BPaaSCallback} 返回。
     */
    public void initV2(final Context appContext, final String appId, final Bundle initOptions,
                       final BPaaSCallback initCallback){
        initV2(appContext, appId, null, initOptions, initCallback);
    }

    /**
     * Same steps and timeout rules as init, but a failure is reported as a BPaaSResponse with
     * RESULT_CODE_FAIL, and the backend's startApp is called instead of initApp. Because mBPaaSApi
     * is shared, whichever of init or initV2 runs first fixes the backend for both.
     */
    public void initV2(final Context appContext, final String appId, final String appVersion,
                       Bundle extInfo, final BPaaSCallback initCallback){
        String pkg = (appContext != null) ? appContext.getPackageName() : null;
        BpasLog.info(TAG, "initV2 appId=" + appId + ",appVersion=" + appVersion + ",extInfo=" + extInfo + ",pkg=" + pkg);
        if (appContext == null || TextUtils.isEmpty(appId)) {
            BpasLog.error(TAG, "context appId and appVersion can not be null!!");
            if (initCallback != null) {
                initCallback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_PARAMS_ERROR, null, null));
            }
            return ;
        }
        mAppContext = appContext.getApplicationContext();
        if (mAppContext == null) {
            BpasLog.error(TAG, "no found ApplicationContext!! " + appContext);
            mAppContext = appContext;
        }

        if (extInfo == null) {
            extInfo = new Bundle();
        }
        extInfo.putString(KEY_EXT_APP_ID, appId);
        if (!extInfo.containsKey(KEY_EXT_APP_PACKAGE_NAME)) {
            extInfo.putString(KEY_EXT_APP_PACKAGE_NAME, pkg);
        }
        extInfo.putString(KEY_EXT_APP_VERSION, appVersion);

        if (mBPaaSApi == null) {
            synchronized (this) {
                if (mBPaaSApi == null) {
                    boolean disableCall = false;
                    if (extInfo.containsKey(KEY_BPAAS_DISABLE_IPC_CALL)) {
                        disableCall = extInfo.getBoolean(KEY_BPAAS_DISABLE_IPC_CALL, false);
                    }

                    if (disableCall) {
                        if (supportTinyCommand(appContext)) {
                            mBPaaSApi = new BPaaSRemoteApi(appContext);
                        } else {
                            mBPaaSApi = new LocalApi(appContext);
                        }

                    } else {
                        mBPaaSApi = new BPaaSRemoteApi(appContext);
                    }

                    BpasLog.info(TAG, "initV2 with local service " + disableCall + "->" + ObjectDescriber.describe(mBPaaSApi));
                }
            }
        }

        long timeoutValue = INIT_TIMEOUT_DEFAULT;
        if (extInfo.containsKey(KEY_BPAAS_IPC_TIME_OUT)) {
            Long timeout = getLong(extInfo, KEY_BPAAS_IPC_TIME_OUT);
            if (timeout != null) {
                timeoutValue = timeout;
            }
            BpasLog.info(TAG, "initV2 custom timeout " + timeoutValue);
        } else {
            timeoutValue = extInfo.getLong(KEY_EXT_TIME_OUT, INIT_TIMEOUT_DEFAULT);
        }

        AppInfo appInfo = new AppInfo(appId, appContext.getPackageName(), appVersion, extInfo);
        mBPaaSApi.startApp(appId, appInfo, extInfo, timeoutValue, initCallback);

        SubscribeManager subscribeManager = SubscribeManager.getInstance();
        subscribeManager.setApi(mBPaaSApi);
    }

    /**
     * Routes by the type entry. Without one, the map becomes a Bundle and goes straight to
     * callService, whose return value is passed back. With one, ComponentManager picks a component
     * for the backend and params, and the method returns an empty string, so results arrive only
     * through the callback.
     */
    public String startBPaaSService(String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        BpasLog.info(TAG, "[startService] appId=" + appId
            + ",serviceCode=" + serviceCode + ",params=" + params + ",callback=" + callback);
        if (mBPaaSApi == null) {
            BpasLog.error(TAG, "startBPaaSService, should init first!!");
            if (callback != null) {
                callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, null, null));
            }
            return "";
        }

        String type = "";
        if (params != null) {
            type = (String) params.get(KEY_EXT_TYPE);

            // Adds the host package name to the caller's map in place before either route.
            // mAppContext is non-null here because init assigns it before mBPaaSApi.
            params.put(KEY_EXT_APP_PACKAGE_NAME, mAppContext.getPackageName());
        }

        if (TextUtils.isEmpty(type)) {
            return mBPaaSApi.callService(appId, serviceCode,
                BundleUtils.mapToBundle(params), callback);
        } else {
            ComponentManager componentManager = ComponentManager.getInstance();
            Component component = componentManager.getComponent(mBPaaSApi, params);
            component.start(appId, serviceCode, params, callback);
        }
        return "";
    }

    /**
     * When a component matches, that component stops the session and the callback is never
     * invoked; the callback is used only on the backend path. The component lookup runs even
     * before init, and the init check applies only when no component matches. The backend path
     * passes the original Bundle and the sessionId to stopService.
     */
    public void stopBPaaSService(String appId, String serviceCode, Bundle extInfo, String sessionId, BPaaSCallback callback) {
        BpasLog.info(TAG, "stopBPaaSService appId=" + appId
            + ",serviceCode=" + serviceCode + ",params=" + extInfo);
        Map<String, Object> params = BundleUtils.bundleToMap(extInfo);
        ComponentManager componentManager = ComponentManager.getInstance();
        Component component = componentManager.getComponent(mBPaaSApi, params);
        if (component != null) {
            component.stop(appId, serviceCode, params);
        } else {
            if (mBPaaSApi == null) {
                BpasLog.error(TAG, "stopBPaaSService, should init first!!");
                if (callback != null) {
                    callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, null, null));
                }
                return;
            }

            mBPaaSApi.stopService(sessionId, appId, serviceCode, extInfo, callback);
        }
    }

    /**
     * Tries a component first. Otherwise it converts the map to a Bundle and reuses the Bundle
     * overload, which repeats the component lookup on the converted map before reaching
     * stopService.
     */
    public void stopBPaaSService(String appId, String serviceCode, Map<String, Object> params, String sessionId, BPaaSCallback callback) {
        BpasLog.info(TAG, "stopBPaaSService appId=" + appId
                + ",serviceCode=" + serviceCode + ",params=" + params);
        ComponentManager componentManager = ComponentManager.getInstance();
        Component component = componentManager.getComponent(mBPaaSApi, params);
        if (component != null) {
            component.stop(appId, serviceCode, params);
        } else {
            stopBPaaSService(appId, serviceCode, BundleUtils.mapToBundle(params), sessionId, callback);
        }
    }

    /**
     * 若 appId 尚未初始化，先以 appVersion 发起初始化（不等待结果），然后启动 service。
     *
     * @param extInfo    {@code KEY_BPAAS_IPC_TIME_OUT} 会带入初始化参数
     */
    public String startAndInitBPaaSService(final Context context, final String appId, final String appVersion,
                                final String serviceCode, final Bundle extInfo, final BPaaSCallback callback) {
        // needToInit is true only when context and appId are present and either no backend exists
        // yet or the backend has no AppInfo for this appId. A null context or appId skips init, so
        // the start call below fails with ECODE_NOT_INIT if no backend exists.
        boolean needToInit = true;
        if (context == null || appId == null) {
            needToInit = false;
        } else {
            if (mBPaaSApi == null || mBPaaSApi.getAppInfo(appId) == null) {
                needToInit = true;
            } else {
                needToInit = false;
            }
        }

        if (needToInit) {
           final long startTime = SystemClock.uptimeMillis();
            BpasLog.info(TAG, "startAndInitBPaaSService start init appId=" + appId + ", appVersion=" + appVersion);

            // Init gets a fresh bundle that carries only the IPC timeout, normalised to a long by
            // getLong. No other extInfo entries reach init, and init does not modify the caller's
            // bundle.
            Bundle extInfoNew = new Bundle();
            if (extInfo != null && extInfo.containsKey(KEY_BPAAS_IPC_TIME_OUT)) {
                Long timeout = getLong(extInfo, KEY_BPAAS_IPC_TIME_OUT);
                if (timeout != null) {
                    extInfoNew.putLong(KEY_BPAAS_IPC_TIME_OUT, timeout);
                }
            }

            // The callback only logs the outcome and the uptime cost since startTime. Nothing
            // waits on it, so the service start below runs right after init is issued.
            BPaaSInitCallback initCallback = new BPaaSInitCallback() {
                @Override
                public void onSuccess() {
                    long cost = SystemClock.uptimeMillis() - startTime;
                    BpasLog.info(TAG, "startAndInitBPaaSService init success appId=" + appId + ", appVersion=" + appVersion + ", cost=" + cost);
                }

                @Override
                public void onFail(String code) {
                    BpasLog.info(TAG, "startAndInitBPaaSService init fail appId=" + appId + ", appVersion=" + appVersion + ", subCode=" + code);
                }
            };
            init(context, appId, appVersion, extInfoNew, initCallback);
        }

        // Because extInfo is a Bundle, this resolves to the Bundle overload with appId as event
        // and serviceCode as subEvent, so no type-based component routing happens here.
        return startBPaaSService(appId, serviceCode, extInfo, callback);
    }

    /**
     * 启动bpaas service
     */
    public String startBPaaSService(String event, String subEvent, Bundle params, BPaaSCallback callback) {
        // Copies the volatile field once so the null check and the call use the same backend
        // reference.
        BpaasApi bpaasApi = mBPaaSApi;
        if (bpaasApi == null) {
            BpasLog.error(TAG, "startBPaaSService, should init first!!");
            if (callback != null) {
                callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, null, null));
            }
            return "";
        }
        return bpaasApi.callService(event, subEvent, params, callback);
    }

    /**
     * 调用组件，sessionId 不能为空
     */
    public void invoke(String appId, String event, Map<String, Object> params, String bPaaSSessionId, BPaaSCallback callback){
        BpasLog.info(TAG, "invoke appId=" + appId + ",componentId=" + event + ",params=" + params + ",sessionId=" + bPaaSSessionId);
        if(mBPaaSApi == null){
            BpasLog.error(TAG, "invoke should init first!!");
            if (callback != null) {
                callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, null, null));
            }
            return ;
        }

        // A null or empty session id fails with ECODE_BPAAS_STOP_WITHOUT_REQUEST before reaching
        // the backend.
        if (TextUtils.isEmpty(bPaaSSessionId)) {
            BpasLog.error(TAG, "sessionId cannot empty!!");
            if (callback != null) {
                callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_BPAAS_STOP_WITHOUT_REQUEST, null, null));
            }
            return;
        }

        // The final false marks the call as not inner; invokeInner passes true instead.
        mBPaaSApi.runComponent(appId, event, params, bPaaSSessionId, callback, false);
    }

    /**
     * 内部调用组件，不需要 sessionId
     */
    public void invokeInner(String appId, String event, Map<String, Object> params, BPaaSCallback callback) {
        if(mBPaaSApi == null){
            BpasLog.error(TAG, "invokeInner should init first!!");
            if (callback != null) {
                callback.onResponse(new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, null, null));
            }
            return ;
        }
        // Passes an empty session id with the inner flag set, so no session check applies on this
        // path.
        mBPaaSApi.runComponent(appId, event, params,"", callback, true);
    }

    /**
     * 添加 IPC 消息监听
     */
    public void addIpcListener(IpcListener listener) {
        BpasLog.info(TAG, "addIpcListener listener=" + listener + ",mBPaaSApiImpl=" + mBPaaSApi);
        // Without a backend the listener is dropped with only a log entry and no error to the
        // caller; it is not kept for a later init.
        if (mBPaaSApi == null) {
            BpasLog.error(TAG, "addIpcListener should init first!!");
            return;
        }

        mBPaaSApi.addIpcListener(listener);
    }

    /**
     * 移除 IPC 消息监听
     */
    public void removeIpcListener(IpcListener listener) {
        BpasLog.info(TAG, "removeIpcListener listener=" + listener);
        // Removal before init does nothing. The local copy keeps the null check and the call on
        // the same reference.
        BpaasApi bpaasApi = mBPaaSApi;
        if (bpaasApi != null) {
            bpaasApi.removeIpcListener(listener);
        }
    }

    /**
     * 订阅 eventName 的消息
     */
    public void subscribe(String appId, String eventName, Bundle extInfo, EventCallback ipcListener){
        // Delegates without checking init; the manager gets its backend only from init or initV2.
        SubscribeManager subscribeManager = SubscribeManager.getInstance();
        subscribeManager.subscribe(appId, eventName, extInfo, ipcListener);
    }

    /**
     * 取消订阅 eventName 的消息
     */
    public void unsubscribe(String appId, String eventName) {
        SubscribeManager subscribeManager = SubscribeManager.getInstance();
        subscribeManager.unsubscribe(appId, eventName);
    }

    /**
     * Lazily creates the remote-view implementation once under this instance's lock. If
     * construction throws, the error is logged and null is returned, and the next call tries again
     * because the field is still null.
     */
    public RemoteViewAPI getRemoteViewAPI() {
        if (mRemoteViewAPI == null) {
            synchronized(this) {
                if (mRemoteViewAPI == null) {
                    try {
                        mRemoteViewAPI = new RemoteViewApiImpl();
                    } catch (Throwable t) {
                        BpasLog.debug(TAG, "create RemoteViewAPI error", t);
                    }
                }
            }
        }
        return mRemoteViewAPI;
    }

    /**
     * volatile so the double-checked creation in getRemoteViewAPI publishes a fully constructed
     * object.
     */
    public volatile RemoteViewAPI mRemoteViewAPI;
}
