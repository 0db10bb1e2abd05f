/*
 * Keeps a process-wide registry of topic subscriptions, delivers incoming pushes to their
 * callbacks, and mirrors the registry to the remote side through the BpaasApi client. subscribe
 * and unsubscribe edit the subscribers map under its lock and then call syncSubscribeInfo. That
 * sync also runs when a channel connects with an inited appId, and it is posted to the main thread
 * when app info arrives. Each sync snapshots the entries, deduplicated by topic, executor and
 * removed flag, and drops removed entries from the map. It groups the rest into JSON arrays per
 * executor and sends one METHOD_SUBSCRIBE call for each executor. Until setApi supplies a
 * connected client with an inited appId, sync only logs and returns, while subscriptions still
 * accumulate locally.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.EventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SubscribeManager implements ApiAware, IpcListener, BpaasApi.AppInfoListener {
    public static final String TAG = "BPaaSApi:SubscriberManager";

    public static final SubscribeManager INSTANCE = new SubscribeManager();

    public static SubscribeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps each topic to its subscriptions in insertion order. List edits and iteration lock on
     * this map's monitor.
     */
    public final Map<String, List<SubscribeInfo>> subscribers = new HashMap<>();
    public BpaasApi ipcClient;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Setting the client that is already held returns early, so its listeners are not registered
     * twice. Being synchronized keeps the remove-old/add-new swap whole against a concurrent
     * setApi.
     */
    @Override
    public synchronized void setApi(BpaasApi api) {
        if (ipcClient == api) {
            return;
        }
        // Listeners are removed from the previous client and added on the new one.
        if (ipcClient != null) {
            ipcClient.removeIpcListener(this);
            ipcClient.removeAppInfoListener(this);
        }
        ipcClient = api;
        if (api != null) {
            api.addIpcListener(this);
            api.addAppInfoListener(this);
        }
    }

    /**
     * appInfo may be null and is used only for the log line. The sync itself runs later on the
     * main thread, and any throwable from it is logged there.
     */
    @Override
    public void onAppInfo(AppInfo appInfo) {
        String appId = appInfo == null ? null : appInfo.appId;
        BpasLog.info(TAG, LogBuilder.newBuilder("onInited appId=").append(appId).toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    triggerSync(SubscribeManager.this);
                } catch (Throwable t) {
                    BpasLog.error(TAG, "syncSubscribeInfo error", t);
                }
            }
        });
    }

    /**
     * Only the first live match is marked, so an app that subscribed the same topic twice needs
     * two calls. Sync runs only when something was marked.
     */
    @Override
    public void unsubscribe(String appId, String topic) {
        // Marks the first live entry for appId on the topic as removed. The entry stays in the list until the next sync reports and drops it.
        if (TextUtils.isEmpty(appId)) {
            BpasLog.warn(TAG, "unsubscribe fail, appId is empty");
            return;
        }
        if (TextUtils.isEmpty(topic)) {
            BpasLog.warn(TAG, "unsubscribe fail, topic is empty");
            return;
        }
        boolean ret = false;
        synchronized (subscribers) {
            List<SubscribeInfo> list = subscribers.get(topic);
            if (list != null) {
                for (SubscribeInfo info : list) {
                    if (TextUtils.equals(info.appId, appId) && !info.removed) {
                        info.removed = true;
                        ret = true;
                        break;
                    }
                }
            }
            // Sync removes entries but never map keys, so a topic whose list has been emptied is
            // dropped here. A list holding only removed entries stays until sync clears it.
            if (list == null || list.isEmpty()) {
                subscribers.remove(topic);
            }
        }
        BpasLog.info(TAG, LogBuilder.joinStrings("unsubscribe appId=", appId, "; topic=", topic, "; ret=").append(ret).toString());
        if (ret) {
            syncSubscribeInfo();
        }
    }

    /**
     * The list is copied under the lock and callbacks run outside it, so a callback may subscribe
     * or unsubscribe without a ConcurrentModificationException. A throwing callback lands in the
     * outer catch and ends delivery for the rest of the copy.
     */
    @Override
    public void onPush(String topic, String data, Bundle bundle) {
        if (TextUtils.isEmpty(topic)) {
            BpasLog.warn(TAG, "receive push fail, topic is empty");
            return;
        }
        try {
            List<SubscribeInfo> tmpList;
            synchronized (subscribers) {
                List<SubscribeInfo> list = subscribers.get(topic);
                if (list == null) {
                    BpasLog.warn(TAG, "receive push fail, no subscriber, topic=" + topic);
                    return;
                }
                if (list.isEmpty()) {
                    BpasLog.info(TAG, "receive push list empty, topic=" + topic);
                    return;
                }
                tmpList = new ArrayList<>(list);
            }
            // Entries marked removed but not yet synced hear nothing more.
            for (SubscribeInfo info : tmpList) {
                if (info != null && !info.removed && info.callback != null) {
                    info.callback.onEvent(topic, data, bundle);
                }
            }
            BpasLog.warn(TAG, "receive push end, size " + tmpList.size());
        } catch (Throwable e) {
            BpasLog.warn(TAG, "push", e);
        }
    }

    /**
     * Each call appends a new entry, even for an identical appId, topic and executor. Duplicates
     * stay local and are merged only in the sync payload. The executor comes from the bundle's
     * KEY_EXECUTOR.
     */
    @Override
    public void subscribe(String appId, String topic, Bundle bundle, EventCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            BpasLog.warn(TAG, "subscribe fail, appId is empty");
            return;
        }
        if (TextUtils.isEmpty(topic)) {
            BpasLog.warn(TAG, "subscribe fail, topic is empty");
            return;
        }
        if (callback == null) {
            BpasLog.warn(TAG, "subscribe fail, callback is null");
            return;
        }
        String executor = null;
        try {
            executor = bundle != null ? bundle.getString(BPaaSApi.KEY_EXECUTOR) : null;
        } catch (Throwable t) {
            BpasLog.warn(TAG, "subscribe get executor error", t);
        }
        // A missing or unreadable executor becomes "", which is the value the dedup key and the
        // per-executor grouping use.
        if (executor == null) {
            executor = "";
        }
        synchronized (subscribers) {
            List<SubscribeInfo> list = subscribers.get(topic);
            if (list == null) {
                list = new ArrayList<>();
                subscribers.put(topic, list);
            }
            list.add(new SubscribeInfo(topic, appId, executor, bundle, callback));
        }
        BpasLog.info(TAG, LogBuilder.joinStrings("subscribe appId=", appId, "; topic=", topic, "; executor=").append(executor).toString());
        syncSubscribeInfo();
    }

    @Override
    public void onConnected(IpcChannel ipcChannel) {
        BpaasApi api = ipcClient;
        // A connection made before any app is inited would sync under a null appId, so it is
        // skipped.
        if (api == null || api.getInitedAppId() == null) {
            BpasLog.info(TAG, "onConnected channel ignore sync subscribe info " + ipcChannel);
            return;
        }
        BpasLog.info(TAG, "onConnected channel " + ipcChannel);
        syncSubscribeInfo();
    }

    @Override
    public void onDisconnected(IpcChannel ipcChannel) {
        //ignore
    }

    @Override
    public void onConnectionFailed(IpcChannel ipcChannel) {
        //ignore
    }

    public static void triggerSync(SubscribeManager manager) {
        manager.syncSubscribeInfo();
    }

    /**
     * Runs on whatever thread calls it: the subscriber's thread, the IPC callback thread or the
     * main thread. ipcClient is read once without a lock, so a concurrent setApi affects only
     * later syncs.
     */
    private void syncSubscribeInfo() {
        BpaasApi api = ipcClient;
        if (api == null) {
            BpasLog.warn(TAG, "syncSubscribeInfo fail, api null");
            return;
        }
        if (!api.isConnected()) {
            BpasLog.warn(TAG, "syncSubscribeInfo fail, not connect");
            return;
        }
        final String appId = api.getInitedAppId();
        if (appId == null) {
            BpasLog.warn(TAG, "syncSubscribeInfo fail, appId null");
            return;
        }
        Map<String, SubscribeInfo> tmpInfos = new HashMap<>(subscribers.size());
        synchronized (subscribers) {
            for (List<SubscribeInfo> list : subscribers.values()) {
                if (list == null) {
                    continue;
                }
                Iterator<SubscribeInfo> iter = list.iterator();
                while (iter.hasNext()) {
                    SubscribeInfo item = iter.next();
                    if (item == null) {
                        BpasLog.warn(TAG, "syncSubscribeInfo remove null");
                        iter.remove();
                        continue;
                    }
                    // 以 topic:executor:removed 去重
                    String key = item.topic + ":" + item.executor + ":" + item.removed;
                    if (tmpInfos.containsKey(key)) {
                        BpasLog.info(TAG, "syncSubscribeInfo has same " + item);
                    }
                    tmpInfos.put(key, item);
                    if (item.removed) {
                        BpasLog.info(TAG, "syncSubscribeInfo markRemove " + item);
                        iter.remove();
                    }
                }
            }
        }

        // 按 executor 分组，已移除的订阅只保留空分组
        Map<String, JSONArray> rtTiAry = new HashMap<>(2);
        // A removed entry still creates its executor's array, so that executor receives a sync
        // call. The call carries an empty array when no live subscription remains for it.
        for (SubscribeInfo item : tmpInfos.values()) {
            String executor = item.executor == null ? "" : item.executor;
            JSONArray arr = rtTiAry.get(executor);
            if (arr == null) {
                arr = new JSONArray();
                rtTiAry.put(executor, arr);
            }
            if (item.removed) {
                continue;
            }
            try {
                // extInfo is the bundle converted to JSON and stored as a string, not as a nested
                // object, and it is left out when bundleToJson returns null. A failure here skips
                // only this one entry.
                JSONObject extInfoMap = BundleUtils.bundleToJson(item.bundle);
                JSONObject infoMap = new JSONObject();
                infoMap.put("topic", item.topic);
                infoMap.put("executor", executor);
                if (extInfoMap != null) {
                    infoMap.put("extInfo", extInfoMap.toJSONString());
                }
                arr.add(infoMap);
            } catch (Throwable t) {
                BpasLog.warn(TAG, "json format error", t);
            }
        }

        for (String executor : rtTiAry.keySet()) {
            JSONArray jsonArr = rtTiAry.get(executor);
            if (jsonArr == null) {
                continue;
            }
            String subscribeInfo = jsonArr.toJSONString();

            BpasLog.info(TAG, LogBuilder.joinStrings("start syncSubscribeInfo executor=", executor, "; appId=", appId, "; size=").append(jsonArr.size()).append("; subscribeInfo=").append(subscribeInfo).toString());
            Bundle extra = new Bundle();
            extra.putString("subscribeInfo", subscribeInfo);
            extra.putString("executor", executor);
            // The same Bundle is set as the IpcCall extra and also passed as the separate
            // argument. The response is only logged with its code.
            api.callFeature(appId, IpcCall.Builder.of(MessageType.TYPE_REQUEST, ServiceConstants.METHOD_SUBSCRIBE).setAppId(appId).setExtra(extra).build(), extra, new BPaaSCallback() {
                @Override
                public void onResponse(BPaaSResponse resp) {
                    BpasLog.info(TAG, LogBuilder.newBuilder("syncSubscribeInfo end appId=").append(appId).append("; code=").append(resp.getCode()).toString());
                }

                @Override
                public void onEvent(String type, String tag, Bundle args) {
                    // ignore
                }
            });
        }
    }

    /**
     * Everything but removed is final. Equality is identity, because equals is not overridden, and
     * toString leaves out the bundle and callback.
     */
    public static class SubscribeInfo {
        public final String topic;
        public final String appId;
        public final String executor;
        public final Bundle bundle;
        public final EventCallback callback;
        /**
         * Unsynchronized flag; it is written and read only while holding the subscribers lock,
         * apart from the onPush copy.
         */
        public boolean removed;

        public SubscribeInfo(String topic, String appId, String executor, Bundle bundle, EventCallback callback) {
            super();
            this.topic = topic;
            this.appId = appId;
            this.bundle = bundle;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public String toString() {
            return "SubscribeInfo{" +
                    "topic='" + topic + '\'' +
                    ", appId='" + appId + '\'' +
                    ", executor='" + executor + '\'' +
                    '}';
        }
    }
}
