/*
 * Supplies network-layer settings: RPC and MQTT host descriptors for each environment, plus small
 * adapters for a transport library's signing, app-info and logging callbacks. The hosts are chosen
 * from an environment string that is read through a content provider and cached in static fields.
 * getRpcHost and getMqttHost both call getEnv, which queries the provider only while the cached
 * value is empty, so the first non-empty read fixes the environment for the rest of the process.
 * Signing and device info delegate to APIManager's security and device APIs, and the logging
 * adapter forwards to the SDK logger.
 */
package com.alipay.iot.sdk.biorost;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostAppInfoCallback;
import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostHostInfo;
import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostLogCatCallback;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.mobile.common.netsdkextdependapi.security.SignRequest;
import com.alipay.mobile.common.netsdkextdependapi.security.SignResult;

public class BioRpcConfig {
    /**
     * Returned as the app id by BioAppInfoCallbackImpl.getAppId.
     */
    public static final String SDK_COM_PRODUCT_KEY = "IoTSvcStd_Component_A";

    public static final String ENV_DEV = "dev";
    public static final String ENV_SIT = "sit";
    public static final String ENV_PRE = "pre";
    public static final String ENV_ONLINE = "online";

    private static final String KEY_SOFA_ROUTER = "sofa_router";

    /**
     * Static caches shared by all callers; getEnv and getSofaRouter fill them lazily and keep them
     * across getInstance calls.
     */
    private static String mEnv;
    private static String mSofaRouter;


    /**
     * Each descriptor takes an address, an empty second argument and a flag, which is true for the
     * three port-443 hosts and false for the port-80 dev host.
     */
    private BifrostHostInfo RPC_REL = new BifrostHostInfo("api-online.example:443", "", true);
    private BifrostHostInfo RPC_PRE = new BifrostHostInfo("api-pre.example:443", "", true);
    private BifrostHostInfo RPC_SIT = new BifrostHostInfo("gw-sit.example:443", "", true);
    private BifrostHostInfo RPC_DEV = new BifrostHostInfo("gw-dev.example:80","", false);

    private static BioRpcConfig mInstance;

    /**
     * Created on the first call and returned unchanged after that.
     */
    public static BioRpcConfig getInstance() {
        if (mInstance == null) {
            mInstance = new BioRpcConfig();
        }
        return mInstance;
    }

    /**
     * Any env outside the four constants falls through to the online host, including null after a
     * failed lookup or an empty string; for example, env "uat" yields RPC_REL.
     */
    public BifrostHostInfo getRpcHost(Context context) {
        String env = getEnv(context);

        if (ENV_DEV.equals(env)) {
            return RPC_DEV;
        }else if (ENV_SIT.equals(env)) {
            return RPC_SIT;
        } else if (ENV_PRE.equals(env)) {
            return RPC_PRE;
        } else if (ENV_ONLINE.equals(env)) {
            return RPC_REL;
        }
        return RPC_REL;
    }

    /**
     * Unlike getRpcHost, this builds a new descriptor on each call. Dev uses port 1883 with the
     * flag false, the others use 8883 with the flag true, and an unknown or null env gets the
     * online host.
     */
    public BifrostHostInfo getMqttHost(Context context) {
        String env = getEnv(context);
        if (ENV_DEV.equals(env)) {
            return new BifrostHostInfo("gw-dev.example:1883", "", false);
        } else if (ENV_SIT.equals(env)) {
            return new BifrostHostInfo("gw-sit.example:8883", "", true);
        } else if (ENV_PRE.equals(env)) {
            return new BifrostHostInfo("gw-pre.example:8883", "", true);
        } else {
            return new BifrostHostInfo("gw-online.example:8883", "", true);
        }
    }

    /**
     * get config by key, empty string if the provider has no value
     */
    private static final String getConfig(Context context, String key){
        String value = "";
        // The key is appended as the last path segment, and only the first row's "value" column is
        // read.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.alipay.android.phone.inside.unisetting.UniContentProvider/config"+"/"+key), null, null, null, null);
        if(cursor != null && cursor.moveToNext()){
            value = cursor.getString(cursor.getColumnIndex("value"));
        }
        // The cursor is closed whether or not a row was found; if the query throws, this step is
        // skipped and the exception propagates to getEnv or getSofaRouter, which catch it.
        if(cursor != null){
            cursor.close();
        }
        return value;
    }

