/*
 * Drives resource delivery on the device: after activation it fetches delivery tasks over RPC,
 * filters them, groups the resulting resources by actuator appid and hands them to app callbacks.
 * A query starts in one of two ways. An explicit getResource call answers only the callback stored
 * under its getterId. An MQTT push on the notify topic queries with the push timestamp and then
 * calls every registered delivery callback. Queries run on a shared fixed pool of six threads, and
 * each successful one replaces the contents of resourceCallbackInfoMap, which all callbacks read
 * by key. Progress goes out both as MQTT state reports on the up topic and as collection trace
 * events tagged with a session id that each push refreshes.
 */
package com.alipay.iot.sdk.lite.resource;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.iot.iotsdk.transport.mqtt.api.MqttPublishInfoBuilder;
import com.alipay.android.iot.iotsdk.transport.mqtt.api.MqttReceivedMessageInfo;
import com.alipay.android.iot.iotsdk.transport.schema.ResDeliverNotify;
import com.alipay.android.iot.iotsdk.transport.schema.ResDeliverStateReport;
import com.alipay.android.iot.iotsdk.transport.schema.ResourceDeliverQuery;
import com.alipay.iot.api.pojo.ResourceBaseInfo;
import com.alipay.iot.api.pojo.ResourceEventInfo;
import com.alipay.iot.dcpc.network.rpc.service.ResDeliverQueryService;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.biorost.BioRpcConfig;
import com.alipay.iot.sdk.biorost.IoTBioManager;
import com.alipay.iot.sdk.biorost.mqtt.MqttPublishService;
import com.alipay.iot.sdk.biorost.mqtt.MqttSubscribeService;
import com.alipay.iot.sdk.coll.Pair;
import com.alipay.iot.sdk.lite.LiteActivateInfo;
import com.alipay.iot.sdk.resource.GetResourceCallback;
import com.alipay.iot.sdk.resource.ResourceDeliveryCallback;
import com.alipay.iot.sdk.resource.ResourceExtraGetter;
import com.alipay.iot.sdk.resource.ResourceExtraInfo;
import com.alipay.iot.sdk.resource.ResourceRequestInfo;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.sdk.utils.SystemUtils;
import com.alipay.iot.util.SystemTools;
import com.alipay.mobile.common.rpc.RpcException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances keep their own callback maps, but the thread pool and RESOURCE_REPORT_TYPE are static
 * and so are shared by every instance.
 */
public class ResourceDataController {
    private static final String TAG = "Lite_Resource";

    /**
     * A fixed pool of six threads runs every RPC query and every event report; tasks beyond six
     * wait in the pool's queue instead of starting new threads.
     */
    private static ExecutorService mCachedThreadPool = Executors.newFixedThreadPool(6);
    // mqtt topic
    private static final String RES_DELIVERY_MESSAGE_DOWN_TOPIC = "%s/%s/resdeliver/notify";
    /**
     * Both topic templates carry two %s placeholders and are handed to the MQTT layer unformatted;
     * the notify topic is subscribed for pushes, while the up topic carries every state report
     * sent from this class.
     */
    private static final String RES_DELIVERY_EVENT_UP_TOPIC = "%s/%s/resdeliver/up";
    // eventType
    private static final String TRACE_EVENT_TYPE_SYNC_ERROR = "rm_rpc_failed";// 同步失败
    private static final String TRACE_EVENT_SYNC_START = "rm_rpc_start";// 开始同步
    private static final String TRACE_EVENT_PUSH = "rm_push";// push
    private static final String TRACE_EVENT_RM_DATA_PROCESS = "rm_process";// 资源校验
    private static final String TRACE_EVENT_RM_DATA_CALLBACK = "rm_callback";// 资源回调
    // 采集标识
    public static String RESOURCE_REPORT_TYPE = "";

    /**
     * Set only by initial and used for the package name, version lookups and the dev-environment
     * checks.
     */
    private Context mContext;
    private IoTBioManager mBioManager;

    // app提供的通知回调
    private Map<String, ResourceDeliveryCallback> mResourceNotifyCallback = new HashMap<>();
    //get回调
    private Map<String, GetResourceCallback> mGetResourceHandleCallback = new HashMap<>();
    // 资源提供的接口
    private Map<String, ResourceExtraGetter> mResourceGetterCallback = new HashMap<>();

    // 最终更新资源回调给三方app的数据集合
    private Map<String, List<ResourceBaseInfo>> resourceCallbackInfoMap = new ConcurrentHashMap<>();

    /**
     * Stays null until activeLiteBio runs; registerResourceDeliveryNotification reads it directly,
     * so activation must come first.
     */
    private LiteActivateInfo mLiteActivateInfo;

    // 上报用的 sessionId
    private String mRandomID = "";


    /**
     * Must run before any query or report, since it supplies the Context those paths use. It also
     * sets the static report type that traceEventReport sends to the collection API, so all
     * instances share the last value set.
     */
    public void initial(Context context) {
        this.mContext = context;
        RESOURCE_REPORT_TYPE = "IoT_Lite_Resource_Report";
        // The bio manager singleton supplies the RPC proxies, request headers and activation calls
        // used throughout this class.
        mBioManager = IoTBioManager.getInstance();
    }

