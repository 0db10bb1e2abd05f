package com.alipay.zoloz.smile2pay.feature;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.remoteview.ParcelUtil;
import com.alipay.zoloz.smile2pay.ISmile2PayService;
import com.alipay.zoloz.smile2pay.camera.MemoryFileHelper;
import com.alipay.zoloz.smile2pay.internal.ZCodeConstants;
import com.alipay.zoloz.smile2pay.logger.Log;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

import java.util.List;
import java.util.Map;

/**
 * A client-side wrapper for feature operations on ISmile2PayService. load and insert serialize a
 * FeatureListInfo into a MemoryFile and pass its ParcelFileDescriptor and byte size to the service
 * as a ParcelFeatureInfo. remove, release and order pass their arguments directly. Each call
 * stores the caller's FeatureCallback in one shared field, and the single mIFeatureCallback stub
 * later turns the service's result map into a Smile2PayResponse (1000 on success, 1001 on failure)
 * and frees the shared memory. Because there is only one callback slot and one memory file,
 * starting a new operation replaces the state of one still pending. Local failures are reported as
 * 1001 with FEATURE_ERROR.
 */
public class ZolozFeature {
    public static final String SHARED_MEMORY_NAME = "ZolozFeature";
    /**
     * A single shared instance that getInstance returns; every caller therefore shares the
     * callback and memory-file fields.
     */
    public static ZolozFeature sInstance = new ZolozFeature();
    
    public FeatureCallback mZolozFeatureCallback = null;
    public MemoryFile mFeatureMF;
    public ParcelFileDescriptor mParcelFD;
    
    public static synchronized ZolozFeature getInstance() {
        return sInstance;
    }
    
    /**
     * A null featureListInfo is allowed; the service is then called with null feature info and no
     * shared memory is created.
     */
    public void loadFeature(ISmile2PayService iSmile2PayService, String version, FeatureListInfo featureListInfo, FeatureCallback featureCallback) {
        if (iSmile2PayService == null || featureCallback == null) {
            Log.e("iSmile2PayService or callback is null, fail!");
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            return;
        }
    
        List<FaceFeature> faceFeatures = null;
        if (featureListInfo != null) {
            faceFeatures = featureListInfo.faceFeatures;
        }
        int count = faceFeatures != null ? faceFeatures.size() : 0;
        Log.d("size:" + count);
    
        mZolozFeatureCallback = featureCallback;
        if (featureListInfo == null) {
            try {
                // On success, the result arrives later through mIFeatureCallback, not here.
                iSmile2PayService.loadFeature(version, null, mIFeatureCallback);
                return;
            } catch (RemoteException e) {
                Log.e(e);
            }
            // Reached only when the remote call threw a RemoteException.
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            return;
        }
        
        try {
            // mParcelFD stays null when serialization gives no bytes or the memory file could not
            // be created, and the code falls through to the error report.
            int dataSize = writeFeatureList(featureListInfo);
            //入参端都出现异常无法进行feature处理，直接报错，
            if (mParcelFD != null) {
                iSmile2PayService.loadFeature(version, new ParcelFeatureInfo(mParcelFD, dataSize), mIFeatureCallback);
                return;
            }
        } catch (Exception e) {
            Log.e(e);
        } catch (Throwable t) {
            releaseShareMemory();
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            throw t;
        }
        releaseShareMemory();
    
        errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
    }
    
    /**
     * Unlike loadFeature, this needs a non-empty feature list and rejects a missing one.
     */
    public void insertFeature(ISmile2PayService iSmile2PayService, String version, FeatureListInfo featureListInfo, FeatureCallback featureCallback) {
        if (iSmile2PayService == null || featureCallback == null || featureListInfo == null ||
            featureListInfo.faceFeatures == null || featureListInfo.faceFeatures.isEmpty()) {
            Log.e("feature or callback is null, fail!");
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            return;
        }
    
        Log.d("size:" + featureListInfo.faceFeatures.size());
        
        try {
            // The callback is stored before the data is written, so an error reported through
            // errorCallbackForFeature still reaches the caller directly.
            mZolozFeatureCallback = featureCallback;
            int dataSize = writeFeatureList(featureListInfo);
            if (mParcelFD != null) {
                iSmile2PayService.insertFeature(version, new ParcelFeatureInfo(mParcelFD, dataSize), mIFeatureCallback);
                return;
            }
        } catch (Exception e) {
            Log.e(e);
        } catch (Throwable t) {
            releaseShareMemory();
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            throw t;
        }
        releaseShareMemory();
        errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
    }
    
    /**
     * No shared memory is used; the uid list goes to the service as a plain argument.
     */
    public void removeFeature(ISmile2PayService iSmile2PayService, String version, List<String> uidList, FeatureCallback featureCallback) {
        if (iSmile2PayService == null || featureCallback == null || uidList == null || uidList.isEmpty()) {
            Log.e("feature or callback is null, fail!");
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            return;
        }
        Log.d("size:" + uidList.size());
        
        try {
            mZolozFeatureCallback = featureCallback;
            iSmile2PayService.removeFeature(version, uidList, mIFeatureCallback);
        } catch (Exception e) {
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
        }
    }
    
    /**
     * Passes only the version to the service; no shared memory is involved.
     */
    public void releaseFeature(ISmile2PayService iSmile2PayService, String version, FeatureCallback featureCallback) {
        Log.d("releaseFeature()...name:" + version);
        try {
            mZolozFeatureCallback = featureCallback;
            iSmile2PayService.releaseFeature(version, mIFeatureCallback);
        } catch (Exception e) {
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
        }
    }
    
