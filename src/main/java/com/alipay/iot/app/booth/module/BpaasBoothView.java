/*
 * Stands in as a placeholder view for a booth and turns its own window lifecycle into commands for
 * a BPaaS service. All three callbacks write into one shared extras map, set its commandCode and
 * send that same map. Attaching starts a create transaction addressed to sceneName and registers
 * the IPC listener. Layout changes send the new bounds and screen position to localServiceName,
 * and detaching sends destroy there and unregisters the listener. IPC disconnects are passed on to
 * the optional BpaasBoothViewListener.
 */
package com.alipay.iot.app.booth.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import com.alipay.iot.bpaas.api.InnerApi;
import com.alipay.iot.bpaas.api.remoteview.InvokeRequest;
import com.alipay.iot.bpaas.api.remoteview.BpaasApi;
import com.alipay.iot.bpaas.api.remoteview.TaskExecutor;
import com.alipay.iot.bpaas.api.remoteview.TransactionTask;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.Map;

/**
 * 图摊 View 。
 */
public class BpaasBoothView  extends View implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
    public final String logTag = "BpaasBoothView";

    /**
     * Gets onDisconnected when the IPC channel drops; it stays null until
     * setBpaasBoothViewListener is called.
     */
    public BpaasBoothViewListener listener;
    public IpcListener ipcListener;

    public BpaasApi api;
    public String appId;
    /**
     * Layout-change and destroy requests go to this service name, while the create transaction is
     * addressed to sceneName.
     */
    public String localServiceName = "_BoothLocalService";

    public String sceneName;
    /**
     * Owned by the caller and mutated in place by every callback, so each request carries the
     * latest layout values plus the command code written just before it.
     */
    public Map<String, Object> extras;
    public BPaaSCallback callback;


    /**
     * Static cache shared by every instance in the process; null means the flag has not been read
     * yet.
     */
    public static Boolean isDebuggable;

    /**
     * Values stored under KEY_COMMAND_CODE; this class itself sends CREATE, DESTROY and
     * ON_LAYOUT_CHANGED.
     */
    public static final int BOOTH_COMMAND_TERMINAL = -1;
    public static final int BOOTH_COMMAND_CREATE = 0;
    public static final int BOOTH_COMMAND_RESUME = 1;
    public static final int BOOTH_COMMAND_PAUSE = 2;
    public static final int BOOTH_COMMAND_DESTROY = 3;
    public static final int BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW = 1000;
    public static final int BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW = 1001;
    public static final int BOOTH_COMMAND_ON_LAYOUT_CHANGED = 2000;

    public static final String KEY_COMMAND_CODE = "commandCode";

    public static final String KEY_IS_DOUBLE_DISPLAY = "isDoubleDisplay";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DISPLAY_INDEX = "displayIndex";

    public static final String KEY_LAYOUT = "layout";
    public static final String KEY_LAYOUT_LEFT = "layoutLeft";
    public static final String KEY_LAYOUT_TOP = "layoutTop";
    public static final String KEY_LAYOUT_RIGHT = "layoutRight";
    public static final String KEY_LAYOUT_BOTTOM = "layoutBottom";
    public static final String KEY_OLD_LAYOUT = "oldLayout";
    public static final String KEY_LOCATION_ON_SCREEN = "locationOnScreen";
    public static final String KEY_LOCATION_ON_SCREEN_X = "locationOnScreenX";
    public static final String KEY_LOCATION_ON_SCREEN_Y = "locationOnScreenY";

    public static final String KEY_BOOTH_TOKEN = "boothToken";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_EXT = "ext";

    /**
     * Leaves api, appId, extras and callback null and registers no listeners, so a view built this
     * way sends no commands.
     */
    public BpaasBoothView(Context context) {
        super(context);
    }

    public BpaasBoothView(Context context, BpaasApi api, String appId, String sceneName, Map<String, Object> extras, BPaaSCallback callback) {
        super(context);

        this.api = api;
        this.appId = appId;
        this.sceneName = sceneName;
        this.extras = extras;
        this.callback = callback;

        // Runs only for the first instance built with this constructor; if getPackageInfo fails,
        // the error is rethrown and construction fails.
        if (isDebuggable == null) {
            String packageName = getContext().getPackageName();
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (Throwable throwable) {
                throw new RuntimeException("Failed to getPackageInfo(" + packageName + ", 0)", throwable);
            }
            // For example, flags containing FLAG_DEBUGGABLE make this true, which gives the view a
            // light gray background; otherwise it stays transparent.
            isDebuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        Log.w(logTag, "new BoothView() : context=" + context + ", isDebuggable=" + isDebuggable);
        if (isDebuggable) {
            setBackgroundColor(Color.LTGRAY);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Registering the view as its own listener is what makes attach, detach and layout events
        // send transactions.
        this.addOnAttachStateChangeListener(this);
        this.addOnLayoutChangeListener(this);

        // Fills the layout and location keys with zeros so a create request sent before any layout
        // pass still carries numeric values.
        if (this.extras != null) {
            this.extras.put(KEY_LAYOUT_LEFT, 0);
            this.extras.put(KEY_LAYOUT_TOP, 0);
            this.extras.put(KEY_LAYOUT_BOTTOM, 0);
            this.extras.put(KEY_LAYOUT_RIGHT, 0);

            this.extras.put(KEY_LOCATION_ON_SCREEN_X, 0);
            this.extras.put(KEY_LOCATION_ON_SCREEN_Y, 0);
        }

        // One instance is kept per view so the listener removed on detach is the same object that
        // was added on attach.
        ipcListener = new IpcListener() {
            @Override
            public void onConnected(IpcChannel ipcChannel) {
                Log.w(logTag, "[onConnected] : channel=" + ipcChannel);
            }

            @Override
            public void onDisconnected(IpcChannel ipcChannel) {
                Log.w(logTag, "[onDisconnected] : channel=" + ipcChannel);
                // Only disconnects reach the listener; connects and failed connections are just
                // logged.
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnectionFailed(IpcChannel ipcChannel) {
                Log.w(logTag, "[onConnectionFailed] : channel=" + ipcChannel);
            }
        };
    }

    /**
     * 布局变化时，把新的布局和屏幕位置发送给图摊本地服务。
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Gives absolute screen coordinates, whereas left and top are relative to the parent; a
        // view at screen (100, 40) yields {100, 40} whatever its parent offset.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Log.w(logTag, "onLayoutChange() : view=" + view + ", [left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "]"
                + ", [oldLeft=" + oldLeft + ", oldTop=" + oldTop + ", oldRight=" + oldRight + ", oldBottom=" + oldBottom + "]"
                + ", [location.x=" + location[0] + ", location.y=" + location[1] + "]"
        );

        {
            // getDisplay returns null while the view has no display, and then the previous
            // displayIndex, if any, is sent again.
            if (view.getDisplay() != null) {
                extras.put(KEY_DISPLAY_INDEX, view.getDisplay().getDisplayId());
            }
            extras.put(KEY_LAYOUT_LEFT, left);
            extras.put(KEY_LAYOUT_TOP, top);
            extras.put(KEY_LAYOUT_RIGHT, right);
            extras.put(KEY_LAYOUT_BOTTOM, bottom);

            extras.put(KEY_LOCATION_ON_SCREEN_X, location[0]);
            extras.put(KEY_LOCATION_ON_SCREEN_Y, location[1]);

            extras.put(KEY_COMMAND_CODE, BOOTH_COMMAND_ON_LAYOUT_CHANGED);
            // A new request is built for each layout change but reuses the same extras map.
            InvokeRequest invokeRequest = new InvokeRequest(this.getContext(), api, appId, localServiceName, extras, callback);
            invokeRequest.doTransaction();

        }
    }

    /**
     * 挂载到窗口时，发起创建图摊的事务，并注册 IPC 监听。
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        Log.w(logTag, "[onViewAttachedToWindow] view=" + view);

        extras.put(KEY_COMMAND_CODE, BOOTH_COMMAND_CREATE);
        // Creation goes through TransactionTask with sceneName, unlike the other commands, which
        // use InvokeRequest with localServiceName.
        TransactionTask transactionTask = new TransactionTask(this.getContext(), api, appId, sceneName, extras, callback);
        // The shared TaskExecutor is asked to cancel a transaction before this create transaction
        // starts.
        TaskExecutor.getInstance().cancelTransaction("");
        transactionTask.doTransaction();

        // Registered after the create transaction is started and removed again in
        // onViewDetachedFromWindow.
        InnerApi.addIpcListener(ipcListener);
    }

    /**
     * 从窗口移除时，通知图摊本地服务销毁，并注销 IPC 监听。
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.w(logTag, "[onViewDetachedFromWindow] view=" + view);

        extras.put(KEY_COMMAND_CODE, BOOTH_COMMAND_DESTROY);
        InvokeRequest invokeRequest = new InvokeRequest(this.getContext(), api, appId, localServiceName, extras, callback);
        invokeRequest.doTransaction();

        // Unregistered only after the destroy request has been issued.
        InnerApi.removeIpcListener(ipcListener);
    }

    /**
     * Passing null stops disconnect notifications.
     */
    public void setBpaasBoothViewListener(BpaasBoothViewListener listener) {
        this.listener = listener;
    }
}
