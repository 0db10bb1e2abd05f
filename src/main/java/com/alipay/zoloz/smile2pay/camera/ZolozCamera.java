/*
 * Receives camera preview frames from a remote service through shared memory and hands them to one
 * registered callback. register asks the service to open the camera, maps the memory file it
 * returns (one status byte followed by one frame) and starts a worker thread that polls it every
 * 20 ms. unregister releases the camera, stops the thread and closes the memory. The first byte is
 * a handshake: when it reads written, the poller sets it to reading, copies the frame, sets it
 * back to idle and delivers the copy. register and unregister serialize on the class monitor, and
 * each poll runs under a PLock when initZolozCamera could create one.
 */
package com.alipay.zoloz.smile2pay.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.MemoryFile;
import android.system.OsConstants;

import com.alipay.iot.bpaas.api.remoteview.CameraParams;
import com.alipay.zoloz.smile2pay.ISmile2PayService;
import com.alipay.zoloz.smile2pay.logger.Log;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.pqpo.plocklib.PLock;

public class ZolozCamera {
    public static final String TAG = "Camera";

    /**
     * Protection flags used when mapping the shared memory in register.
     */
    public static final int PROT_READ = OsConstants.PROT_READ;
    public static final int PROT_WRITE = OsConstants.PROT_WRITE;

    /**
     * Values kept in byte 0 of the shared memory.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WRITTEN = 1;
    public static final int STATUS_WRITING = 2;
    public static final int STATUS_READING = 3;
    /**
     * Also equals what InputStream.read returns at end of stream, so an empty region reads as
     * invalid too.
     */
    public static final int STATUS_INVALID = -1;

    /**
     * Stays null unless initZolozCamera finds the storage write permission; each poll then skips
     * locking.
     */
    public PLock mPLockMem = null;
    public static ZolozCamera sInstance = new ZolozCamera();

    public MemoryFile mMemoryFile;
    public ISmile2PayService mSmile2PayService;
    public CameraPreviewCallback mPreviewCallback;
    public HandlerThread mWorkerThread;
    public Handler mWorkerThreadHandler;
    /**
     * One shared instance, so unregister can remove its pending post with removeCallbacks.
     */
    public PreviewRunnable mPreviewRunnable = new PreviewRunnable();
    public Context mContext = null;

    public static synchronized ZolozCamera getInstance() {
        return sInstance;
    }

    /**
     * Creates the PLock on a file in external storage only when WRITE_EXTERNAL_STORAGE is granted;
     * otherwise polling runs unlocked.
     */
    public void initZolozCamera(Context context) {
        mContext = context;
        String lockFile;
        PackageManager pm = context.getPackageManager();
        int permission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        if (PackageManager.PERMISSION_GRANTED == permission) {
            lockFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".plock-smile";
            mPLockMem = new PLock(lockFile);
            PLock.setDefault(mPLockMem);
            Log.d(TAG, "ZolozCamera.initZolozCamera() : mPLockMem=" + mPLockMem + ",lockFile = " + lockFile);
        }
    }

