/*
 * Client side of over-the-air updates: each request is a protobuf NanoIpc call to an update
 * service with a 500 timeout, and the service's replies come back on two subscribed IPC topics.
 * Those topics carry update info to a per-package callback or a global callback, and the install
 * type they return is sent straight back to the service. Registrations and listeners are also kept
 * in local maps so that reconnect can replay them. A second channel, the FOTA binder obtained in
 * reconnect(workerService), serves the auto-download, auto-install and download-listener calls.
 * initialize must run first because it sets mContext and mPackageName, which most calls read.
 */
package com.alipay.iot.sdk.ota;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.iot.api.fota.FOTAManagerInterface;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.firmware.bean.FirmwareReportInfo;
import com.alipay.iot.sdk.ipc.IpcSubscribeCallback;
import com.alipay.iot.service.IWorker2ServiceInterface;
import com.alipay.iot.service.proto.OtaPb;
import com.google.protobuf.GeneratedMessageV3;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OTAAPIImpl implements OTAAPI {
    private final static String TAG = "OTAUpdate API";
    /**
     * Passed as the timeout argument of every NanoIpcCallWithPb call in this class.
     */
    private final static int NANO_IPC_CALL_TIMEOUT = 500;
    private Context mContext;
    private String mPackageName;
    private String mIsvId;
    private OTAUpdateCallback mCallback;
    private OTAGlobalUpdateCallback mGlobalCallback;
    private String mVersionName;
    /**
     * Sent in every register request. setNotifyUpdate overwrites it, so later registrations and
     * reconnect replays carry the last value set for any package.
     */
    private boolean mNotifyUpdate = false;
    /**
     * Stays null until connectFotaBinderInterface succeeds. The binder methods check it and return
     * -102 or false instead of calling it.
     */
    private FOTAManagerInterface mFOTAManagerInterface = null;
    /**
     * Keyed by package name and filled before the binder call, so reconnect(workerService) can
     * hand every listener to a newly connected binder.
     */
    private Map<String, OTAUpdateInfoHandleListener> mOtaUpdateHandleListener =
            new ConcurrentHashMap<>();
    /**
     * Filled by registerOtaDownloadListener even when no binder exists, and cleared only when the
     * service confirms an unregister with 0.
     */
    private Map<String, OTAUpdateDownloadListener> mOtaDownloadListener =
            new ConcurrentHashMap<>();
    /**
     * Number of binder connection attempts, with a 500 ms sleep after each failure, so reconnect
     * can wait up to about five seconds.
     */
    private final static int MAX_RECONNECT_COUNT = 10;

    /**
     * One entry per package name; a second register for the same package replaces the first. The
     * update-ready callback reads it to find a package's callback, and both reconnect methods
     * replay it.
     */
    private Map<String, RegisterInfo> mRegisterInfoMap = new ConcurrentHashMap<String,
            RegisterInfo>();

    @Override
    public void initialize(Context context, String isvId) {
        // The context is kept because register falls back to its package name when mPackageName is
        // empty.
        this.mContext = context;
        this.mIsvId = isvId;
        this.mPackageName = context.getPackageName();
        // Both topics are parsed as OtaPb.UpdateInfo; the subscriptions are made before the
        // version lookup, so they stay active even if that lookup throws.
        APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg("rpcOTAUpdateReady",
                mUpdateReadyCallback, OtaPb.UpdateInfo.class);
        APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg
                ("rpcOTAUpdateNotify",
                        mGlobalUpdateCallback, OtaPb.UpdateInfo.class);
        try {
            // If the package lookup fails, the throwable is only printed and mVersionName stays
            // null.
            this.mVersionName = context.getPackageManager().getPackageInfo(mPackageName, 0)
                    .versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(Context context, String isvId, InitFinishCallback callback) {
        // The one-argument initialize swallows its own lookup errors, so the callback is always
        // told true.
        initialize(context, isvId);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    /**
     * Handles an update for a package registered in this process; messages for unknown packages,
     * or packages registered without a callback, are dropped.
     */
    private IpcSubscribeCallback mUpdateReadyCallback = new IpcSubscribeCallback() {
        @Override
        public void onRecvSubscribeIpcMsg(String IpcMsgTopic, GeneratedMessageV3 message) {
            OtaPb.UpdateInfo info = (OtaPb.UpdateInfo) message;
            UpdateInfo updateInfo = new UpdateInfo(info);
            Log.d(TAG, " update info package: " + updateInfo.packageName);
            RegisterInfo registerInfo = mRegisterInfoMap.get(updateInfo.packageName);
            if (registerInfo != null && registerInfo.callback != null) {
                // With a download URL present, the app is only told about the update, and
                // performUpdate asks the service to go on with the download. Without one, the
                // callback picks the install type, which is sent back.
                if (updateInfo.downloadUrl != null) {
                    registerInfo.callback.handleUpdateBeforeDownload(updateInfo);
                    performUpdate(registerInfo.packageName);
                    return;
                }
                OTAInstallType type = registerInfo.callback.handleUpdate
                        (updateInfo);
                installUpdate(registerInfo.packageName, type);
            }
        }
    };

    /**
     * Every notification goes to the global callback if one is set, and its answer is sent back.
     * installUpdate still applies registerInLegal, so the answer reaches the service only for this
     * app's own package or from a whitelisted process.
     */
    private IpcSubscribeCallback mGlobalUpdateCallback = new IpcSubscribeCallback() {
        @Override
        public void onRecvSubscribeIpcMsg(String IpcMsgTopic, GeneratedMessageV3 message) {
            OtaPb.UpdateInfo info = (OtaPb.UpdateInfo) message;
            UpdateInfo updateInfo = new UpdateInfo(info);
            Log.d(TAG, "global update info package: " + updateInfo.packageName);
            if (mGlobalCallback != null) {
                OTAInstallType type = mGlobalCallback.onOtaUpdateChanged
                        (updateInfo);
                installUpdate(updateInfo.packageName, type);
            }
        }
    };

    /**
     * A null package is refused. The own package is accepted, and any other package is accepted
     * only if this process's package, not the argument, is whitelisted. Example: process com.x
     * asking for com.y gets false, while process com.alipay.iot.osupdate asking for com.y gets
     * true. mPackageName must have been set by initialize, or a non-null argument ends in a
     * NullPointerException.
     */
    private boolean registerInLegal(String packageName) {
        return packageName == null ? false : (packageName.equals(mPackageName) ? true :
                (isInWhiteListProcess(mPackageName) ? true : false));
    }

    /**
     * Only two fixed package names match; the argument must not be null.
     */
    private boolean isInWhiteListProcess(String packageName) {
        if (packageName.equals("com.alipay.iot.osupdate") || packageName
                .equals("com.alipay.iot.appcenter")) {
            return true;
        }
        return false;
    }


    @Override
    public void finallize() {
        // Only the registration map and the two subscriptions are dropped; the listener maps and
        // the binder keep their contents.
        mRegisterInfoMap.clear();
        APIManager.getInstance().getIpcClientAPI().UnsubscribeIpcMsg("rpcOTAUpdateReady");
        APIManager.getInstance().getIpcClientAPI().UnsubscribeIpcMsg("rpcOTAUpdateNotify");
    }

    @Override
    public int register(String packageName, String appid, String version, String extra,
                        boolean autoUpdate, String downloadDir, OTAUpdateCallback
                                callback) {
        // An illegal package returns -1 before any IPC. A null appid or version makes the protobuf
        // setters throw, which the catch also turns into -1.
        if (registerInLegal(packageName)) {
            try {
                // A null extra or download directory is sent as an empty string. handleUpdate is
                // true exactly when a callback is given, and it is paired with the update-ready
                // handler that consults that callback.
                OtaPb.RegisterReq req = OtaPb.RegisterReq.newBuilder()
                        .setAppid(appid)
                        .setPackageName(packageName)
                        .setExtra(extra == null ? "" : extra)
                        .setDownloadDir(downloadDir != null ? downloadDir : "")
                        .setAutoUpdate(autoUpdate)
                        .setNotifyUpdate(mNotifyUpdate)
                        .setHandleUpdate(callback == null ? false : true)
                        .setVersion(version)
                        .build();

                OtaPb.BaseResp resp;
                // whitelisted processes use the forced registration
                if (!isInWhiteListProcess(!TextUtils.isEmpty(mPackageName) ? mPackageName : mContext.getPackageName())) {
                    resp = APIManager.getInstance().getIpcClientAPI()
                            .NanoIpcCallWithPb("rpcOTARegister", req,
                                    OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
                } else {
                    resp = APIManager.getInstance().getIpcClientAPI()
                            .NanoIpcCallWithPb("rpcOTAForceRegister", req,
                                    OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
                }
                // The registration is stored as soon as the call returns, whatever result code it
                // carries, so a refused registration is also replayed on reconnect. extra and
                // downloadDir are stored unconverted and are converted again on replay.
                mRegisterInfoMap.put(packageName, new RegisterInfo(packageName,
                        appid, version, extra, autoUpdate, downloadDir, callback));
                // The service's result code is returned unchanged; -1 here means refused locally
                // or failed in transport.
                return resp.getResult();
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int unregister(String packageName, String appid) {
        if (registerInLegal(packageName)) {
            try {
                // The service is asked first. The local entry is dropped after any answer is
                // returned, but kept if the call throws.
                OtaPb.BaseResp resp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                                "rpcOTAUnregister",
                                OtaPb.UnregisterReq.newBuilder().setAppid(appid).setPackageName
                                        (packageName).build(), OtaPb.BaseResp.class,
                                NANO_IPC_CALL_TIMEOUT);
                String remove = null;
                // The map is keyed by package name, so this scan finds the same entry that a
                // direct key lookup would.
                for (RegisterInfo info : mRegisterInfoMap.values()) {
                    if (info.packageName.equals(packageName)) {
                        remove = info.packageName;
                        break;
                    }
                }
                if (remove != null) {
                    mRegisterInfoMap.remove(remove);
                }
                return resp.getResult();
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void setAutoUpdate(String packageName, boolean autoUpdate) {
        if (registerInLegal(packageName)) {
            try {
                // The service's answer is ignored. RegisterInfo is not updated, so a reconnect
                // replays the autoUpdate value given at register time.
                APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                        ("rpcOTASetAutoUpdate",
                                OtaPb.SetAutoUpdateReq.newBuilder().setAutoUpdate(autoUpdate)
                                        .setPackageName(packageName).build(),
                                OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendFirmwareOtaStatus(FirmwareReportInfo reportInfo) {
        try {
            // Six report fields are copied unchecked, with no package legality test. A null report
            // or null field throws inside the try and nothing is sent.
            APIManager.getInstance().getIpcClientAPI()
                    .NanoIpcCallWithPb("rpcOTASendFirmwareStatus",
                            OtaPb.SendFirmwareStatusReq.newBuilder().
                                    setTaskId(reportInfo.getTaskId()).
                                    setFirmwareId(reportInfo.getFirmwareId()).
                                    setFromVersion(reportInfo.getFromVersion()).
                                    setToVersion(reportInfo.getToVersion()).
                                    setStartTimestamp(reportInfo.getStartTimestamp()).
                                    setStatus(reportInfo.getStatus()).
                                    build(),
                            OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * start check ota update
     * @return always 0
     */
    @Override
    public int checkOtaExecuteUpdate() {
        try {
            // The service's response is not read, which is why the method always returns 0.
            APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                    ("rpcCheckExecuteUpdate", OtaPb.BaseReq.newBuilder()
                                    .setPackageName(mPackageName).build(), OtaPb.BaseResp.class,
                            NANO_IPC_CALL_TIMEOUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void installUpdate() {
        try {
            // Targets this app's own package with no install type and no registerInLegal check,
            // unlike the two-argument overload.
            APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                    ("rpcInstallUpdate",
                            OtaPb.BaseReq.newBuilder().setPackageName(mPackageName).build(),
                            OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerOtaGlobalNotification(OTAGlobalUpdateCallback callback) {
        // The callback is stored before the service is told, so notifications arriving right away
        // are handled. Passing null still enables notification on the service side, and those
        // messages are then ignored.
        mGlobalCallback = callback;
        Log.i(TAG, "registerOtaGlobalNotification ");
        setGlobalUpdateNotify();
    }

    private void setGlobalUpdateNotify    () {
        try {
            Log.i(TAG, "setGlobalUpdateNotify ");
            // Always sends true; no call in this class turns global notification off again.
            APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                            "rpcOTASetGlobalNotify", OtaPb.SetGlobalNotify.newBuilder().setGlobalNotify(true)
                            .build(),
                    OtaPb.BaseReq.class, NANO_IPC_CALL_TIMEOUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void performUpdate(String packageName) {
        try {
            // Called only from the update-ready handler for a package found in the registration
            // map, so no legality check is repeated here.
            APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                    ("rpcOTAPerformUpdate",
                            OtaPb.BaseReq.newBuilder().setPackageName(packageName).build(),
                            OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void installUpdate(String packageName, OTAInstallType installType) {
        if (registerInLegal(packageName)) {
            try {
                // The app enum is mapped to the protobuf enum by ordinal, so both must list their
                // values in the same order. null means AUTO. A number with no protobuf value
                // yields null, and setInstallType then throws inside the try, so nothing is sent.
                OtaPb.OTAInstallType type = OtaPb.OTAInstallType
                        .forNumber(installType == null ? OTAAPI.OTAInstallType.AUTO
                                .ordinal() : installType.ordinal());
                APIManager.getInstance().getIpcClientAPI()
                        .NanoIpcCallWithPb("rpcOTAInstallUpdate", OtaPb
                                        .InstallUpdateReq.newBuilder()
                                        .setPackageName(packageName)
                                        .setInstallType(type)
                                        .build(), OtaPb.BaseResp.class,
                                NANO_IPC_CALL_TIMEOUT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkUpdate() {
        try {
            // Uses the rpcOTACheckUpdate topic, which is different from the rpcCheckExecuteUpdate
            // topic used by checkOtaExecuteUpdate.
            APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                    ("rpcOTACheckUpdate",
                            OtaPb.BaseReq.newBuilder().setPackageName(mPackageName).build(),
                            OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNotifyUpdate(String packageName, boolean newNotify) {
        if (registerInLegal(packageName)) {
            try {
                APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                        ("rpcOTASetNotifyUpdate",
                                OtaPb.SetNotifyUpdateReq.newBuilder().setNotifyUpdate(mNotifyUpdate =
                                        newNotify).setPackageName(packageName).build(),
                                OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDownloadDir(String packageName, String path) {
        if (registerInLegal(packageName)) {
            try {
                // The directory is not written into RegisterInfo, so a reconnect sends the one
                // given at register time. A null path throws in the builder and nothing is sent.
                APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb
                        ("rpcOTASetDownloadDir",
                                OtaPb.SetDownloadDirReq.newBuilder().setDownloadDir(path)
                                        .setPackageName(packageName).build(),
                                OtaPb.BaseResp.class, NANO_IPC_CALL_TIMEOUT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null until reconnect(workerService) has connected the binder.
     */
    public FOTAManagerInterface getFOTAInterface() {
        return  mFOTAManagerInterface;
    }

    private boolean connectFotaBinderInterface(IWorker2ServiceInterface workerService){
        try {
            Log.i(TAG, "connectOtaUpdater");
            // 1010: binder type of the FOTA manager
            mFOTAManagerInterface= FOTAManagerInterface.Stub.asInterface(workerService.queryBinder(1010));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mFOTAManagerInterface != null;
    }


    /**
     * re-registers every package recorded in the register map
     */
    public void reconnect() {
        if (mRegisterInfoMap != null && !mRegisterInfoMap.isEmpty()) {
            for (RegisterInfo info : mRegisterInfoMap.values()) {
                // Each replayed register puts its entry back under the same key. The
                // ConcurrentHashMap iteration tolerates that, and the result codes are discarded.
                register(info.packageName, info.appid, info.version, info.extra, info
                        .autoUpdate, info.downloadDir, info.callback);
            }
        }
    }

    /**
     * retries the binder connection MAX_RECONNECT_COUNT times at most
     * @param workerService
     */
    public void reconnect(IWorker2ServiceInterface workerService) {
        try {
            // The subscriptions are renewed before the registrations are replayed, so update
            // messages caused by the replay have a handler.
            APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg("rpcOTAUpdateReady",
                    mUpdateReadyCallback, OtaPb.UpdateInfo.class);
            APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg
                    ("rpcOTAUpdateNotify",
                            mGlobalUpdateCallback, OtaPb.UpdateInfo.class);
            if (mRegisterInfoMap != null && !mRegisterInfoMap.isEmpty()) {
                for (RegisterInfo info : mRegisterInfoMap.values()) {
                    register(info.packageName, info.appid, info.version, info.extra, info
                            .autoUpdate, info.downloadDir, info.callback);
                }
            }
            // Stops at the first success; after ten failures the method goes on with the binder
            // still null or unchanged.
            for (int retryCount = 0; retryCount < MAX_RECONNECT_COUNT; retryCount++) {
                if (connectFotaBinderInterface(workerService)) {
                    Log.i(TAG, "reconnect success. FOTAManagerInterface");
                    break;
                }
                Thread.sleep(500);
            }
            //do registerOtaProcessNotification
            if(!mOtaUpdateHandleListener.isEmpty()){
                Iterator<Map.Entry<String, OTAUpdateInfoHandleListener>> it = mOtaUpdateHandleListener.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, OTAUpdateInfoHandleListener> entry = it.next();
                    registerOtaProcessNotification(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
        }
    }


    @Override
    public int setOtaAutoDownload(String packageName, boolean download) {
        try {
            // Unlike registerInLegal, this checks the package argument, not this process's
            // package. -101 covers both a package outside the whitelist and a thrown exception,
            // and -102 means no binder.
            if (isInWhiteListProcess(packageName)) {
            Log.i(TAG, "setOtaAutoDownload autoDownload= " + download);
           if(mFOTAManagerInterface == null) {
               return -102;
           }
            Log.e(TAG, "setOtaAutoDownload binder end");
                return mFOTAManagerInterface.setOtaAutoDownload(packageName, download);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -101;
        }
        return -101;
    }

    @Override
    public int setOtaAutoInstall(String packageName, boolean install) {
        try {
            // Same result codes as setOtaAutoDownload: -101 for a package outside the whitelist or
            // an exception, -102 without a binder, otherwise the service's value.
            if (isInWhiteListProcess(packageName)) {
                Log.i(TAG, "setOtaAutoInstall autoInstall= " + install);
                if (mFOTAManagerInterface == null) {
                    return -102;
                }
                Log.e(TAG, "setOtaAutoInstall binder end");
                return mFOTAManagerInterface.setOtaAutoInstall(packageName, install);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -101;
        }
        return -101;
    }

    @Override
    public boolean isOtaAutoDownload() {
        try {
            // A missing binder or a remote failure both read as false, the same as a real "off".
            if(mFOTAManagerInterface == null) {
                return false;
            }
            return mFOTAManagerInterface.getOtaAutoDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isOtaAutoInstall() {
        try {
            if(mFOTAManagerInterface == null) {
                return false;
            }
            return mFOTAManagerInterface.getOtaAutoInstall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void registerOtaProcessNotification(String packageName, OTAUpdateInfoHandleListener
                                               listener) {
        try {
            // A package outside the whitelist is ignored without error. The listener is stored
            // before the binder check, so reconnect can deliver it once a binder exists.
            if (isInWhiteListProcess(packageName)) {
                Log.e(TAG, "registerOtaProcessNotification binder start");
                mOtaUpdateHandleListener.put(packageName, listener);
                if(mFOTAManagerInterface != null) {
                    mFOTAManagerInterface.registerOtaProcessNotification(packageName, listener);
                    Log.e(TAG, "registerOtaProcessNotification binder end");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void unregisterOtaProcessNotification(String packageName) {
        // Without a binder, the local entry stays, and a later reconnect(workerService) registers
        // that listener again.
        if(mFOTAManagerInterface == null) return;
        try {
            Log.e(TAG, "unregisterOtaProcessNotification binder start");
            // The local entry is removed only after the remote call returns without throwing.
            mFOTAManagerInterface.unregisterOtaProcessNotification(packageName);
            if (mOtaUpdateHandleListener.containsKey(packageName)) {
                mOtaUpdateHandleListener.remove(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int startFotaAppDownload(String packageName, String appid, String version) {
        try {
            // -101 when no process listener exists at all and -1 when this package has none.
            // Example: listeners held only for appcenter, call for osupdate, result -1. The
            // package name only gates the call; the service receives appid and version. Only
            // RemoteException is caught here.
            if (mOtaUpdateHandleListener.isEmpty())
                return -101;

            if (!mOtaUpdateHandleListener.containsKey(packageName)) {
                return -1;
            }
            if (mFOTAManagerInterface == null) {
                return -102;
            }
            return mFOTAManagerInterface.startFotaAppDownload(appid, version);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -101;
        }
    }

    @Override
    public int registerOtaDownloadListener(String packageName, OTAUpdateDownloadListener listener) {
        try {
            // Stored locally before the binder check, so a -102 result still records the listener.
            // The service gets both the watched package and this app's own package.
            mOtaDownloadListener.put(packageName, listener);
            if (mFOTAManagerInterface == null) {
                return -102;
            }
            return mFOTAManagerInterface.registerOtaDownloadListener(packageName, mPackageName, listener);
        } catch (Exception e) {
            e.printStackTrace();
            return -101;
        }
    }

    @Override
    public int unregisterOtaDownloadListener(String packageName) {
        try {
            // Without a binder, -102 is returned and the local entry stays in place.
            if (mFOTAManagerInterface == null) {
                return -102;
            }
            // The local entry is removed only when the service reports 0, and the service's answer
            // is returned.
            int result = mFOTAManagerInterface.unregisterOtaDownloadListener(packageName, mPackageName);
            if (result == 0) {
                if (mOtaDownloadListener.containsKey(packageName)) {
                    mOtaDownloadListener.remove(packageName);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -101;
        }
    }

}
