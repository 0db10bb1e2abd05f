/*
 * Implements SecurityAPI by packing arguments into a SecurityPB request, sending it to the service
 * over the IPC client from APIManager under a named command, and copying one field of the typed
 * reply back. The face methods first pass the hasSEApi version gate and use NanoIpcCallWithPb with
 * an explicit timeout, while the others use IpcCallWithPb. Lifecycle methods hold no state, so
 * calls need no prior setup beyond APIManager itself. Failures are logged and turned into a
 * default result: null, an empty result object or 0.
 */
package com.alipay.iot.sdk.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.service.proto.SecurityPB;
import com.alipay.iot.util.SystemTools;
import com.google.protobuf.ByteString;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

public class SecurityAPIImpl implements SecurityAPI {

    private static final String TAG = "SecurityAPI";


    private final static int NANO_IPC_CALL_SHORT_TIMEOUT = 20000; // 20s
    private final static int NANO_IPC_CALL_LONG_TIMEOUT = 480000; // 8min


    @Override
    public void initialize(Context context, String key) {

    }

    @Override
    public void initialize(Context context, String key, InitFinishCallback callback) {
        // The two-argument initialize does nothing, so the callback is told success right away.
        initialize(context, key);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {

    }

    @Override
    public String securitySign(String param) {
        String result = null;
        // A null or empty param returns null with no IPC call made.
        if (TextUtils.isEmpty(param)) {
            return result;
        }

        SecurityPB.SecuritySignReq req;
        try {
            req = SecurityPB.SecuritySignReq.newBuilder()
                    .setParam(param)
                    .build();
            // The three checked reflective exceptions caught below can only come from this call,
            // which is given the reply class to build the typed response; any other runtime
            // exception reaches the caller.
            SecurityPB.SecuritySignRsp rsp = APIManager.getInstance().getIpcClientAPI().IpcCallWithPb("security_ipc_sign", req,
                    SecurityPB.SecuritySignRsp.class);
            if(rsp != null)
            {
                Log.d(TAG, rsp.toString());
                result = rsp.getRv();
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public EdgeRiskResult getRiskResult(final String uaName, final Map<String, String> properties)
    {
        // Created before validation so the caller always gets a non-null object; on a blank uaName
        // or null or empty properties it comes back unfilled.
        EdgeRiskResult ret = new EdgeRiskResult();
        if (TextUtils.isEmpty(uaName)
                || null == properties
                || 0 == properties.size()) {
            return ret;
        }

        // The map is flattened into one JSON object string, e.g. {scene=pay} becomes
        // {"scene":"pay"}; if a put throws, the loop stops and the entries added so far are still
        // sent.
        org.json.JSONObject json = new JSONObject();
        try {
            for(Map.Entry<String, String> entry : properties.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {

        }

        SecurityPB.ApdidGetRiskResultReq req;
        // The trailing catch of Exception means nothing thrown here reaches the caller, unlike
        // securitySign.
        try {
            req = SecurityPB.ApdidGetRiskResultReq.newBuilder()
                    .setUaName(uaName)
                    .setProperties(json.toString())
                    .build();
            SecurityPB.ApdidGetRiskResultRsp rsp = APIManager.getInstance().getIpcClientAPI().IpcCallWithPb("apdid_ipc_get_risk_result", req,
                    SecurityPB.ApdidGetRiskResultRsp.class);
            if(rsp != null) {
                Log.d(TAG, rsp.toString());
                ret.setEdegeRiskResult(rsp.getRiskResult());
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return ret;
    }

    @Override
    public int getSecValue(final int secKey)
    {
        // A missing reply or any exception yields 0, so callers cannot tell a real 0 from a
        // failure.
        int ret = 0;
        SecurityPB.ApdidSecValueReq req;
        try {
            req = SecurityPB.ApdidSecValueReq.newBuilder()
                    .setId(secKey)
                    .build();
            SecurityPB.ApdidSecValueRsp rsp = APIManager.getInstance().getIpcClientAPI().IpcCallWithPb("apdid_ipc_sec_get_value", req,
                    SecurityPB.ApdidSecValueRsp.class);
            if(rsp != null) {
                Log.d(TAG, rsp.toString());
                ret = rsp.getResult();
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
          ret = 0;
        }

        return ret;
    }

    @Override
    public SecurityAPI.SecCustomFunResult getSecCustomFunc(int funcId, String keyId,
                int keyVersion, int attrLen) {
        // Returned with code 0 and message null when the reply is missing or the call throws.
        SecurityAPI.SecCustomFunResult ret = new SecurityAPI.SecCustomFunResult();

        SecurityPB.SecurityFuncReq req;
        try {
            // keyId goes straight into the protobuf builder; a null keyId makes the generated
            // setter throw, which the last catch swallows, leaving the default result.
            req = SecurityPB.SecurityFuncReq.newBuilder()
                    .setFuncId(funcId)
                    .setKeyId(keyId)
                    .setKeyVersion(keyVersion)
                    .setAttrLen(attrLen)
                    .build();
            SecurityPB.SecurityFuncRsp rsp = APIManager.getInstance().getIpcClientAPI().IpcCallWithPb("tssdk_ipc_custom_func", req,
                    SecurityPB.SecurityFuncRsp.class);
            if(rsp != null) {
                ret.setCode(rsp.getCode());
                ret.setMessage(rsp.getMessage());
                Log.d(TAG, "getSecCustomFunc " + rsp.getCode() + ", " + rsp.getMessage());
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Gate for the face methods: false when the device API reports no SDK version at all.
     */
    private boolean hasSEApi() {
        String version = APIManager.getInstance().getDeviceAPI().getIoTSDKVersion();

        if (TextUtils.isEmpty(version))
            return false;

        // Matches the 3.2.1 minimum declared on the face methods in SecurityAPI; versionCompare
        // must return zero or more for the gate to open.
        if (SystemTools.versionCompare(version, "3.2.1") >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public String faceSign(final byte[] source) {
        if (!hasSEApi()) {
            Log.d(TAG, "!hasSEApi");
            return null;
        }

        String ret = null;
        // A null source skips the call and returns null.
        if (source != null) {
            try{
                Log.d(TAG, "faceSign begin");
                SecurityPB.SecurityEncryptReq req = SecurityPB.SecurityEncryptReq.newBuilder()
                        .setParam(ByteString.copyFrom(source))
                        .build();
                // Bounded by the short timeout; only the reflective exceptions are caught, so
                // other failures reach the caller.
                SecurityPB.SecurityEncryptRsp rsp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb("security_ipc_face_sign", req,
                        SecurityPB.SecurityEncryptRsp.class, NANO_IPC_CALL_SHORT_TIMEOUT);
                if (rsp != null) {
                    Log.d(TAG, rsp.toString());
                    ret = rsp.getRv();
                } else {
                    Log.d(TAG, "faceEncrypt result = null");
                }
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public String faceEncrypt(final byte[] source) {
        if (!hasSEApi()) {
            Log.d(TAG, "!hasSEApi");
            return null;
        }

        String ret = null;
        if (source != null) {
            try{
                // Same request and reply types as faceSign; only the command name differs.
                Log.d(TAG, "faceEncrypt begin, len = " + source.length);
                SecurityPB.SecurityEncryptReq req = SecurityPB.SecurityEncryptReq.newBuilder()
                        .setParam(ByteString.copyFrom(source))
                        .build();
                SecurityPB.SecurityEncryptRsp rsp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb("security_ipc_face_encrypt", req,
                        SecurityPB.SecurityEncryptRsp.class, NANO_IPC_CALL_SHORT_TIMEOUT);
                if (rsp != null) {
                    Log.d(TAG, rsp.toString());
                    ret = rsp.getRv();
                } else {
                    Log.d(TAG, "faceEncrypt result = null");
                }
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public String getFaceKID() {
        if (!hasSEApi()) {
            Log.d(TAG, "!hasSEApi");
            return null;
        }

        String ret = null;
        try{
            Log.d(TAG, "getFaceKID begin");
            // The request has no fields; the key id comes back as the string rv.
            SecurityPB.SecurityGetKIdReq req = SecurityPB.SecurityGetKIdReq.newBuilder()
                    .build();
            SecurityPB.SecurityGetKIdRsp rsp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb("security_ipc_get_kid", req,
                    SecurityPB.SecurityGetKIdRsp.class, NANO_IPC_CALL_SHORT_TIMEOUT);
            if (rsp != null) {
                Log.d(TAG, rsp.toString());
                ret = rsp.getRv();
            } else {
                Log.d(TAG, "faceEncrypt result = null");
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public byte[] faceBlockEncrypt(final byte[] source) {
        // There is no null check on source here, so it must be non-null: the length log
        // dereferences it at once.
        if (!hasSEApi()) {
            Log.d(TAG, "!hasSEApi");
            return null;
        }

        byte[] ret = null;
        try{
            Log.d(TAG, "faceBlockEncrypt begin, len = " + source.length);
            SecurityPB.SecurityEncryptBlockReq req = SecurityPB.SecurityEncryptBlockReq.newBuilder()
                    .setParam(ByteString.copyFrom(source))
                    .build();
            // Uses the long timeout, unlike the other face calls, and the reply carries bytes
            // rather than a string.
            SecurityPB.SecurityEncryptBlockRsp rsp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb("security_ipc_face_block_encrypt", req,
                    SecurityPB.SecurityEncryptBlockRsp.class, NANO_IPC_CALL_LONG_TIMEOUT);
            if (rsp != null) {
                Log.d(TAG, "faceBlockEncrypt, len = "  + rsp.getRv().size());
                // toByteArray gives the caller its own array, apart from the reply object.
                ret = rsp.getRv().toByteArray();
            } else {
                Log.d(TAG, "faceBlockEncrypt result = null");
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
