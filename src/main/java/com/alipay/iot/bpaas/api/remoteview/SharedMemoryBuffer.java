/*
 * Implements ParcelFileStream over android.os.SharedMemory, copying byte ranges through a mapped
 * ByteBuffer. One constructor creates a new read-write region along with a ParcelFileDescriptor
 * that can be handed to another process. The other constructor wraps a received descriptor and
 * maps it read-only. read and write move the buffer position to the region offset before copying,
 * and close unmaps the buffer before closing the region.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SharedMemoryBuffer implements ParcelFileStream {
    public static final String TAG = "ShareAnonymousMemory";
    public final SharedMemory sharedMemory;
    public final ParcelFileDescriptor descriptor;
    public ByteBuffer buffer;

    public SharedMemoryBuffer(ParcelFileDescriptor descriptor, int sharedMemoryProtect)
            throws ErrnoException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException{
        this.descriptor = descriptor;
        this.sharedMemory = HiddenApiUtil.toSharedMemory(descriptor);
        // Protect bit 1 maps to PROT_READ and bit 2 to PROT_WRITE, so 3 gives both and 0 gives
        // neither.
        int test = 0;
        if ((sharedMemoryProtect & 1) == 1) {
            test = test | OsConstants.PROT_READ;
        }
        if ((sharedMemoryProtect & 2) == 2) {
            test = test | OsConstants.PROT_WRITE;
        }
        this.sharedMemory.setProtect(test);
        // The mapping is read-only whatever protection was set, so a put through write() on this
        // buffer throws ReadOnlyBufferException.
        this.buffer = sharedMemory.mapReadOnly();
    }

    public SharedMemoryBuffer(String name, int len)
            throws ErrnoException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        this.sharedMemory = SharedMemory.create(name, len);
        this.sharedMemory.setProtect(OsConstants.PROT_READ | OsConstants.PROT_WRITE);
        this.buffer = sharedMemory.mapReadWrite();
        descriptor = HiddenApiUtil.createParcelFd(HiddenApiUtil.getSharedMemoryDescriptor(sharedMemory));
    }

    /**
     * srcOffset is the position in the region and destOffset is the start in the array. get throws
     * BufferUnderflowException when fewer than count bytes remain, so a call that returns always
     * returns count.
     */
    @Override
    public int read(final byte buffer[], final int srcOffset,
                    final int destOffset, final int count) {
        ((Buffer) this.buffer).position(srcOffset);
        this.buffer.get(buffer, destOffset, count);
        return count;
    }

    /**
     * Here destOffset is the region position and srcOffset is the array start, the reverse of
     * read.
     */
    @Override
    public void write(final byte[] buffer, final int srcOffset,
                      final int destOffset, final int count) {
        ((Buffer) this.buffer).position(destOffset);
        this.buffer.put(buffer, srcOffset, count);
    }

    @Override
    public void close() {
        // Unmapping and closing are tried separately, so the region is still closed after a failed
        // unmap.
        try {
            SharedMemory.unmap(buffer);
        } catch (Throwable th) {
            BpasLog.error(TAG, th);
        }
        buffer = null;
        try {
            sharedMemory.close();
        } catch (Throwable th) {
            BpasLog.error(TAG, th);
        }
    }

    @Override
    public int getLength() {
        return sharedMemory.getSize();
    }

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor() {
        return descriptor;
    }
}
