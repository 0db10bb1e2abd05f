/*
 * Stand-in for the IoT service app on the device (package com.alipay.iot.service), which can't be had here: the
 * service side of the binders the IoT SDK binds to - the binder pool (action com.alipay.iot.service) with its general,
 * FOTA (1010) and security-level (1030) binders, and the config, message and network services (actions
 * com.alipay.iot.service.config, .message, .network). It answers from what it is sent and from the device's state
 * (device id, SN, service version, product key, a device key for its security functions, config values):
 * - the general binder's IPC topics: the SN, the security functions (signatures and encryption computed with the
 *   device key), OTA, offline pay and the XP connection (see handle()); subscriptions to topics, and push();
 * - config values with change notifications and the client's extra-info getter;
 * - messages by key (deliver), with the consume reports kept;
 * - network subscribe/publish/RPC (an RPC is answered with the content it carried), a topic's "%s/%s" filled with
 *   the product key and the device id;
 * - the three security levels, the TS info and their change notification.
 * Every call it takes is written to calls(), and every IPC request is kept by topic (requests()).
 */
package standin;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.alipay.android.iot.iotsdk.transport.schema.IoTGeneralMessagePB;
import com.alipay.iot.api.fota.FOTAManagerInterface;
import com.alipay.iot.api.pojo.ConfigRecord;
import com.alipay.iot.api.pojo.TSInfo;
import com.alipay.iot.api.securitylevel.ISecurityCallback;
import com.alipay.iot.api.securitylevel.SecurityAPIInterface;
import com.alipay.iot.sdk.ota.OTAUpdateDownloadListener;
import com.alipay.iot.sdk.ota.OTAUpdateInfoHandleListener;
import com.alipay.iot.service.IWorker2ServiceInterface;
import com.alipay.iot.service.config.IConfigChangedCallback;
import com.alipay.iot.service.config.IConfigExtraInfoGetterCallback;
import com.alipay.iot.service.config.IConfigInterface;
import com.alipay.iot.service.config.IGetConfigCallback;
import com.alipay.iot.service.general.IGeneralInterface;
import com.alipay.iot.service.general.IpcSubscribeCallbackInternalBinder;
import com.alipay.iot.service.message.IMessageComeCallback;
import com.alipay.iot.service.message.IMessageInterface;
import com.alipay.iot.service.network.IMqttSubscribeCallback;
import com.alipay.iot.service.network.INetworkInterface;
import com.alipay.iot.service.proto.General;
import com.alipay.iot.service.proto.GetSn;
import com.alipay.iot.service.proto.OfflinePay;
import com.alipay.iot.service.proto.OtaPb;
import com.alipay.iot.service.proto.SecurityPB;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IoTServiceApp {
    public static final String PACKAGE = "com.alipay.iot.service";
    public static final String ACTION = "com.alipay.iot.service";
    public static final String CONFIG_ACTION = "com.alipay.iot.service.config";
    public static final String MESSAGE_ACTION = "com.alipay.iot.service.message";
    public static final String NETWORK_ACTION = "com.alipay.iot.service.network";
    public static final String KEY_ID = "kid-0001";
    private static final Charset GB2312 = Charset.forName("GB2312");

    private final String sn;
    private final String productKey;
    private final byte[] deviceKey;
    private volatile String deviceId;
    private volatile String version;
    private volatile boolean activated = true;
    private final int[] securityLevels = {1, 1, 1};
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, List<byte[]>> requests = new ConcurrentHashMap<>();
    private final Map<String, IpcSubscribeCallbackInternalBinder> subscribers = new ConcurrentHashMap<>();
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final Map<String, List<IConfigChangedCallback>> configListeners = new ConcurrentHashMap<>();
    private final Map<String, List<IMessageComeCallback>> messageListeners = new ConcurrentHashMap<>();
    private final Map<String, IMqttSubscribeCallback> networkSubscribers = new ConcurrentHashMap<>();
    private final List<ISecurityCallback> securityListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger cookies = new AtomicInteger();
    private volatile IConfigExtraInfoGetterCallback extraInfoGetter;
    private volatile boolean otaAutoInstall;
    private volatile boolean binderIpc = true;

    public IoTServiceApp(String deviceId, String sn, String productKey, String version) {
        this.deviceId = deviceId;
        this.sn = sn;
        this.productKey = productKey;
        this.version = version;
        this.deviceKey = ("key-" + sn).getBytes(StandardCharsets.UTF_8);
    }

    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The requests sent on a topic, oldest first. */
    public List<byte[]> requests(String topic) {
        List<byte[]> list = requests.get(topic);
        return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** Whether this service app takes IPC over binder (older ones take it over their socket only). */
    public void setBinderIpc(boolean binderIpc) {
        this.binderIpc = binderIpc;
    }

    /** HMAC-SHA256 of the data with the device key, hex. */
    public String sign(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(deviceKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES of the data with the first 16 bytes of the device key's signature; decrypt() undoes it. */
    public byte[] encrypt(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data);
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(sign(deviceKey).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the binder pool and the general binder ----

    public final IWorker2ServiceInterface.Stub pool = new IWorker2ServiceInterface.Stub() {
        @Override
        public boolean isServiceInitSuccess() {
            return true;
        }

        @Override
        public IBinder queryBinderByName(String name) {
            calls.add("queryBinderByName " + name);
            return "general".equals(name) ? general : null;
        }

        @Override
        public IBinder queryBinder(int binderCode) {
            calls.add("queryBinder " + binderCode);
            return binderCode == 1010 ? fota : binderCode == 1030 ? securityLevel : null;
        }
    };

    public final IGeneralInterface.Stub general = new IGeneralInterface.Stub() {
        @Override
        public String getDeviceId() {
            return activated ? deviceId : null;
        }

        @Override
        public int getDeviceStatus() {
            return activated ? 1 : 0;
        }

        @Override
        public String getIoTSDKVersion() {
            return version;
        }

        @Override
        public boolean isCommonIPCBinderSupport() {
            return binderIpc;
        }

        @Override
        public byte[] binderRpcCall(String leafId, byte[] req) {
            return handle(leafId, req);
        }

        @Override
        public byte[] binderNanoIpcCall(String leafId, byte[] req, int timeoutMs) {
            return handle(leafId, req);
        }

        @Override
        public boolean binderSubscribeIpcMsg(String topic, IpcSubscribeCallbackInternalBinder callback) {
            calls.add("subscribe " + topic);
            subscribers.put(topic, callback);
            return true;
        }

        @Override
        public void binderUnsubscribeIpcMsg(String topic) {
            calls.add("unsubscribe " + topic);
            subscribers.remove(topic);
        }
    };

    /** Pushes a message on a topic to its subscriber; false when nobody subscribed. */
    public boolean push(String topic, GeneratedMessageV3 message) throws RemoteException {
        IpcSubscribeCallbackInternalBinder callback = subscribers.get(topic);
        if (callback == null) {
            return false;
        }
        callback.onRecvSubscribeIpcMsg(topic, message.toByteArray());
        return true;
    }

    /** Answers one IPC request by its topic; null for a topic the app doesn't serve. */
    byte[] handle(String topic, byte[] req) {
        calls.add("ipc " + topic);
        List<byte[]> list = requests.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            requests.put(topic, list);
        }
        list.add(req == null ? new byte[0] : req);
        try {
            GeneratedMessageV3 rsp = answer(topic, req == null ? new byte[0] : req);
            return rsp == null ? null : rsp.toByteArray();
        } catch (Exception e) {
            calls.add("ipc failed " + topic + " " + e);
            return null;
        }
    }

    private GeneratedMessageV3 answer(String topic, byte[] req) throws Exception {
        switch (topic) {
            case "xdevice_manager_get_sn":
                return GetSn.XDeviceManagerGetSnResp.newBuilder().setRv(sn).build();
            case "security_ipc_sign":
                return SecurityPB.SecuritySignRsp.newBuilder()
                    .setRv(sign(SecurityPB.SecuritySignReq.parseFrom(req).getParam().getBytes(StandardCharsets.UTF_8)))
                    .build();
            case "apdid_ipc_get_risk_result": {
                SecurityPB.ApdidGetRiskResultReq risk = SecurityPB.ApdidGetRiskResultReq.parseFrom(req);
                JSONObject properties = new JSONObject(risk.getProperties().isEmpty() ? "{}" : risk.getProperties());
                return SecurityPB.ApdidGetRiskResultRsp.newBuilder().setRiskResult(new JSONObject()
                    .put("ua", risk.getUaName()).put("level", properties.length() > 0 ? "low" : "unknown").toString())
                    .build();
            }
            case "apdid_ipc_sec_get_value":
                return SecurityPB.ApdidSecValueRsp.newBuilder()
                    .setResult(sign(String.valueOf(SecurityPB.ApdidSecValueReq.parseFrom(req).getId())
                        .getBytes(StandardCharsets.UTF_8)).hashCode() & 0xffff).build();
            case "tssdk_ipc_custom_func": {
                SecurityPB.SecurityFuncReq func = SecurityPB.SecurityFuncReq.parseFrom(req);
                boolean known = KEY_ID.equals(func.getKeyId());
                return SecurityPB.SecurityFuncRsp.newBuilder().setCode(known ? 0 : -1)
                    .setMessage(known ? "func " + func.getFuncId() + " v" + func.getKeyVersion() : "unknown key").build();
            }
            case "security_ipc_face_sign":
                return SecurityPB.SecurityEncryptRsp.newBuilder()
                    .setRv(sign(SecurityPB.SecurityEncryptReq.parseFrom(req).getParam().toByteArray())).build();
            case "security_ipc_face_encrypt":
                return SecurityPB.SecurityEncryptRsp.newBuilder().setRv(Base64.encodeToString(
                    encrypt(SecurityPB.SecurityEncryptReq.parseFrom(req).getParam().toByteArray()), Base64.NO_WRAP))
                    .build();
            case "security_ipc_get_kid":
                return SecurityPB.SecurityGetKIdRsp.newBuilder().setRv(KEY_ID).build();
            case "security_ipc_face_block_encrypt":
                return SecurityPB.SecurityEncryptBlockRsp.newBuilder().setRv(ByteString.copyFrom(
                    encrypt(SecurityPB.SecurityEncryptBlockReq.parseFrom(req).getParam().toByteArray()))).build();
            case "rpcOTARegister":
            case "rpcOTAForceRegister":
            case "rpcOTAUnregister":
            case "rpcOTASetAutoUpdate":
            case "rpcOTASetNotifyUpdate":
            case "rpcOTASetDownloadDir":
            case "rpcOTACheckUpdate":
            case "rpcCheckExecuteUpdate":
            case "rpcInstallUpdate":
            case "rpcOTASendFirmwareStatus":
            case "rpcOTASetGlobalNotify":
            case "rpcOTAPerformUpdate":
            case "rpcOTAInstallUpdate":
                return OtaPb.BaseResp.newBuilder().setResult(0).build();
            case "alipay_double_offlinepay_init":
            case "alipay_double_offlinepay_gen_order_code":
            case "alipay_double_offlinepay_verify_receipt_code":
            case "alipay_double_offlinepay_parse_out_trade_number":
                return offlinePay(topic, OfflinePay.OfflinePayReq.parseFrom(req).getParams().toByteArray());
            case "cmdXpIpc":
                return xp(General.GeneralMessage.parseFrom(req));
            default:
                return null;
        }
    }

    /**
     * Offline pay codes: an order code is "OC" and the order (number, amount, buyer) in Base64; a receipt code is
     * valid for the order it names; an out-trade number is read back from an order code.
     */
    private GeneratedMessageV3 offlinePay(String topic, byte[] params) throws Exception {
        JSONObject result = new JSONObject();
        int rv = 0;
        if (topic.endsWith("_init")) {
            JSONObject init = new JSONObject(new String(params, StandardCharsets.UTF_8));
            rv = init.has("pid") && init.has("dataPath") ? 0 : 1;
            result.put("result", rv == 0 ? "inited" : "missing pid or dataPath");
        } else if (topic.endsWith("_gen_order_code")) {
            JSONObject order = new JSONObject(new String(params, GB2312));
            result.put("orderCode", orderCode(order)).put("result", "success");
        } else if (topic.endsWith("_verify_receipt_code")) {
            JSONObject order = new JSONObject(new String(params, GB2312));
            boolean valid = orderCode(order).equals(order.getString("codeStr"));
            rv = valid ? 0 : 1;
            result.put("receiptCodeStr", order.getString("codeStr")).put("result", valid ? "success" : "mismatch");
        } else {
            String code = new String(params, GB2312);
            String order = new String(Base64.decode(code.substring(2), Base64.URL_SAFE), StandardCharsets.UTF_8);
            result.put("outTradeNo", order.split("\\|")[0]).put("result", "success");
        }
        return OfflinePay.OfflinePayRsp.newBuilder().setRvCode(rv)
            .setResult(ByteString.copyFrom(result.toString().getBytes(StandardCharsets.UTF_8))).build();
    }

    private static String orderCode(JSONObject order) throws Exception {
        String text = order.getString("orderNumber") + "|" + order.getString("amount") + "|" + order.getString("buyerId");
        return "OC" + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The XP connection: 1 activation state, 2 and 4 publish, 3 product key. */
    private GeneratedMessageV3 xp(General.GeneralMessage message) throws Exception {
        JSONObject content = new JSONObject();
        switch (message.getCmd()) {
            case 1:
                content.put("isActivated", activated);
                break;
            case 3:
                content.put("productKey", productKey);
                break;
            default:
                content.put("result", activated);
                break;
        }
        return General.GeneralMessage.newBuilder().setCmd(message.getCmd()).setContent(content.toString()).build();
    }

    // ---- FOTA (binder 1010) ----

    public final FOTAManagerInterface.Stub fota = new FOTAManagerInterface.Stub() {
        @Override
        public int setOtaAutoDownload(String packageName, boolean download) {
            calls.add("fota autoDownload " + packageName + " " + download);
            return 0;
        }

        @Override
        public int setOtaAutoInstall(String packageName, boolean install) {
            calls.add("fota autoInstall " + packageName + " " + install);
            otaAutoInstall = install;
            return 0;
        }

        @Override
        public boolean getOtaAutoDownload() {
            return true;
        }

        @Override
        public boolean getOtaAutoInstall() {
            return otaAutoInstall;
        }

        @Override
        public void registerOtaProcessNotification(String packageName, OTAUpdateInfoHandleListener listener)
            throws RemoteException {
            calls.add("fota process " + packageName);
            listener.onProcess(packageName, 0, "registered");
        }

        @Override
        public void unregisterOtaProcessNotification(String packageName) {
            calls.add("fota unprocess " + packageName);
        }

        @Override
        public int startFotaAppDownload(String appid, String version) {
            calls.add("fota download " + appid + " " + version);
            return 0;
        }

        @Override
        public int registerOtaDownloadListener(String packageName, String callerPackageName,
                                               OTAUpdateDownloadListener listener) throws RemoteException {
            calls.add("fota listener " + packageName);
            listener.onDownload(packageName, 0);
            return 0;
        }

        @Override
        public int unregisterOtaDownloadListener(String packageName, String callerPackageName) {
            calls.add("fota unlistener " + packageName);
            return 0;
        }
    };

    // ---- security level (binder 1030) ----

    public final SecurityAPIInterface.Stub securityLevel = new SecurityAPIInterface.Stub() {
        @Override
        public int isPhysicalSecurity() {
            return securityLevels[0];
        }

        @Override
        public int isSoftwareSecurity() {
            return securityLevels[1];
        }

        @Override
        public int isRuntimeSecurity() {
            return securityLevels[2];
        }

        @Override
        public TSInfo getCurrentTSInfo() {
            return new TSInfo(version, securityLevels[2]);
        }

        @Override
        public void registerSecurityChangedNotify(ISecurityCallback callback) {
            securityListeners.add(callback);
        }
    };

    /** The runtime security level (an ordinal of SECURITY_STATUS) changes and the listeners hear it. */
    public void setRuntimeSecurity(int level) throws RemoteException {
        securityLevels[2] = level;
        for (ISecurityCallback callback : securityListeners) {
            callback.onEnvChange();
        }
    }

    // ---- config ----

    public final IConfigInterface.Stub configService = new IConfigInterface.Stub() {
        @Override
        public void getValue(String key, IGetConfigCallback callback) throws RemoteException {
            calls.add("config get " + key);
            String value = config.get(key);
            callback.onConfigCome(value != null, key, value);
        }

        @Override
        public void getValuePrecisely(List<String> keys, Map otherKeys, IGetConfigCallback callback)
            throws RemoteException {
            calls.add("config precisely " + keys + " " + otherKeys);
            List<ConfigRecord> records = new ArrayList<>();
            for (String key : keys) {
                if (config.containsKey(key)) {
                    records.add(new ConfigRecord(key, config.get(key)));
                }
            }
            callback.onConfigComeMulti(records.size() == keys.size(), records);
        }

        @Override
        public int registerValueChangedNotification(String key, IConfigChangedCallback callback) {
            List<IConfigChangedCallback> list = configListeners.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                configListeners.put(key, list);
            }
            list.add(callback);
            return cookies.incrementAndGet();
        }

        @Override
        public int registerExtraInfoGetter(IConfigExtraInfoGetterCallback callback) {
            extraInfoGetter = callback;
            return cookies.incrementAndGet();
        }
    };

    /** The config value changes and each listener of the key hears it. */
    public void setConfig(String key, String value) throws RemoteException {
        config.put(key, value);
        List<IConfigChangedCallback> list = configListeners.get(key);
        for (IConfigChangedCallback callback : list == null ? new ArrayList<IConfigChangedCallback>() : list) {
            callback.onConfigChanged(key, value);
        }
    }

    /** What the client's extra-info getter gives, as the service asks for it; null without one. */
    public Map extraInfo() throws RemoteException {
        IConfigExtraInfoGetterCallback getter = extraInfoGetter;
        return getter == null ? null : getter.onExtraInfoGet();
    }

    // ---- messages ----

    public final IMessageInterface.Stub messageService = new IMessageInterface.Stub() {
        @Override
        public void reportMessageConsume(String messageId, String messageKey, boolean result, String errCode,
                                         String errMsg) {
            calls.add("consumed " + messageId + " " + messageKey + " " + result);
        }

        @Override
        public int registerMessageNotification(String key, IMessageComeCallback callback) {
            List<IMessageComeCallback> list = messageListeners.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                messageListeners.put(key, list);
            }
            list.add(callback);
            return cookies.incrementAndGet();
        }
    };

    /** A message for a key arrives; returns how many listeners got it. */
    public int deliver(String key, String messageId, String content) throws RemoteException {
        List<IMessageComeCallback> list = messageListeners.get(key);
        int count = 0;
        for (IMessageComeCallback callback : list == null ? new ArrayList<IMessageComeCallback>() : list) {
            callback.onMessageCome(messageId, key, System.currentTimeMillis(), content);
            count++;
        }
        return count;
    }

    // ---- network ----

    public final INetworkInterface.Stub networkService = new INetworkInterface.Stub() {
        @Override
        public void subscribe(String topic, int qos, IMqttSubscribeCallback callback) {
            calls.add("network subscribe " + deviceTopic(topic));
            networkSubscribers.put(deviceTopic(topic), callback);
        }

        @Override
        public boolean publish(String topic, int qos, byte[] payload, Bundle extInfo) throws RemoteException {
            try {
                calls.add("network publish " + deviceTopic(topic) + " "
                    + IoTGeneralMessagePB.IoTGeneralMessage.parseFrom(payload).getContent());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public byte[] sendRpc(String topic, byte[] payload, Bundle extInfo) {
            try {
                IoTGeneralMessagePB.IoTGeneralMessage request = IoTGeneralMessagePB.IoTGeneralMessage.parseFrom(payload);
                calls.add("network rpc " + topic);
                return request.toBuilder().setContent("reply:" + request.getContent()).build().toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
    };

    /** A topic as the service fills it: "%s/%s" becomes the product key and the device id. */
    private String deviceTopic(String topic) {
        return String.format(topic, productKey, deviceId);
    }

    /** A message from the cloud on a subscribed network topic, filled as the service fills it. */
    public boolean pushNetwork(String topic, int cmd, String content) throws RemoteException {
        topic = deviceTopic(topic);
        IMqttSubscribeCallback callback = networkSubscribers.get(topic);
        if (callback == null) {
            return false;
        }
        callback.onReceivedMessage(topic, IoTGeneralMessagePB.IoTGeneralMessage.newBuilder().setCmd(cmd)
            .setContent(content).build().toByteArray());
        return true;
    }

    /** The XP connection sends a message down to the device's subscribers of cmdXpIpc. */
    public boolean pushXpMessage(String method, String body, byte[] everything) throws Exception {
        JSONObject content = new JSONObject().put("method", method).put("body", body)
            .put("evertything", Base64.encodeToString(everything, Base64.NO_WRAP));
        return push("cmdXpIpc", General.GeneralMessage.newBuilder().setCmd(100).setContent(content.toString()).build());
    }

    /** An update for a package is ready: the OTA subscribers hear it (with a download URL or without). */
    public boolean offerUpdate(String packageName, String version, String downloadUrl, boolean global) throws Exception {
        OtaPb.UpdateInfo info = OtaPb.UpdateInfo.newBuilder().setPackageName(packageName).setVersion(version)
            .setDownloadUrl(downloadUrl == null ? "" : downloadUrl).build();
        return push(global ? "rpcOTAUpdateNotify" : "rpcOTAUpdateReady", info);
    }
}
