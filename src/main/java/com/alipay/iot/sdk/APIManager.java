/*
 * Acts as the single entry point of an IoT client SDK: it loads a native library, sets up native
 * state, runs an environment check, then initializes a set of API objects and binds to the IoT
 * Android service. The check runs on a background executor and hands off to the main-thread
 * dialogHandler, which starts the API setup and the service bind. When the service connects, a
 * polling runnable waits for a device ID to decide activation, reconnects API objects according to
 * the service's reported version, and posts the result to the InitFinishCallback on the main
 * thread. The context, the isv id, the binder interfaces and the activation flag are shared by
 * these paths. initialize must come first; deinitialize unbinds, finalizes everything and clears
 * the context so initialize can run again.
 */
package com.alipay.iot.sdk;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.iot.sdk.apiv2.IoTSDKApiV2;
import com.alipay.iot.sdk.apiv2.IoTSDKApiV2Impl;
import com.alipay.iot.sdk.app.AppAPI;
import com.alipay.iot.sdk.app.AppAPIImpl;
import com.alipay.iot.sdk.app.TinyAppAPI;
import com.alipay.iot.sdk.app.TinyAppAPIImpl;
import com.alipay.iot.sdk.appconfig.AppConfigAPI;
import com.alipay.iot.sdk.appconfig.AppConfigAPIImpl;
import com.alipay.iot.sdk.appdistribution.AppDistributionAPI;
import com.alipay.iot.sdk.appdistribution.AppDistributionAPIImpl;
import com.alipay.iot.sdk.bussiness.BizNetworkAPI;
import com.alipay.iot.sdk.bussiness.BizNetworkImpl;
import com.alipay.iot.sdk.bussiness.IoTKitAPI;
import com.alipay.iot.sdk.bussiness.IoTKitAPIImpl;
import com.alipay.iot.sdk.coll.CollectionAPI;
import com.alipay.iot.sdk.coll.CollectionAPIImpl;
import com.alipay.iot.sdk.config.ConfigAPI;
import com.alipay.iot.sdk.config.ConfigAPIImpl;
import com.alipay.iot.sdk.datadriver.DataDriverAPI;
import com.alipay.iot.sdk.datadriver.DataDriverAPIImpl;
import com.alipay.iot.sdk.device.DeviceAPI;
import com.alipay.iot.sdk.device.DeviceAPIImpl;
import com.alipay.iot.sdk.event.ISDKEventReporter;
import com.alipay.iot.sdk.executor.SDKThreadConfig;
import com.alipay.iot.sdk.firmware.FirmwareAPI;
import com.alipay.iot.sdk.firmware.FirmwareAPIImpl;
import com.alipay.iot.sdk.inspect.InspectAPI;
import com.alipay.iot.sdk.inspect.InspectAPIImpl;
import com.alipay.iot.sdk.ipc.IpcClientAPI;
import com.alipay.iot.sdk.ipc.IpcClientAPIImpl;
import com.alipay.iot.sdk.ipc.IpcClientAPIImplBinder;
import com.alipay.iot.sdk.message.MessageAPI;
import com.alipay.iot.sdk.message.MessageAPIImpl;
import com.alipay.iot.sdk.newofflinepay.NewOfflinePayAPI;
import com.alipay.iot.sdk.newofflinepay.NewOfflinePayAPIImpl;
import com.alipay.iot.sdk.offlinepay.OfflinePayAPI;
import com.alipay.iot.sdk.offlinepay.OfflinePayAPIImpl;
import com.alipay.iot.sdk.ota.OTAAPI;
import com.alipay.iot.sdk.ota.OTAAPIImpl;
import com.alipay.iot.sdk.payment.PaymentAPI;
import com.alipay.iot.sdk.payment.PaymentAPIImpl;
import com.alipay.iot.sdk.resource.ResourceAPI;
import com.alipay.iot.sdk.resource.ResourceAPIImpl;
import com.alipay.iot.sdk.security.SecurityAPI;
import com.alipay.iot.sdk.security.SecurityAPIImpl;
import com.alipay.iot.sdk.security.SecurityLevelAPI;
import com.alipay.iot.sdk.security.SecurityLevelAPIImpl;
import com.alipay.iot.sdk.utility.UtilityAPI;
import com.alipay.iot.sdk.utility.UtilityAPIImpl;
import com.alipay.iot.sdk.utils.AccessUtils;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.sdk.utils.DetectionIotSystem;
import com.alipay.iot.sdk.utils.ErrorCode;
import com.alipay.iot.sdk.utils.FileUtils;
import com.alipay.iot.sdk.utils.SdkUtils;
import com.alipay.iot.sdk.utils.SystemUtils;
import com.alipay.iot.sdk.voice.VoiceAPI;
import com.alipay.iot.sdk.voice.VoiceAPIImpl;
import com.alipay.iot.sdk.xpconnect.XPConnectAPI;
import com.alipay.iot.sdk.xpconnect.XPConnectImpl;
import com.alipay.iot.service.IWorker2ServiceInterface;
import com.alipay.iot.service.general.IGeneralInterface;
import com.alipay.iot.util.SystemTools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each API object is created once with the manager, and its getter returns that same object before
 * and after initialize. Only sdkInitialize calls their initialize methods, and only deinitialize
 * finalizes them, so a getter can hand out an object that has not been set up yet.
 */