    /**
     * No version is sent; the uid list is forwarded as given.
     */
    public void setFeatureOrder(ISmile2PayService iSmile2PayService, List<String> uidList, FeatureCallback featureCallback) {
        
        if (iSmile2PayService == null || featureCallback == null || uidList == null || uidList.isEmpty()) {
            Log.e("feature or callback is null, fail!");
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
            return;
        }
        Log.d("size:" + uidList.size());
        
        try {
            mZolozFeatureCallback = featureCallback;
            iSmile2PayService.setFeatureOrder(uidList, mIFeatureCallback);
        } catch (Exception e) {
            errorCallbackForFeature(featureCallback, ZCodeConstants.FEATURE_ERROR);
        }
    }
    
    /**
     * Maps the service's numeric code from featureResult.extInfo to a result code. For example, -8
     * gives MODEL_LOADING_ERROR, -9 gives AUTHTOKEN_VALIDATING_ERROR, and any other or missing
     * code gives FEATURE_ERROR. The whole map, with "result" already removed, goes into the
     * response.
     */
    private Smile2PayResponse constructFailedResponse(Map map) {
        Smile2PayResponse callback;
        //错误码传递
        Integer errCode = null;
        FeatureResult featureResult = (FeatureResult) map.get("featureResult");
        if (featureResult != null && featureResult.extInfo != null) {
            errCode = (Integer) featureResult.extInfo.get("code");
        }
    
        String resultCode = ZCodeConstants.FEATURE_ERROR;
        if (errCode != null) {
            if (-8 == errCode) {
                resultCode = ZCodeConstants.MODEL_LOADING_ERROR;
            } else if (-9 == errCode) {
                resultCode = ZCodeConstants.AUTHTOKEN_VALIDATING_ERROR;
            }
        }
        callback = new Smile2PayResponse(1001, null, resultCode, ZCodeConstants.getMessage(resultCode), null, map);
        return callback;
    }
    
    /**
     * Builds a 1001 response with only the code and its message. With a null callback it only
     * logs, so the failure reaches no one.
     */
    private void errorCallbackForFeature(FeatureCallback featureCallback, String errorCode) {
        if (featureCallback != null) {
            Log.e("callback is:1001");
            String msg = ZCodeConstants.getMessage(errorCode);
            featureCallback.response(new Smile2PayResponse(1001, null, errorCode, msg, null, null));
        } else {
            Log.e("callback is null");
        }
    }
    
    public IFeatureCallback mIFeatureCallback = new IFeatureCallback.Stub() {
        @Override
        public void onResponse(Map map) {
        
            // Runs before the result is examined, so the memory file is closed on every response,
            // whether it succeeds or fails.
            releaseShareMemory();
        
            FeatureCallback featureCallback = mZolozFeatureCallback;
            if (featureCallback != null) {
                Smile2PayResponse callback;
                // Removing "result" keeps it out of the response map; a missing or false value
                // goes down the failure path.
                Boolean result = (Boolean) map.remove("result");
                //校验处理
                if (result != null && result) {
                    callback = new Smile2PayResponse(1000, null, "", "", null, map);
                } else {
                    callback = constructFailedResponse(map);
                }
            
                Log.i("callback is:" + callback);
                featureCallback.response(callback);
            
                // The callback is cleared so each operation gets only one response. onEvent calls
                // that arrive after this are dropped. A callback that a new operation stored in
                // the meantime stays.
                if (mZolozFeatureCallback == featureCallback) {
                    mZolozFeatureCallback = null;
                }
            }
        }
    
        // Intermediate events go to whichever callback is stored at that moment and are dropped
        // when none is set.
        @Override
        public void onEvent(int event, String msg) {
            if (mZolozFeatureCallback != null) {
                mZolozFeatureCallback.onEvent(event, msg);
            }
        }
    };
    
    /**
     * Closes the descriptor and then the memory file, nulling each one so repeated calls do
     * nothing. A failure while closing is only logged.
     */
    private void releaseShareMemory() {
        Log.i("releaseShareMemory");
        try {
            if (mParcelFD != null) {
                mParcelFD.close();
                mParcelFD = null;
            }
            if (mFeatureMF != null) {
                mFeatureMF.close();
                mFeatureMF = null;
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }
    
    /**
     * Returns the serialized byte count, or 0 when ParcelUtil yields no bytes. If the memory file
     * cannot be created, the size is still returned but mParcelFD stays null, and callers treat
     * that as failure. For example, a 2048-byte serialization gives a 2048-byte MemoryFile, and
     * the method returns 2048.
     */
    private int writeFeatureList(FeatureListInfo featureListInfo) {
        int dataSize = 0;
        try {
            // Frees any memory file left by an earlier operation, because the fields can hold only
            // one at a time.
            releaseShareMemory();
            byte[] featuresBytes = ParcelUtil.toBytes(featureListInfo);
            dataSize = featuresBytes != null ? featuresBytes.length : 0;
            if (dataSize <= 0) {
                return 0;
            }
            mFeatureMF = MemoryFileHelper.createMemoryFile(SHARED_MEMORY_NAME, dataSize);
            if (mFeatureMF != null) {
                // Turning off purging keeps the system from discarding the pages before the
                // service reads them.
                mFeatureMF.allowPurging(false);
                // Copies all dataSize bytes from offset 0 of the array to offset 0 of the memory
                // file.
                mFeatureMF.writeBytes(featuresBytes, 0, 0, dataSize);
                mParcelFD = MemoryFileHelper.getParcelFileDescriptor(mFeatureMF);
            }
            
        } catch (Exception e) {
            Log.e(e);
            releaseShareMemory();
        }
        return dataSize;
    }
    
}
