/*
 * Stand-in for the PLock library (me.pqpo.plocklib, a native cross-process file lock), which no registry reached
 * here serves: the members that ZolozCamera calls, over a java.nio file lock on the given file.
 */
package me.pqpo.plocklib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class PLock {
    private static PLock sDefault;

    private final String mFile;
    private FileChannel mChannel;
    private FileLock mLock;

    public PLock(String file) {
        mFile = file;
    }

    public static void setDefault(PLock lock) {
        sDefault = lock;
    }

    /**
     * Blocks until this process holds the lock on the file; false when the file can't be opened.
     */
    public synchronized boolean lock() {
        try {
            if (mChannel == null) {
                mChannel = new RandomAccessFile(mFile, "rw").getChannel();
            }
            if (mLock == null) {
                mLock = mChannel.lock();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean unlock() {
        if (mLock == null) {
            return false;
        }
        try {
            mLock.release();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mLock = null;
        }
    }
}