public class APIManager {
    private static final String TAG = APIManager.class.getSimpleName();

    private static final String mServiceName = "com.alipay.iot.service.shell.SdkService";

    /**
     * Message codes handled by dialogHandler.handleMessage, which switches on msg.what, so the
     * codes it handles must stay distinct.
     */
    private static final int MSG_RUN_SDK_INIT = 3;
    /**
     * Static, so it is shared by every use of the class; when true, authorRunnable skips
     * DetectionIotSystem.startDetection and carries on with a base result of 0.
     */
    private static boolean sIoTNoDetection = false;

    private static final int SHOW_ALERT_DIALOG = 1;
    private static final int SHOW_AUTHOR_DIALOG = 2;
    private static final int MSG_DETECTION_CORRECT = 5;
    private static final int MSG_SHOW_ERROR_T = 4;
    private static final int MAX_TRY_COUNT = 3;

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches
     * SingletonInstance, and class initialization makes that creation happen once.
     */
    private static class SingletonInstance {
        private static final APIManager INSTANCE = new APIManager();
    }

    static {
        // Runs when the class is loaded. A missing library is only logged, so the class still
        // loads; later native calls then throw UnsatisfiedLinkError, which initialize and
        // sdkInitialize catch before loading the library once more.
        try {
            System.loadLibrary("IoTSdkClientJni");
            Log.d(TAG, "load library");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, "load library failed!");
        }
    }

    private APIManager() {
    }

    public static synchronized APIManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Set to true by initialRunnable once a non-empty device ID is seen, and reset to false by
     * onServiceDisconnected; it is not reset by deinitialize.
     */
    public boolean getIsActivated() {
        return isActivated;
    }

    public OfflinePayAPI getOfflinePayAPI() {
        return offlinePay;
    }

    public NewOfflinePayAPI getNewOfflinePayAPI() {
        return newOfflinePay;
    }

    public PaymentAPI getPaymentAPI() {
        return payment;
    }

    /**
     * Runs from onServiceConnected, after the service binder is known. A Binder-based client that
     * reports no common Binder IPC support is finalized and replaced by a socket client,
     * initialized with the same context and isv id. Because the field is reassigned, a reference
     * from getIpcClientAPI taken before the swap points at the finalized object. The chosen
     * transport is reported as an "ipcSelection" event, or as "Error" when anything throws.
     */
    private void redirectIPCIfNeeded() {

        try {
            // Stays empty when ipc is neither known implementation, and the event then reports an
            // empty type.
            String ipcType = "";
            if (ipc instanceof IpcClientAPIImplBinder) {
                IpcClientAPIImplBinder binderImpl = (IpcClientAPIImplBinder) ipc;
                if (binderImpl.isCommonIPCBinderSupport()) {
                    AlipayIoTLogger.i(TAG, "ipc confirmed. Binder");
                    ipcType = "Binder";
                } else {
                    ipc.finallize();
                    ipc = new IpcClientAPIImpl();
                    ipc.initialize(context, isVid);
                    ipcType = "Socket";
                }
            } else if (ipc instanceof IpcClientAPIImpl) {
                IpcClientAPIImpl socketImpl = (IpcClientAPIImpl) ipc;
                // Connection state only decides whether the confirmation is logged; the socket
                // type is reported either way.
                if (socketImpl.isIpcConnected()) {
                    AlipayIoTLogger.i(TAG, "ipc confirmed.Socket");
                }
                ipcType = "Socket";
            }

            if (eventReporter != null) {
                eventReporter.behavior("iotsdkClientEvent", SdkUtils.stringValues2Map(
                        "action", "ipcSelection",
                        "type", ipcType));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (eventReporter != null) {
                eventReporter.behavior("iotsdkClientEvent", SdkUtils.stringValues2Map(
                        "action", "ipcSelection",
                        "type", "Error"));
            }
        }
    }

    /**
     * Can return a different object after the service connects, because redirectIPCIfNeeded may
     * replace ipc.
     */
    public IpcClientAPI getIpcClientAPI() {
        return ipc;
    }

    public InspectAPI getInspectAPI() {
        return inspect;
    }

    public OTAAPI getOtaAPI() {
        return ota;
    }

    public DeviceAPI getDeviceAPI() {
        return device;
    }

    public AppAPI getAppAPI() {
        return app;
    }

    public CollectionAPI getCollectionAPI() {
        return collection;
    }

    public SecurityAPI getSecurityApi() {
        return security;
    }

    public UtilityAPI getUtilityAPI() {
        return utility;
    }

    public VoiceAPI getVoiceAPI() {
        return voice;
    }

    public ConfigAPI getConfigAPI() {
        return config;
    }

    public FirmwareAPI getFirmwareAPI() {
        return firmwareOta;
    }

    public AppConfigAPI getAppConfigAPI() {
        return appConfig;
    }

    public DataDriverAPI getDataDriverAPI() {
        return dataDriver;
    }

    public TinyAppAPI getTinyAppAPI() {
        return tinyAppAPI;
    }

    public AppDistributionAPI getAppDistributionAPI() {
        return appDistributionAPI;
    }

    public MessageAPI getMessageAPI() {
        return messageAPI;
    }

    public XPConnectAPI getXpConnectAPI() {
        return xpConnectAPI;
    }

    public BizNetworkAPI getBizNetworkAPI() {
        return bizNetworkAPI;
    }

    public IoTKitAPI getIoTKitAPI() {
        return ioTKitAPI;
    }

    public ResourceAPI getResourceAPI() {
        return resourceAPI;
    }

    public IoTSDKApiV2 getIoTSDKApiV2() {
        return ioTSDKApiV2;
    }

    public SecurityLevelAPI getSecurityLevelAPI() {
        return securityLevelAPI;
    }

    /**
     * Passes straight to native code, so it needs the IoTSdkClientJni library to be loaded.
     */
    public void mdapReport(String appId, String eventId, String param) {
        nativeMdapReport(appId, eventId, param);
    }

    private native void nativeMdapReport(String appId, String eventId, String param);

    public IGeneralInterface getGeneralInterface() {
        return generalInterface;
    }

    /**
     * Returns the firmware API for any non-null class argument and null for a null argument; the
     * argument's type is not otherwise checked.
     */
    @Deprecated
    public FirmwareAPI getDynamicAPI(Class<FirmwareAPI> tClass) {
        if (tClass == null) {
            return null;
        }

        return firmwareOta;
    }

    /**
     * 设置环境不用检测
     * 一定要在init之前调
     */
    private void setIoTNoDetection() {
        sIoTNoDetection = true;
        DetectionIotSystem.getInstance().setSDKEnvCheckStatus(0);
    }

    /**
     * initialize maps SystemUtils.getDetectionLevel() onto these by ordinal: 0 gives LOW, 1 gives
     * MIDDLE, and any other value, HIGH's 2 included, falls back to LOW.
     */
    public enum DetectionLevel {
        LOW, MIDDLE, HIGH
    }

    /**
     * Set this before initialize to receive the "initializeStart" event, which is emitted only if
     * a reporter is present at that point.
     */
    public void setSDKEventReporter(ISDKEventReporter reporter) {
        eventReporter = reporter;
    }

    public ISDKEventReporter getEventReporter() {
        return eventReporter;
    }

    /**
     * True only when DetectionIotSystem.ifInstallIotService returns 0; any other code counts as
     * not ready.
     */
    public boolean isIoTSDKEnvReady(Context context) {
        int errorCode = DetectionIotSystem.getInstance().ifInstallIotService(context);
        return errorCode == 0;
    }

    public void setDetectionLevel(DetectionLevel level) {
    }

    /**
     * Runs once per context. A later call with a context already stored returns at once, logging
     * if the isv id differs, and its callback is never stored or called. The first call copies
     * config files, initializes native environment and SDK state, picks the detection level, then
     * either starts detection or goes straight to startSdkService. If the first-use library load
     * failed, each native step reloads the library and retries once.
     */
    public void initialize(Context context, String isvId, InitFinishCallback finishCallback) throws APIInitException {
        Log.d(TAG, "initialize context = " + context);
        // TextUtils.isEmpty treats both null and "" as empty, so either isv id value raises
        // APIInitException.
        if (context == null || TextUtils.isEmpty(isvId)) {
            throw new APIInitException("context or isvId is null");
        }

        // A non-null context marks the manager as initialized; deinitialize sets it back to null.
        if (this.context != null) {
            if (!isvId.equals(this.isVid)) {
                AlipayIoTLogger.e(TAG, "initialize multi times with different isvId " + this.isVid + "=>" + isvId);
            }
            return;
        }
        this.context = context;
        this.isVid = isvId;
        this.finishCallback = finishCallback;
        // The config files go to the same Alipay root that nativeInitEnv receives next, so they
        // are copied before native setup starts.
        FileUtils.copyConfigFiles(SystemUtils.getAlipayRoot(context));
        try {
            Log.d(TAG, "initialize nativeInitEnv");
            // clientInfo has the form "ClientName=<package>^ClientVersion=<getVersion()>", for
            // example "ClientName=com.example.app^ClientVersion=6.0.1.360001477".
            nativeInitEnv(SystemUtils.getAlipayRoot(context), SystemUtils.getRuntimeRoot(context),
                    SystemUtils.getLoggerRoot(), getClientInfo(context));
            if (eventReporter != null) {
                eventReporter.behavior("iotsdkClientEvent", SdkUtils.stringValues2Map(
                        "action", "initializeStart"
                ));
            }
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "initialize UnsatisfiedLinkError");
            try {
                printLog("Init Env IoTSdkClientJni start to reload");
                System.loadLibrary("IoTSdkClientJni");
                nativeInitEnv(SystemUtils.getAlipayRoot(context), SystemUtils.getRuntimeRoot(context),
                        SystemUtils.getLoggerRoot(), getClientInfo(context));
            } catch (Exception e1) {
                String msg = e1.getMessage();
                printLog("Init Env IoTSdkClientJni load failed error msg: " + msg);
                Log.d(TAG, "Init Env IoTSdkClientJni load failed error msg: " + msg);
            }
        }

        // The native SDK is keyed by the isv id and the device serial number from SystemUtils; it
        // runs after nativeInitEnv has set up paths and logging.
        try {
            Log.d(TAG, "initialize nativeInitSdk");
            nativeInitSdk(isvId, SystemUtils.getSerialNumber());
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "initialize nativeInitSdk UnsatisfiedLinkError");
            try {
                printLog("Init Sdk IoTSdkClientJni start to reload");
                System.loadLibrary("IoTSdkClientJni");
                nativeInitSdk(isvId, SystemUtils.getSerialNumber());
            } catch (Exception e1) {
                String msg = e1.getMessage();
                printLog("Init Sdk IoTSdkClientJni load failed error msg: " + msg);
                Log.d(TAG, "Init Sdk IoTSdkClientJni load failed error msg: " + msg);
            }
        }

        if (DetectionLevel.LOW.ordinal() == SystemUtils.getDetectionLevel()) {
            level = DetectionLevel.LOW;
        } else if (DetectionLevel.MIDDLE.ordinal() == SystemUtils.getDetectionLevel()) {
            level = DetectionLevel.MIDDLE;
        } else {
            level = DetectionLevel.LOW;
        }

        // mFuture is set only by startDetection and is never cleared. On a first run, detection is
        // submitted to a background thread and this call returns at once. After deinitialize and a
        // new initialize, mFuture is still set, so detection is skipped and startSdkService runs
        // on the caller's thread.
        if (mFuture == null) {
            Log.d(TAG, "initialize startDetection");
            startDetection(SHOW_AUTHOR_DIALOG);
        } else {
            Log.d(TAG, "initialize startSdkService");
            startSdkService();
        }
    }

    /**
     * Initializes the API objects before binding, so they are set up by the time
     * onServiceConnected triggers their reconnects. It is called from initialize or from
     * dialogHandler on the main thread.
     */
    private void startSdkService() throws APIInitException {
        Log.d(TAG, "startSdkService");
        sdkInitialize(context, isVid);
        launchSDKAndroidService();
    }

    /**
     * The runnable is called from mDeathRecipient on a binder thread when the service process
     * dies; deinitialize clears it.
     */
    public void registerDeathRecipient(Runnable deathCallback) {
        this.mDeathCallback = deathCallback;
    }

    /**
     * Chosen in initialize and read by authorRunnable when it runs detection.
     */
    private DetectionLevel level;
    private Context context;
    private String isVid;
    /**
     * Package-private; each path that calls it sets it to null right after, so a stored callback
     * fires at most once.
     */
    InitFinishCallback finishCallback;
    /**
     * Non-null once detection has been submitted; initialize checks it to choose between detection
     * and a direct service start.
     */
    private Future<?> mFuture;
    /**
     * Main-looper handler used to deliver finishCallback results on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int detectionFailedTryCount = 0;
    /**
     * Created lazily by dialogHandler on the main thread and reused for every later dialog
     * message.
     */
    private AlertDialog alertDialog = null;
    /**
     * Single worker with an unbounded queue, used for authorRunnable when no SDK-wide executor is
     * configured.
     */
    private ExecutorService mSingleThreadPool
            = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Single-threaded scheduler that runs each delayed rebind attempt.
     */
    private ScheduledExecutorService mRebindThreadPool = Executors.newScheduledThreadPool(1);

    private Runnable mDeathCallback;
    private boolean isActivated = false;
    /**
     * Last detection code reported by authorRunnable; a code is reported again only when it
     * differs from this one.
     */
    private int detectionResult = 0;
    private int detectionResultTimes = 3;
    private ISDKEventReporter eventReporter;
    public static class APIInitException extends Exception {
        public APIInitException(String s) {
            super(s);
        }
    }

    /**
     * Client-side version string; getClientInfo embeds it in what nativeInitEnv receives.
     */
    public String getVersion() {
        return "6.0.1.360001477";
    }

    private String getClientInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("ClientName=").append(context.getApplicationContext().getPackageName());
        sb.append("^ClientVersion=").append(getVersion());
        return sb.toString();
    }

    /**
     * Asks the device API first and falls back to the general service interface when that gives
     * null or "". Any exception is swallowed, so callers see null, which they treat like an empty
     * ID.
     */
    private String getDeviceId() {
        String deviceId = null;
        try {
            if (device != null) {
                deviceId = device.getDeviceId();
            }
            if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                if (generalInterface != null) {
                    deviceId = generalInterface.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    private boolean isOnline() {
        try {
            if (device != null && device.getDeviceStatus() == 1) {
                return true;
            }

            if (generalInterface != null && generalInterface.getDeviceStatus() == 1) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the same fallback order as getDeviceId, but only a RemoteException is caught here. It
     * returns null when neither source answers, which sends initialRunnable to its oldest-version
     * branch.
     */
    private String getIoTSDKVersion() {
        String version = null;
        try {
            if (device != null) {
                version = device.getIoTSDKVersion();
            }

            if (version == null || TextUtils.isEmpty(version)) {
                if (generalInterface != null) {
                    version = generalInterface.getIoTSDKVersion();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Receives the bind result for both the first bind and every retry, so each reconnect passes
     * through onServiceConnected again.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AlipayIoTLogger.i(TAG, "IoT SDK Service connected.");
            mBinderPoolInterface = IWorker2ServiceInterface.Stub.asInterface(binder);
            try {
                AlipayIoTLogger.i(TAG, "isServiceInitSuccess? " + mBinderPoolInterface.isServiceInitSuccess());
                IBinder generalBinder = APIManager.this.mBinderPoolInterface.queryBinderByName(General_Serive_Name);
                AlipayIoTLogger.i(TAG, "generalBinder " + generalBinder);
                generalInterface = IGeneralInterface.Stub.asInterface(generalBinder);
                AlipayIoTLogger.i(TAG, "generalInterface " + generalInterface);
                binder.linkToDeath(mDeathRecipient, 0);
                if (eventReporter != null) {
                    eventReporter.behavior("iotsdkClientEvent",
                            SdkUtils.stringValues2Map("action", "serviceConnected"));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                AlipayIoTLogger.i(TAG, "register linkToDeath listener failed. " + e.getMessage());
            }
            // The transport choice is settled before initialRunnable starts, so the reconnect
            // steps that follow run with the final ipc object.
            redirectIPCIfNeeded();
            // Reset before a new poll starts, so a stop flag left by an earlier deinitialize does
            // not end this poll at its first check.
            existThread = false;
            // Only the fallback path stores a Thread in thread, so only that path is joined by
            // deinitialize.
            if (SDKThreadConfig.getSdkThreadExecutor() != null) {
                SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1003).submit(initialRunnable);
            } else {
                thread = new Thread(initialRunnable);
                thread.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinderPoolInterface = null;
            generalInterface = null;
            isActivated = false;
            AlipayIoTLogger.i(TAG, "IoT SDK Service disconnected.");
            serviceRebindHandle();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "IoT SDK Service died.");
            if (eventReporter != null) {
                eventReporter.behavior("iotsdkClientEvent",
                        SdkUtils.stringValues2Map("action", "serviceDied"));
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.e(TAG, "IoT SDK Service not existing.");
        }
    };

    Thread thread;
    /**
     * Each scheduled run makes one bind attempt, and a failed attempt schedules the next run.
     */
    Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            AlipayIoTLogger.e(TAG, "[thread] start serviceRebindHandle");
            bindServiceRetry();
        }
    };

    /**
     * Runs on a binder thread and only forwards to the registered callback; rebinding is left to
     * onServiceDisconnected.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            AlipayIoTLogger.i(TAG, "IoT SDK Service died.");
            if (mDeathCallback != null) {
                mDeathCallback.run();
            }
        }
    };

    /**
     * With a socket client, bindService is called only once a device ID is available; until then
     * it reschedules itself, checking every second. With a Binder client, a false result from
     * bindService schedules another attempt. Any exception also schedules another attempt, so
     * retries go on until a bind is accepted.
     */
    private void bindServiceRetry() {
        Intent intent = new Intent();
        intent.setAction("com.alipay.iot.service");
        intent.setPackage("com.alipay.iot.service");
        try {
            if (ipc instanceof IpcClientAPIImpl) {
                String deviceId = getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    serviceRebindHandle();
                }
            } else {
                boolean isBind = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                AlipayIoTLogger.e(TAG, " serviceRebindHandle, bind service success: " + isBind);
                if (!isBind) {
                    serviceRebindHandle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlipayIoTLogger.e(TAG, "startService failed: " + e.getMessage());
            serviceRebindHandle();
        }
    }

    /**
     * Schedules a single attempt 1000 ms later; repeated attempts come only from each failure
     * scheduling the next one.
     */
    private void serviceRebindHandle() {
        AlipayIoTLogger.e(TAG, " start serviceRebindHandle");
        mRebindThreadPool.schedule(rebindRunnable, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Sub-service name passed to queryBinderByName in onServiceConnected.
     */
    private static final String General_Serive_Name = "general";
    /**
     * Runs on the main looper, so dialogs, toasts and startSdkService all run on the UI thread.
     * The dialog is built on the first message using the stored context and a system-alert window
     * type. Any exception, such as a refused window or a null context, is only logged.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Log.d(TAG, "recv msg = " + msg.toString() + ", type = " + msg.what);
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("").setMessage("IoT SDK");
                    alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                switch (msg.what) {
                    case SHOW_ALERT_DIALOG:
                        // Expects msg.obj to be a boxed int error code, which ErrorCode turns into
                        // readable text.
                        int errorCode = (int) msg.obj;
                        String errorMessage = ErrorCode.getReadableErrorMessage(errorCode);
                        showAlertDialog(SHOW_ALERT_DIALOG, errorMessage);
                        break;
                    case SHOW_AUTHOR_DIALOG:
                        showAlertDialog(SHOW_AUTHOR_DIALOG, "辅助功能授权");
                        break;
                    // The service start happens here after detection passes. An APIInitException
                    // reports false through finishCallback, posted to mHandler, and clears the
                    // callback.
                    case MSG_RUN_SDK_INIT:
                        try {
                            startSdkService();
                        } catch (APIInitException e) {
                            Log.d(TAG, "APIInitException = " + e.toString());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finishCallback != null) {
                                        finishCallback.initFinished(false);
                                        finishCallback = null;
                                    }
                                }
                            });
                            e.printStackTrace();
                        }
                        break;
                    // Shows the text queued by showErrorToast.
                    case MSG_SHOW_ERROR_T:
                        String errorInfo = (String) msg.obj;
                        Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            } catch (Exception e) {
                AlipayIoTLogger.e(TAG, " Create dialog error " + e.getMessage());
            }
        }
    };

    /**
     * Runs detection unless sIoTNoDetection is set. If the result needs authority confirmation, it
     * loops until the "AIInstallService" accessibility service is enabled, showing the
     * authorization dialog and sleeping 60 s on each failed pass, then sends MSG_RUN_SDK_INIT.
     * Otherwise runSDKInit decides whether that message is sent at all.
     */
    Runnable authorRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "initialize startDetection SHOW_AUTHOR_DIALOG");
            DetectionIotSystem detectionIotSystem = DetectionIotSystem.getInstance();
            boolean isAccessibilityEnabled;
            int detectionResultBase = 0;
            if (!sIoTNoDetection) {
                detectionResultBase = detectionIotSystem.startDetection(context, level);
            }
            if (detectionIotSystem.ifNeedAuthorityConfirm(detectionResultBase)) {
                Log.d(TAG, "if (detectionIotSystem.ifNeedAuthorityConfirm(detectionResultBase)) ");
                isAccessibilityEnabled = AccessUtils.isAccessibilityEnabled(context, "AIInstallService");
                // When the service is already enabled, the message is sent here and the while loop
                // below never runs.
                if (isAccessibilityEnabled) {
                    Log.d(TAG, "hh.sendEmptyMessage(MSG_RUN_SDK_INIT);");
                    dialogHandler.sendEmptyMessage(MSG_RUN_SDK_INIT);
                }
                while (!isAccessibilityEnabled) {
                    Log.d(TAG, "!isAccessibilityEnabled");
                    try {
                        // Reports only when the code changes. With base 5 and a stored 0, the
                        // first pass reports and stores 5, and later passes see 5 == 5 and skip
                        // the report.
                        if (detectionResultBase != detectionResult) {
                            String str = ErrorCode.DetectionErrorCode.message(detectionResultBase);
                            nativeMdapReport("c_detection", "detection_error",
                                    DetectionIotSystem.getInstance().buildMessage(context, String.valueOf(detectionResultBase), str));
                        }
                        detectionResult = detectionResultBase;
                        isAccessibilityEnabled = AccessUtils.isAccessibilityEnabled(context, "AIInstallService");

                        AlipayIoTLogger.d(TAG, "isAccessibilityEnabled: " + isAccessibilityEnabled);
                        if (isAccessibilityEnabled) {
                            dialogHandler.sendEmptyMessage(MSG_RUN_SDK_INIT);
                        } else {
                            dialogHandler.sendEmptyMessage(SHOW_AUTHOR_DIALOG);

                            // An interrupt or any other exception lands in the catch below, and
                            // the loop goes on to its next pass without the 60 s wait.
                            Thread.sleep(60000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Exception e = " + e.toString());
                    }
                }
            } else {
                if (detectionIotSystem.runSDKInit(detectionResultBase)) {
                    detectionResultTimes = 3;
                    dialogHandler.sendEmptyMessage(MSG_RUN_SDK_INIT);
                    Log.d(TAG, "hh.sendEmptyMessage(MSG_RUN_SDK_INIT);");
                }
            }
        }
    };
    /**
     * Volatile because deinitialize writes it on the caller's thread while the polling thread
     * reads it.
     */
    volatile boolean existThread = false;
    /**
     * Polls for a device ID, then reconnects API objects by service version, then reports the
     * activation result. The casts rely on each field still holding the implementation assigned at
     * construction.
     */
    Runnable initialRunnable = new Runnable() {
        @Override
        public void run() {
            // Up to 60 passes with a 4000 ms sleep gives about 240 s before giving up, with
            // isActivated left false.
            for (int i = 0; i < 60; i++) {
                try {
                    if (existThread) {
                        break;
                    }
                    String deviceId = getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        isActivated = true;
                        break;
                    }
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    printLog(e.getMessage());
                }
            }

            // A null or empty version fails every check below and falls to the last branch.
            String sdkVersion = getIoTSDKVersion();

            String buildtype = "release";
            Log.i(TAG, "sdkVersion " + sdkVersion + " , build_type: " + buildtype);

            // Version tiers, for example: "5.2.0" matches this 4.4.0–6.0.0 range and also the
            // 3.7.0 branch, so resourceAPI reconnects too. "6.1.0" takes only the 3.7.0 branch,
            // without the resource or security-level reconnects. "3.5.0" reaches the 3.4.1 branch,
            // and "2.8.0" the 2.7.1 branch, where ota reconnects without a binder.
            if (!TextUtils.isEmpty(sdkVersion)
                    && (SystemTools.versionCompare(sdkVersion, "4.4.0")) >= 0
                    && (SystemTools.versionCompare(sdkVersion, "6.0.0")) < 0) {
                ((SecurityLevelAPIImpl) securityLevelAPI).reconnect(getBinderInterface());
            }
            if (!TextUtils.isEmpty(sdkVersion)
                    && (SystemTools.versionCompare(sdkVersion, "3.7.0")) >= 0) {
                ((AppDistributionAPIImpl) appDistributionAPI).reconnect(getBinderInterface());
                ((OTAAPIImpl) ota).reconnect(getBinderInterface());
                if ((SystemTools.versionCompare(sdkVersion, "6.0.0")) < 0) {
                    ((ResourceAPIImpl) resourceAPI).reconnect(getBinderInterface());
                }
                ((IoTSDKApiV2Impl) ioTSDKApiV2).reconnect();
            } else if (!TextUtils.isEmpty(sdkVersion)
                    && (SystemTools.versionCompare(sdkVersion, "3.4.1")) >= 0) {
                ((AppDistributionAPIImpl) appDistributionAPI).reconnect(getBinderInterface());
                ((OTAAPIImpl) ota).reconnect(getBinderInterface());
            } else if (!TextUtils.isEmpty(sdkVersion)
                    && (SystemTools.versionCompare(sdkVersion, "2.7.1")) >= 0) {
                ((OTAAPIImpl) ota).reconnect();
                ((AppDistributionAPIImpl) appDistributionAPI).reconnect(getBinderInterface());
            } else {
                ((OTAAPIImpl) ota).reconnect();
                ((TinyAppAPIImpl) tinyAppAPI).registerReconnect();
            }

            AlipayIoTLogger.i(TAG, "sdk init finished, result = " + isActivated);
            AlipayIoTLogger.i(TAG, "sdk init finished, deviceid = " + getDeviceId());
            // The result is copied into a final local so the posted runnable reports the value as
            // it stood when polling ended.
            final boolean result = isActivated;
            // After a service restart, onServiceConnected runs this poll again, but finishCallback
            // is already null by then, so only the first completion reaches the caller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finishCallback != null) {
                        finishCallback.initFinished(result);
                        finishCallback = null;
                    }
                }
            });
            if (eventReporter != null) {
                eventReporter.behavior("iotsdkClientEvent",
                        SdkUtils.stringValues2Map("action", "initialFinished",
                                "result", String.valueOf(isActivated)));
            }
        }
    };

    private Map<Class, IoTAPI> dynamicAPI = new HashMap<>();
    private IWorker2ServiceInterface mBinderPoolInterface;
    private OfflinePayAPI offlinePay = new OfflinePayAPIImpl();
    private NewOfflinePayAPI newOfflinePay = new NewOfflinePayAPIImpl();
    private PaymentAPI payment = new PaymentAPIImpl();
    /**
     * Starts as the Binder-based client; redirectIPCIfNeeded may swap it for the socket client
     * once the service connects.
     */
    private IpcClientAPI ipc = new IpcClientAPIImplBinder();
    private InspectAPI inspect = new InspectAPIImpl();
    private DeviceAPI device = new DeviceAPIImpl();
    private AppAPI app = new AppAPIImpl();
    private CollectionAPI collection = new CollectionAPIImpl();
    private SecurityAPI security = new SecurityAPIImpl();
    private UtilityAPI utility = new UtilityAPIImpl();
    private OTAAPI ota = new OTAAPIImpl();
    private VoiceAPI voice = new VoiceAPIImpl();
    private ConfigAPI config = new ConfigAPIImpl();
    private FirmwareAPI firmwareOta = new FirmwareAPIImpl();
    private AppConfigAPI appConfig = new AppConfigAPIImpl();
    private DataDriverAPI dataDriver = new DataDriverAPIImpl();
    private TinyAppAPI tinyAppAPI = new TinyAppAPIImpl();
    private AppDistributionAPI appDistributionAPI = new AppDistributionAPIImpl();
    private MessageAPI messageAPI = new MessageAPIImpl();
    private XPConnectAPI xpConnectAPI = new XPConnectImpl();
    private BizNetworkAPI bizNetworkAPI = new BizNetworkImpl();
    private IoTKitAPI ioTKitAPI = new IoTKitAPIImpl();
    private ResourceAPI resourceAPI = new ResourceAPIImpl();
    private IoTSDKApiV2 ioTSDKApiV2 = new IoTSDKApiV2Impl();
    private SecurityLevelAPI securityLevelAPI = new SecurityLevelAPIImpl();

    /**
     * Set in onServiceConnected and cleared on disconnect; used as the fallback source for the
     * device ID and the SDK version.
     */
    private IGeneralInterface generalInterface;

    private native void nativeInitEnv(String rootPath, String privatePath, String logPath, String clientInfo);

    private native void nativeInitSdk(String isvPid, String componentID);

    private native void nativeUninitSdk();

    /**
     * Uses the SDK-wide executor when one is configured, otherwise the private single-thread pool.
     * Storing the Future is what makes a later initialize skip detection.
     */
    private void startDetection(int msg) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            mFuture = SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1004).submit(authorRunnable);
        } else {
            mFuture = mSingleThreadPool.submit(authorRunnable);
        }
    }


    /**
     * Does nothing while the dialog is already showing. An error dialog gets a close button that
     * only dismisses it. Any other dialog gets an OK button that opens the accessibility settings
     * through AccessUtils. If showing fails, the same text is shown as a toast instead.
     */
    private void showAlertDialog(int msg, String text) {
        try {
            if (!alertDialog.isShowing()) {
                if (msg == SHOW_ALERT_DIALOG) {
                    // getButton returns null until the dialog has been shown once, so the label is
                    // updated directly only on later shows; setButton is called either way to set
                    // the label and listener.
                    if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("关闭");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } else {
                    if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("确定");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccessUtils.configAccessibility(context);
                            }
                        });
                    } else {
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccessUtils.configAccessibility(context);
                            }
                        });
                    }
                }
                alertDialog.setMessage(text);
                alertDialog.show();
            }
        } catch (Exception e) {
            AlipayIoTLogger.e(TAG, "Alert dialog error msg " + text);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes any queued toast first, so a burst of calls shows only the latest text. It can be
     * called from any thread because the message goes to the main looper.
     */
    public void showErrorToast(String text) {
        dialogHandler.removeMessages(MSG_SHOW_ERROR_T);
        Message msg = dialogHandler.obtainMessage(MSG_SHOW_ERROR_T, text);
        msg.sendToTarget();
    }

    private IWorker2ServiceInterface getBinderInterface() {
        return mBinderPoolInterface;
    }

    // Logs through BioLog when that class is present; failures are ignored
    private void printLog(String msg) {
        try {
            Class<?> clazz = Class.forName("com.alipay.mobile.security.bio.utils.BioLog");
            Method method = clazz.getMethod("e", String.class, String.class);
            method.invoke(null, "IOTSDK", msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Needs initialize to have stored a context. It binds with an explicit package so only the IoT
     * service package can answer, and a refused bind starts the one-second retry cycle.
     */
    public void launchSDKAndroidService() throws APIInitException {
        if (mBinderPoolInterface != null) {
            AlipayIoTLogger.i(TAG, "iot service is already connected.");
        } else {
            Intent intent = new Intent();
            intent.setAction("com.alipay.iot.service");
            intent.setPackage("com.alipay.iot.service");
            boolean isBind = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!isBind) {
                serviceRebindHandle();
            }
        }
    }

    /**
     * sdk init
     *
     * @param isv_pid
     */
    private void sdkInitialize(Context context, String isv_pid) {
        try {
            Log.d(TAG, "sdkInitialize start");
            payment.initialize(context, isv_pid);
            ipc.initialize(context, isv_pid);
            inspect.initialize(context, isv_pid);
            device.initialize(context, isv_pid);
            app.initialize(context, isv_pid);
            utility.initialize(context, isv_pid);
            ota.initialize(context, isv_pid);
            voice.initialize(context, isv_pid);
            config.initialize(context, isv_pid);
            firmwareOta.initialize(context, isv_pid);
            appConfig.initialize(context, isv_pid);
            tinyAppAPI.initialize(context, isv_pid);
            appDistributionAPI.initialize(context, isv_pid);
            messageAPI.initialize(context, isv_pid);
            xpConnectAPI.initialize(context, isv_pid);
            bizNetworkAPI.initialize(context, isv_pid);
            ioTKitAPI.initialize(context, isv_pid);
            resourceAPI.initialize(context, isv_pid);
            ioTSDKApiV2.initialize(context, isv_pid);
            Log.d(TAG, "sdkInitialize end");
        } catch (UnsatisfiedLinkError e) {
            try {
                printLog("sdkInitialize IoTSdkClientJni start to reload");
                System.loadLibrary("IoTSdkClientJni");
                ota.initialize(context, isv_pid);
                config.initialize(context, isv_pid);
                appConfig.initialize(context, isv_pid);
                tinyAppAPI.initialize(context, isv_pid);
                appDistributionAPI.initialize(context, isv_pid);
                resourceAPI.initialize(context, isv_pid);
            } catch (Exception e1) {
                String msg = e1.getMessage();
                printLog("sdkInitialize IoTSdkClientJni load failed error msg: " + msg);
            }
        }
    }

    /**
     * Does nothing when not initialized. It stops polling, unbinds, finalizes the API objects and
     * the native SDK, then clears the context so initialize can run again. mFuture, isActivated
     * and generalInterface are left as they are.
     */
    public void deinitialize() throws InterruptedException {
        if (null != context) {
            // The poll sees this flag only between its sleeps, which can be up to 4 s away, while
            // the join below waits at most 1000 ms.
            existThread = true;
            if (null != thread) {
                thread.join(1000);
                thread = null;
            }
            // Cleared before unbinding, so a result already posted to mHandler finds null and does
            // not call back.
            finishCallback = null;

            mDeathCallback = null;
            // The service is unbound also while the bind is pending or after the binder died;
            // unbindService refuses a connection that was never bound.
            try {
                context.unbindService(mServiceConnection);
            } catch (IllegalArgumentException notBound) {
                Log.d(TAG, "deinitialize: service not bound");
            }
            // Cleared by hand because unbinding on purpose does not trigger onServiceDisconnected.
            mBinderPoolInterface = null;

            payment.finallize();
            ipc.finallize();
            inspect.finallize();
            device.finallize();
            app.finallize();
            utility.finallize();
            ota.finallize();
            voice.finallize();
            config.finallize();
            firmwareOta.finallize();
            appConfig.finallize();
            tinyAppAPI.finallize();
            appDistributionAPI.finallize();
            messageAPI.finallize();
            xpConnectAPI.finallize();
            bizNetworkAPI.finallize();
            ioTKitAPI.finallize();
            resourceAPI.finallize();
            ioTSDKApiV2.finallize();
            // Native teardown comes after every Java-side API object has been finalized.
            nativeUninitSdk();

            // Clearing the context last is what lets a later initialize pass its
            // already-initialized check.
            context = null;
        }
    }
}
