package uts.sdk.modules.boolAbcp

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

private const val SERIAL_TAG = "BoolAbcpSerial"
private const val EMPTY_READ_WAIT_MS = 20L

object SerialPortHelper {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val runningMap = ConcurrentHashMap<String, AtomicBoolean>()
    private val threadMap = ConcurrentHashMap<String, Thread>()
    private val streamMap = ConcurrentHashMap<String, FileInputStream>()

    @JvmStatic
    fun startRead(key: String, path: String, baudRate: String, callback: SerialReadCallback) {
        // Any earlier reader under the same key is stopped first, so each key has at most one
        // reader thread.
        stopRead(key)

        val file = File(path)
        if (!file.exists()) {
            // These two checks call back on the caller's thread, while errors from the reader
            // thread are posted to the main thread.
            callback.onError("串口不存在：$path")
            return
        }
        if (!file.canRead()) {
            callback.onError("串口无读取权限：$path")
            return
        }

        // A fresh flag for each start lets stopRead end this reader without touching a newer one
        // registered under the same key.
        val running = AtomicBoolean(true)
        runningMap[key] = running

        val thread = Thread {
            var stream: FileInputStream? = null
            try {
                configure(path, baudRate)
                stream = FileInputStream(file)
                // Registering the stream lets stopRead close it. Closing does not wake a read that
                // is blocked, so the flag is checked again once the read returns.
                streamMap[key] = stream

                val buffer = ByteArray(1024)
                while (running.get()) {
                    val len = stream.read(buffer)
                    if (!running.get()) {
                        break
                    }
                    // A zero or negative length loops again after a short wait, so end of stream
                    // never ends the thread and doesn't spin; only the flag or an exception does.
                    if (len <= 0) {
                        Thread.sleep(EMPTY_READ_WAIT_MS)
                        continue
                    }

                    // Bytes are decoded as GB2312 and fall back to UTF-8 only if that charset
                    // can't be loaded. A multibyte character split across two reads can decode
                    // wrongly.
                    val output = try {
                        String(buffer, 0, len, Charset.forName("GB2312"))
                    } catch (_: Exception) {
                        String(buffer, 0, len, Charsets.UTF_8)
                    }

                    mainHandler.post {
                        try {
                            callback.onData(output)
                        } catch (e: Exception) {
                            Log.e(SERIAL_TAG, "serial onData failed", e)
                        }
                    }
                }
            } catch (e: Exception) {
                // After stopRead clears the flag, the exception caused by closing the stream or
                // interrupting is expected and isn't reported.
                if (running.get()) {
                    Log.e(SERIAL_TAG, "serial read failed: $path", e)
                    mainHandler.post {
                        callback.onError(e.message ?: e.toString())
                    }
                }
            } finally {
                try {
                    stream?.close()
                } catch (_: Exception) {
                }
                // Only this reader's own entries are removed, never those a newer start placed
                // under the same key.
                stream?.let { streamMap.remove(key, it) }
                threadMap.remove(key, Thread.currentThread())
                runningMap.remove(key, running)
            }
        }
        thread.name = "BoolAbcpSerialRead-$key"
        threadMap[key] = thread
        thread.start()
    }

    @JvmStatic
    fun stopRead(key: String) {
        runningMap.remove(key)?.set(false)
        try {
            streamMap.remove(key)?.close()
        } catch (_: Exception) {
        }
        threadMap.remove(key)?.interrupt()
    }

    @JvmStatic
    fun stopAllRead() {
        runningMap.keys.toList().forEach { key ->
            stopRead(key)
        }
    }

    // Sets baud rate and 8N1 line settings on the device via stty, and waits for it before reading
    internal fun configure(path: String, baudRate: String) {
        try {
            val process = Runtime.getRuntime().exec(
                arrayOf(
                    "stty",
                    "-F",
                    path,
                    baudRate,
                    "cs8",
                    "-cstopb",
                    "-parenb"
                )
            )
            val exit = process.waitFor()
            // destroy also closes the process's pipes
            process.destroy()
            if (exit != 0) {
                Log.w(SERIAL_TAG, "set serial baud rate failed: $path, stty exit $exit")
            }
        } catch (e: Exception) {
            Log.w(SERIAL_TAG, "set serial baud rate failed: $path", e)
        }
    }
}