    /**
     * Opens the camera through the service and starts polling the shared memory for preview frames.
     */
    public void register(int cameraId, Map<String, Object> cameraExts, ISmile2PayService smile2PayService, CameraPreviewCallback previewCallback) {
        Log.d(TAG, "ZolozCamera.register() : smile2PayService=" + smile2PayService+", previewCallback="+previewCallback);

        // A null callback makes register do nothing, not even report an error.
        if (null != previewCallback) {
            synchronized (ZolozCamera.class) {
                // Only one session at a time; a second register gets error -1 and leaves the
                // current session untouched.
                if (null != mPreviewCallback) {
                    previewCallback.error(-1, "null != mPreviewCallback", null);
                    return;
                }
                String errorMsg = null;
                try {
                    if (null == smile2PayService) {
                        errorMsg = "null == smile2PayService";
                    } else {
                        mSmile2PayService = smile2PayService;
                        mPreviewCallback = previewCallback;
                        CameraParams cameraParams = new CameraParams();
                        // Forwards service errors to the callback, copying the Bundle into a map
                        // and dropping null values.
                        ICameraCallback.Stub cameraCallback = new ICameraCallback.Stub() {
                            @Override
                            public void onCameraError(int error, String message, Bundle data) {
                                if (null != mPreviewCallback) {
                                    Map<String, Object> extras = null;
                                    if(null != data){
                                        // The class loader lets the Bundle unmarshal values whose
                                        // classes come from this app's loader.
                                        data.setClassLoader(Smile2PayResponse.class.getClassLoader());
                                        extras = new HashMap<String, Object>(data.size());
                                        Set<String> keys = data.keySet();
                                        if(!keys.isEmpty()){
                                            for (String key : keys) {
                                                Object value = data.get(key);
                                                if (null != value) {
                                                    extras.put(key, value);
                                                }
                                            }
                                        }
                                    }
                                    mPreviewCallback.error(error, message, extras);
                                }
                            }
                        };

                        // The service fills cameraParams with width, height, frame format and the
                        // memory descriptor, all read below.
                        int code = mSmile2PayService.initCamera2(cameraId, cameraExts, cameraParams, cameraCallback);
                        Log.d(TAG, "cameraParams=" + cameraParams + ", code=" + code);
                        if (code != 0) {
                            previewCallback.error(code, "initCamera failed", null);
                            // No polling starts for a camera that failed to open.
                            return;
                        } else {
                            // For example 640 by 480 with format 0 gives 640 * 480 * 3 / 2 =
                            // 460800 bytes.
                            int length = length(cameraParams.getWidth(), cameraParams.getHeight(), cameraParams.getFrameFormat());

                            Log.d(TAG, "length=" + length);

                            // One extra byte at offset 0 holds the status, so the frame occupies
                            // bytes 1 to length.
                            mMemoryFile = MemoryFileHelper.openMemoryFile(cameraParams.getParcelFileDescriptor(), length+1, PROT_READ | PROT_WRITE);
                            try {
                                // Keeps the region from being purged; a failure here is only
                                // logged.
                                mMemoryFile.allowPurging(false);
                            } catch (Throwable t) {
                                Log.w(TAG, t);
                            }
                            // Starting at idle signals the writer that the first frame may be
                            // written.
                            writeMemFileStatus(STATUS_IDLE);
                            // Sized to one frame and reused by every poll, so a delivered array is
                            // overwritten by the next frame.
                            mPreviewCallback.mByteBuffer = new byte[length];
                            mPreviewCallback.cameraInit(cameraParams, null);
                        }
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    errorMsg = android.util.Log.getStackTraceString(t);
                }

                if (null != errorMsg) {
                    // Error -2 carries either the null-service message or the stack trace of any
                    // failure above.
                    previewCallback.error(-2, errorMsg, null);
                    return;
                }

                // The worker thread is created once per session and reused if still present.
                if (null == mWorkerThread) {
                    mWorkerThread = new HandlerThread("zoloz_ashmem_camera");
                    mWorkerThread.setDaemon(true);
                    mWorkerThread.setPriority(Thread.MAX_PRIORITY);
                    mWorkerThread.start();
                    mWorkerThreadHandler = new Handler(mWorkerThread.getLooper());
                }

                // The first poll runs as soon as the worker picks it up; later polls reschedule
                // themselves.
                mWorkerThreadHandler.post(mPreviewRunnable);
            }
        }
    }

    public void unregister() {
        Log.d(TAG, "ZolozCamera.unregister()");
        // Read into a local because this method does not hold the class monitor.
        CameraPreviewCallback previewCallback = mPreviewCallback;
        if (null != previewCallback) {
            unregister(previewCallback);
        }
    }

    public void unregister( CameraPreviewCallback previewCallback) {
        Log.d(TAG, "ZolozCamera.unregister() : previewCallback=" + previewCallback);
        if (null == previewCallback) {
            return;
        }

        synchronized (ZolozCamera.class) {
            if (null == mPreviewCallback) {
                Log.w(TAG, "IllegalState : null == mPreviewCallback, already unregister before ???");
                return;
            }

            // A callback that is not the registered one cannot end the session and is ignored
            // without a message.
            if (mPreviewCallback != previewCallback) {
                return;
            }

            try {
                ISmile2PayService smile2PayService = mSmile2PayService;
                if (null != smile2PayService) {
                    int code = smile2PayService.releaseCamera(-1, null);
                    Log.d(TAG, "Smile2PayService2.releaseCamera(-1, null) : code=" + code);
                }
            } catch (Throwable t) {
                Log.w(TAG, t);
            } finally {

                // Removing the pending poll and nulling the handler means a poll already running
                // finds no handler and does not post again.
                if (null != mWorkerThreadHandler) {
                    mWorkerThreadHandler.removeCallbacks(mPreviewRunnable);
                    mWorkerThreadHandler = null;
                }

                if (null != mWorkerThread) {
                    // quitSafely lets the looper finish, and join waits for any poll in progress,
                    // so the memory is not closed under it.
                    mWorkerThread.quitSafely();
                    Log.d(TAG, "mWorkerThread.quitSafely()");
                    try {
                        mWorkerThread.join();
                    } catch (InterruptedException ignored) {
                        Log.w(TAG, ignored);
                    }
                    mWorkerThread = null;
                }

                // The callback gets cameraRelease after its buffer reference is dropped.
                if (null != mPreviewCallback) {
                    mPreviewCallback.mByteBuffer = null;
                    mPreviewCallback.cameraRelease(null);
                    mPreviewCallback = null;
                }
                mSmile2PayService = null;
                // The shared memory of this session is closed; the next register maps its own.
                if (null != mMemoryFile) {
                    mMemoryFile.close();
                    mMemoryFile = null;
                }
            }

        }
    }

    /**
     * Each run makes one pass over the handshake, then schedules the next.
     */
    public class PreviewRunnable implements Runnable {

        public static final int DELAY_MILLIS = 20;

        @Override
        public void run() {
            if (null != mMemoryFile) {
                if (null != mPLockMem) {
                    // Held for the whole check and copy, so the status byte and frame are not
                    // touched by any other holder of the same lock meanwhile.
                    mPLockMem.lock();
                }

                InputStream inputStream = null;
                boolean callback = true;
                int count = 0;
                int status;
                try {
                    // Each new stream starts at offset 0, so the first read returns the status
                    // byte.
                    inputStream = mMemoryFile.getInputStream();
                    // A read failure is treated as STATUS_INVALID, which matches no state, so the frame
                    // is skipped.
                    status = inputStream.read();
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    status = STATUS_INVALID;
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (Throwable t) {
                            Log.w(TAG, t);
                        }
                    }
                }

                // Only a frame marked written is consumed; idle, writing, reading and failed reads
                // are skipped until the next poll.
                if (STATUS_WRITTEN == status) {
                    writeMemFileStatus(STATUS_READING);

                    try {
                        // The status is read again after marking it reading; if it changed in
                        // between, the frame is dropped and the byte is left as found.
                        inputStream = mMemoryFile.getInputStream();
                        status = inputStream.read();
                        if (null == mPreviewCallback) {
                            Log.w(TAG, "IllegalState: null == mPreviewCallback");
                        } else if (STATUS_READING == status) {
                            // The frame bytes follow the status byte; count is how many were
                            // copied.
                            count = inputStream.read(mPreviewCallback.mByteBuffer, 0, mPreviewCallback.mByteBuffer.length);
                        } else {
                            callback = false;
                            Log.i(TAG, "read: status == " + status(status) + ", callback=" + callback + ", count=" + count);
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, t);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (Throwable t) {
                                Log.w(TAG, t);
                            }
                        }
                    }

                    if (callback) {
                        // Idle is written before delivery, so the writer may start the next frame
                        // while the callback runs.
                        writeMemFileStatus(STATUS_IDLE);
                        if (null != mPreviewCallback) {
                            // A count of 0 or -1, including a failed copy that left count at 0, is
                            // reported as error -4 instead of a frame.
                            if (count > 0) {
                                mPreviewCallback.previewFrame(mPreviewCallback.mByteBuffer);
                            } else {
                                mPreviewCallback.error(-4, "read camera data count = " + count, null);
                            }
                        }
                    }
                }

                if (null != mPLockMem) {
                    mPLockMem.unlock();
                }
            }

            // Read into a local; unregister nulls the field, which ends the polling loop.
            Handler handler = mWorkerThreadHandler;
            if (null != handler) {
                // 20 ms between passes gives at most 50 polls a second.
                handler.postDelayed(this, DELAY_MILLIS);
            }
        }
    }

    /**
     * Writes one byte at offset 0 through a fresh stream; returns false when no memory is mapped
     * or the write throws.
     */
    public boolean writeMemFileStatus(int status) {
        MemoryFile memoryFile = mMemoryFile;
        if (null == memoryFile) {
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = memoryFile.getOutputStream();
            // OutputStream.write(int) stores only the low 8 bits of status.
            outputStream.write(status);
            outputStream.flush();
            return true;
        } catch (Throwable t) {
            Log.w(TAG, t);
            return false;
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                    Log.w(TAG, t);
                }
            }
        }
    }

    /**
     * Bytes per frame: format 0 uses 1.5 bytes a pixel, 3 uses four and 4 uses three. For example
     * 640 by 480 in format 4 gives 921600. Any other format gives -1.
     */
    public static int length(int width, int height, int format) {
        switch (format) {
            case 0:
                return width * height * 3/2;
            case 3:
                return width * height * 4;
            case 4:
                return width * height * 3;
            default:
                return -1;
        }
    }

    /**
     * Names a status for log lines; any unknown value is named STATUS_INVALID.
     */
    public static String status(int status){
        switch (status){
            case STATUS_IDLE:
                return "STATUS_IDLE";
            case STATUS_READING:
                return "STATUS_READING";
            case STATUS_WRITING:
                return "STATUS_WRITING";
            case STATUS_WRITTEN:
                return "STATUS_WRITTEN";
            case STATUS_INVALID:
                return "STATUS_INVALID";
            default:
                return "STATUS_INVALID";
        }
    }
}
