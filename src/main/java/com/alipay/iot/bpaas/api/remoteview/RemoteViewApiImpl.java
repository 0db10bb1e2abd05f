/*
 * Connects the remote view API to the shared RemoteRocketEngine. init calls the engine with
 * engineCallback and skips that call after a previous result of 0 with initialized set.
 * createRemoteViewDelegate builds a remote view around a RemoteViewDispatcher and registers the
 * resulting delegate in RemoteViewRegistry. The engine calls back through engineCallback to run
 * work on TaskExecutor, forward its logs to BpasLog and, on a service disconnect, clear the
 * registered delegates. init must come first, since createRemoteViewDelegate passes the context
 * that init stores.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.ComponentName;
import android.content.Context;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.remote.BPaaSRemoteViewDelegate;
import com.alipay.iot.bpaas.api.remote.RemoteViewAPI;
import com.alipay.iot.bpaas.api.remote.RemoteViewCallback;
import com.alipay.iot.iotiny.cl.ICLNativeCallback;
import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.base.render.CLRenderMode;
import com.alipay.iot.iotiny.cl.callback.ICLCallback;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngine;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngineCallbackAbs;

import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteViewApiImpl implements RemoteViewAPI {
    public static final String TAG = "n0";
    public static final String SMILE_PACKAGE = "com.alipay.zoloz.smile";
    /**
     * Last value returned by the engine's init; -1 until init has called it.
     */
    public volatile int initResult = -1;
    /**
     * Set only by the engine's init callbacks, not by init itself.
     */
    public volatile AtomicBoolean initialized = new AtomicBoolean(false);
    public Context context;

    public RemoteViewApiImpl() {
    }

    private boolean isEngineBound() {
        return RemoteRocketEngine.getInstance().isBound();
    }

    /**
     * Asks the engine to bind its service only when it reports not bound; init calls this after a
     * -16 result.
     */
    private void tryRebindService() {
        boolean isBinding = isEngineBound();
        BpasLog.info(TAG,"tryReBindService isBinding:" + isBinding);
        if (!isBinding) {
            RemoteRocketEngine.getInstance().tryBindRocketService();
        }
    }

    @Override
    public BPaaSRemoteViewDelegate createRemoteViewDelegate(RemoteViewCallback callback) {
        boolean isBinding = isEngineBound();
        BpasLog.info(TAG,"createRemoteView isBinding:" + isBinding );

        RemoteViewDispatcher remoteViewCallbackWrapper= new RemoteViewDispatcher(callback);
        // Any render mode other than surface, null included, maps to the engine's texture mode.
        RenderMode renderMode = remoteViewCallbackWrapper.getRenderMode();
        CLRenderMode clRenderMode = CLRenderMode.surface;
        if(renderMode != RenderMode.surface){
            clRenderMode = CLRenderMode.texture;
        }
        CLRemoteRocketView clRemoteRocketView =new CLRemoteRocketView(context,clRenderMode,remoteViewCallbackWrapper.getCubeCallback());
        clRemoteRocketView.setRemoteRocketListener(remoteViewCallbackWrapper.getRocketListener());

        BPaaSRemoteViewDelegate bPaaSRemoteViewDelegate = new BPaaSRemoteViewDelegate(clRemoteRocketView);
        bPaaSRemoteViewDelegate.setRemoteViewCallbackWrapper(remoteViewCallbackWrapper);
        // Registering the delegate lets onServiceConnectChanged drop it when the service
        // disconnects.
        RemoteViewRegistry.getInstance().addDelegate(bPaaSRemoteViewDelegate);
        return bPaaSRemoteViewDelegate;
    }

    @Override
    public void init(Context context, final BPaaSInitCallback initCallback) {
        this.context = context;

        BpasLog.info(TAG, "init initSuccess:" + initialized + ",initResult:" + initResult);
        if(this.context == null ){
            return;
        }
        // A repeat call does nothing once the last engine result was 0 and the success callback
        // set initialized. Otherwise, for example after a failure, init calls the engine again.
        if (initResult == 0 && initialized.get()) {
           return;
        }
        initResult = RemoteRocketEngine.getInstance().init(this.context, false, SMILE_PACKAGE, engineCallback, new ICLCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        BpasLog.info(TAG, "init onSuccess:" + success);
                        // initialized takes the Boolean the engine reports, but
                        // initCallback.onSuccess is called either way.
                        initialized.set(success);
                        if(initCallback != null){
                            initCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code, int subCode, String subMsg) {
                        initialized.set(false);
                        BpasLog.error(TAG, "init onFailed code:" + code + ",subCode:" + subCode + ",subMsg:" + subMsg);
                        if(initCallback != null){
                            // Failure details reach the caller as one comma-joined string; for
                            // example code 3, subCode 7 and subMsg x give "3,7,x".
                            initCallback.onFail(String.valueOf(code + "," + subCode + "," + subMsg));
                        }
                    }

                }
                , null);
        BpasLog.info(TAG, LogBuilder.newBuilder("initRemoteRocket result:").append(initResult).toString());
        // Only this result, and only while not yet initialized, leads to a rebind attempt.
        if (initResult == -16 && !initialized.get()) {
            tryRebindService();
        }
    }

    /**
     * Created with the instance, before any call to init, so init never passes a null engine
     * callback.
     */
    public RemoteRocketEngineCallbackAbs engineCallback = new RemoteRocketEngineCallbackAbs() {

        @Override
        public void fetchPkg(ICLRocket.StartAppRequest startAppRequest, ICLCallback<ICLNativeCallback.Pkg> iclCallback) {

        }

        @Override
        public int executeOn(int threadId, Runnable task) {
            // Only ids 1 and 2 are run; any other id returns -1 and the task is not executed.
            if (threadId == 1) { // threadId is IO
                TaskExecutor.getInstance().execute(task,"Remote-RocketIO");
            } else if (threadId == 2) { // threadId is CPU
                TaskExecutor.getInstance().execute(task,"Remote-RocketCPU");
            } else {
                return -1;
            }

            return 0;
        }

        @Override
        public void onError(int major, String minor, int subCode, int detailCode, String detail) {
            BpasLog.info(TAG,String.format("onError:i=%d i1=%d i2=%d s=%s s1=%s",major, subCode, detailCode,minor,detail));
        }

        @Override
        public void onReport(String msg) {
            BpasLog.info(TAG, "onReport:" + msg);
        }

        @Override
        public void onLog(int level, String tag, String msg) {
            // Levels map as 0 verbose, 1 debug, 2 info, 3 warn, and 4 and 5 error; other levels
            // are dropped.
            if(level == 3){
                BpasLog.warn(tag,msg);
            }else if(level == 2){
                BpasLog.info(tag,msg);
            }else if(level == 4 || level == 5){
                BpasLog.error(tag,msg);
            }else if(level == 0){
                BpasLog.verbose(tag,msg);
            }else if(level == 1){
                BpasLog.debug(tag,msg);
            }
        }

        @Override
        public void onServiceConnectChanged(ComponentName componentName, boolean connected) {
            BpasLog.info(TAG, "onServiceConnectChanged name:" + componentName + ",connected:" +connected);
            // On disconnect every registered delegate is cleared; nothing here adds them back on
            // reconnect.
            if(!connected){
                RemoteViewRegistry.getInstance().clearDelegates();
            }
        }
    };
}