    /**
     * get current env dev|sit|pre|online
     */
    public final String getEnv(Context context){
        // A query runs only while the cache is null or empty. An empty provider value is therefore
        // retried on every call, while a non-empty one is kept for the life of the process.
        if (TextUtils.isEmpty(mEnv)) {
            try {
                mEnv = getConfig(context, "env");
            } catch (Exception e) {
                // On failure mEnv keeps its previous null or empty value, which is returned and
                // sends the host getters to the online hosts.
                AlipayIoTLogger.e("BioConfig, getEnv exception", "");
            }
        }
        return mEnv;
    }

    public final String getSofaRouter(Context context) {
        // Same caching rule as getEnv, applied to its own static field.
        if (TextUtils.isEmpty(mSofaRouter)) {
            try {
                mSofaRouter = getConfig(context, KEY_SOFA_ROUTER);
            } catch (Exception e) {
                AlipayIoTLogger.e("EnvUtils", "getSofaRouter exception");
            }
        }
        return mSofaRouter;
    }

    public static class BioSecManager implements com.alipay.mobile.common.netsdkextdependapi.security.SecurityManager {
        private static BioSecManager singleton;
        
        /**
         * Double-checked lazy creation under the class lock, so concurrent first calls build only
         * one instance.
         */
        public static final BioSecManager getInstance() {
            if (singleton == null) {
                synchronized (BioSecManager.class) {
                    if (singleton == null) {
                        singleton = new BioSecManager();
                    }
                }
            }
            return singleton;
        }
        @Override
        public SignResult signature(SignRequest req) {
            SignResult result = new SignResult();
            if (req == null || req.content == null) {
                return result;
            }

            String sign = APIManager.getInstance().getSecurityApi().securitySign(req.content);

            if (sign != null) {
                result.sign = sign;
                result.setSuccess(true);
            }

            return result;
        }

        @Override
        public byte[] encrypt(byte[] bytes) throws Exception {
            return bytes != null ? bytes : new byte[0];
        }

        @Override
        public byte[] encrypt(byte[] bytes, String s) throws Exception {
            return bytes != null ? bytes : new byte[0];
        }

        @Override
        public String encrypt(final String original) throws Exception {
            return original;
        }

        @Override
        public byte[] decrypt(byte[] bytes) throws Exception {
            return bytes != null ? bytes : new byte[0];
        }

        @Override
        public byte[] decrypt(byte[] bytes, String s) throws Exception {
            return bytes != null ? bytes : new byte[0];
        }

        @Override
        public String getApDid() {
            return "";
        }

        @Override
        public String decrypt(final String encrypted) throws Exception {
            return encrypted;
        }
        private BioSecManager() {}
    }

    public static class BioAppInfoCallbackImpl implements BifrostAppInfoCallback {

        @Override
        public String getAppId() {
            return SDK_COM_PRODUCT_KEY;
        }
        @Override
        public String getAppKey() {
            return "";
        }
        @Override
        public String getDeviceId() {
            // A null device id is reported as an empty string.
            String devId = APIManager.getInstance().getDeviceAPI().getDeviceId();
            return devId != null ? devId : "";
        }
        @Override
        public String getClientVersion() {
            return APIManager.getInstance().getVersion();
        }
    }

    /**
     * Maps six transport log levels onto three logger calls: verbose, debug and warn go to debug,
     * info goes to info, and error and fatal go to error.
     */
    public static class BifrostLogCatCallbackImpl implements BifrostLogCatCallback {

        @Override
        public void verbose(String tag, String message) {
            AlipayIoTLogger.d(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            AlipayIoTLogger.d(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            AlipayIoTLogger.i(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            AlipayIoTLogger.d(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            AlipayIoTLogger.e(tag, message);
        }

        @Override
        public void fatal(String tag, String message) {
            AlipayIoTLogger.e(tag, message);
        }
    }

}
