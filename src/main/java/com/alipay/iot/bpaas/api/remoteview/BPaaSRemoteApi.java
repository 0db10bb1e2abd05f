/*
 * Forwards app init, service start and stop, component invoke and feature calls over one lazily
 * created AbcpIpcChannel to a remote process, and turns each reply into a callback plus a monitor
 * report. Most entry points check that the app is registered in appInfos and that the channel
 * exists and is connected or connecting, some on the scheduler via runOnScheduler and some on the
 * caller's thread. Each request is an IpcFuture subclass whose result handler deals with
 * completion, events and timeouts. sendOrQueue starts the future's timer and then writes it, or
 * parks it under its appId until the channel connects or that app's init finishes. rpcListener
 * drives reconnection: failures and disconnects post MSG_START_INIT after a delay from
 * retryDelays, and a successful connect flushes the waiting requests of every inited app.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.log.Logger;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Overrides the four handle* hooks of BaseBpaasApi so that each one runs the base behaviour first
 * and then reports the outcome to monitor.
 */
public class BPaaSRemoteApi extends BaseBpaasApi {
    public static final String MODULE_NAME = "RemoteApi";
    public static final int PROTOCOL_VERSION = 2;

    /**
     * Null until the first initService or initServiceV2 creates it, and reused after that. Every
     * request path treats a null channel as ECODE_SERVICE_NULL.
     */
    public AbcpIpcChannel channel;
    /**
     * Handler message id posted by rpcListener after a failed or dropped connection.
     * processMessage turns it into channel.connect(), and onConnected removes any that are still
     * pending.
     */
    public static final int MSG_START_INIT = 1;
    /**
     * One flag shared by all apps. Each init sets it from KEY_DISABLE_EVENT in its extInfo, so the
     * most recent init decides. It gates which events reach BPaaSCallback.onEvent.
     */
    public boolean callbackEnabled;

    /**
     * Keyed by appId. An entry is stored when init starts, not when it succeeds, so a present
     * entry only means init was requested. AppInfo.inited marks success.
     */
    public final Map<String, AppInfo> appInfos = new ConcurrentHashMap<>();

    /**
     * Told about an AppInfo once, in notifyInited, the first time a request for that app succeeds.
     */
    public final List<BpaasApi.AppInfoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stored so they can be attached to a channel that is created after they are added.
     */
    public final List<IpcListener> ipcListeners = new CopyOnWriteArrayList<>();

    /**
     * Reconnect delays in milliseconds. rpcListener takes one per failure or disconnect and resets
     * the policy on each successful connect.
     */
    public final RetryPolicy retryDelays = new RetryPolicy(200, 1000, 2000, 5000, 10000, 15000);

    /**
     * Reader opened by the most recent "20001" event. It is stopped on "20003", and stopService
     * stops and clears it for serviceCode "BPaaSFaceSmileRegister2D".
     */
    public LargeChannel smileCameraHandler;

    /**
     * Collects per-call reports. Entry points call monitor.init(appContext, appId) before sending,
     * and the handle* overrides report results.
     */
    public final ApiMonitor monitor = new ApiMonitor();

    /**
     * Attached to the channel before any stored ipcListeners and before the first connect().
     */
    public final IpcListener rpcListener = new IpcListener() {
        @Override
        public void onConnected(IpcChannel channel) {
            BpasLog.info(tag, "onConnected");
            // The link is already up, so a delayed MSG_START_INIT left over from an earlier
            // failure would only trigger a redundant connect().
            getHandler().removeMessages(MSG_START_INIT);
            // Resets the back-off so the next outage starts again from the first delay.
            retryDelays.reset();
            // Called with a null future on every connect, before the waiting requests of already
            // inited apps are flushed.
            BPaaSRemoteApi.this.channel.startInitRequest(null);
            // Only apps whose inited flag is true get their queued requests released here.
            // Requests of apps still initializing stay queued until their init's onComplete calls
            // handleWaitRequests or failWaitRequests.
            List<String> list = getInitedAppIds();
            if (list != null && !list.isEmpty()) {
                BpasLog.info(tag, LogBuilder.newBuilder("getInitedAppIdList size:").append(list.size()).toString());
                for (String id : list) {
                    BPaaSRemoteApi.this.channel.handleWaitRequests(id);
                }
            } else {
                BpasLog.info(tag, "getInitedAppIdList empty");
            }
        }

        @Override
        public void onConnectionFailed(IpcChannel channel) {
            // The delay comes from retryDelays. The message reaches processMessage on the handler,
            // which calls channel.connect() again.
            int delay = retryDelays.next();
            BpasLog.info(tag, LogBuilder.newBuilder("onConnectionFailed, count=").append(retryDelays.getCount()).toString());
            getHandler().sendEmptyMessageDelayed(MSG_START_INIT, delay);
        }

        @Override
        public void onDisconnected(IpcChannel channel) {
            // A dropped link is treated like a failed connect, so it reconnects with the same
            // back-off.
            int delay = retryDelays.next();
            BpasLog.info(tag, LogBuilder.newBuilder("onDisconnected, count=").append(retryDelays.getCount()).toString());
            getHandler().sendEmptyMessageDelayed(MSG_START_INIT, delay);
        }
    };

    /**
     * Gives each request an id that only appears in logs. incrementAndGet makes the first id 1 and
     * keeps ids distinct across threads.
     */
    public final AtomicInteger requestIdCounter = new AtomicInteger();

    public BPaaSRemoteApi(Context context) {
        super(context, MODULE_NAME);
    }

    /**
     * Payload of a "__bpaas_service_event__" event.
     */
    public static class ServiceEvent {
        /**
         * Read with getString, so it is null when the key is absent.
         */
        public String type;
        /**
         * Read with getLongValue, so a missing key gives 0, which every onEvent handler treats as
         * "leave the timeout unchanged".
         */
        public long timeout;

        public ServiceEvent() {
        }
    }

    /**
     * Returns null when no app is registered, but an empty list when apps exist and none is
     * inited. onConnected handles both. Copying the values first gives a stable list to iterate
     * while other threads change the map.
     */
    private List<String> getInitedAppIds() {
        if (appInfos.isEmpty()) return null;
        List<String> result = new ArrayList<>();
        List<AppInfo> values = new ArrayList<>(appInfos.values());
        for (AppInfo value : values) {
            if (value != null && value.inited) {
                result.add(value.appId);
            }
        }
        return result;
    }

    @Override
    public AppInfo getAppInfo(String appId) {
        // Returns before the lookup because ConcurrentHashMap.get(null) throws
        // NullPointerException. An empty appId is also rejected here.
        if (TextUtils.isEmpty(appId)) return null;
        if (appInfos.isEmpty()) return null;
        return appInfos.get(appId);
    }