    // 激活
    public boolean activeLiteBio(LiteActivateInfo activeInfo) {
        // Stored before any check, so later registration sees this info even when activation
        // returns false.
        this.mLiteActivateInfo = activeInfo;
        // When the info already marks lite activation as enabled, nothing is activated here and
        // success is reported at once.
        if (activeInfo.isLiteActiveEnabled()) {
            return true;
        }
        // 通过三方业务透传API信息
        if (activeInfo.getBifrostActivateInfo() == null) {
            return false;
        }
        if (activeInfo.getMqttActivateInfo() == null) {
            return false;
        }
        // 先激活rpc
        boolean activeLiteRpc = mBioManager.activeLiteRpc(activeInfo.getBifrostActivateInfo());
        // 后激活mqtt
        boolean activeLiteMqtt = mBioManager.activeLiteMqtt(activeInfo.getMqttActivateInfo());
        // Both activations are performed before the results are combined, so MQTT is still
        // activated when RPC fails; the result is true only if both succeeded.
        return activeLiteRpc && activeLiteMqtt;
    }

    // 去网络下载，准备刷新
    public int getResource(String getterId, GetResourceCallback callback) {
        // A later call with the same getterId replaces the stored callback; the query runs
        // asynchronously, so the returned 0 says nothing about its outcome.
        mGetResourceHandleCallback.put(getterId, callback);
        // An empty timestamp sends the result through the get branch of callbackGetResource, which
        // answers only this getterId.
        resourceCommonQuery(getterId, "");
        return 0;
    }

    public int getResource(String getterId, List<ResourceRequestInfo> resourceRequestInfos, boolean focusUpdate,
                           GetResourceCallback callback) {
        // The request list is read later on a pool thread, so it should not be changed until the
        // callback fires.
        mGetResourceHandleCallback.put(getterId, callback);
        resourceQueryWithExtra(getterId, resourceRequestInfos);
        return 0;
    }

    // 取消资源拉取
    public int cancelGetResource(String getterId, GetResourceCallback callback) {
        // Removal goes by getterId alone; the passed callback is not compared with the stored one.
        if (mGetResourceHandleCallback.get(getterId) != null) {
            mGetResourceHandleCallback.remove(getterId);
        }
        return 0;
    }

    // 通知
    public int registerResourceDeliveryNotification(String getterId, String callbackId, ResourceExtraGetter getter, ResourceDeliveryCallback callback) {
        // 此处订阅就行了
        // mqtt订阅
        if (mLiteActivateInfo.isLiteActiveEnabled() || mLiteActivateInfo.getMqttActivateInfo() != null) {
            // Runs on every registration, so each one asks the bio manager to subscribe to the
            // notify topic again; it subscribes when lite activation is enabled or MQTT activation
            // info was supplied.
            subscribeMqtt();
        }

        // Delivery callbacks are keyed by getterId, which must equal an actuator appid in a
        // response to receive that appid's resources. The getter is keyed separately by
        // callbackId, and resourceCommonQuery only reads the getter stored under this app's
        // package name.
        mResourceNotifyCallback.put(getterId, callback);
        // getter
        mResourceGetterCallback.put(callbackId, getter);
        return 0;
    }

    // 反注册
    public int unregisterResourceDeliveryNotification(String getterId, String callbackId) {
        // The two maps are checked and cleared independently, so an unknown callbackId does not
        // stop the delivery callback from being removed.
        if (mResourceNotifyCallback.get(getterId) != null) {
            mResourceNotifyCallback.remove(getterId);
        }
        // getter
        if (mResourceGetterCallback.get(callbackId) != null) {
            mResourceGetterCallback.remove(callbackId);
        }
        return 0;
    }

    public void reportResourceEventState(ResourceEventInfo eventInfo) {
        // Returns immediately; the report is built and published on the thread pool.
        publishResDeliveryEventReport(eventInfo);
    }


    /**
     * 订阅资源下发通知
     */
    private void subscribeMqtt() {
        // The message callback only schedules a query and sends reports; it does not wait for the
        // query to finish.
        AlipayIoTLogger.i(TAG, " subscribeMqtt  ");
        IoTBioManager.getInstance().
                subscribeMqttMsg(RES_DELIVERY_MESSAGE_DOWN_TOPIC,
                        new MqttSubscribeService.ResDeliverNotifyCallback() {
                            @Override
                            public void onReceivedMessage(MqttReceivedMessageInfo<ResDeliverNotify.ResDeliverNotification> resNotifyInfo) {
                                ResDeliverNotify.ResDeliverNotification message = resNotifyInfo.getMessage();
                                AlipayIoTLogger.i(TAG, " onPush traceId: ");
                                // A push with no message body is dropped with no query, no report
                                // and no session refresh.
                                if (message == null) {
                                    return;
                                }
                                String traceId = message.getTraceId();
                                String timestamp = message.getTimestamp();
                                AlipayIoTLogger.i(TAG, " onPush traceId: " + traceId);
                                AlipayIoTLogger.i(TAG, " onPush timestamp: " + timestamp);
                                // A non-empty push timestamp with an empty getterId makes
                                // callbackGetResource take its broadcast branch, so every
                                // registered delivery callback is told after a successful query. A
                                // push whose timestamp is empty would instead answer the get
                                // callback stored under the empty key.
                                resourceCommonQuery("", timestamp);
                                // 更新收到一个消息上报
                                publishResDeliveryMessageReport(ResDeliverStateReport.DeliverState.TOUCH_DISPATCHER, 0, 0,
                                        "", "IoTSDK-Lite got message to prepare");
                                // 刷新一个UUID
                                refreshUUID();
                                // The session id is refreshed just before this trace, so the push
                                // event is reported under the new id.
                                traceEventReport(TRACE_EVENT_PUSH, "action", "on_push", "traceId", traceId,
                                        "timestamp", timestamp, "result", "success");
                            }
                        });
    }

