/*
 * Adapts whichever of two Alipay IoT SDK variants is on the classpath, then uses it to initialize
 * the SDK, read device identifiers and upload monitoring events. A static block picks the adapter
 * once per class load: the "uniservice" SDK first, then the "common" SDK, else none. If none is
 * found, every SDK call is skipped. `init` must run before anything else, because `getSn`,
 * `getBizTid` and all report methods return early until it has. `init` records package data, skips
 * SDK start-up for listed packages, and otherwise either finds the SDK already active or starts it
 * and waits up to 5 seconds. Each report merges the caller's parameters with device and app fields
 * and uploads the merged map off the calling thread.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.api.APIManager;
import com.alipay.iot.sdk.utils.ErrorCode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ApiMonitor {
    public static final String TAG = "RemoteApi";

    public static final String API_EVENT_CATEGORY = "IoT_BPaaSApi";
    public static final String EVENT_ID_KEY = "BPaaS_eventId";

    public static final String PARAM1_KEY = "param1";
    public static final String PARAM2_KEY = "param2";
    public static final String PARAM3_KEY = "param3";
    public static final String PARAM4_KEY = "param4";
    public static final String PARAM5_KEY = "param5";
    public static final String PARAM6_KEY = "param6";
    public static final String PARAM7_KEY = "param7";
    public static final String PARAM8_KEY = "param8";
    public static final String PARAM9_KEY = "param9";

    public static final String SESSION_KEY = "session";

    /**
     * Shared contract for both SDK adapters. The `Handler.Callback` passed to `initialize` gets
     * `what == 1` on success and 0 on failure, and `init` reads exactly that.
     */
    public interface SdkService {
        void initialize(Context context, String appId, final Handler.Callback callback);
        boolean isActivated();
        String getSn();
        String getBizTid();
        String getChannelName();
        void report(String category, String key, Map<String, String> params);
    }

    /**
     * Static, so the adapter and its `initStarted` state are shared by every `ApiMonitor`
     * instance. It stays null when neither SDK class can be loaded.
     */
    public static SdkService service;

    static {
        // Naming `APIManager.class` itself fails when the library is absent. Catching `Throwable`
        // also covers a `NoClassDefFoundError`, which is what lets the fallback to the common SDK
        // run.
        try {
            Class.forName(APIManager.class.getName());
            service = new UniSdkService();
            BpasLog.info(TAG, "create uni service");
        } catch (Throwable e) {
            BpasLog.info(TAG, "com.alipay.iot.sdk.api.APIManager uni iotsdk not found");
            try {
                Class.forName(com.alipay.iot.sdk.APIManager.class.getName());
                service = new CommonSdkService();
                BpasLog.info(TAG, "create common service");
            } catch (Throwable commonMissing) {
                BpasLog.warn(TAG, "com.alipay.iot.sdk.APIManager common iotsdk not found!");
            }
        }
    }

    /**
     * Set at the start of `init`, before any work that can fail, so a second `init` call is a
     * no-op even when the first one failed or returned early.
     */
    public boolean initialized;

    /**
     * sdk中心是否可用
     */
    public boolean initSuccess;

    /**
     * 是否跳过sdk初始化
     */
    public boolean skipped;

    // base info
    public String packageName;
    public String appId;
    public boolean debuggable;
    public String appVersion;
    public long versionCode;
    /**
     * Caches for the device identifiers. They are filled only when the SDK returns a non-null
     * value, so a null result is fetched again on the next call.
     */
    public String sn;
    public String bizTid;


    /**
     * 记录应用基础信息并初始化iotsdk
     */
    public void init(final Context context, final String appId) {
        if (!initialized) {
            // 基础信息
            initialized = true;
            // These fields are stored even when the SDK is missing or skipped, so the report
            // methods still pass their `initialized` check.
            this.appId = appId;
            this.packageName = context.getPackageName();
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                // A failure to read package info only leaves the version fields at their defaults;
                // initialization carries on.
                debuggable  = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                this.appVersion  = pi.versionName;
                // From API 28 (P) the long version code is used; on older devices the int field is
                // read instead.
                this.versionCode  = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
            } catch(Throwable e) {
                BpasLog.error(TAG, e);
            }

            // With no SDK adapter there is nothing to start; `initSuccess` stays false.
            if (service == null) {
                BpasLog.warn(TAG, "iotsdk not dependencies!");
                return;
            }

            // The skip list matches three exact package names plus any name starting with
            // `com.alipay.iot`, except names starting with `com.alipay.iot.alidemo3`. For example,
            // `com.alipay.iot.foo` is skipped and `com.alipay.iot.alidemo3x` is not. Setting
            // `skipped` also makes `reportEvent` drop every later event.
            String pkg = context.getPackageName();
            // 名单内的应用跳过sdk初始化
            if ("com.alipay.zoloz.smile".equals(pkg)
                    || "zoloz.phone.android.alipay.com.dragonfly".equals(pkg)
                    || "com.alipay.mapp.content.service".equals(pkg)
                    || (pkg.startsWith("com.alipay.iot") && !pkg.startsWith("com.alipay.iot.alidemo3"))) {
                BpasLog.warn(TAG, "skip init iotsdk, " + pkg);
                skipped = true;
                return;
            }
            // 初始化iotsdk
            try {
                final long start = SystemClock.uptimeMillis();
                final CountDownLatch latch = new CountDownLatch(1);
                // An already active SDK is not initialized again. The result is reported as "WAIT"
                // when no bizTid is available yet, and as "SUCCESS" otherwise.
                if (service.isActivated()) {
                    String tid = getBizTid();
                    String sn = getSn();
                    long end = SystemClock.uptimeMillis();
                    long cost = end - start;
                    BpasLog.info(TAG, service.getChannelName() + " api already init success! cost=" + cost + ", bizTid=" + tid + ", sn=" + sn);
                    initSuccess = true;
                    reportInitResult(appId, true, tid == null ? "WAIT" : "SUCCESS", cost);
                } else {
                    BpasLog.info(TAG, service.getChannelName() + " init initialize start ...");
                    // The callback can run on another thread and may arrive after the 5-second
                    // wait has ended. It still records its own result and reports it, so a late
                    // success can follow an earlier TIMEOUT report.
                    service.initialize(context, appId, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            boolean success = false;
                            if (msg.what == 1) {
                                success = true;
                            }
                            long cost = SystemClock.uptimeMillis() - start;
                            BpasLog.info(TAG, service.getChannelName() + " api end init, ret=" + success + ", cost=" + cost + ", appId=" + appId);
                            initSuccess = success;
                            latch.countDown();
                            reportInitResult(appId, success, success ? "SUCCESS" : "FAIL", cost);
                            return false;
                        }
                    });
                    long cost;
                    // Blocks the calling thread until the callback counts the latch down or 5
                    // seconds pass, whichever comes first; the timeout is reported as TIMEOUT.
                    try {
                        // 等待 sdk初始化（默认最多等待 5秒）
                        if (!latch.await(5, TimeUnit.SECONDS)) {
                            // Turning the elapsed timeout into an exception sends it through the
                            // same catch block as an interruption, so both are logged and reported
                            // the same way.
                            throw new TimeoutException();
                        }
                        cost = SystemClock.uptimeMillis() - start;
                    } catch (Throwable e) {
                        cost = SystemClock.uptimeMillis() - start;
                        BpasLog.warn(TAG, service.getChannelName() + " initialize timeout, cost=" + cost);
                        // This check stops a TIMEOUT report when the callback already recorded
                        // success just as the wait ended.
                        if (!initSuccess) {
                            reportInitResult(appId, false, "TIMEOUT", cost);
                        }
                    }

                    // These reads also fill the `sn` and `bizTid` caches when the SDK has produced
                    // the values by now.
                    String tid = getBizTid();
                    String sn = getSn();
                    BpasLog.info(TAG, service.getChannelName() + " init end, cost:" + cost + ", bizTid=" + tid + ", sn=" + sn);
                }
            } catch (Throwable e) {
                // Anything else the adapter throws during start-up is only logged; `initSuccess`
                // keeps whatever value it had.
                BpasLog.error(TAG, service.getChannelName() + " init end error", e);
            }
        }
    }

    /**
     * The `message` becomes the event's `subCode` ("SUCCESS", "WAIT", "FAIL" or "TIMEOUT") and
     * `subMsg` is left empty. The 4-argument report overloads then fill `appId` from the stored
     * field.
     */
    private void reportInitResult(String appId, boolean success, String message, long cost) {
        Map<String, String> map = new HashMap<>(4);
        map.put("appId", appId);
        map.put("costTime", "" + cost);
        if (success) {
            map.put("result", "true");
            reportInfo(BaseBpaasApi.CallType.IoTSdk, message, "", map);
        } else {
            map.put("result", "false");
            reportError(BaseBpaasApi.CallType.IoTSdk, message, "", map);
        }
    }

    /**
     * Builds the event map that `uploadEvent` sends. It returns silently when there is no SDK or
     * the package is on the skip list.
     */
    private void reportEvent(String seed, BaseBpaasApi.CallType module, String appId, String subCode, String subMsg, Map<String, String> params) {
        if (service == null || skipped) {
            return;
        }
        // The caller's map is copied rather than changed. If copying throws, the event is still
        // sent without the caller's parameters.
        Map<String, String> map = null;
        try {
            if (params != null) {
                map = new HashMap<>(params);
            }
        } catch (Throwable e) {
            BpasLog.error(TAG, e);
        }
        if (map == null) {
            map = new HashMap<>();
        }
        // These fixed keys overwrite any same-named keys from `params`. `getSn()` may call into
        // the SDK here on the caller's thread.
        map.put("seed", seed);
        map.put("package", packageName);
        map.put("appVersion", appVersion);
        map.put("sdkVersion", "6.1.46");
        map.put("systemVersion", Build.VERSION.RELEASE);
        map.put("sn", getSn());
        map.put("biztime", ObjectDescriber.now());
        map.put("type", "sdk_bpaas_android");
        map.put("source", "pos-api");
        map.put("method", service.getChannelName());
        map.put("module", module.name());
        map.put("subCode", subCode);
        map.put("subMsg", subMsg);
        // A caller-supplied `appId` in `params` takes precedence over the method argument, and a
        // null argument adds no key.
        if (!map.containsKey("appId") && appId != null) {
            map.put("appId", appId);
        }
        uploadEvent(map);
    }

    /**
     * Takes an explicit `appId`, unlike the 4-argument overloads below, which use the `appId`
     * stored by `init`.
     */
    public void reportInfo(BaseBpaasApi.CallType module, String appId, String subCode, String subMsg, Map<String, String> params) {
        if (!initialized) {
            return;
        }
        reportEvent("info", module, appId, subCode, subMsg, params);
    }

    public void reportError(BaseBpaasApi.CallType module, String appId, String subCode, String subMsg, Map<String, String> params) {
        if (!initialized) {
            return;
        }
        reportEvent("error", module, appId, subCode, subMsg, params);
    }

    /**
     * Called by `reportInitResult` with the stored `appId`.
     */
    public void reportInfo(BaseBpaasApi.CallType module, String subCode, String subMsg, Map<String, String> params) {
        if (!initialized) {
            return;
        }
        reportEvent("info", module, appId, subCode, subMsg, params);
    }

    public void reportError(BaseBpaasApi.CallType module, String subCode, String subMsg, Map<String, String> params) {
        if (!initialized) {
            return;
        }
        reportEvent("error", module, appId, subCode, subMsg, params);
    }

    /**
     * The upload runs on a task thread so reporting never blocks the caller. Any failure inside
     * report is dropped on purpose.
     */
    private void uploadEvent(final Map<String, String> params) {
        TaskExecutor.getInstance().executeOnPipeline("RemoteApi-IoTSdkManager", new Runnable() {
            @Override
            public void run() {
                // `getService()` is read when the task runs, not when the event is queued.
                try {
                    getService().report(API_EVENT_CATEGORY, EVENT_ID_KEY, params);
                } catch(Throwable e) {
                }
            }
        }, "report");
    }

    /**
     * Returns true only when `getPackageInfo` finds the `com.alipay.iot.service` package. A
     * not-found exception, or any other error, yields false.
     */
    public static boolean checkServiceInstalled(Context context) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.alipay.iot.service", 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Throwable e) {
        }
        return installed;
    }

    /**
     * Returns the cached serial once one has been fetched. It returns null before `init` or
     * without an SDK, and "UNKNOWN" (not cached) when the SDK throws.
     */
    public String getSn() {
        if (sn != null) {
            return sn;
        }
        SdkService serviceTemp = service;
        if (serviceTemp == null) {
            BpasLog.warn(TAG, "getSn fail not found iotsdk APIManager");
            return null;
        }
        if (!initialized) {
            return null;
        } else {
            try {
                // Assignment and return in one step. A null from the SDK leaves the cache empty,
                // so the next call asks the SDK again.
                return sn = serviceTemp.getSn();
            } catch (Throwable e) {
                BpasLog.error(TAG, "getSn error", e);
                return "UNKNOWN";
            }
        }
    }

    /**
     * Mirrors `getSn`, except that on an SDK error it returns the current cache, which at that
     * point is still null.
     */
    public String getBizTid() {
        if (bizTid != null) {
            return bizTid;
        }
        SdkService serviceTemp = service;
        if (serviceTemp == null) {
            BpasLog.warn(TAG, "getBizTid fail not found iotsdk APIManager");
            return null;
        }
        if (!initialized) {
            return null;
        } else {
            try {
                return bizTid = serviceTemp.getBizTid();
            } catch (Throwable e) {
                BpasLog.error(TAG, "getBizTid error", e);
                return bizTid;
            }
        }
    }

    /**
     * Adapter for the common SDK. Its `initStarted` gate keeps the identifier reads and reports
     * away from the SDK until an initialize is attempted or the SDK is found active.
     */
    public static class CommonSdkService implements SdkService {

        public boolean initStarted;

        @Override
        public void initialize(Context context, String appId, final Handler.Callback callback) {
            try {
                // When the service app is missing, failure is posted to the main looper rather
                // than called inline, so the callback always runs after initialize returns. If
                // the check itself throws, initialization is attempted anyway.
                if (!ApiMonitor.checkServiceInstalled(context)) {
                    String message = null;
                    try {
                        // Looking up the readable error message is best effort; if it fails, the
                        // log shows "null".
                        message = ErrorCode.getReadableErrorMessage(ErrorCode.DetectionErrorCode.LOCAL_SERVICE_NOT_INSTALL_ERROR.value());
                    } catch(Throwable ignoreError) {
                    }
                    BpasLog.warn(TAG, "com.alipay.iot.service not install! " + message);
                    if (callback != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                callback.handleMessage(msg);
                            }
                        });
                    }
                    return;
                }
            } catch (Throwable e) {
                BpasLog.error(TAG, "check initialize error", e);
            }
            // Set once a real initialize call is attempted, or once isActivated finds the SDK
            // active. Until then getSn, getBizTid and report return without touching the SDK.
            initStarted = true;
            try {
                // SDK results are converted to the `Message` protocol: `what` is 1 on success and
                // 0 on failure.
                com.alipay.iot.sdk.APIManager.getInstance().initialize(context, appId, new InitFinishCallback() {
                    @Override
                    public void initFinished(boolean success) {
                        Message msg = Message.obtain();
                        msg.what = success ? 1 : 0;
                        callback.handleMessage(msg);
                    }
                });
            } catch (com.alipay.iot.sdk.APIManager.APIInitException e) {
                // This failure is delivered inline on the calling thread, before `initialize`
                // returns, unlike the not-installed case.
                BpasLog.error(TAG, "iotsdk initialize error", e);
                // 通知回调
                Message msg = Message.obtain();
                msg.what = 0;
                callback.handleMessage(msg);
            }
        }

        /**
         * An SDK that another caller already activated counts as started, so getSn, getBizTid and
         * report reach it.
         */
        @Override
        public boolean isActivated() {
            // Asks the SDK directly whether it is activated.
            if (com.alipay.iot.sdk.APIManager.getInstance().getIsActivated()) {
                initStarted = true;
                return true;
            }
            return false;
        }

        @Override
        public String getSn() {
            if (!initStarted) {
                return null;
            }
            // The serial is read from the SDK's device API; the device id read below becomes the
            // bizTid.
            return com.alipay.iot.sdk.APIManager.getInstance().getDeviceAPI().getDeviceSn();
        }

        @Override
        public String getBizTid() {
            if (!initStarted) {
                return null;
            }
            return com.alipay.iot.sdk.APIManager.getInstance().getDeviceAPI().getDeviceId();
        }

        @Override
        public String getChannelName() {
            return "common";
        }

        @Override
        public void report(String category, String key, Map<String, String> params) {
            if (!initStarted) {
                return;
            }
            // Even after start-up began, an event is sent only if the SDK reports itself activated
            // at that moment; otherwise it is dropped.
            if (com.alipay.iot.sdk.APIManager.getInstance().getIsActivated()) {
                com.alipay.iot.sdk.APIManager.getInstance().getCollectionAPI().report(category, key, params);
            }
        }
    }

    /**
     * Adapter for the uniservice SDK. It uses the same `initStarted` gate as the common adapter,
     * but `report` does not check activation.
     */
    public static class UniSdkService implements SdkService {

        public boolean initStarted;

        @Override
        public void initialize(Context context, String appId, final Handler.Callback callback) {
            BpasLog.info(TAG, "uniservice api start init " + appId);
            // Set before the SDK call, so identifier reads go to the SDK while start-up is still
            // running.
            initStarted = true;
            APIManager.getInstance(context).initialize(appId, new com.alipay.iot.sdk.api.InitFinishCallback() {
                @Override
                public void initFinished(boolean success) {
                    Message msg = Message.obtain();
                    msg.what = success ? 1 : 0;
                    callback.handleMessage(msg);
                }
            });
        }

        /**
         * Activation is judged by reading two private fields through reflection. The SDK counts as
         * active if either the binder pool interface or the finish callback is non-null. Any
         * reflection error is logged and that field is treated as unset. An active SDK counts as
         * started, so getSn, getBizTid and report reach it.
         */
        @Override
        public boolean isActivated() {
            // A null singleton means the SDK has not been created yet, which counts as not
            // activated.
            if (APIManager.getInstance() != null) {
                try {
                    Field field = APIManager.getInstance().getClass().getDeclaredField("mBinderPoolInterface");
                    field.setAccessible(true);
                    Object obj = field.get(APIManager.getInstance());
                    if (obj != null) {
                        initStarted = true;
                        return true;
                    }
                } catch (Throwable e) {
                    BpasLog.error(TAG, e);
                }
                try {
                    Field field = APIManager.getInstance().getClass().getDeclaredField("finishCallback");
                    field.setAccessible(true);
                    Object obj = field.get(APIManager.getInstance());
                    if (obj != null) {
                        initStarted = true;
                        return true;
                    }
                } catch (Throwable e) {
                    BpasLog.error(TAG, e);
                }
                return false;
            }
            return false;
        }

        @Override
        public String getSn() {
            if (!initStarted) {
                return null;
            }
            // The uniservice SDK's device id becomes the bizTid below, matching how the common
            // adapter maps it.
            return APIManager.getInstance().getDeviceSN();
        }

        @Override
        public String getBizTid() {
            if (!initStarted) {
                return null;
            }
            return APIManager.getInstance().getDeviceId();
        }

        @Override
        public String getChannelName() {
            return "uniservice";
        }

        @Override
        public void report(String category, String key, Map<String, String> params) {
            if (!initStarted) {
                return;
            }
            // Unlike the common adapter, this sends the event without checking activation first.
            APIManager.getInstance().collectionReport(category, key, params);
        }
    }

    /**
     * Returns the shared adapter chosen when the class loaded; it is null when neither SDK was
     * found.
     */
    public static SdkService getService() {
        return service;
    }
}
