/*
 * Polls a shared memory region for camera frames written by another party and passes each frame to
 * a BPaaSCallback. read() takes the descriptor and frame geometry from a Bundle, reports them in a
 * 10001 event, and maps the region as one status byte followed by one frame. It then starts
 * ReadRunnable on a worker HandlerThread. Each poll claims a written frame by writing READING,
 * copies the frame if the status is still READING, writes IDLE and sends the frame as a 10002
 * event; an empty read becomes a 10003 event. Polling repeats every 20 ms until stop() clears
 * mRunning, quits the thread and closes the region.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.zoloz.smile2pay.camera.MemoryFileHelper;
import com.alipay.zoloz.smile2pay.camera.ZolozCamera;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class LargeChannel {

    public static final String TAG = "n1";

    /**
     * Created by the first read() after construction or after stop(); stop() quits it and clears
     * both fields, so the next read() builds a new pair.
     */
    public HandlerThread mWorkerThread;
    public Handler mWorkerHandler;

    public final String mChannelName;

    /**
     * stop() sets it to false and read() sets it back to true; a poll reschedules itself only
     * while it is true.
     */
    public AtomicBoolean mRunning;

    /**
     * Byte 0 holds the status and bytes 1 to the frame size hold the frame, which is why read()
     * maps len + 1 bytes.
     */
    public MemoryFile mFile;

    /**
     * read() sizes it to exactly one frame, and every successful poll overwrites it in place.
     */
    public byte[] mReadBuffer = null;

    public BPaaSCallback mCallback;


    public LargeChannel(String channelName) {
        BpasLog.info(TAG,"LargeChannel init");
        this.mRunning = new AtomicBoolean(true);
        this.mChannelName = channelName;
    }

    /**
     * Bytes per frame for a format code. For 640 by 480, code 0 gives 460800, code 4 gives 921600
     * and code 3 gives 1228800. Any other code returns -1, and read() then starts nothing.
     */
    public static int frameSize(int width, int height, int imageFormat) {
        switch (imageFormat) {
            case 0:
                return (width * height * 3 / 2);
            case 4:
                return (width * height * 3);
            case 3:
                return (width * height * 4);
            default:
                break;
        }
        return -1;
    }

    /**
     * One instance is posted and then reposts itself, so the whole polling loop runs this same
     * Runnable.
     */
    public final ReadRunnable mReadTask = new ReadRunnable();

    public class ReadRunnable implements Runnable {

        public static final int POLL_DELAY_MS = 20;

        @Override
        public void run() {

            // Read once into a local; with no file the poll returns without rescheduling, so
            // polling stays stopped until the next read().
            MemoryFile memoryFile = mFile;
            if (memoryFile == null) {
                return;
            }

            /*
            先确定读者（MemoryFile）状态
             */
            int status = ZolozCamera.STATUS_INVALID;
            StringBuffer buffer = new StringBuffer();
            InputStream is = null;
            try {
                is = memoryFile.getInputStream();
                // A fresh MemoryFile input stream starts at offset 0, so this single byte is the
                // status.
                status = is.read();
                buffer.append("status[" + status + "]");
            } catch (Throwable e) {
                BpasLog.error(getTag(),e);
                // A failure stops the channel, and because mRunning is then false the check at the
                // end of run() does not reschedule.
                stop();
                buffer.append("error[" + e.getLocalizedMessage() + "]");
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        BpasLog.error(getTag(),e);
                    }
                }
            }

            BpasLog.info(getTag(), LogBuilder.newBuilder("run()").append(buffer.toString()).append("").toString());

            // A written status means the writer has put a frame in; anything else just reschedules the
            // poll.
            if (ZolozCamera.STATUS_WRITTEN == status) {//写者已写入数据
                // a failed read is still reported below, with count 0
                boolean callback = true;
                int count = 0;
                //标记读取中
                sendStatus(LargeChannel.this, ZolozCamera.STATUS_READING);
                try {
                    is = memoryFile.getInputStream();
                    status = is.read();
                    // The status is read again because the writer may have changed it since the
                    // first check; only a file still marked reading is copied.
                    if (ZolozCamera.STATUS_READING == status) {
                        // After the status byte the stream continues at offset 1, so this copies
                        // up to one frame into mReadBuffer; count is the number of bytes actually
                        // read.
                        count = is.read(mReadBuffer, 0, mReadBuffer.length);
                        BpasLog.info(getTag(), "read: status == STATUS_READING, count==" + count);
                    } else {
                        callback = false;
                        BpasLog.info(getTag(), "read: status == " + status + ", callback=false, count=0");
                    }
                } catch (Throwable e) {
                    BpasLog.error(getTag(),e);
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (Throwable e) {
                            BpasLog.error(getTag(),e);
                        }
                    }
                }

                // If the status changed between the two checks, neither IDLE nor any event is
                // sent, and the next poll looks again.
                if (callback) {
                    //标记读完成
                    sendStatus(LargeChannel.this, ZolozCamera.STATUS_IDLE);
                    if (mCallback != null) {
                        if (0 < count) {
                            Bundle data = new Bundle();
                            data.putByteArray("data", mReadBuffer);
                            BpasLog.info(getTag(), LogBuilder.newBuilder("回调数据大小 = ").append(mReadBuffer.length).toString());
                            mCallback.onEvent(mChannelName, "10002", data);
                        }else{
                            BpasLog.info(getTag(), "read camera data count = " + count);
                            // This point is reached only when mCallback is set, which notifyError
                            // relies on.
                            sendError(LargeChannel.this, "read camera data count = " + count);
                        }
                    }

                }
            }

            // Checked after the work, so a stop() from another thread or from inside this poll
            // ends the loop. At 20 ms per poll that is about 50 polls a second.
            if (null != mWorkerHandler && mRunning != null && mRunning.get()) {
                mWorkerHandler.postDelayed(this, POLL_DELAY_MS);
            }
        }
    }


    /**
     * Overwrites the status byte at offset 0 through a new output stream. With no file nothing is
     * written, and write failures are logged and ignored.
     */
    private void writeStatus(int status) {
        MemoryFile memoryFile = mFile;
        if (memoryFile == null) {
            return;
        }
        OutputStream os = null;
        try {
            os = memoryFile.getOutputStream();
            os.write(status);
            os.flush();
        } catch (Throwable e) {
            BpasLog.error(TAG,e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Throwable e) {
                    BpasLog.error(TAG,e);
                }
            }
        }
    }


    private static void sendStatus(LargeChannel largeChannel, int status){
        largeChannel.writeStatus( status);
    }

    private static void sendError(LargeChannel largeChannel, String errorMsg){
        largeChannel.notifyError( errorMsg);
    }



    /**
     * Sends a 10003 event whose Bundle carries msg only when errorMsg is non-empty; mCallback must
     * be non-null.
     */
    private void notifyError(String errorMsg){
        Bundle data = new Bundle();
        String code = "";
        if (!TextUtils.isEmpty(code)) {
            data.putCharSequence("code", code);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            data.putCharSequence("msg", errorMsg);
        }
        mCallback.onEvent(mChannelName, "10003", data);
    }

    private static String getTag(){
        return TAG;
    }

    /**
     * Quitting the worker thread ends the polling loop; mRunning also stops a poll that is already
     * running from rescheduling. The shared memory is closed, and a later read() starts a new
     * worker thread.
     */
    public synchronized void stop() {
        BpasLog.info(TAG,"LargeChannel stop");
        if (this.mRunning != null) {
            this.mRunning.set(false);
        }
        if (null != mWorkerThread) {
            mWorkerThread.quit();
            mWorkerThread = null;
            mWorkerHandler = null;
        }
        if (null != mFile) {
            mFile.close();
            mFile = null;
        }

    }

    /**
     * The callback is stored before params are checked, so a call with null params or an unknown
     * format still replaces mCallback while starting nothing.
     */
    public void read(Bundle params, BPaaSCallback callback) {
        BpasLog.info(TAG, "read 开始读取");
        mCallback = callback;

        if (null != params) {
            // init carries the region's descriptor, and w, h, f and r carry width, height, format
            // code and rotation. Missing ints read as 0, so frameSize(0, 0, 0) is 0 and nothing
            // starts.
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) params.getParcelable("init");
            int w = params.getInt("w");
            int h = params.getInt("h");
            int f = params.getInt("f");
            int r = params.getInt("r");
            int len = frameSize(w, h, f);
            if (0 < len) {
                CameraParams init = new CameraParams();
                init.setFrameFormat(f);
                init.setWidth(w);
                init.setHeight(h);
                init.setRotate(r);
                init.setParcelFileDescriptor(pfd);
                Bundle data = new Bundle();
                data.putParcelable("init", init);
                if (callback != null) {
                    // The 10001 event gives the callback the geometry and descriptor before any
                    // frame arrives.
                    callback.onEvent(mChannelName, "10001", data);
                }
                mReadBuffer = new byte[len];

                if (pfd != null) {
                    BpasLog.info(TAG,"pfd != null");
                    // The extra byte is the status byte in front of the frame.
                    mFile = MemoryFileHelper.openMemoryFile( pfd, (len + 1), ErrorCodes.PROTECTION_WRITE| ErrorCodes.PROTECTION_READ);
                }else{
                    BpasLog.info(TAG,"pfd == null");
                }

                try {
                    // Disabling purging keeps the kernel from reclaiming the region's pages while
                    // frames are exchanged; a failure is logged and read() carries on.
                    mFile.allowPurging(false);
                } catch (Throwable e) {
                    BpasLog.error(TAG,e);
                }
                // The worker thread is created once and reused by later read() calls until stop().
                mRunning.set(true);
                if (null == mWorkerThread) {
                    mWorkerThread = new HandlerThread("bpass_large_channel");
                    mWorkerThread.setDaemon(true);
                    mWorkerThread.setPriority(Thread.MAX_PRIORITY);
                    mWorkerThread.start();
                    mWorkerHandler = new Handler(mWorkerThread.getLooper());
                    BpasLog.info(TAG,"new Handler(mWorkerThread.getLooper())t");
                }
                BpasLog.info(TAG,"mWorkerThreadHandler.post");
                mWorkerHandler.post(mReadTask);
            }
        }
    }

}