    /**
     * 通过rpc查询资源下发数据
     */
    private void resourceCommonQuery(String getterId, String timestamp) {

        // The SDK version prefers the device API value and falls back to the installed version of
        // a fixed service package; this and the product key are read on the calling thread, before
        // the task is queued.
        String sdkVersion;
        if (!TextUtils.isEmpty(APIManager.getInstance().getDeviceAPI().getIoTSDKVersion())) {
            sdkVersion = APIManager.getInstance().getDeviceAPI().getIoTSDKVersion();
        } else {
            sdkVersion = SystemUtils.getVersionFromPackage(mContext, "com.alipay.iot.service");
        }

        String productKey = APIManager.getInstance().getDeviceAPI().getProductKey();
        // Extras come from the getter registered under this app's package name, so registration
        // must use that name as its callbackId for extras to be sent.
        final String targetId = mContext.getPackageName();
        // 获取接口来获取extra的信息
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AlipayIoTLogger.i(TAG, "  sdkVersion=" + sdkVersion + ", productKey=" + productKey + ", timestamp=" + timestamp);
                    ResourceDeliverQuery.ResourceDeliverQueryRequest.Builder requestBuilder = ResourceDeliverQuery.ResourceDeliverQueryRequest.newBuilder();
                    requestBuilder.setOsType("android");
                    requestBuilder.setOsVersion(getBuildVersionRelease());
                    requestBuilder.setSdkVersion(sdkVersion);
                    requestBuilder.setTimestamp(timestamp);// 事件触发时间
                    if (mResourceGetterCallback != null && mResourceGetterCallback.get(targetId) != null) {
                        Bundle extraData = mResourceGetterCallback.get(targetId).getExtras();
                        if (extraData != null) {
                            AlipayIoTLogger.e(TAG, "  extraData: " + extraData.toString());
                            // Each bundle entry becomes one key/value extra, added to the request
                            // in list order.
                            List<ResourceExtraInfo> resExtraList = buildResourceInfoExtra(extraData);
                            // 依次添加管道额外信息
                            if (resExtraList != null && !resExtraList.isEmpty()) {
                                for (int i = 0; i < resExtraList.size(); i++) {
                                    ResourceDeliverQuery.ExtraInfo extra = ResourceDeliverQuery.ExtraInfo.newBuilder().setKey(resExtraList.get(i).getKey())
                                            .setValue(resExtraList.get(i).getValue())
                                            .build();
                                    requestBuilder.addExtras(i, extra);
                                }
                            }
                        }
                    }

                    // 访问DCPC
                    ResourceDeliverQuery.ResourceDeliverQueryRequest request = requestBuilder.build();

                    ResDeliverQueryService deviceTasksRpcService =
                            mBioManager.getRpcProxy(ResDeliverQueryService.class);
                    // A missing RPC proxy counts as a failed query and is reported through
                    // callbackGetResource like any other failure.
                    if (deviceTasksRpcService == null) {
                        AlipayIoTLogger.e(TAG, "rpc service create error");
                        callbackGetResource(timestamp, getterId, false);
                        return;
                    }
                    AlipayIoTLogger.e(TAG, "  authPk: " + productKey);
                    // dev环境设置sofaGroup路由
                    if ("dev".equals(BioRpcConfig.getInstance().getEnv(mContext))) {
                        // In the dev environment a route read from BioRpcConfig is sent as a
                        // header; elsewhere an empty route is passed, and the product key is set
                        // in both cases.
                        String sofaRouter = BioRpcConfig.getInstance().getSofaRouter(mContext);
                        AlipayIoTLogger.e(TAG, "  sofagroup: " + sofaRouter);
                        mBioManager.setRequestHeaders(sofaRouter, "", productKey, deviceTasksRpcService);
                    } else {
                        mBioManager.setRequestHeaders("", "", productKey, deviceTasksRpcService);
                    }
                    AlipayIoTLogger.e(TAG, "  doRequest: ");
                    // Blocking RPC call; it always runs on a pool thread, never on the caller's.
                    ResourceDeliverQuery.ResourceDeliverQueryResponse response = deviceTasksRpcService.resDeliverQueryV1(request);
                    AlipayIoTLogger.e(TAG, "  doRequest: " + response);
                    // A null response is handled the same way as a non-zero code.
                    if (response == null) {
                        callbackGetResource(timestamp, getterId, false);
                        return;
                    }

                    // Any non-zero code is a failure and leaves the cached map untouched, so a get
                    // callback receives whatever the previous successful query stored.
                    if (response.getCode() != 0) {
                        callbackGetResource(timestamp, getterId, false);
                        return;
                    }
                    // Processing must finish before the callback, because callbackGetResource
                    // reads the map this call replaces.
                    processResDeliveryResponse(getterId, response);
                    callbackGetResource(timestamp, getterId, true);
                } catch (RpcException rpcException) {
                    AlipayIoTLogger.e(TAG, "  rpcException: " + rpcException.toString());
                    callbackGetResource(timestamp, getterId, false);
                } catch (Throwable rpcException) {
                    AlipayIoTLogger.e(TAG, "  resourceCommonQuery main exception ");
                    callbackGetResource(timestamp, getterId, false);
                }
            }
        });
    }

    /**
     * 根据getId和时间戳(不为空表示是公共资源的更新，此时需要根据callbackId做回调更新)回调操作
     */
    private void callbackGetResource(String timestamp, String getterId, boolean result) {
        // Worked cases: getResource passes getterId "id" with timestamp "", so the empty timestamp
        // picks this branch. A push passes getterId "" with timestamp "t1", fails both tests and
        // goes to the else branch. A failed query still passes along the list left by the last
        // successful one, or an empty list when that key has none.
        if (TextUtils.isEmpty(timestamp) || !TextUtils.isEmpty(getterId)) {
            List<ResourceBaseInfo> list;
            // The list is taken from the shared map by reference, so the callback gets the same
            // instance that a later clearDataCallbackMap may empty.
            if (resourceCallbackInfoMap.get(getterId) != null) {
                list = resourceCallbackInfoMap.get(getterId);
            } else {
                list = new ArrayList<>();
            }
            // A getterId that was never passed to getResource, or was removed by cancelGetResource
            // before the query finished, has no caller to tell.
            GetResourceCallback getCallback = mGetResourceHandleCallback.get(getterId);
            if (getCallback != null) {
                getCallback.onGetResource(result, list);
            }
            traceEventReport(TRACE_EVENT_RM_DATA_CALLBACK, "action", "rm_get_callback",
                    "timestamp", timestamp, "callbackCookie", getterId,
                    "result", String.valueOf(result));
        } else {
            // 公共点位更新，则查找所有注册回调
            if (mResourceNotifyCallback.isEmpty() || !result) {
                // Pushes notify only on success; a failed push query leaves every registered
                // callback untouched.
                return;
            }
            // 下面回调策略相当于更新、冲突、删除、卸载均当然成更新回调
            for (Map.Entry<String, ResourceDeliveryCallback> nextCallback : mResourceNotifyCallback.entrySet()) {
                // The list is looked up by the registration getterId; a key with no matching
                // actuator appid yields null here rather than an empty list.
                List<ResourceBaseInfo> list = resourceCallbackInfoMap.get(nextCallback.getKey());
                nextCallback.getValue().onResourceDelivery(nextCallback.getKey(), list);
            }
            traceEventReport(TRACE_EVENT_RM_DATA_CALLBACK, "action", "rm_put_callback",
                    "timestamp", timestamp, "callbackCookie", getterId,
                    "result", "success");
        }

    }

    // 通过管道获取资源下载下发
    private void resourceQueryWithExtra(String getterId, List<ResourceRequestInfo> resourceRequestInfos) {
        String sdkVersion;
        if (!TextUtils.isEmpty(APIManager.getInstance().getDeviceAPI().getIoTSDKVersion())) {
            sdkVersion = APIManager.getInstance().getDeviceAPI().getIoTSDKVersion();
        } else {
            sdkVersion = SystemUtils.getVersionFromPackage(mContext, "com.alipay.iot.service");
        }

        String productKey = APIManager.getInstance().getDeviceAPI().getProductKey();
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AlipayIoTLogger.i(TAG, "  sdkVersion=" + sdkVersion + ", productKey=" + productKey);
                    ResourceDeliverQuery.ResourceDeliverQueryRequest.Builder requestBuilder = ResourceDeliverQuery.ResourceDeliverQueryRequest.newBuilder();
                    requestBuilder.setOsType("android");
                    requestBuilder.setOsVersion(getBuildVersionRelease());
                    requestBuilder.setSdkVersion(sdkVersion);
                    // The timestamp is always empty on this path, matching an explicit get.
                    requestBuilder.setTimestamp("");// 事件触发时间
                    // Null entries and a null or empty list are tolerated; with no entries the
                    // request carries only the OS and SDK fields.
                    if (resourceRequestInfos != null && !resourceRequestInfos.isEmpty()) {
                        for (int i = 0; i < resourceRequestInfos.size(); i++) {
                            if (resourceRequestInfos.get(i) != null) {
                                ResourceDeliverQuery.ResInfo info = ResourceDeliverQuery.ResInfo.newBuilder().setIdentify(resourceRequestInfos.get(i).identify)
                                        .setVersion(resourceRequestInfos.get(i).version)
                                        .build();
                                // Appended in request order; null entries are skipped here and
                                // below.
                                requestBuilder.addResInfos(info);
                            }
                            // 获取同一个的信息
                            Bundle bundle = resourceRequestInfos.get(i) != null
                                    ? resourceRequestInfos.get(i).getResourceExtra() : null;
                            // Extras from all requested resources are added to the request-level
                            // extras list, not attached to the matching ResInfo.
                            if (bundle != null) {
                                List<ResourceExtraInfo> resExtraList = buildResourceInfoExtra(bundle);
                                if (resExtraList != null && !resExtraList.isEmpty()) {
                                    for (int j = 0; j < resExtraList.size(); j++) {
                                        ResourceDeliverQuery.ExtraInfo extra = ResourceDeliverQuery.ExtraInfo.newBuilder().setKey(resExtraList.get(j).getKey())
                                                .setValue(resExtraList.get(j).getValue())
                                                .build();
                                        requestBuilder.addExtras(j, extra);
                                    }
                                }
                            }
                        }
                    }
                    // 访问DCPC
                    ResourceDeliverQuery.ResourceDeliverQueryRequest request = requestBuilder.build();
                    ResDeliverQueryService deviceTasksRpcService =
                            mBioManager.getRpcProxy(ResDeliverQueryService.class);
                    if (deviceTasksRpcService == null) {
                        AlipayIoTLogger.e(TAG, "rpc service create error");
                        callbackGetResource("", getterId, false);
                        return;
                    }

                    AlipayIoTLogger.e(TAG, "  authPk: " + productKey);
                    // dev环境设置sofaGroup路由
                    if ("dev".equals(BioRpcConfig.getInstance().getEnv(mContext))) {
                        String sofaRouter = BioRpcConfig.getInstance().getSofaRouter(mContext);
                        AlipayIoTLogger.e(TAG, "  sofagroup: " + sofaRouter);
                        mBioManager.setRequestHeaders(sofaRouter, "", productKey, deviceTasksRpcService);
                    } else {
                        mBioManager.setRequestHeaders("", "", productKey, deviceTasksRpcService);
                    }
                    AlipayIoTLogger.e(TAG, "  doRequest: ");

                    ResourceDeliverQuery.ResourceDeliverQueryResponse response = deviceTasksRpcService.resDeliverQueryV1(request);
                    AlipayIoTLogger.e(TAG, "  doRequest: " + response);
                    if (response == null) {
                        callbackGetResource("", getterId, false);
                        return;
                    }

                    // Unlike resourceCommonQuery, a non-zero code here answers with an empty list
                    // rather than the cached one, and records a sync-error trace whose result is
                    // the code.
                    if (response.getCode() != 0) {
                        GetResourceCallback getCallback = mGetResourceHandleCallback.get(getterId);
                        if (getCallback != null) {
                            getCallback.onGetResource(false, new ArrayList<>());
                        }
                        traceEventReport(TRACE_EVENT_TYPE_SYNC_ERROR, "action", "rpc_response", "timestamp",
                                "", "result", String.valueOf(response.getCode()));
                        return;
                    }

                    // The callback below is made directly instead of through callbackGetResource,
                    // so it never reaches the broadcast branch and only the requesting getterId is
                    // told.
                    processResDeliveryResponse(getterId, response);
                    // 回调给业务
                    AlipayIoTLogger.e(TAG, "  do callback: " + resourceCallbackInfoMap.get(getterId));
                    List<ResourceBaseInfo> list;
                    if (resourceCallbackInfoMap.get(getterId) != null) {
                        list = resourceCallbackInfoMap.get(getterId);
                    } else {
                        list = new ArrayList<>();
                    }
                    // Looked up after processing, so a cancel that lands during the RPC stops this
                    // callback.
                    GetResourceCallback getCallback = mGetResourceHandleCallback.get(getterId);
                    if (getCallback != null) {
                        getCallback.onGetResource(true, list);
                    }

                    traceEventReport(TRACE_EVENT_RM_DATA_CALLBACK, "action", "rm_get_callback",
                            "timestamp", "", "callbackCookie", getterId,
                            "result", "success");

                } catch (RpcException rpcException) {
                    // Exceptions on this path answer with an empty list and record no trace event.
                    AlipayIoTLogger.e(TAG, "  rpcException: " + rpcException.toString());
                    GetResourceCallback getCallback = mGetResourceHandleCallback.get(getterId);
                    if (getCallback != null) {
                        getCallback.onGetResource(false, new ArrayList<>());
                    }
                } catch (Throwable rpcException) {
                    AlipayIoTLogger.e(TAG, "  resourceCommonQuery main exception ");
                    GetResourceCallback getCallback = mGetResourceHandleCallback.get(getterId);
                    if (getCallback != null) {
                        getCallback.onGetResource(false, new ArrayList<>());
                    }
                }
            }
        });

    }


    /**
     * Filters the delivery entries and rebuilds resourceCallbackInfoMap from those that pass; it
     * runs on a pool thread after a successful RPC.
     */
    private void processResDeliveryResponse(String getterId, ResourceDeliverQuery.ResourceDeliverQueryResponse response) {
        AlipayIoTLogger.e(TAG, "  processResDeliveryResponse: ");
        String traceId = response.getTraceId();
        // An empty response empties every cached list in place but keeps the keys, so later
        // lookups return empty lists, and the map itself is not replaced.
        if (response.getDeliverInfoCount() == 0) {
            traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "data", "callbackCookie", getterId, "traceId", traceId,
                    "result", "empty");
            clearDataCallbackMap("");
            return;
        }
        AlipayIoTLogger.i(TAG, "  processResDeliveryResponse: " + response.getDeliverInfoCount());
        // appid 与资源列表的映射关系
        Map<String, List<ResourceBaseInfo>> deviceInfoMap = new HashMap<>();
        // Each entry must pass, in order: platform equal to "1", a non-empty actuator package and
        // version, the single accepted package name, an installed version not below the required
        // one, and present resource info. The first check that fails records a trace and skips the
        // entry.
        for (ResourceDeliverQuery.ResDeliveRpcInfo deviceRpcInfo : response.getDeliverInfoList()) {
            // 内容校验、合理性校验等，当有异常则上报
            AlipayIoTLogger.i(TAG, "deviceRpcInfo: " + deviceRpcInfo.toString());
            String taskId = deviceRpcInfo.getTaskId();
            int taskType = deviceRpcInfo.getTaskType();
            // 校验platform
            ResourceDeliverQuery.ActuatorRpcInfo actuatorInfo = deviceRpcInfo.getActuatorInfo();
            AlipayIoTLogger.i(TAG, "platform: " + actuatorInfo.getPlatform());
            if (!isPlatformVerify(actuatorInfo.getPlatform())) {
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "platform", "taskId", taskId, "taskType", String.valueOf(taskType),
                        "result", "notMatch");
                continue;
            }
            // 校验包名
            AlipayIoTLogger.i(TAG, "packageName: " + actuatorInfo.getPackageName());
            if (TextUtils.isEmpty(actuatorInfo.getPackageName())) {
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "actuatorPackage", "taskId", taskId, "taskType", String.valueOf(taskType),
                        "result", "empty");
                continue;
            }
            // 校验版本号为空
            AlipayIoTLogger.i(TAG, "version: " + actuatorInfo.getVersion());
            if (TextUtils.isEmpty(actuatorInfo.getVersion())) {
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "actuatorVersion", "taskId", taskId, "taskType", String.valueOf(taskType),
                        "result", "empty");
                continue;
            }
            // 校验包名是否存在
            if (!isPackageAvailable(actuatorInfo.getPackageName())) {
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "actuatorPackage", "taskId", taskId, "taskType", String.valueOf(taskType),
                        "result", "actuatorNotMatch");
                continue;
            }
            // 校验版本号
            String currentVersion = SystemUtils.getVersionFromPackage(mContext, actuatorInfo.getPackageName());
            AlipayIoTLogger.i(TAG, "currentVersion: " + currentVersion);
            // An entry is skipped when versionCompare of installed against required version is
            // negative; a result of zero or above lets it through.
            if (SystemTools.versionCompare(currentVersion, actuatorInfo.getVersion()) < 0) {
                // 当前执行器版本低于下发要求的版本，跳过
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "actuatorVersion", "taskId", taskId, "taskType", String.valueOf(taskType),
                        "result", "downgrade");
                continue;
            }
            // The actuator appid becomes the map key, and callbacks must be keyed by it to receive
            // these resources.
            String actuatorAppId = actuatorInfo.getAppid();
            AlipayIoTLogger.i(TAG, "actuatorAppId: " + actuatorInfo.getAppid());
            // 点位资源信息
            ResourceDeliverQuery.ResourceRpcInfo resourceRpcInfo = deviceRpcInfo.getResInfo();
            if (resourceRpcInfo == null) {
                traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify",
                        "traceId", traceId, "callbackCookie", getterId,
                        "content", "resourceInfo", "taskId", taskId,
                        "taskType", String.valueOf(taskType), "result", "empty");
                continue;
            }

            // Each passing entry sends a RESOURCE_CHECK state report with its task id over MQTT
            // before it is added to its appid group.
            AlipayIoTLogger.i(TAG, "resourceRpcInfo: " + resourceRpcInfo.getName());

            //  校验成功开始资源校验
            publishResDeliveryMessageReport(ResDeliverStateReport.DeliverState.RESOURCE_CHECK, 0, 0,
                    deviceRpcInfo.getTaskId(), "Resource check success");

            // 生成回调的device map
            buildDeviceResourceInfo(actuatorAppId, deviceRpcInfo.getTaskId(),
                    deviceRpcInfo.getTaskType(), resourceRpcInfo, deviceInfoMap);

            AlipayIoTLogger.i(TAG, "resourceRpcInfo: " + resourceRpcInfo.getName());
            traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataVerify", "callbackCookie",
                    getterId, "content", "finished", "taskId", taskId,
                    "taskType", String.valueOf(taskType), "result", "success");
        }
        // Runs even when every entry was skipped, so an all-rejected response replaces the map
        // with an empty one. Example: three entries, two for appid A that pass and one that fails
        // the platform check, leave the map as A mapped to a list of two resources.
        boolean result = buildResourceCallbackInfo(deviceInfoMap);
        AlipayIoTLogger.i(TAG, "build callback data: " + resourceCallbackInfoMap.size());
        traceEventReport(TRACE_EVENT_RM_DATA_PROCESS, "action", "dataCallbackCopy", "callbackCookie", getterId,
                "content", "finished", "dataSize", String.valueOf(resourceCallbackInfoMap.size()),
                "result", result ? "success" : "failed");
    }


    /**
     * Swaps in the new grouping: old keys are dropped, the new lists are installed by reference
     * and the source map is emptied; lists already handed to callbacks are not emptied by the
     * swap. Any exception yields false.
     */
    private boolean buildResourceCallbackInfo(Map<String, List<ResourceBaseInfo>> deviceInfoMap) {
        try {
            resourceCallbackInfoMap.clear();
            resourceCallbackInfoMap.putAll(deviceInfoMap);
            deviceInfoMap.clear();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void buildDeviceResourceInfo(String appid, String taskId, int taskType, ResourceDeliverQuery.ResourceRpcInfo resourceRpcInfo,
                                         Map<String, List<ResourceBaseInfo>> deviceInfoMap) {
        // Only a freshly created, still-empty list is put into the map; later entries for the same
        // appid are appended to the stored list, keeping response order.
        List<ResourceBaseInfo> singleDeviceList = deviceInfoMap.get(appid);
        if (singleDeviceList == null) {
            singleDeviceList = new CopyOnWriteArrayList<>();
        }
        if (singleDeviceList.isEmpty()) {
            singleDeviceList.add(createDeviceResourceInfo(
                    taskId, taskType, resourceRpcInfo)
            );
            deviceInfoMap.put(appid, singleDeviceList);
        } else {
            singleDeviceList.add(createDeviceResourceInfo(
                    taskId, taskType, resourceRpcInfo)
            );
        }
    }

    /**
     * An empty getterID clears every cached list, and a non-empty one clears only its own. Lists
     * are emptied in place, so a callback still holding one sees it become empty.
     */
    private void clearDataCallbackMap(String getterID) {
        // 公共，直接清理所有的
        if (TextUtils.isEmpty(getterID)) {
            for (Map.Entry<String, List<ResourceBaseInfo>> entry : resourceCallbackInfoMap.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    entry.getValue().clear();
                }
            }
        } else {
            List<ResourceBaseInfo> resourceBaseInfoList = resourceCallbackInfoMap.get(getterID);
            if (resourceBaseInfoList != null && !resourceBaseInfoList.isEmpty()) {
                resourceBaseInfoList.clear();
            }
        }
    }

    /**
     * Copies one resource's fields into a new ResourceBaseInfo, with the task type stored as
     * operationType and the digest signature as signature.
     */
    private ResourceBaseInfo createDeviceResourceInfo(String taskId, int taskType, ResourceDeliverQuery.ResourceRpcInfo resourceRpcInfo) {
        ResourceBaseInfo info = new ResourceBaseInfo();
        info.taskId = taskId;
        info.operationType = taskType;//操作类型

        info.identify = resourceRpcInfo.getIdentify();//资源id
        info.name = resourceRpcInfo.getName();// 资源名称
        info.version = resourceRpcInfo.getVersion();// 资源版本
        info.type = resourceRpcInfo.getType();// 资源类型
        info.downloadUrl = resourceRpcInfo.getDownloadUrl(); //下载连接
        info.packageSize = resourceRpcInfo.getPackageSize(); //包大小
        info.digest = resourceRpcInfo.getDigest(); //包摘要信息

        info.signature = resourceRpcInfo.getDigestSign();//包签名

        info.extraInfo = resourceRpcInfo.getExtInfo();//拓展信息
        return info;
    }

    public String getBuildVersionRelease() {
        // A non-empty vendor build property takes precedence over the platform release string.
        String systemProperty = this.getSystemProperty("ro.alipayiot.build.version", "");
        return TextUtils.isEmpty(systemProperty) ? Build.VERSION.RELEASE : systemProperty;
    }

    private String getSystemProperty(String property, String defaultValue) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; get is static,
            // so the first invoke argument is ignored.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String result = (String) get.invoke(c, property, defaultValue);
            return result;
        } catch (Exception e) {
            // Any reflection failure, such as the class being absent, yields the default value.
            AlipayIoTLogger.d(TAG, "get system property failed: " + e.getMessage(), e);
            return defaultValue;
        }
    }

    // 平台校验
    private boolean isPlatformVerify(String platForm) {
        // Only the exact string "1" passes; null and every other value are rejected.
        if (!"1".equals(platForm)) {
            return false;
        }
        return true;
    }

    private boolean isPackageAvailable(String pkg) {
        if (pkg == null) {
            return false;
        }

        // Exactly one fixed package name is accepted as an actuator; any other name fails the
        // check.
        if (pkg.equals("com.alipay.zoloz.smile")) {
            return true;
        }

        return false;
    }

    /**
     * 将用户通过ResourceGetter提供的extra数据打包到productInfo的extra中
     */
    private List<ResourceExtraInfo> buildResourceInfoExtra(Bundle extraData) {
        // Returns null for a null bundle and an empty list for an empty one, and both callers
        // treat either case as no extras.
        List<ResourceExtraInfo> resExtraList = null;
        if (extraData != null) {
            Set<String> keys = extraData.keySet();
            resExtraList = new ArrayList<>();
            for (String key : keys) {
                // getString yields null for a key whose value is not a String.
                String value = extraData.getString(key);
                ResourceExtraInfo info = new ResourceExtraInfo(key, value);
                resExtraList.add(info);
            }
        }
        return resExtraList;
    }

    // mqtt上报
    private void publishResDeliveryMessageReport(ResDeliverStateReport.DeliverState deliverState,
                                                 int status, int flag, String taskId, String msg) {

        // Runs on the caller's thread, either the push callback or the pool thread processing a
        // response.
        MqttPublishInfoBuilder<ResDeliverStateReport.ResDeliverStateEventReport> publishMessageBuilder = new MqttPublishInfoBuilder<>();
        publishMessageBuilder.setPayload(ResDeliverStateReport.ResDeliverStateEventReport.newBuilder()
                .setDeliverState(deliverState)
                .setTaskId(taskId)
                .setStatus(status)
                .setFlag(flag)
                .setMsg(msg)
                .build());
        // QoS 0 sends the report at most once, with no delivery acknowledgement.
        publishMessageBuilder.setQos(0);

        // dev环境设置sofaGroup路由
        String sofaRouter = "";
        if ("dev".equals(BioRpcConfig.getInstance().getEnv(mContext))) {
            sofaRouter = BioRpcConfig.getInstance().getSofaRouter(mContext);
        }
        // The route is non-empty only in the dev environment, and the publish result is not
        // checked.
        MqttPublishService.getInstance().publicMessage(RES_DELIVERY_EVENT_UP_TOPIC, sofaRouter, publishMessageBuilder);
    }

    private void publishResDeliveryEventReport(ResourceEventInfo eventInfo) {
        AlipayIoTLogger.e(TAG, " publishResDeliveryEventReport -> " + eventInfo.stateType);
        // 开启线程
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AlipayIoTLogger.e(TAG, " publishResDeliveryEventReport start -> ");
                // dev环境设置sofaGroup路由
                String sofaRouter = "";
                if ("dev".equals(BioRpcConfig.getInstance().getEnv(mContext))) {
                    sofaRouter = BioRpcConfig.getInstance().getSofaRouter(mContext);
                }
                // Unlike publishResDeliveryMessageReport, this uses the publish call that returns
                // a result, and logs that result.
                AlipayIoTLogger.e(TAG, " publishResDeliveryEventReport -> " + MqttPublishService.getInstance()
                        .publicMessageWithResult(RES_DELIVERY_EVENT_UP_TOPIC, sofaRouter, buildResEventReportInfo(eventInfo)).toString());
            }
        });

    }

    private MqttPublishInfoBuilder<ResDeliverStateReport.ResDeliverStateEventReport> buildResEventReportInfo(ResourceEventInfo eventInfo) {
        MqttPublishInfoBuilder publishMessageBuilder = new MqttPublishInfoBuilder<>();
        ResDeliverStateReport.DeliverState state = ResDeliverStateReport.DeliverState.UNKNOWN;
        // Seven state types are mapped, with RES_PREPARE reported as TOUCH_ACTUATOR; any other
        // value leaves the report as UNKNOWN.
        switch (eventInfo.stateType) {
            case RES_PREPARE:
                state = ResDeliverStateReport.DeliverState.TOUCH_ACTUATOR;
                break;
            case RES_DOWNLOADING:
                state = ResDeliverStateReport.DeliverState.DOWNLOADING;
                break;
            case RES_DOWNLOADED:
                state = ResDeliverStateReport.DeliverState.DOWNLOADED;
                break;
            case RES_VERIFYING:
                state = ResDeliverStateReport.DeliverState.CHECKING;
                break;
            case RES_VERIFIED:
                state = ResDeliverStateReport.DeliverState.CHECKED;
                break;
            case RES_INSTALLING:
                state = ResDeliverStateReport.DeliverState.INSTALLING;
                break;
            case RES_INSTALLED:
                state = ResDeliverStateReport.DeliverState.INSTALLED;
                break;
        }
        // Task id, status, flag and message are copied from the event as given.
        publishMessageBuilder.setPayload(ResDeliverStateReport.ResDeliverStateEventReport.newBuilder()
                .setDeliverState(state)
                .setTaskId(eventInfo.taskId)
                .setStatus(eventInfo.status)
                .setFlag(eventInfo.flag)
                .setMsg(eventInfo.message)
                .build());
        publishMessageBuilder.setQos(0);
        AlipayIoTLogger.e(TAG, " buildResEventReportInfo -> " + state.toString());
        return publishMessageBuilder;
    }

    /**
     * Sends one trace event to the collection API under RESOURCE_REPORT_TYPE, which stays empty
     * until initial runs.
     */
    private void traceEventReport(String eventType, String... params) {
        AlipayIoTLogger.d(TAG, "eventType:" + eventType + ", pairs:" + Arrays.toString(params));
        // Params must form non-empty key/value pairs; an odd or zero count sends nothing beyond
        // the debug log. Example: "action", "on_push", "traceId", t gives two pairs, and sessionId
        // makes three.
        if (params.length > 0 && params.length % 2 == 0) {
            try {

                ArrayList<Pair> list = new ArrayList<>();

                for (int i = 0; i < params.length; i += 2) {
                    Pair pair = new Pair();
                    pair.key = params[i];
                    // A null value is reported as an empty string rather than skipped.
                    pair.value = Objects.toString(params[i + 1], "");
                    list.add(pair);
                }

                Pair pair = new Pair();
                pair.key = "sessionId";
                // Every event carries the current session id, which is created on first use.
                pair.value = getUUID();
                list.add(pair);
                // Any exception from the collection API is swallowed, so tracing cannot interrupt
                // resource processing.
                APIManager.getInstance().getCollectionAPI().report(RESOURCE_REPORT_TYPE, eventType, list.toArray(new Pair[0]));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends the current time in milliseconds to a random UUID and hashes the result; the hex
     * digest is 40 characters, since SHA-1 yields 20 bytes.
     */
    private static String generateUUID() {
        String uniqueID = UUID.randomUUID().toString();
        uniqueID += System.currentTimeMillis();
        uniqueID = getMD5String(uniqueID);
        return uniqueID;
    }

    private static final String getMD5String(String origin) {
        Formatter formatter = new Formatter();
        try {
            // Each byte is written as two lower-case hex digits; if SHA-1 were unavailable, the
            // formatter would stay empty and an empty string would be returned.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(origin.getBytes());
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
        } catch (NoSuchAlgorithmException e) {
            AlipayIoTLogger.e(TAG, e.toString());
        }
        return formatter.toString();
    }

    private void refreshUUID() {
        // Called on each push, so each push starts a new session id for the trace events that
        // follow.
        mRandomID = generateUUID();
    }

    private String getUUID() {
        // An empty id, whether never set or left empty by a failed hash, is regenerated on the
        // next read.
        if (TextUtils.isEmpty(mRandomID)) {
            refreshUUID();
        }
        return mRandomID;
    }

}