    /**
     * Returns the id of the first inited app found, or null when no app has been inited.
     * ConcurrentHashMap iteration order is not defined, so with several inited apps the returned
     * id may vary.
     */
    @Override
    public String getInitedAppId() {
        if (appInfos.isEmpty()) return null;
        Set<String> appIds = appInfos.keySet();
        for (String appId : appIds) {
            AppInfo appInfo = appInfos.get(appId);
            if (appInfo != null && appInfo.inited) return appId;
        }
        return null;
    }

    /**
     * The inited flag makes this one-shot per AppInfo: later calls return early, so listeners hear
     * about each AppInfo at most once. Successful start, call and stop replies call this too, not
     * only init.
     */
    private void notifyInited(AppInfo info) {
        if (info == null || info.inited) return;
        info.inited = true;
        // The lock is held while the listeners run, so add or remove calls from other threads wait
        // until every callback has returned.
        synchronized (listeners) {
            for (BpaasApi.AppInfoListener listener : listeners) {
                listener.onAppInfo(info);
            }
        }
    }

    @Override
    public void addAppInfoListener(BpaasApi.AppInfoListener listener) {
        // Null listeners are ignored rather than stored.
        if (listener == null) return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeAppInfoListener(BpaasApi.AppInfoListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addIpcListener(IpcListener listener) {
        // Kept for the channel that the first init creates, too.
        ipcListeners.add(listener);
        // Attached at once when the channel already exists; otherwise initService or initServiceV2
        // attaches it from ipcListeners.
        if (channel != null) {
            channel.addRpcListener(listener);
        }
    }

    @Override
    public void removeIpcListener(IpcListener listener) {
        // Removed from both the stored list and the live channel, so a later-created channel does
        // not pick it up again.
        ipcListeners.remove(listener);
        if (channel != null) {
            channel.removeRpcListener(listener);
        }
    }

    /**
     * Static, so the logger applies to BpasLog for every instance.
     */
    public static void setLogger(Logger logger) {
        BpasLog.setLogger(logger);
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // False before the first init, because there is no channel yet.
        return channel != null && channel.isConnected();
    }

    @Override
    public boolean processMessage(Message message) {
        BpasLog.info(tag, "handleMessage, msg = " + message);
        // Only MSG_START_INIT is acted on, and only when the channel exists. False is returned in
        // every case.
        if (message.what == MSG_START_INIT) {
            BpasLog.info(tag, "reconnect MSG_START_INIT");
            if (channel != null) {
                channel.connect();
            }
        }
        return false;
    }

    /**
     * Returns without any callback when the channel or the future is null. The timer starts before
     * the write or the queueing, so time spent waiting for the connection or for init counts
     * against the request's timeout.
     */
    private void sendOrQueue(String appId, IpcFuture future) {
        if (channel == null || future == null) {
            return;
        }
        future.startTimer();
        // When the channel is not connected, the future is parked under appId. It is later
        // released by handleWaitRequests(appId) or failed by failWaitRequests(appId, ...).
        if (channel.isConnected()) {
            channel.write(future);
        } else {
            channel.addWaitRequest(appId, future);
        }
    }

    /**
     * Any exception, for example a null context or a null ConnectivityManager, is logged at debug
     * level and gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            BpasLog.debug(e);
        }
        return false;
    }

    /**
     * Decides whether an invoke reply is retried. Once callbackCount exceeds 2 there is never a
     * retry, so callCount 3 gives false even for a null response. Below that limit, a null
     * response always retries. Otherwise only code RESULT_CODE_FAIL with subCode ECODE_NET_ERROR
     * or "E60002" retries, and only while the device reports an active connected network.
     */
    private boolean shouldRetryInvoke(IpcInvokeRequest request, BPaaSResponse response) {
        if (request == null) return false;
        if (request.callCount > 2) {
            return false;
        }
        if (response == null) {
            return true;
        }
        if (response.getCode() != BPaaSResponse.RESULT_CODE_FAIL) {
            return false;
        }
        String subCode = response.getSubCode();
        return (BPaaSResponse.ECODE_NET_ERROR.equals(subCode) || "E60002".equals(subCode)) && isNetworkAvailable(appContext);
    }

    /**
     * Same rules as shouldRetryInvoke, applied to start-service replies: no retry once callCount
     * exceeds 2, always retry a null response, otherwise retry only a failed reply with
     * ECODE_NET_ERROR or "E60002" while the network is up.
     */
    private boolean shouldRetryStart(StartServiceRequest request, BPaaSResponse response) {
        if (request == null) return false;

        if (request.callCount > 2) {
            return false;
        }

        if (response == null) {
            return true;
        }
        if (response.getCode() != BPaaSResponse.RESULT_CODE_FAIL) {
            return false;
        }
        String subCode = response.getSubCode();
        return (BPaaSResponse.ECODE_NET_ERROR.equals(subCode) || "E60002".equals(subCode)) && isNetworkAvailable(appContext);
    }

    /**
     * Returns null for empty input, for input that parses to null, or when parsing throws (the
     * error is logged). Example: {"type":"a","timeout":30000} gives type "a" and timeout 30000,
     * while {"type":"a"} gives timeout 0.
     */
    private ServiceEvent parseServiceEvent(String data) {
        if (TextUtils.isEmpty(data)) return null;
        try {
            JSONObject object = JSONObject.parseObject(data);
            if (object != null) {
                ServiceEvent event = new ServiceEvent();
                event.type = object.getString("type");
                event.timeout = object.getLongValue("timeout");
                return event;
            }
        } catch (Throwable e) {
            BpasLog.error(tag, "parseBPaaSServiceEvent error", e);
        }
        return null;
    }

    /**
     * info must be non-null: its inited field is written here, and its version is read in every
     * log line below.
     */
    private void initService(final String appId, final AppInfo info, Bundle extInfo, long timeout, final BPaaSInitCallback callback) {
        AppInfo old = appInfos.get(appId);
        // Re-initing an app that already succeeded keeps it marked inited. notifyInited therefore
        // returns early for the new AppInfo and listeners are not told again.
        if (old != null) {
            info.inited = old.inited;
        }
        // Stored before the request goes out, so start, invoke and call requests made while init
        // is in flight pass the NOT_INIT check and queue on the channel.
        appInfos.put(appId, info);
        if (extInfo != null) {
            // Writes into the caller's Bundle: it gains the start timestamp and API version "2".
            extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, System.currentTimeMillis());
            extInfo.putString(BPaaSApi.KEY_API_VERSION, "2");
        }
        // Events stay enabled when extInfo is null or KEY_DISABLE_EVENT is absent or false.
        setCallbackEnabled(extInfo == null || !extInfo.getBoolean(BPaaSApi.KEY_DISABLE_EVENT, false));
        IpcFuture<Void> future = new InitRequest(extInfo, timeout, getHandler(), callback, new IpcFuture.IpcResultHandler<Void>() {
            @Override
            public void onComplete(IpcFuture<Void> future) {
                IpcResult<Void> result = future.getResult();
                if (result != null) {
                    if (result.success) {
                        BpasLog.error(tag, LogBuilder.newBuilder("init success, appId=").append(appId).append(", version=").append(info.version).toString());
                        if (channel != null) {
                            // Waiting requests are released first, then the init callback and
                            // monitor run through handleInitSuccess, and AppInfo listeners are
                            // told last.
                            channel.handleWaitRequests(appId);
                        }
                        handleInitSuccess(appId, callback);
                        notifyInited(info);
                    } else {
                        BpasLog.error(tag, LogBuilder.newBuilder("init fail, code=").append(result.code).append(", msg=").append(result.message).append(", appId=").append(appId).append(", version=").append(info.version).toString());
                        // The same message fails every request queued for this app, so they do not
                        // wait for their own timeouts.
                        handleInitFailure(appId, result.message, callback);
                        if (channel != null) {
                            channel.failWaitRequests(appId, result.message);
                        }
                    }
                } else {
                    BpasLog.error(tag, LogBuilder.newBuilder("init fail response null, appId=").append(appId).append(", version=").append(info.version).toString());
                    // A null result is reported as ECODE_INIT_ERROR_OTHER to both the init
                    // callback and the queued requests.
                    handleInitFailure(appId, BPaaSResponse.ECODE_INIT_ERROR_OTHER, callback);
                    if (channel != null) {
                        channel.failWaitRequests(appId, BPaaSResponse.ECODE_INIT_ERROR_OTHER);
                    }
                }
            }

            @Override
            public void onEvent(IpcFuture<Void> future, String type, String data, Bundle extra) {
                BpasLog.info(tag, "init onEvent eventId=" + type + ",data=" + data);
                // Only service events matter during init. A non-zero timeout replaces the current
                // one, and no init event is forwarded to any callback.
                if (ServiceConstants.KEY_SERVICE_EVENT.equals(type)) {
                    ServiceEvent event = parseServiceEvent(data);
                    if (event != null && event.timeout != 0L) {
                        future.updateTimeout(event.timeout);
                    }
                }
            }

            @Override
            public void onTimeout(IpcFuture<Void> future) {
                BpasLog.error(tag, LogBuilder.newBuilder("init fail response timeout, count=").append(retryDelays.getCount())
                        .append(", appId=").append(appId).append(", version=").append(info.version).toString());
                handleInitFailure(appId, BPaaSResponse.ECODE_INIT_ERROR_TIMEOUT, callback);
                if (channel != null) {
                    // Only the app's waiting init request is dropped from the channel. The init
                    // failure itself was already reported above.
                    channel.removeInitWaitRequest(appId);
                }
            }
        });
        // Started before any channel work, so the time spent creating and connecting the channel
        // counts toward the init timeout.
        future.startTimer();
        if (channel == null) {
            BpasLog.info(tag, "init channel:" + this);
            // First init: the channel is created and rpcListener plus every stored ipcListener are
            // attached before connect(), so none of them misses the first connection callback.
            channel = new AbcpIpcChannel(appContext);
            channel.addRpcListener(rpcListener);
            for (IpcListener listener : ipcListeners) {
                channel.addRpcListener(listener);
            }
            // The init future waits on the channel until the connection comes up.
            channel.addInitWaitRequest(appId, future);
            channel.connect();
        } else {
            // A connected or still-connecting channel takes the init directly. Only an idle
            // channel queues it and starts a new connect().
            if (channel.isConnected()) {
                BpasLog.info(tag, "init start:" + this);
                channel.startInitRequest(future);
            } else if (channel.isConnecting()) {
                BpasLog.info(tag, "init start:" + this);
                channel.startInitRequest(future);
            } else {
                BpasLog.info(tag, "init reconnect:" + this);
                channel.addInitWaitRequest(appId, future);
                channel.connect();
            }
        }
    }

    /**
     * The map argument is the report map that runComponent builds, so it is non-null here. args is
     * passed only for the timeout override below.
     */
    private void sendInvoke(final int id, final AppInfo info, Bundle params, final String appId, final String componentId, final Map<String,
            Object> args, final String sessionId, final Map<String, String> map, final BPaaSCallback callback) {
        IpcFuture<BPaaSResponse> future = new IpcInvokeRequest(appId, componentId, info, params, getHandler(), new IpcFuture.IpcResultHandler<BPaaSResponse>() {
            @Override
            public void onComplete(IpcFuture<BPaaSResponse> future) {
                IpcResult<BPaaSResponse> result = future.getResult();
                if (result != null) {
                    if (result.success) {
                        IpcInvokeRequest request = (IpcInvokeRequest) future;
                        BPaaSResponse v = result.value;
                        if (v != null) {
                            BpasLog.info(tag, LogBuilder.newBuilder("invoke response success, result code=").append(v.getCode())
                                    .append(", subCode=").append(v.getSubCode()).append(", count=").append(request.callCount)
                                    .append(", id=").append(id).append(", appId=").append(appId).toString());
                        } else {
                            BpasLog.info(tag, LogBuilder.newBuilder("invoke response success, result null, id=")
                                    .append(id).append(", appId=").append(appId).toString());
                        }
                        // A retried request is reset and sent again through sendOrQueue, which
                        // restarts its timer, so each attempt gets the full timeout.
                        if (shouldRetryInvoke(request, v)) {
                            BpasLog.debug(tag, "retry");
                            request.reset();
                            sendOrQueue(appId, request);
                        } else {
                            // result.value may be null here. handleResponse then reports
                            // INVALID_RESPONSE.
                            handleResponse(CallType.ABCPInvoke, appId, result.value, map, callback);
                        }
                    } else {
                        BpasLog.error(tag, LogBuilder.newBuilder("invoke fail, code=").append(result.code)
                                .append(", subCode=").append(result.message).append(", id=").append(id)
                                .append(", appId=").append(appId).toString());
                        handleFailure(CallType.ABCPInvoke, appId, result.code, result.message, map, callback);
                    }
                } else {
                    BpasLog.error(tag, LogBuilder.newBuilder("invoke fail response null, id=").append(id).append(", appId=").append(appId).toString());
                    handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
                }
            }

            @Override
            public void onEvent(IpcFuture<BPaaSResponse> future, String type, String data, Bundle extra) {
                BpasLog.info(tag, "onEvent eventId=" + type + ",data=" + data + ",extra");
                // Invoke forwards every event type, but only while callbackEnabled is true. Start,
                // call and stop instead always forward events that are not service events.
                if (callbackEnabled) {
                    if (callback != null) {
                        handleLargeChannel(type, data, extra, callback);
                    }
                }
            }

            @Override
            public void onTimeout(IpcFuture<BPaaSResponse> future) {
                BpasLog.error(tag, LogBuilder.newBuilder("invoke fail response timeout, id=").append(id).append(", appId=").append(appId).toString());
                handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
            }
        });
        // One-pass block. KEY_BPAAS_IPC_TIME_OUT is read as a String (parsed), an Integer
        // (widened) or a Long. Any other type, or a parse error, gives -1. Examples: "5000" gives
        // 5000, "abc" gives -1, and a Double 5.0 gives -1.
        do {
            if (args != null && args.containsKey(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT)) {
                long timeout;
                try {
                    Object obj = args.get(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT);
                    if (obj instanceof String) {
                        timeout = Long.parseLong((String) obj);
                    } else if (obj instanceof Integer) {
                        timeout = ((Integer) obj).intValue();
                    } else if (obj instanceof Long) {
                        timeout = (Long) obj;
                    } else {
                        timeout = -1L;
                    }
                } catch (Throwable t) {
                    timeout = -1L;
                    BpasLog.debug(tag, t);
                }
                // The resolved value, -1 included, is also recorded in the report as param2.
                map.put("param2", timeout + "");
                future.setTimeout(timeout);
                BpasLog.info(tag, "invoke custom timeout " + timeout);
            }
        } while (false);
        sendOrQueue(appId, future);
    }

    private void sendStartService(final int id, final String sessionId, final long timestamp, final AppInfo info,
                                  final String appId, final String serviceCode, Bundle params, final Map<String, String> map, final BPaaSCallback callback) {
        // Keys copied from info.extInfo overwrite the session id and timestamp when they share a
        // key. KEY_API_VERSION is put last, so it is always "2".
        Bundle extInfo = new Bundle();
        extInfo.putString(BPaaSApi.KEY_SESSION_ID, sessionId);
        extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, timestamp);
        extInfo.putAll(info.extInfo);
        extInfo.putString(BPaaSApi.KEY_API_VERSION, "2");

        // When params is given, the caller's Bundle itself gains KEY_BPAAS_EXTINFO.
        Bundle args = params != null ? params : new Bundle();
        args.putBundle(BPaaSApi.KEY_BPAAS_EXTINFO, extInfo);

        IpcFuture<BPaaSResponse> future = new StartServiceRequest(appId, serviceCode, info, args, sessionId, getHandler(), new IpcFuture.IpcResultHandler<BPaaSResponse>() {
            @Override
            public void onComplete(IpcFuture<BPaaSResponse> future) {
                IpcResult<BPaaSResponse> result = future.getResult();
                if (result != null) {
                    if (result.success) {
                        StartServiceRequest request = (StartServiceRequest) future;
                        BPaaSResponse v = result.value;

                        if (v != null) {
                            BpasLog.info(tag, LogBuilder.newBuilder("startService response success, result code=")
                                    .append(v.getCode()).append(", subCode=").append(v.getSubCode())
                                    .append(", serviceCode=").append(serviceCode).append(", count=")
                                    .append(request.callCount).append(", id=").append(id).append(", appId=").append(appId).toString());
                        } else {
                            BpasLog.info(tag, LogBuilder.newBuilder("startService response success, result null, id=").append(id).append(", appId=").append(appId)
                                    .append(", serviceCode=").append(serviceCode).toString());
                        }
                        // Without a retry, any successful IPC result marks the app inited,
                        // whatever code the BPaaSResponse carries.
                        if (shouldRetryStart(request, v)) {
                            BpasLog.debug(tag, "startService retry...");
                            request.reset();
                            sendOrQueue(appId, request);
                        } else {
                            handleResponse(CallType.ABCPStart, appId, result.value, map, callback);
                            notifyInited(info);
                        }
                    } else {
                        BpasLog.error(tag, LogBuilder.newBuilder("startService fail, code=").append(result.code)
                                .append(", subCode=").append(result.message).append(", id=").append(id)
                                .append(", appId=").append(appId).append(", serviceCode=").append(serviceCode).toString());
                        handleFailure(CallType.ABCPStart, appId, result.code, result.message, map, callback);
                    }
                } else {
                    BpasLog.error(tag, LogBuilder.newBuilder("startService fail response null, id=").append(id).append(", appId=").append(appId).append(", serviceCode=").append(serviceCode).toString());
                    handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
                }
            }

            @Override
            public void onEvent(IpcFuture<BPaaSResponse> future, String type, String data, Bundle extra) {
                BpasLog.info(tag, "startService onEvent eventId=" + type + ",data=" + data);
                // A service event can extend the timeout and is forwarded only while
                // callbackEnabled is true. Any other event is forwarded whenever a callback
                // exists.
                if (ServiceConstants.KEY_SERVICE_EVENT.equals(type)) {
                    ServiceEvent event = parseServiceEvent(data);
                    if (event != null && event.timeout != 0L) {
                        future.updateTimeout(event.timeout);
                    }
                    if (callbackEnabled && callback != null) {
                        handleLargeChannel(type, data, extra, callback);
                    }
                } else if (callback != null) {
                    handleLargeChannel(type, data, extra, callback);
                }
            }

            @Override
            public void onTimeout(IpcFuture<BPaaSResponse> future) {
                BpasLog.error(tag, LogBuilder.newBuilder("startService fail response timeout, id=").append(id).append(", appId=").append(appId)
                        .append(", serviceCode=").append(serviceCode).toString());
                handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL,
                        BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
            }
        });

        do {
            // Same timeout resolution as in sendInvoke, read from the start Bundle: String,
            // Integer or Long, else -1.
            if (args.containsKey(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT)) {
                long timeout;
                try {
                    Object obj = args.get(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT);
                    if (obj instanceof String) {
                        timeout = Long.parseLong((String) obj);
                    } else if (obj instanceof Integer) {
                        timeout = ((Integer) obj).intValue();
                    } else if (obj instanceof Long) {
                        timeout = (Long) obj;
                    } else {
                        timeout = -1L;
                    }
                } catch (Exception e) {
                    timeout = -1L;
                    BpasLog.debug(tag, e);
                }

                future.setTimeout(timeout);
                map.put("param2", timeout + "");
                BpasLog.info(tag, "startService custom timeout " + timeout);
            }
        } while (false);

        sendOrQueue(appId, future);
    }

