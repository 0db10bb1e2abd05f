/*
 * Keeps one bound connection from the app to a remote service that answers a fixed intent action,
 * and feeds that service queued request futures one at a time. write() queues a future and posts
 * an execute message to the main-thread handler. doExecute then connects if needed; otherwise it
 * polls one future, records it as running, invokes it on a separate worker handler and schedules
 * the next. connect() picks the service package, starts and binds it under a ten-second timeout,
 * and the connection callback stores the proxy, links to binder death and tells listeners. A
 * disconnect, binder death, timeout or failed invoke other than an oversized transaction unbinds
 * and fails every running and waiting future with an error code. Two holding areas keep requests
 * per app id and per module until the caller releases them into the queue, fails them or drops
 * them.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbcpIpcChannel implements IpcChannel {
    private static final String TAG = "BPaaSIpcChannel";
    /**
     * Package the channel starts and binds. It is static, so every instance shares it. It begins
     * as the default package constant, and each connect() overwrites it with the package it
     * selects; the package receiver and the SDK version load then read it.
     */
    private static String ABCP_PACKAGE_NAME = ServiceConstants.ZOLOZ_PACKAGE_NAME;

    private static final int MSG_EXECUTE = 1;
    private static final int MSG_CONNECT_TIMEOUT = 2;

    /**
     * How long connect() waits for onServiceConnected before MSG_CONNECT_TIMEOUT fails the
     * attempt, in milliseconds (ten seconds).
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final Context context;
    /**
     * Set only by stop() and never cleared in this class, so a stopped channel refuses every later
     * write() and connect().
     */
    private boolean stopped;

    /**
     * Raw binder of the connected service, kept so the death recipient can be unlinked; it is set
     * together with boundService and cleared by disconnect().
     */
    private IBinder binder;
    /**
     * Callback binder handed to the service on connect; it is created once and reused across
     * reconnects.
     */
    private IpcReceiver receiver;

    /**
     * Start of the latest connect attempt on the elapsed-realtime clock; it is read only to log
     * how long connecting or the connection lasted.
     */
    private long connectStartTime;
    /**
     * True from a started connect() until the service connects, the attempt fails or times out, or
     * disconnect runs; it keeps connect attempts from overlapping.
     */
    private boolean connecting = false;
    /**
     * Worker handler on which each task invoke runs, which keeps remote calls off the main thread;
     * connect() creates it lazily and stop() clears it.
     */
    private Handler ipcHandler;
    private BroadcastReceiver packageReceiver = null;

    /**
     * Proxy to the remote service; non-null means connected, and it is the value passed to each
     * task's invoke.
     */
    private IBPaaSService2 boundService;
    /**
     * Whether a bindService call holds the connection, from the call until disconnect unbinds it.
     */
    private boolean bound;

    /**
     * True while one task's invoke is posted or running, so doExecute starts at most one task at a
     * time; volatile because the worker thread clears it and the main thread reads it.
     */
    private volatile boolean executing;

    /**
     * Copy-on-write, so the notify loops can iterate while listeners are added or removed.
     */
    private final List<IpcListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Requests written but not yet invoked, in arrival order; clearTasks does not fail them, so
     * they wait for the next connection.
     */
    private final Queue<IpcFuture<?>> pendingRequests = new ConcurrentLinkedQueue<>();
    /**
     * Tasks whose invoke has started and not completed; it is a plain list, so each access in this
     * class holds its monitor.
     */
    private final List<IpcFuture<?>> runningTasks = new ArrayList<>();
    /**
     * 业务内部请求等待队列
     */
    private final Map<String, List<IpcFuture<?>>> waitingRequests = new ConcurrentHashMap<>();
    /**
     * module 启动前请求等待队列
     */
    private final Map<String, IpcFuture<?>> initWaitingRequests = new ConcurrentHashMap<>();

    /**
     * Main-looper handler that serializes connection handling and task dispatch: execute and
     * timeout messages land here, and so do the listener notifications.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_TIMEOUT:
                    onConnectTimeout();
                    break;
                case MSG_EXECUTE:
                    doExecute();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handed to every invoke. onComplete takes the finished task out of runningTasks, so
     * clearTasks will not fail it later; events are ignored.
     */
    private final IpcFuture.TaskListener taskCallback = new IpcFuture.TaskListener() {
        @Override
        public void onEvent(IpcFuture<?> task, String type, String eventName, Bundle eventData) {
        }

        @Override
        public void onComplete(IpcFuture<?> task) {
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }
    };

    /**
     * Registered on the service binder by linkToDeath; Android calls binderDied on a binder
     * thread.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            BpasLog.info(TAG, "binderDied");
            // Runs on the main thread, like the connection callbacks that also change the binder.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the teardown when onServiceDisconnected or another path has already
                    // run disconnect(), which clears boundService, so listeners hear of the loss
                    // once.
                    if (boundService != null) {
                        disconnect();
                        notifyDisconnected();
                    }
                }
            });
        }
    };

    public AbcpIpcChannel(Context context) {
        this.context = context;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public boolean isConnected() {
        // Both are required: the proxy to call, and the worker handler to run the call on.
        return boundService != null && ipcHandler != null;
    }

    /**
     * Failures are only logged; the connection then works without death notification and depends
     * on onServiceDisconnected alone.
     */
    private void linkToDeath() {
        try {
            if (binder != null) {
                binder.linkToDeath(deathRecipient, 0);
            }
        } catch (Exception e) {
            BpasLog.debug(TAG, "linkToDeath error", e);
        }
    }

    private void unlinkFromDeath() {
        try {
            if (binder != null) {
                binder.unlinkToDeath(deathRecipient, 0);
            }
        } catch (Exception e) {
            BpasLog.debug(TAG, "unlinkToDeath error", e);
        }
    }


    /**
     * Android calls these callbacks on the main thread, the same thread as mainHandler, so they
     * share the connection fields with the handler's work without locks.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            BpasLog.info(TAG, new StringBuilder()
                    .append("onServiceConnected, useTime:")
                    .append(SystemClock.elapsedRealtime() - connectStartTime)
                    .append("; isStop=")
                    .append(stopped).toString());

            // The service answered, so the pending timeout must not fire and tear this connection
            // down.
            mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);

            // Posted at the front so the connection is set up before any message already queued,
            // such as a waiting MSG_EXECUTE, which then finds the channel connected.
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 更新bpaas sdk版本
                        BPaaSVersion.loadSdkVersion(context, getBpaasPackageName());

                        // Both fields are set before linkToDeath and the connect call because both
                        // read them; connecting is cleared only once the proxy is in place.
                        boundService = IBPaaSService2.Stub.asInterface(service);
                        binder = service;
                        linkToDeath();
                        connecting = false;

                        //注册receiver,用于接收回调消息
                        if (BPaaSVersion.isAtLeast301()) {
                            // The receiver binder is sent to the service through a METHOD_CONNECT
                            // request only when BPaaSVersion.isAtLeast301() holds.
                            if (null == receiver) {
                                receiver = new IpcReceiver();
                            }
                            IpcCall call = new IpcCall.Builder()
                                    .of(MessageType.TYPE_REQUEST, ServiceConstants.METHOD_CONNECT)
                                    .putBinder(ServiceConstants.KEY_RECEIVER, receiver.asBinder())
                                    .build();
                            call.callQuietly(boundService);
                        }
                        notifyConnected();

                        // Restarts dispatch for requests that were written while the channel was
                        // disconnected.
                        scheduleExecute();
                    } catch (Throwable err) {
                        BpasLog.debug(TAG, "onServiceConnected error", err);
                        disconnect();
                        notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BpasLog.info(TAG, new StringBuilder()
                    .append("onServiceDisconnected, liveTime:")
                    .append(SystemClock.elapsedRealtime() - connectStartTime)
                    .append("; isStop=")
                    .append(stopped).toString());

            mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);

            connecting = false;
            // Without a proxy there is nothing to tear down or report; connecting is cleared
            // either way, so a later connect() is not blocked.
            if (boundService != null) {
                disconnect();
                notifyDisconnected();
            }
        }
    };

    /**
     * Fails, with the given sub code, every running task, every request in each app's waiting list
     * and every init-waiting request, emptying all three. The per-app lists stay in their map,
     * empty, and queued pendingRequests are left for the next connection.
     */
    private void clearTasks(String subCode) {
        BpasLog.info(TAG, "clearTasks subCode=" + subCode);
        synchronized (runningTasks) {
            BpasLog.info(TAG, "clearTasks mRunningTasks:" + runningTasks.size());
            if (!runningTasks.isEmpty()) {
                for (Iterator<IpcFuture<?>> iterator = runningTasks.iterator(); iterator.hasNext(); ) {
                    IpcFuture<?> request = iterator.next();
                    if (request != null) {
                        request.fail(BPaaSResponse.RESULT_CODE_FAIL, subCode);
                    }
                    iterator.remove();
                }
            }
        }

        synchronized (waitingRequests) {
            BpasLog.info(TAG, "clearTasks mWaitingRequest:" + waitingRequests.size());
            if (!waitingRequests.isEmpty()) {
                // failWaitRequests takes the map lock again while this loop holds it, which works
                // because Java monitors are reentrant.
                for (String appId : waitingRequests.keySet()) {
                    failWaitRequests(appId, subCode);
                }
            }
        }

        synchronized (initWaitingRequests) {
            BpasLog.info(TAG, "clearTasks mInitWaitingRequest:" + initWaitingRequests.size());
            if (!initWaitingRequests.isEmpty()) {
                for (Iterator<IpcFuture<?>> iterator = initWaitingRequests.values().iterator(); iterator.hasNext(); ) {
                    IpcFuture<?> request = iterator.next();
                    if (request != null) {
                        request.fail(BPaaSResponse.RESULT_CODE_FAIL, subCode);
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Tears down the connection state and fails outstanding work with
     * ECODE_SERVICE_CALL_DISCONNECTED. Each step checks for or tolerates a missing binder or bind,
     * so it can run when nothing is connected.
     */
    private void disconnect() {
        BpasLog.info(TAG, "disconnect");
        connecting = false;

        // unlinkFromDeath reads binder, so it has to run before binder is cleared.
        unlinkFromDeath();
        binder = null;

        // A bind still waiting for its connection is released too.
        if (bound) {
            bound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                BpasLog.debug(TAG, "disconnect error", e);
            }
        }
        boundService = null;
        clearTasks(BPaaSResponse.ECODE_SERVICE_CALL_DISCONNECTED);
    }

    /**
     * Reached when connect() got no onServiceConnected within ten seconds. Listeners get the
     * connection-failed code first; disconnect then releases the waiting bind and calls clearTasks
     * again with the disconnected code, and by then there is nothing left to fail.
     */
    private void onConnectTimeout() {
        BpasLog.info(TAG, "connect timeout");
        connecting = false;
        notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
        disconnect();
    }

    /**
     * Tasks are failed at once on the calling thread; listeners hear of it later, on the main
     * thread.
     */
    private void notifyConnectionFailed(final String errCode) {
        clearTasks(errCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BpasLog.info(TAG, "notifyConnectionFailed, mListerners = "
                        + (listeners != null ? listeners.size() : 0));
                for (IpcListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnectionFailed(AbcpIpcChannel.this);
                    }
                }
            }
        });
    }

    private void notifyDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BpasLog.info(TAG, "notifyDisconnect, mListerners = "
                        + (listeners != null ? listeners.size() : 0));
                for (IpcListener listener : listeners) {
                    if (listener != null) {
                        BpasLog.info(TAG, "notifyDisconnect, listener = " + listener);
                        listener.onDisconnected(AbcpIpcChannel.this);
                    }
                }
            }
        });
    }

    private void notifyConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BpasLog.info(TAG, "mListerners = " + (listeners != null ? listeners.size() : 0));
                for (IpcListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnected(AbcpIpcChannel.this);
                    }
                }
            }
        });
    }

    /**
     * Dispatches at most one queued request per MSG_EXECUTE. The chain continues because each
     * finished invoke calls scheduleExecute again, so a queue of three runs as three main-thread
     * passes, each waiting for the previous invoke to return.
     */
    private void doExecute() {

		/*
         * check wheather it can execute tasks
		 */
        if (!isConnected()) {
            BpasLog.info(TAG, "doExecute ignore, not connect");
            // The request stays queued; onServiceConnected schedules another pass once the
            // connection is up.
            connect();
            return;
        }

		/*
         * check wheather has task to execute
		 */
        if (pendingRequests.isEmpty()) {
            BpasLog.info(TAG, "doExecute ignore, no tasks");
            return;
        }

		/*
         * check wheather can execute now
		 */
        if (executing) {
            BpasLog.info(TAG, "doExecute ignore, executing");
            return;
        }

		/*
         * start execute tasks
		 */
        final IpcFuture<?> task = pendingRequests.poll();
        // A null poll schedules another pass instead of ending the chain.
        if (task == null) {
            BpasLog.info(TAG, "doExecute fail, request is null");
            scheduleExecute();
            return;
        }

        if (this.ipcHandler != null) {
            executing = true;
            BpasLog.info(TAG, "start doExecute");

            // Recorded as running before the post, so a disconnect during the invoke fails it
            // through clearTasks.
            synchronized (runningTasks) {
                runningTasks.add(task);
            }

            this.ipcHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the worker thread. executing is cleared only after invoke
                        // returns, which keeps remote calls strictly one after another.
                        task.invoke(boundService, taskCallback);
                        executing = false;
                        BpasLog.info(TAG, "doExecute success");
                        scheduleExecute();
                    } catch (Throwable e) {
                        BpasLog.debug(TAG, "ipc startService error", e);
                        synchronized (runningTasks) {
                            runningTasks.remove(task);
                        }
                        executing = false;

                        // An oversized transaction fails only this task and keeps the connection.
                        // Any other throwable is treated as a broken connection, which unbinds and
                        // fails all running and waiting work.
                        if (e instanceof TransactionTooLargeException) {
                            task.fail(BPaaSResponse.RESULT_CODE_FAIL, BPaaSResponse.ECODE_SERVICE_SEND_LARGE_DATA);
                            scheduleExecute();
                        } else {
                            // The task was already removed from runningTasks above, so the
                            // clearTasks inside disconnect does not fail it a second time.
                            task.fail(BPaaSResponse.RESULT_CODE_FAIL, e.getMessage());
                            disconnect();
                            notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
                        }
                    }
                }
            });
        } else {
            BpasLog.info(TAG, "doExecute fail, ipc handler is null");
        }
    }

    /**
     * At most one MSG_EXECUTE waits in the queue; each doExecute pass rechecks the request queue,
     * so more requests need no more messages.
     */
    private void scheduleExecute() {
        // 有一条即可，防止重复刷新
        if (!mainHandler.hasMessages(MSG_EXECUTE)) {
            mainHandler.sendEmptyMessage(MSG_EXECUTE);
        } else {
            BpasLog.info(TAG, "has msg, ignore");
        }
    }

    @Override
    public void addRpcListener(IpcListener l) {
        // Null and duplicates are ignored, so each listener is notified once per event.
        if (l != null && !listeners.contains(l)) {
            BpasLog.info(TAG, "add listener = " + l);
            this.listeners.add(l);
        }
    }

    @Override
    public void removeRpcListener(IpcListener l) {
        if (l != null) {
            BpasLog.info(TAG, "remove listener = " + l);
            this.listeners.remove(l);
        }
    }

    /**
     * Requests are only queued here. Dispatch happens on the main thread through MSG_EXECUTE,
     * which also calls connect() when the channel is down. A null request or any write after
     * stop() is dropped without failing anything.
     */
    @Override
    public void write(IpcFuture<?> request) {
        if (stopped) {
            BpasLog.warn(TAG, "write ignore , already stop");
            return;
        }

        if (request == null) {
            BpasLog.warn(TAG, "write ignore , request is null");
            return;
        }

        this.pendingRequests.offer(request);
        this.scheduleExecute();
    }

    /**
     * Checks run in this order: stopped, already connecting, worker handler creation, already
     * connected. The worker handler is made before the connected check, so isConnected can turn
     * true once the service binds.
     */
    @SuppressLint("NewApi")
    @Override
    public void connect() {
        if (stopped) {
            BpasLog.warn(TAG, "start connect fail, channel stop");
            return;
        }

        if (connecting) {
            BpasLog.warn(TAG, "start connect fail, connecting");
            return;
        }

        if (ipcHandler == null) {
            ipcHandler = ThreadCreatorFactory.getCreator().createHandler(TAG);
            if (ipcHandler == null) {
                // Without a worker handler no task can run, so the attempt fails before any bind.
                notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
                return;
            }
        }

        if (boundService != null) {
            BpasLog.warn(TAG, "start connect fail, already connected");
            return;
        }

        // On Android 11 (API 30) and later, package visibility can hide the service from an app
        // without QUERY_ALL_PACKAGES. A missing service is then reported as a permission error
        // rather than as absent.
        boolean mayHavePackage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
            BpasLog.warn(TAG, "QUERY_ALL_PACKAGES permission not granted!");
            mayHavePackage = false;
        }

        BpasLog.info(TAG, "start connect:" + this);
        connectStartTime = SystemClock.elapsedRealtime();
        connecting = true;

        // Installing or replacing the selected package later calls connect() again.
        registerPackageReceiver();
        mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        // Any earlier timeout is removed first, so only the current attempt's timer is pending.
        mainHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);

        try {
            boolean found = false;
            String packageName = null;
            Intent intent = null;
            try {
                intent = new Intent(ServiceConstants.SERVICE_CLASS_NAME);
                // Asks the package manager for services that handle the action in any installed
                // package.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
                if (null != resolveInfos && !resolveInfos.isEmpty()) {
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (null != resolveInfo && null != resolveInfo.serviceInfo) {
                            found = true;
                            BpasLog.info(TAG, "found bpaas service action : " + resolveInfo.serviceInfo.packageName + ", " + resolveInfo.serviceInfo);
                            // The first resolved service's package is taken, and a later one
                            // replaces it only when it is the default package constant. For
                            // results from packages A, default, B, the choice goes A, then
                            // default, and B is skipped; for A, B it stays A.
                            if (null != packageName && !ServiceConstants.ZOLOZ_PACKAGE_NAME.equals(resolveInfo.serviceInfo.packageName)) {
                                continue;
                            }
                            packageName = resolveInfo.serviceInfo.packageName;
                        }
                    }
                } else {
                    BpasLog.warn(TAG, "not found bpaas service action");
                }
            } catch (Throwable err2) {
                BpasLog.debug(TAG, "queryIntentServices error", err2);
            }

            // With no resolved service, the default package constant is used.
            ABCP_PACKAGE_NAME = null == packageName ? ServiceConstants.ZOLOZ_PACKAGE_NAME : packageName;

            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(ABCP_PACKAGE_NAME, 0);
                BpasLog.info(TAG, "found ABCP package : " + packageInfo.versionName);
            } catch (Throwable err) {
                BpasLog.warn(TAG, "not found ABCP package!");
            }

            // A package that is installed counts as found even when the action query returned
            // nothing, so a null startService result alone does not end the attempt.
            if (!found) {
                found = packageInfo != null;
            }

            intent.setPackage(ABCP_PACKAGE_NAME);
            // The service is started as well as bound; a null component means no matching service
            // was found.
            ComponentName component = context.startService(intent);
            BpasLog.info(TAG, "startService componentName=" + component + ", pkg=" + ABCP_PACKAGE_NAME);
            if (null == component) {
                BpasLog.warn(TAG, "start bpaas service component null! found=" + found);
                // The attempt ends here only when the service was neither resolved nor installed;
                // otherwise the bind is still tried.
                if (!found) {
                    mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                    connecting = false;
                    notifyConnectionFailed(mayHavePackage ? BPaaSResponse.ECODE_BPAAS_SERVICE_NOT_EXIST : BPaaSResponse.ECODE_NOT_PERMISSION_ERROR);
                    return;
                }
            }
        } catch (Throwable e) {
            // Any other failure while locating or starting the service cancels the timer and
            // reports a service error without binding.
            BpasLog.debug(TAG, "startService error", e);
            mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);
            connecting = false;
            notifyConnectionFailed(BPaaSResponse.ECODE_BPAAS_SERVICE_ERROR);
            return;
        }

        try {
            Intent it = new Intent(ServiceConstants.SERVICE_CLASS_NAME);
            it.setPackage(ABCP_PACKAGE_NAME);
            boolean result = context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
            // bound records whether there is a bind to undo in disconnect; a false result means
            // the service could not be bound, so the attempt fails now.
            bound = result;
            if (!result) {
                BpasLog.warn(TAG, "connect result fail");
                mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                connecting = false;
                notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
            }
        } catch (Exception e) {
            BpasLog.debug(TAG, "connect error", e);
            mainHandler.removeMessages(MSG_CONNECT_TIMEOUT);
            connecting = false;
            notifyConnectionFailed(BPaaSResponse.ECODE_SERVICE_CONNECTED_FAIL);
        }
    }

    /**
     * Stopping is final for this instance, since write() and connect() return early afterwards.
     * The worker handler is dropped before disconnect fails the outstanding work, and the package
     * receiver is removed last.
     */
    @Override
    public void stop() {
        stopped = true;
        BpasLog.info(TAG, "stop connect:" + this);
        ThreadCreatorFactory.getCreator().quit();
        ipcHandler = null;
        connecting = false;
        disconnect();
        executing = false;
        unregisterPackageReceiver();
    }

    /**
     * Returns the package chosen by the latest connect(), or the default constant before any
     * connect.
     */
    private static String getBpaasPackageName() {
        return ABCP_PACKAGE_NAME;
    }

    /**
     * Registers at most once; the existing receiver is kept until stop() removes it.
     */
    private synchronized void registerPackageReceiver() {
        if (packageReceiver != null) {
            return;
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    return;
                }
                // The data string has the form package:<name>; stripping the prefix leaves the
                // name, so package:a.b.c becomes a.b.c.
                String pkg = intent.getDataString();
                if (pkg != null) {
                    pkg = pkg.replace("package:", "");
                }
                if (getBpaasPackageName() != null && getBpaasPackageName().equals(pkg)) {
                    BpasLog.info(TAG, "bpaas package event " + intent.getAction());

                    // connect() returns early when already connected or connecting, so an event
                    // during either state does nothing.
                    AbcpIpcChannel.this.connect();
                }
            }
        };
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
            BpasLog.info(TAG, "registerPackageEvent");
        } catch (Throwable e) {
            // Cleared on failure, so the next connect() tries to register again.
            packageReceiver = null;
            BpasLog.debug(TAG, "registerPackageEvent error", e);
        }
    }

    private synchronized void unregisterPackageReceiver() {
        if (packageReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(packageReceiver);
            BpasLog.info(TAG, "unregisterPackageEvent");
        } catch (Throwable e) {
            BpasLog.debug(TAG, "unregisterPackageEvent error", e);
        }
        packageReceiver = null;
    }

    @Override
    public void addInitWaitRequest(String module, IpcFuture<?> request) {
        BpasLog.info(TAG, "addInitWaitRequest: appId=" + module + "; " + this);
        synchronized (initWaitingRequests) {
            initWaitingRequests.put(module, request);
        }
    }

    /**
     * The given request is queued first, then every cached init request not yet done, in the map's
     * iteration order. The cache ends empty, and requests that are already done are discarded
     * without another callback.
     */
    @Override
    public void startInitRequest(IpcFuture<?> request) {
        BpasLog.info(TAG, "startInitRequest request=" + request + "; " + this);
        if (request != null) {
            write(request);
        }

        synchronized (initWaitingRequests) {
            if (!initWaitingRequests.isEmpty()) {
                BpasLog.info(TAG, "startInitRequest cache size=" + initWaitingRequests.size());
                for (Iterator<IpcFuture<?>> it = initWaitingRequests.values().iterator(); it.hasNext(); ) {
                    IpcFuture<?> info = it.next();
                    if (info != null) {
                        if (!info.isDone()) {
                            write(info);
                        } else {
                            BpasLog.info(TAG, "handle waiting job ignore, already done");
                        }
                    }
                    it.remove();
                }
            }
        }
    }

    @Override
    public void removeInitWaitRequest(String module) {
        BpasLog.info(TAG, "removeInitWaitRequest: appId=" + module + "; " + this);
        synchronized (initWaitingRequests) {
            initWaitingRequests.remove(module);
        }
    }

    /**
     * The map lock covers only getting or creating the app's list; the add holds the list's own
     * lock, as handleWaitRequests, failWaitRequests and removeRequest do.
     */
    @Override
    public void addWaitRequest(String appId, IpcFuture<?> request) {
        List<IpcFuture<?>> cacheList;
        synchronized (waitingRequests) {
            cacheList = waitingRequests.get(appId);
            if (cacheList == null) {
                cacheList = new ArrayList<IpcFuture<?>>();
                waitingRequests.put(appId, cacheList);
            }
        }
        synchronized (cacheList) {
            cacheList.add(request);
        }
        BpasLog.info(TAG, new StringBuilder().append("addWaitRequest appId=").append(appId)
                .append("; size=").append(cacheList.size()).append("; ").append(this).toString());
    }

    /**
     * Moves the app's unfinished waiting requests into the send queue in the order they were
     * added, skipping done ones. The emptied list stays in the map for later adds; an unknown
     * appId does nothing.
     */
    @Override
    public void handleWaitRequests(String appId) {
        final List<IpcFuture<?>> cacheList;
        synchronized (waitingRequests) {
            cacheList = waitingRequests.get(appId);
        }
        BpasLog.info(TAG, new StringBuilder().append("handleWaitRequests appId=")
                .append(appId).append("; size=")
                .append(cacheList == null ? null : cacheList.size()).append("; ").append(this)
                .toString());
        if (cacheList == null) {
            return;
        }

        synchronized (cacheList) {
            if (!cacheList.isEmpty()) {
                for (Iterator<IpcFuture<?>> it = cacheList.iterator(); it.hasNext(); ) {
                    IpcFuture<?> info = it.next();
                    if (info != null) {
                        if (!info.isDone()) {
                            write(info);
                        } else {
                            BpasLog.info(TAG, "handle waiting job ignore, already done");
                        }
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * Fails every request in the app's list with the given code and empties the list; an unknown
     * appId does nothing. clearTasks calls this for each appId while holding the map lock.
     */
    @Override
    public void failWaitRequests(String appId, String errCode) {
        final List<IpcFuture<?>> cacheList;
        synchronized (waitingRequests) {
            cacheList = waitingRequests.get(appId);
        }
        BpasLog.info(TAG, new StringBuilder()
                .append("failWaitRequests appId=").append(appId)
                .append(", subCode=").append(errCode)
                .append("; size=").append(cacheList == null ? null : cacheList.size())
                .append("; ").append(this).toString());
        if (cacheList == null) {
            return;
        }

        synchronized (cacheList) {
            if (!cacheList.isEmpty()) {
                for (Iterator<IpcFuture<?>> it = cacheList.iterator(); it.hasNext(); ) {
                    IpcFuture<?> info = it.next();
                    if (info != null) {
                        info.fail(BPaaSResponse.RESULT_CODE_FAIL, errCode);
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * Drops the app's whole list; requests still in it are neither sent nor failed.
     */
    @Override
    public void removeWaitRequest(String appId) {
        BpasLog.info(TAG, "removeWaitRequest appId=" + appId + "; " + this);
        synchronized (waitingRequests) {
            waitingRequests.remove(appId);
        }
    }

    /**
     * Cancels one request by session. It matches future.getName() against sessionId among the
     * running tasks first, then in the app's waiting list, resetting and removing only the first
     * match, and returns true when one was found. Queued pendingRequests and init-waiting requests
     * are not searched.
     */
    @Override
    public boolean removeRequest(String appId, String sessionId) {
        BpasLog.info(TAG, new StringBuilder().append("removeRequest: appId=").append(appId)
                .append("; sessionId=").append(sessionId).append("; ").append(this).toString());

        // Both ids are required; a null or empty one removes nothing.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(appId)) {
            return false;
        }

        boolean isRemoved = false;
        synchronized (runningTasks) {
            BpasLog.info(TAG, "removeRequest: mRunningTasks=" + runningTasks.size());
            if (!runningTasks.isEmpty()) {
                for (Iterator<IpcFuture<?>> it = runningTasks.iterator(); it.hasNext(); ) {
                    IpcFuture<?> future = it.next();
                    if (future != null && TextUtils.equals(future.getName(), sessionId)) {
                        isRemoved = true;
                        future.reset();
                        it.remove();
                        break;
                    }
                }

            }
        }

        if (!isRemoved) {
            synchronized (waitingRequests) {
                BpasLog.info(TAG, "removeRequest mWaitingRequest=" + waitingRequests.size());
                final List<IpcFuture<?>> blockedList = waitingRequests.get(appId);
                if (blockedList != null && !blockedList.isEmpty()) {
                    // The list's own lock, as the other users of the list take it.
                    synchronized (blockedList) {
                        for (Iterator<IpcFuture<?>> it = blockedList.iterator(); it.hasNext(); ) {
                            IpcFuture<?> future = it.next();
                            if (TextUtils.equals(sessionId, future.getName())) {
                                isRemoved = true;
                                future.reset();
                                it.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isRemoved;
    }
}
