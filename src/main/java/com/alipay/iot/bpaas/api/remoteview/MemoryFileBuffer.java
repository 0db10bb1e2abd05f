/*
 * Implements ParcelFileStream over android.os.MemoryFile. It either maps a descriptor received
 * from elsewhere or creates a named region whose descriptor can be sent out. read, write and
 * getLength pass straight to the MemoryFile, and their offsets are byte positions in the region.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class MemoryFileBuffer implements ParcelFileStream {
    public static final String TAG = "MemoryFileAnonymousMemory";
    public final MemoryFile memoryFile;
    public final ParcelFileDescriptor descriptor;

    /**
     * Maps len bytes of the descriptor's memory with the given protection flags through
     * HiddenApiUtil; any failure surfaces as one of the declared exceptions.
     */
    public MemoryFileBuffer(ParcelFileDescriptor descriptor, int len, int memoryFileProtect)
            throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        this.descriptor = descriptor;
        memoryFile = HiddenApiUtil.mapMemory(descriptor.getFileDescriptor(), len, memoryFileProtect);
    }

    /**
     * Creates a new region of len bytes and derives its ParcelFileDescriptor, which
     * getParcelFileDescriptor later returns for passing to another process.
     */
    public MemoryFileBuffer(String name, int len) throws IOException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.memoryFile = new MemoryFile(name, len);
        descriptor = HiddenApiUtil.toParcelFileDescriptor(memoryFile);
    }

    /**
     * MemoryFile.readBytes takes the region offset first and then the array offset, so srcOffset
     * is in the region and destOffset is in buffer.
     */
    @Override
    public int read(byte[] buffer, int srcOffset, int destOffset, int count) throws IOException {
        return memoryFile.readBytes(buffer, srcOffset, destOffset, count);
    }

    @Override
    public void write(byte[] buffer, int srcOffset, int destOffset, int count) throws IOException {
        memoryFile.writeBytes(buffer, srcOffset, destOffset, count);
    }

    @Override
    public void close() {
        // Close failures are logged rather than thrown, so close() can be called during cleanup
        // without a try block.
        try {
            memoryFile.close();
        } catch (Throwable throwable) {
            BpasLog.error(TAG, throwable);
        }
    }

    @Override
    public int getLength() {
        return memoryFile.length();
    }

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor() {
        return descriptor;
    }
}
