/*
 * Client side of an IPC channel named "cmdXpIpc": each request is a General.GeneralMessage whose
 * integer cmd picks the operation and whose content is a JSON string, sent through the IPC client
 * API with a fixed timeout, and the reply's JSON content is parsed for one field. initialize must
 * run first, since it starts the worker HandlerThread whose Handler every subscribe, unsubscribe
 * and callback setter posts to, registers one listener for pushed messages, and starts a
 * ten-second activation poll. Pushed messages with cmd 100 are routed by their "method" to
 * callbacks kept in two maps, one for string callbacks and one for byte callbacks.
 */
package com.alipay.iot.sdk.xpconnect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.ipc.IpcSubscribeCallback;
import com.alipay.iot.service.proto.General;
import com.google.protobuf.GeneratedMessageV3;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XPConnectImpl implements XPConnectAPI {

    private static final String TAG = "xpconnect";

    /**
     * Both are created in initialize; before that mWorkerHandler is null, so any method that posts
     * to it throws a NullPointerException.
     */
    private HandlerThread mWorkerThread = null;
    private Handler mWorkerHandler = null;

    /**
     * Values of the cmd field in requests sent over CMD_XP_IPC; each request method below reads
     * one field from the reply's JSON content.
     */
    private final static int CMD_GET_DEVICE_ACTIVATION = 1;
    private final static int CMD_PUBLISH = 2;
    private final static int CMD_GET_PK = 3;
    private final static int CMD_PUBLISH_EX = 4;

    /**
     * The cmd value of pushed messages that subscribeAllMessage dispatches; pushed messages with
     * any other cmd are ignored.
     */
    private final static int CMD_ON_MESSAGE = 100;

    private final static String CMD_XP_IPC = "cmdXpIpc";
    /**
     * Passed as the timeout argument of every NanoIpcCallWithPb call in this class.
     */
    private final static int NANO_IPC_CALL_TIMEOUT = 1000;

    /**
     * Used as the Handler.postDelayed delay in milliseconds: 10 * 1000 = 10000 ms, one activation
     * check every ten seconds.
     */
    private final static int DEVICE_ACTIVATION_CHECK_INTERVAL = 10 * 1000;

    /**
     * Assigned through a post to the worker thread and read by deviceActivationStateChecker, which
     * also runs there.
     */
    private IDeviceActivationStateCallback deviceActivationStateCallback = null;

    /**
     * Maps a method name to its string callbacks in insertion order; changed only on the worker
     * thread and read by the pushed-message listener.
     */
    private HashMap<String, List<ISubscribeCallback>> mapSubscribeCallback = new HashMap<String, List<ISubscribeCallback>>();

    /**
     * Same layout as mapSubscribeCallback, for callbacks that receive the decoded byte payload.
     */
    private HashMap<String, List<ISubscribeCallbackEx>> mapSubscribeCallbackEx = new HashMap<String, List<ISubscribeCallbackEx>>();

    /**
     * Result of the last SubscribeIpcMsg call; left unchanged when that call throws, and starts
     * false.
     */
    private boolean messagesSubscribed;

    @Override
    public void initialize(Context appContext, String appId) {
        // The thread must be started before its Looper is taken, and the Handler must exist before
        // periodCheckDeviceActivationState posts the first check, due ten seconds later.
        mWorkerThread = new HandlerThread("XPConnectWorkerClientThread");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        subscribeAllMessage();
        periodCheckDeviceActivationState();

    }

    @Override
    public void initialize(Context appContext, String appId, InitFinishCallback initFinishCallback) {
        initialize(appContext, appId);
        // initFinished(true) is reported as soon as initialize returns, whether or not the message
        // subscription inside it succeeded.
        if(initFinishCallback!=null) {
            initFinishCallback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
        if(mWorkerThread !=null){
            // quitSafely still runs messages already due but drops delayed ones, such as the next
            // queued activation check.
            mWorkerThread.quitSafely();
        }
        mWorkerThread = null;
    }

    @Override
    public void setDeviceActivationStateCallback(final IDeviceActivationStateCallback cb) {
        // Posted rather than assigned directly, so the field is only written on the worker thread
        // where it is read.
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceActivationStateCallback = cb;
            }
        });
    }

    /**
     * Blocking IPC query that returns true only when the reply's JSON content has "isActivated"
     * set to true; no reply, empty content, a missing key or any exception gives false, with
     * exceptions only logged.
     */
    @Override
    public boolean isActivated() {
        boolean activated = false;
        try {
            General.GeneralMessage msg = General.GeneralMessage.newBuilder()
                    .setCmd(CMD_GET_DEVICE_ACTIVATION)
                    .setContent("{}")
                    .build();
            General.GeneralMessage resp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(CMD_XP_IPC, msg,
                    General.GeneralMessage.class,NANO_IPC_CALL_TIMEOUT);
            if(resp!=null){
                if (TextUtils.isEmpty(resp.getContent())){
                    activated =  false;
                }else{
                    activated = new JSONObject(resp.getContent()).getBoolean("isActivated");
                    return activated;
                }
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG,e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        return activated;
    }

    /**
     * Returns the reply's "productKey", "" when the reply content is empty, and null when there is
     * no reply or an exception is thrown, including a missing key.
     */
    @Override
    public String getProductKey() {
        try {
            General.GeneralMessage msg = General.GeneralMessage.newBuilder()
                    .setCmd(CMD_GET_PK)
                    .setContent("{}")
                    .build();
            General.GeneralMessage resp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(CMD_XP_IPC, msg,
                    General.GeneralMessage.class,NANO_IPC_CALL_TIMEOUT);
            if(resp!=null){
                Log.e(TAG,resp.getContent());
                if (TextUtils.isEmpty(resp.getContent())){
                    return  "";
                }else { return new JSONObject(resp.getContent()).getString("productKey");}



            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends method, body, sessionId and header as one JSON object under CMD_PUBLISH; returns the
     * reply's "result" boolean, or false on no reply, empty content or any exception.
     */
    @Override
    public boolean publish(String method, String body, long sessionId, String header) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", method);
            jsonObject.put("body", body);
            jsonObject.put("sessionId",sessionId);
            jsonObject.put("header",header);

            General.GeneralMessage msg = General.GeneralMessage.newBuilder()
                    .setCmd(CMD_PUBLISH)
                    .setContent(jsonObject.toString())
                    .build();
            General.GeneralMessage resp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(CMD_XP_IPC, msg,
                    General.GeneralMessage.class, NANO_IPC_CALL_TIMEOUT);
            if (resp != null) {
                Log.e(TAG,resp.getContent());
                if (TextUtils.isEmpty(resp.getContent())) {
                    return false;
                } else {
                    success = new JSONObject(resp.getContent()).getBoolean("result");
                    return success;
                }
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return success;

    }

    /**
     * Callbacks are appended per method without a duplicate check, so adding the same callback
     * twice makes it run twice for each message.
     */
    @Override
    public  void subscribe( final String method, final ISubscribeCallback subscribeCallback){

        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {

                List<ISubscribeCallback> mIsubs = mapSubscribeCallback.get(method);
                if (mIsubs==null) {
                    mIsubs = new ArrayList<ISubscribeCallback>();
                    mapSubscribeCallback.put(method, mIsubs);
                }
                mIsubs.add(subscribeCallback);
                // The subscription made at initialize fails while the service is not bound yet.
                if (!messagesSubscribed) {
                    subscribeAllMessage();
                }
            }
        });

    }

    /**
     * ArrayList.remove takes out only the first equal occurrence; an unknown method or callback
     * changes nothing, and an emptied list stays in the map.
     */
    @Override
    public void unsubscribe( final String method, final ISubscribeCallback subscribeCallback){
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ISubscribeCallback> mIsubs = mapSubscribeCallback.get(method);
                if (mIsubs!=null) {
                    mIsubs.remove(subscribeCallback);
                }
            }
        });
    }

    /**
     * The bytes travel as Base64.DEFAULT text under "everything" with CMD_PUBLISH_EX; the reply is
     * handled as in the string publish.
     */
    @Override
    public boolean publish( byte[] body) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("everything",Base64.encodeToString(body,Base64.DEFAULT));

            General.GeneralMessage msg = General.GeneralMessage.newBuilder()
                    .setCmd(CMD_PUBLISH_EX)
                    .setContent(jsonObject.toString())
                    .build();
            General.GeneralMessage resp = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(CMD_XP_IPC, msg,
                    General.GeneralMessage.class, NANO_IPC_CALL_TIMEOUT);
            if (resp != null) {
                Log.e(TAG,resp.getContent());
                if (TextUtils.isEmpty(resp.getContent())) {
                    return false;
                } else {
                    success = new JSONObject(resp.getContent()).getBoolean("result");
                    return success;
                }
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return success;

    }

    /**
     * Only records the callback; the IPC subscription itself is made by initialize or by the
     * string form of subscribe.
     */
    @Override
    public  void subscribe( final String method, final ISubscribeCallbackEx subscribeCallbackEx){
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {

                List<ISubscribeCallbackEx> mIsubs = mapSubscribeCallbackEx.get(method);
                if (mIsubs==null) {
                    mIsubs = new ArrayList<ISubscribeCallbackEx>();
                    mapSubscribeCallbackEx.put(method, mIsubs);
                }

                mIsubs.add(subscribeCallbackEx);
            }
        });

    }
    /**
     * Same removal rules as the string unsubscribe, applied to the byte callback map.
     */
    @Override
    public void unsubscribe( final String method, final ISubscribeCallbackEx subscribeCallbackEx){
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {

                List<ISubscribeCallbackEx> mIsubs = mapSubscribeCallbackEx.get(method);
                if (mIsubs!=null) {
                    mIsubs.remove(subscribeCallbackEx);
                }
            }
        });

    }

    /**
     * A failed subscription is only logged and remembered, so that subscribe() tries again.
     */
    private void subscribeAllMessage() {
        try {
            // One listener serves every pushed message on CMD_XP_IPC, and its body runs the
            // callbacks directly rather than posting them to the worker handler.
            messagesSubscribed = APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg(CMD_XP_IPC, new IpcSubscribeCallback() {
                @Override
                public void onRecvSubscribeIpcMsg(String s, GeneratedMessageV3 generatedMessageV3) {
                    General.GeneralMessage msg = (General.GeneralMessage) generatedMessageV3;
                    if (msg != null) {
                        if (msg.getCmd() == CMD_ON_MESSAGE) {
                            try {
                                if (!TextUtils.isEmpty(msg.getContent())) {
                                    JSONObject json = new JSONObject(msg.getContent());
                                    DownMessage downMsg = new DownMessage();
                                    // getString throws JSONException when any of the three keys is
                                    // absent, so content such as {"method":"m","body":"b"} without
                                    // "evertything" is only logged and no callback of either kind
                                    // runs.
                                    downMsg.method = json.getString("method");
                                    downMsg.body = json.getString("body");
                                    downMsg.evertything = json.getString("evertything");

                                    List<ISubscribeCallback> mIsubs = mapSubscribeCallback.get(downMsg.method);
                                    // String and byte callbacks are each reached whether or not
                                    // the method has callbacks of the other kind.
                                    if (mIsubs!=null) {
                                        Iterator iterator = mIsubs.iterator();
                                        while (iterator.hasNext()) {
                                            ISubscribeCallback cb = (ISubscribeCallback) iterator.next();
                                            cb.onMessage(downMsg.method, downMsg.body);
                                        }
                                    }

                                    // Byte callbacks run only when "evertything" is non-empty; it
                                    // is decoded once and the same array goes to each byte
                                    // callback of the method.
                                    if(!TextUtils.isEmpty(downMsg.evertything)) {
                                        byte[] bytes = Base64.decode(downMsg.evertything, Base64.DEFAULT);
                                        List<ISubscribeCallbackEx> mIsubsEx = mapSubscribeCallbackEx.get(downMsg.method);
                                        if (mIsubsEx != null) {
                                            Iterator iteratorEx = mIsubsEx.iterator();
                                            while (iteratorEx.hasNext()) {
                                                ISubscribeCallbackEx cbEx = (ISubscribeCallbackEx) iteratorEx.next();
                                                cbEx.onMessage(bytes);
                                            }
                                        }

                                    }

                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }

                }
            }, General.GeneralMessage.class);
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }


    // Reschedules itself first, then reports the current activation state.
    private Runnable deviceActivationStateChecker = new Runnable() {
        @Override
        public void run() {
            periodCheckDeviceActivationState();

            // isActivated blocks on the IPC call here on the worker thread, so posted subscribe
            // and unsubscribe work waits until it returns.
            boolean activated = isActivated();
            if(deviceActivationStateCallback!=null)
            {
                deviceActivationStateCallback.onDeviceActivationState(activated);
            }
        }
    };

    /**
     * Queues one delayed run of deviceActivationStateChecker; since each run calls this again,
     * checks repeat every ten seconds from initialize until the worker thread quits.
     */
    private void periodCheckDeviceActivationState() {
        mWorkerHandler.postDelayed(deviceActivationStateChecker, DEVICE_ACTIVATION_CHECK_INTERVAL);
    }

}