    /**
     * The checks fail in order: an unregistered app gives NOT_INIT, no channel gives SERVICE_NULL,
     * an empty appId gives PARAMS_ERROR, and a channel that is neither connected nor connecting
     * gives NOT_CONNECT.
     */
    private void sendCall(final int id, final String appId, IpcCall call, Bundle params, final BPaaSCallback callback) {
        AppInfo info = appId == null ? null : appInfos.get(appId);

        Map<String, String> map = new HashMap<>(2);
        String error = null;
        if (info == null) {
            BpasLog.error(tag, "call fail, BPaaSService should init first, id=" + id + ", appId=" + appId);
            error = BPaaSResponse.ECODE_NOT_INIT;
        } else if (channel == null) {
            BpasLog.error(tag, "call fail, BPaaSService not init, id=" + id + ", appId=" + appId);
            error = BPaaSResponse.ECODE_SERVICE_NULL;
        } else if (TextUtils.isEmpty(appId)) {
            BpasLog.error(tag, "call fail, appId and serviceCode can not null!! id=" + id + ", appId=" + appId);
            error = BPaaSResponse.ECODE_PARAMS_ERROR;
        } else if (channel.isConnected() || channel.isConnecting()) {
            IpcFuture<Bundle> future = new IpcCallRequest(call, getHandler(), new IpcFuture.IpcResultHandler<Bundle>() {
                @Override
                public void onComplete(IpcFuture<Bundle> future) {
                    IpcResult<Bundle> result = future.getResult();
                    if (result != null) {
                        if (result.success) {
                            Bundle v = result.value;
                            String message = v != null ? ("call response success, result code=" + v + ", id=" + id + ", appId=" + appId) : LogBuilder.newBuilder("call response success, result null, id=").append(id).append(", appId=").append(appId).toString();
                            BpasLog.info(tag, message);
                            // The raw Bundle reply is wrapped as a success BPaaSResponse so it
                            // goes through the same handleResponse path as the other calls.
                            BPaaSResponse response = new BPaaSResponse(BPaaSResponse.RESULT_CODE_SUCCESS, BPaaSResponse.ECODE_SUCCESS, v, null);
                            handleResponse(CallType.ABCPCall, appId, response, map, callback);
                            notifyInited(info);
                        } else {
                            BpasLog.error(tag, LogBuilder.newBuilder("call fail, code=").append(result.code)
                                    .append(", subCode=").append(result.message).append(", id=").append(id)
                                    .append(", appId=").append(appId).toString());
                            handleFailure(CallType.ABCPCall, appId, result.code, result.message, map, callback);
                        }
                    } else {
                        BpasLog.error(tag, LogBuilder.newBuilder("call fail response null, id=").append(id).append(", appId=").append(appId).toString());
                        handleFailure(CallType.ABCPCall, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
                    }
                }

                @Override
                public void onEvent(IpcFuture<Bundle> future, String type, String data, Bundle extra) {
                    BpasLog.info(tag, "call onEvent eventId=" + type + ",data=" + data);
                    // Same event rule as start and stop: service events may extend the timeout and
                    // reach the callback only while callbackEnabled is true, and other events are
                    // always forwarded.
                    if (ServiceConstants.KEY_SERVICE_EVENT.equals(type)) {
                        ServiceEvent event = parseServiceEvent(data);
                        if (event != null && event.timeout != 0L) {
                            future.updateTimeout(event.timeout);
                        }
                        if (callbackEnabled && callback != null) {
                            handleLargeChannel(type, data, extra, callback);
                        }
                    } else if (callback != null) {
                        handleLargeChannel(type, data, extra, callback);
                    }
                }

                @Override
                public void onTimeout(IpcFuture<Bundle> future) {
                    BpasLog.error(tag, LogBuilder.newBuilder("call fail response timeout, id=").append(id).append(", appId=").append(appId).toString());
                    handleFailure(CallType.ABCPCall, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, null, callback);
                }
            });

            do {
                // The timeout override is read from params here, unlike invoke, which reads it
                // from its args map.
                if (params != null && params.containsKey(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT)) {
                    long timeout;
                    try {
                        Object obj = params.get(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT);

                        if (obj instanceof String) {
                            timeout = Long.parseLong((String) obj);
                        } else if (obj instanceof Integer) {
                            timeout = ((Integer) obj).intValue();
                        } else if (obj instanceof Long) {
                            timeout = (Long) obj;
                        } else {
                            timeout = -1L;
                        }
                    } catch (Exception e) {
                        timeout = -1L;
                        BpasLog.debug(tag, e);
                    }
                    map.put("param2", timeout + "");
                    future.setTimeout(timeout);
                    BpasLog.info(tag, "call custom timeout " + timeout);
                }
            } while (false);

            sendOrQueue(appId, future);
            return;
        } else {
            BpasLog.error(tag, "call fail, BPaaSService not connected, id=" + id + ", appId=" + appId);
            error = BPaaSResponse.ECODE_NOT_CONNECT;
        }
        // Every rejected branch ends here with RESULT_CODE_FAIL and the chosen error code. The
        // accepted branch returned above.
        handleFailure(CallType.ABCPCall, appId, BPaaSResponse.RESULT_CODE_FAIL, error, map, callback);
    }

    /**
     * Dispatches on the event data, not on the event id. "20001" opens a LargeChannel read,
     * "20002" is forwarded as "10003", and "20003" stops the reader and is forwarded as "10004".
     * Other values, null included, are forwarded unchanged.
     */
    private void handleLargeChannel(String eventId, String data, Bundle extra, BPaaSCallback callback) {
        BpasLog.info(tag, "start handleLargeChannelWrap" + eventId + ", data=" + data + ", extra");
        // A switch on a null String throws NullPointerException, so null data is mapped to "" and
        // falls into default.
        switch (data != null ? data : "") {
            case "20001":
                BpasLog.info(tag, "handleLargeChannelWrap init");
                if (extra != null && callback != null) {
                    BpasLog.info(tag, "extra!=null && callback != null");
                    // Each "20001" creates a new LargeChannel and replaces the reference held in
                    // smileCameraHandler.
                    smileCameraHandler = new LargeChannel(eventId);
                    smileCameraHandler.read(extra, callback);
                } else {
                    if (extra == null) {
                        BpasLog.info(tag, "extra == null");
                    }
                    if (callback == null) {
                        BpasLog.info(tag, "callback == null");
                    }
                }
                break;
            case "20002":
                BpasLog.info(tag, "handleLargeChannelWrap SMILE_CAMERA_ERROR_MSG");
                String eventDataError = "10003";
                if (callback != null) {
                    callback.onEvent(eventId, eventDataError, extra);
                }
                break;
            case "20003":
                BpasLog.info(tag, "handleLargeChannelWrap SMILE_CAMERA_RELEASE");
                String eventDataRelease = "10004";
                if (callback != null) {
                    // The reader is stopped only inside the callback check, just before the
                    // "10004" event is delivered.
                    if (smileCameraHandler != null) {
                        smileCameraHandler.stop();
                    }
                    callback.onEvent(eventId, eventDataRelease, extra);
                }
                break;
            default:
                BpasLog.info(tag, "handleLargeChannelWrap default");
                BpasLog.info(tag, "onEvent eventId=" + eventId + ",data=" + data + ",extra");
                // With no callback the event is logged and dropped.
                if (callback != null) {
                    callback.onEvent(eventId, data, extra);
                    break;
                }
        }
    }

    /**
     * Stop requests are never retried. The request goes straight to sendOrQueue, and params and
     * extInfo are passed to StopServiceRequest separately.
     */
    private void sendStop(final long timestamp, final AppInfo info, final String sessionId,
                          final String appId, final String serviceCode, Bundle params, final Map<String, String> map,
                          final BPaaSCallback callback) {
        Bundle extInfo = new Bundle();
        extInfo.putString(BPaaSApi.KEY_SESSION_ID, sessionId);
        extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, timestamp);
        extInfo.putString(BPaaSApi.KEY_API_VERSION, "2");
        sendOrQueue(appId, new StopServiceRequest(appId, serviceCode, params, extInfo, getHandler(), new IpcFuture.IpcResultHandler<BPaaSResponse>() {
            @Override
            public void onComplete(IpcFuture<BPaaSResponse> future) {
                IpcResult<BPaaSResponse> result = future.getResult();
                if (result != null) {
                    if (result.success) {
                        BPaaSResponse v = result.value;
                        if (v != null) {
                            BpasLog.info(tag, LogBuilder.newBuilder("stopBPaaSService response success, result code=").append(v.getCode())
                                    .append(", appId=").append(appId).append(", sessionId=").append(sessionId)
                                    .append(", subCode=").append(v.getSubCode()).toString());
                        } else {
                            BpasLog.info(tag, LogBuilder.newBuilder("stopBPaaSService response success, result null, appId=").append(appId)
                                    .append(", sessionId=").append(sessionId).toString());
                        }
                        // Passes result.value even when it is null, and marks the app inited on
                        // any successful IPC result.
                        handleResponse(CallType.ABCPStop, appId, result.value, map, callback);
                        notifyInited(info);
                    } else {
                        BpasLog.error(tag, LogBuilder.newBuilder("stopBPaaSService fail response, appId=").append(appId).append(", sessionId=").append(sessionId).toString());
                        handleFailure(CallType.ABCPStop, appId, result.code, result.message, map, callback);
                    }
                } else {
                    BpasLog.error(tag, LogBuilder.newBuilder("stopBPaaSService fail response null, appId=").append(appId).append(", sessionId=").append(sessionId).toString());
                    handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, callback);
                }
            }

            @Override
            public void onEvent(IpcFuture<BPaaSResponse> future, String type, String data, Bundle extra) {
                BpasLog.info(tag, "stopBPaaSService onEvent eventId=" + type + ",data=" + data);
                // Same event rule as start and call: service events may extend the timeout and
                // reach the callback only while callbackEnabled is true, and other events are
                // always forwarded.
                if (ServiceConstants.KEY_SERVICE_EVENT.equals(type)) {
                    ServiceEvent event = parseServiceEvent(data);
                    if (event != null && event.timeout != 0L) {
                        future.updateTimeout(event.timeout);
                    }
                    if (callbackEnabled && callback != null) {
                        handleLargeChannel(type, data, extra, callback);
                    }
                } else if (callback != null) {
                    handleLargeChannel(type, data, extra, callback);
                }
            }

            @Override
            public void onTimeout(IpcFuture<BPaaSResponse> future) {
                BpasLog.error(tag, LogBuilder.newBuilder("stopBPaaSService fail response timeout, appId=").append(appId).append(", sessionId=").append(sessionId).toString());
                handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, map, null);
                BpasLog.error(tag, "stopBPaaSService fail response timeout");
                // handleFailure only reports the timeout; the callback is told once, here, with
                // code 1001 and "E69001".
                if (callback == null) {
                    return;
                }
                BPaaSResponse stopResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SYSTEM_ERROR, null, null);
                callback.onResponse(stopResponse);
            }
        }));
    }

    /**
     * Public, so a caller can change event forwarding for all apps outside of init.
     */
    public void setCallbackEnabled(boolean enabled) {
        this.callbackEnabled = enabled;
    }

    @Override
    public void initApp(final String appId, final AppInfo info, Bundle extInfo, long timeout, final BPaaSInitCallback callback) {
        BpasLog.info(tag, "start init " + info + ", timeout=" + timeout + ", extInfo=" + extInfo + ", callback=" + callback);
        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                monitor.init(appContext, appId);
                initService(appId, info, extInfo, timeout, callback);
            }
        });
    }

    private void initServiceV2(final String appId, final AppInfo info, Bundle extInfo, long timeout, final BPaaSCallback callback) {
        AppInfo old = appInfos.get(appId);
        // Unlike initService, a null info is tolerated here when copying the inited flag.
        if (old != null && info != null) {
            info.inited = old.inited;
        }
        appInfos.put(appId, info);
        if (extInfo != null) {
            extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, System.currentTimeMillis());
            extInfo.putString(BPaaSApi.KEY_API_VERSION, "2");
        }
        setCallbackEnabled(extInfo == null || !extInfo.getBoolean(BPaaSApi.KEY_DISABLE_EVENT, false));
        IpcFuture<BPaaSResponse> future = new InitV2Request(extInfo, timeout, getHandler(), callback, new IpcFuture.IpcResultHandler<BPaaSResponse>() {
            @Override
            public void onComplete(IpcFuture<BPaaSResponse> future) {
                // A null future is answered with ECODE_INIT_ERROR_OTHER, the same code used for a
                // null result.
                if (future == null) {
                    BpasLog.info(tag, "initV2, future is null");
                    if (callback != null) {
                        BPaaSResponse initResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_INIT_ERROR_OTHER, null, null);
                        callback.onResponse(initResponse);
                    }
                } else {
                    IpcResult<BPaaSResponse> result = future.getResult();
                    if (result != null) {
                        if (result.success) {
                            if (channel != null) {
                                channel.handleWaitRequests(appId);
                            }
                            if (callback != null) {
                                callback.onResponse(result.value);
                            }
                            notifyInited(info);
                        } else {
                            BpasLog.error(tag, LogBuilder.newBuilder("init fail, code=").append(result.code).append("; msg=").append(result.message).toString());
                            if (callback != null) {
                                // On failure the callback gets result.value as it is, which may be
                                // null.
                                callback.onResponse(result.value);
                            }
                            if (channel != null) {
                                channel.failWaitRequests(appId, result.message);
                            }
                        }
                    } else {
                        BpasLog.error(tag, "init fail response null");
                        if (callback != null) {
                            BPaaSResponse initResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_INIT_ERROR_OTHER, null, null);
                            callback.onResponse(initResponse);
                        }
                        if (channel != null) {
                            channel.failWaitRequests(appId, BPaaSResponse.ECODE_INIT_ERROR_OTHER);
                        }
                    }
                }
            }

            @Override
            public void onEvent(IpcFuture<BPaaSResponse> future, String type, String data, Bundle extra) {
                BpasLog.info(tag, "initV2 onEvent eventId=" + type + ",data=" + data);
                if (ServiceConstants.KEY_SERVICE_EVENT.equals(type)) {
                    ServiceEvent event = parseServiceEvent(data);
                    // A non-zero timeout carried by a service event replaces the current init
                    // timeout; a zero one leaves it as it is.
                    if (event != null && event.timeout != 0L) {
                        future.updateTimeout(event.timeout);
                    }
                }
            }

            @Override
            public void onTimeout(IpcFuture<BPaaSResponse> future) {
                BpasLog.error(tag, LogBuilder.newBuilder("initV2 fail response timeout, count=").append(retryDelays.getCount()).toString());
                if (callback != null) {
                    BPaaSResponse initResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_INIT_ERROR_TIMEOUT, null, null);
                    callback.onResponse(initResponse);
                }
                if (channel != null) {
                    channel.removeInitWaitRequest(appId);
                }
            }
        });
        // From here on the same channel setup as initService: the first call creates the channel,
        // a connected or connecting channel starts the init directly, and an idle channel queues
        // it and connects.
        future.startTimer();
        if (channel == null) {
            BpasLog.info(tag, "init channel:" + this);
            channel = new AbcpIpcChannel(appContext);
            channel.addRpcListener(rpcListener);
            for (IpcListener listener : ipcListeners) {
                channel.addRpcListener(listener);
            }
            channel.addInitWaitRequest(appId, future);
            channel.connect();
        } else {
            if (channel.isConnected()) {
                BpasLog.info(tag, "init start:" + this);
                channel.startInitRequest(future);
            } else if (channel.isConnecting()) {
                BpasLog.info(tag, "init start:" + this);
                channel.startInitRequest(future);
            } else {
                BpasLog.info(tag, "init reconnect:" + this);
                channel.addInitWaitRequest(appId, future);
                channel.connect();
            }
        }
    }

    @Override
    public void startApp(final String appId, final AppInfo info, Bundle extInfo, long timeout, final BPaaSCallback callback) {
        // When BPaaSVersion.isAtLeast304() is false, the older initApp runs instead and its result
        // is adapted for the BPaaSCallback. The failure message is dropped and replaced by
        // NOT_SUPPORT_INITV2.
        if (!BPaaSVersion.isAtLeast304()) {
            initApp(appId, info, extInfo, timeout, new BPaaSInitCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        BPaaSResponse initResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_SUCCESS, BPaaSResponse.RESULT_SUBCODE_SUCCESS, null, null);
                        callback.onResponse(initResponse);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (callback != null) {
                        BPaaSResponse initResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.NOT_SUPPORT_INITV2, null, null);
                        callback.onResponse(initResponse);
                    }
                }
            });
            BpasLog.info(tag, "not support initV2, directly return");
            return;
        }
        // Unlike initApp, the V2 init runs on the caller's thread rather than on the scheduler.
        initServiceV2(appId, info, extInfo, timeout, callback);
    }

    @Override
    public void handleInitSuccess(String appId, BPaaSInitCallback callback) {
        // Base behaviour runs first, then a SUCCESS record goes to monitor.
        super.handleInitSuccess(appId, callback);
        monitor.reportInfo(CallType.ABCPInit, appId, "SUCCESS", "", null);
    }

    @Override
    public void handleInitFailure(String appId, String msg, BPaaSInitCallback callback) {
        // The failure message becomes the subCode of the monitor error record.
        super.handleInitFailure(appId, msg, callback);
        monitor.reportError(CallType.ABCPInit, appId, msg, "", null);
    }

    @Override
    public void handleFailure(CallType type, String appId, int code, String subCode, Map<String, String> report, BPaaSCallback callback) {
        super.handleFailure(type, appId, code, subCode, report, callback);
        // Every failure path, timeouts included, reaches monitor through this override.
        monitor.reportError(type, appId, subCode, "", report);
    }

    @Override
    public void handleResponse(CallType type, String appId, BPaaSResponse v, final Map<String, String> report, BPaaSCallback callback) {
        super.handleResponse(type, appId, v, report, callback);
        if (v != null) {
            try {
                // Copies the reply's KEY_MID value into the report as KEY_BPAAS_MONITOR_ID. Any
                // exception is logged, and the monitor report below still runs.
                if (report != null && v.getResult() != null && v.getResult().containsKey(ServiceConstants.KEY_MID)) {
                    report.put(BPaaSApi.KEY_BPAAS_MONITOR_ID, ObjectDescriber.getBundleString(v.getResult(), ServiceConstants.KEY_MID));
                }
            } catch (Throwable t) {
                BpasLog.error(tag, t);
            }
            monitor.reportInfo(type, appId, v.getSubCode(), v.getSubMsg(), report);
        } else {
            // A null reply is reported as INVALID_RESPONSE, not as a failure.
            monitor.reportInfo(type, appId, "INVALID_RESPONSE", "response null", report);
        }
    }

    @Override
    public String callService(final String appId, final String serviceCode, final Bundle params,
                              final BPaaSCallback callback) {
        // Id, timestamp and report are fixed on the caller's thread, so the timestamp marks when
        // the call was made, not when the scheduler ran it.
        final int id = requestIdCounter.incrementAndGet();
        BpasLog.info(tag, LogBuilder.joinStrings("startService appId=", appId, ", serviceId=", serviceCode, ", params=")
                .append(params).append(", id=").append(id).append(", callback=").append(callback).toString());

        final long timestamp = System.currentTimeMillis();

        // The report starts with param1 set to the service code. page and operateType are added
        // only when present in params.
        final Map<String, String> report = new HashMap<>(6);
        report.put("param1", serviceCode);
        if (params != null) {
            if (params.containsKey("page")) {
                String page = ObjectDescriber.getBundleString(params, "page");
                report.put("page", page);
            }
            if (params.containsKey("operateType")) {
                String operateType = ObjectDescriber.getBundleString(params, "operateType");
                report.put("operateType", operateType);
            }
        }

        // The session id is created here, on the caller's thread, so it can be returned before the request runs.
        // The checks run on the scheduler, after an init that the caller started just before has registered the
        // app and made the channel.
        final String sessionId = BundleUtils.createSessionId(appId, serviceCode);
        report.put("session", sessionId);
        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                // No appInfos lookup is made for a null appId, because ConcurrentHashMap.get(null)
                // would throw.
                final AppInfo info = appId == null ? null : appInfos.get(appId);
                final String error;
                if (info == null) {
                    BpasLog.error(tag, "startService fail, BPaaSService should init first, id=" + id + ", appId=" + appId);
                    error = BPaaSResponse.ECODE_NOT_INIT;
                } else if (channel == null) {
                    BpasLog.error(tag, "startService fail, BPaaSService not init, id=" + id + ", appId=" + appId);
                    error = BPaaSResponse.ECODE_SERVICE_NULL;
                } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceCode)) {
                    BpasLog.error(tag, "startService fail, appId and serviceCode can not null!! id=" + id + ", appId=" + appId);
                    error = BPaaSResponse.ECODE_PARAMS_ERROR;
                } else if (channel.isConnected() || channel.isConnecting()) {
                    // monitor.init runs only on the accepted path, just before the start request
                    // is built.
                    monitor.init(appContext, appId);
                    sendStartService(id, sessionId, timestamp, info, appId, serviceCode,
                            params, report, callback);
                    return;
                } else {
                    BpasLog.error(tag, "startService fail, BPaaSService not connected, id=" + id + ", appId=" + appId);
                    error = BPaaSResponse.ECODE_NOT_CONNECT;
                }
                // A rejected start is reported through the callback. The session id has already
                // been returned to the caller.
                handleFailure(CallType.ABCPStart, appId, BPaaSResponse.RESULT_CODE_FAIL, error, report, callback);
            }
        });
        return sessionId;
    }

    @Override
    public void callFeature(final String appId, final IpcCall call, final Bundle params, final BPaaSCallback callback) {
        final int id = requestIdCounter.incrementAndGet();
        BpasLog.info(tag, "call appId=" + appId + ", id=" + id + ", callback=" + callback);
        runOnScheduler(new Runnable() {
            @Override
            public void run() {
                monitor.init(appContext, appId);
                // monitor.init runs before sendCall checks anything, so even rejected calls have
                // an initialized monitor.
                sendCall(id, appId, call, params, callback);
            }
        });
    }

    /**
     * Stops a service session with a StopServiceRequest.
     */
    @Override
    public void stopService(final String sessionId, final String appId, final String serviceCode, Bundle params, BPaaSCallback callback) {
        BpasLog.info(tag, LogBuilder.joinStrings("stopBPaaSService appId=", appId, ", serviceId=", serviceCode, ", params=")
                .append(params).append(", sessionId=").append(sessionId).append(", callback=").append(callback).toString());

        // Unlike callService, every check here runs on the caller's thread. Only sendStop is moved
        // onto the scheduler.
        final AppInfo info = appId == null ? null : appInfos.get(appId);
        final String error;
        final long timestamp = System.currentTimeMillis();

        final Map<String, String> report = new HashMap<>(2);
        report.put("session", sessionId);
        report.put("param1", serviceCode);
        // For this service code the reader is stopped and cleared before any check, so it ends
        // even when the stop request is rejected.
        boolean isSmileRegister = TextUtils.equals(serviceCode, "BPaaSFaceSmileRegister2D");
        if (isSmileRegister) {
            if (smileCameraHandler != null) {
                smileCameraHandler.stop();
                smileCameraHandler = null;
            }
        }
        if (info == null) {
            BpasLog.error(tag, "stopBPaaSService fail, BPaaSService should init first, appId=" + appId);
            error = BPaaSResponse.ECODE_NOT_INIT;
            handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL, error, report, callback);
            return;
        }
        if (channel == null) {
            BpasLog.error(tag, "stopBPaaSService fail, BPaaSService not init");
            error = BPaaSResponse.ECODE_SERVICE_NULL;
            handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL, error, report, callback);
            return;
        }
        if (channel.isConnected() || channel.isConnecting()) {
            // The result is only logged. The stop request is sent whether or not anything was
            // removed.
            boolean removeRt = channel.removeRequest(appId, sessionId);
            BpasLog.info(tag, "stopBPaaSService removeRt=" + removeRt);
            runOnScheduler(new Runnable() {
                @Override
                public void run() {
                    monitor.init(appContext, appId);
                    sendStop(timestamp, info, sessionId, appId, serviceCode, params, report, callback);
                }
            });
            return;
        }
        BpasLog.error(tag, "stopBPaaSService fail, BPaaSService not connected");
        // Reached only when the channel exists but is neither connected nor connecting.
        error = BPaaSResponse.ECODE_NOT_CONNECT;
        handleFailure(CallType.ABCPStop, appId, BPaaSResponse.RESULT_CODE_FAIL, error, report, callback);
    }

    @Override
    public void runComponent(final String appId, final String componentId, final Map<String, Object> args, final String sessionId,
                       final BPaaSCallback callback, boolean isInner) {
        final int id = requestIdCounter.incrementAndGet();
        BpasLog.info(tag, LogBuilder.joinStrings("invoke appId=", appId, ", componentId=", componentId, ", params=")
                .append(args).append(", sessionId=").append(sessionId).append(", id=").append(id)
                .append(", callback=").append(callback).append(", isInner=").append(isInner).toString());

        final Map<String, String> report = new HashMap<>(4);
        report.put("session", sessionId);
        report.put("param1", componentId);
        // Checks run on the caller's thread, in this order: NOT_INIT, then SERVICE_NULL, then
        // connection, and PARAMS_ERROR last.
        final AppInfo info = appId == null ? null : appInfos.get(appId);
        if (info == null) {
            BpasLog.error(tag, "invoke fail, BPaaSService should init success first");
            handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_INIT, report, callback);
            return;
        }
        if (channel == null) {
            BpasLog.error(tag, "invoke fail, BPaaSService not init, id=" + id);
            handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SERVICE_NULL, report, callback);
            return;
        }
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(componentId)) {
            if (!channel.isConnected() && !channel.isConnecting()) {
                BpasLog.error(tag, "invoke fail, BPaaSService not connected, id=" + id);
                handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_NOT_CONNECT, report, callback);
                return;
            }
            // The args map becomes the request Bundle, and session, isInner, timestamp and API
            // version "2" go into a nested KEY_BPAAS_EXTINFO Bundle.
            final Bundle params = BundleUtils.mapToBundle(args);
            long timestamp = System.currentTimeMillis();
            Bundle extInfo = new Bundle();
            extInfo.putString(BPaaSApi.KEY_SESSION_ID, sessionId);
            extInfo.putBoolean(BPaaSApi.KEY_IS_INNER_INVOKE, isInner);
            extInfo.putLong(BPaaSApi.KEY_START_TIMESTAMP, timestamp);
            extInfo.putString(BPaaSApi.KEY_API_VERSION, "2");
            params.putBundle(BPaaSApi.KEY_BPAAS_EXTINFO, extInfo);
            runOnScheduler(new Runnable() {
                @Override
                public void run() {
                    // args goes along with params so sendInvoke can read a KEY_BPAAS_IPC_TIME_OUT
                    // override from the original map.
                    sendInvoke(id, info, params, appId, componentId, args, sessionId, report, callback);
                }
            });
            return;
        }
        BpasLog.error(tag, "invoke fail, appId and serviceCode can not null!! id=" + id);
        // Reached when appId or componentId is empty.
        handleFailure(CallType.ABCPInvoke, appId, BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_PARAMS_ERROR, report, callback);
    }
}
