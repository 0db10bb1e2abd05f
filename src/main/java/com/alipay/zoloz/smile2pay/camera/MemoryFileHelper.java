package com.alipay.zoloz.smile2pay.camera;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;

import com.alipay.iot.bpaas.api.remoteview.HiddenApiUtil;
import com.alipay.iot.bpaas.api.remoteview.ReflectionUtils;

/**
 * MemoryFile over shared memory that another process handed over as a ParcelFileDescriptor, and back.
 */
public class MemoryFileHelper {

    /**
     * Maps length bytes of the shared memory behind pfd with the given PROT_ flags. From API 27 MemoryFile rests on
     * SharedMemory: a closed MemoryFile gets the shared memory and its mapping set in. A failure is thrown as
     * IllegalStateException.
     */
    public static MemoryFile openMemoryFile(ParcelFileDescriptor pfd, int length, int prot) {
        try {
            // Below API 27 there is no SharedMemory, so the descriptor is mapped by the hidden
            // helper directly.
            if (Build.VERSION.SDK_INT < 27) {
                return HiddenApiUtil.mapMemory(pfd.getFileDescriptor(), length, prot);
            }
            // This throwaway one-byte MemoryFile exists only to get an instance. Closing it frees
            // its own region before the fields below are replaced.
            MemoryFile memoryFile = new MemoryFile("tem", 1);
            memoryFile.close();
            SharedMemory sharedMemory = HiddenApiUtil.toSharedMemory(pfd);
            ReflectionUtils.setField(MemoryFile.class, memoryFile, "mSharedMemory", sharedMemory);
            // The mapping starts at offset 0 and spans exactly length bytes, so length must not
            // exceed the region that pfd refers to.
            ReflectionUtils.setField(MemoryFile.class, memoryFile, "mMapping", sharedMemory.map(prot, 0, length));
            return memoryFile;
        } catch (Exception e) {
            throw new IllegalStateException("can't map " + length + " bytes of " + pfd, e);
        }
    }

    public static MemoryFile createMemoryFile(String name, int length) throws Exception {
        return new MemoryFile(name, length);
    }

    public static ParcelFileDescriptor getParcelFileDescriptor(MemoryFile memoryFile) throws Exception {
        return HiddenApiUtil.toParcelFileDescriptor(memoryFile);
    }
}
