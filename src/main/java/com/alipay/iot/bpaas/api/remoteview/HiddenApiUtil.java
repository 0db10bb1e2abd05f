/*
 * Reaches non-public Android memory members by reflection to map, wrap and convert shared-memory
 * file descriptors. createChannel builds a SharedMemoryBuffer from API 27 on and a
 * MemoryFileBuffer below that. toSharedMemory uses the public SharedMemory.fromFileDescriptor from
 * API 33 on, and on older versions builds the FileDescriptor and the SharedMemory through private
 * members. toParcelFileDescriptor chains getMemoryFileDescriptor with createParcelFd, and a
 * missing member surfaces as one of the reflective exceptions that each method declares.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HiddenApiUtil {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Builds a MemoryFile that views an existing descriptor instead of allocating its own memory.
     * size is stored as the file's length, and mode is passed unchanged to native_mmap.
     */
    public static MemoryFile mapMemory(FileDescriptor fd, int size, int mode) throws
            IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // This one-byte MemoryFile is created and closed at once only to get an instance whose
        // private fields can then be overwritten.
        MemoryFile memoryFile = new MemoryFile("tem", 1);
        memoryFile.close();
        Method nativeMMap = MemoryFile.class.getDeclaredMethod("native_mmap", new Class[]{FileDescriptor.class, int.class, int.class});
        nativeMMap.setAccessible(true);
        ReflectionUtils.setField(MemoryFile.class, memoryFile, "mFD", fd);
        ReflectionUtils.setField(MemoryFile.class, memoryFile, "mLength", size);
        // native_mmap is static, so it is invoked with a null receiver. Its long result is stored
        // in mAddress.
        Object address = nativeMMap.invoke(null, new Object[]{fd, size, mode});
        long addressLong = (Long) address;
        ReflectionUtils.setField(MemoryFile.class, memoryFile, "mAddress", addressLong);
        return memoryFile;
    }

    /**
     * 创建ParcelFD
     */
    public static ParcelFileDescriptor createParcelFd(FileDescriptor fd) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The declared FileDescriptor constructor is made accessible and called directly to wrap
        // fd.
        Constructor constructor = ParcelFileDescriptor.class.getDeclaredConstructor(new Class[]{FileDescriptor.class});
        constructor.setAccessible(true);
        ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) constructor.newInstance(fd);
        return parcelFileDescriptor;
    }

    public static SharedMemory toSharedMemory(ParcelFileDescriptor parcelFileDescriptor) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 33) {
            return SharedMemory.fromFileDescriptor(parcelFileDescriptor);
        }
        // android 13 以前通过反射把 fd 设置到新的 FileDescriptor 上
        FileDescriptor realFD = new FileDescriptor();
        Method setInt = FileDescriptor.class.getDeclaredMethod("setInt$", new Class[]{int.class});
        setInt.setAccessible(true);
        // detachFd hands the raw int descriptor over to realFD, so parcelFileDescriptor no longer
        // holds it. Closing the parcel afterwards therefore leaves the descriptor inside the
        // SharedMemory open.
        setInt.invoke(realFD, parcelFileDescriptor.detachFd());
        return newSharedMemory(realFD);
    }

    public static ParcelFileStream createChannel(ParcelFileDescriptor fd, int offset, int size) throws ErrnoException, IOException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // offset is used only on the MemoryFileBuffer path; the SharedMemoryBuffer path does not
        // receive it.
        return Build.VERSION.SDK_INT >= 27 ? new SharedMemoryBuffer(fd, size) : new MemoryFileBuffer(fd, offset, size);
    }

    public static ParcelFileStream createChannel(String name, int memoryMode) throws ErrnoException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Build.VERSION.SDK_INT >= 27 ? new SharedMemoryBuffer(name, memoryMode) : new MemoryFileBuffer(name, memoryMode);
    }

    public static FileDescriptor getMemoryFileDescriptor(MemoryFile memoryFile) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null argument is rejected up front with IllegalArgumentException instead of failing
        // inside the reflective call.
        if (null == memoryFile) {
            throw new IllegalArgumentException("memoryFile null");
        }
        Method getFileDescriptor = MemoryFile.class.getDeclaredMethod("getFileDescriptor", new Class[]{});
        getFileDescriptor.setAccessible(true);
        return (FileDescriptor) getFileDescriptor.invoke(memoryFile, new Object[]{});
    }

    public static FileDescriptor getSharedMemoryDescriptor(SharedMemory sharedMemory) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (null == sharedMemory) {
            throw new IllegalArgumentException("SharedMemory null");
        }
        Method getFileDescriptor = SharedMemory.class.getDeclaredMethod("getFileDescriptor", new Class[]{});
        getFileDescriptor.setAccessible(true);
        return (FileDescriptor) getFileDescriptor.invoke(sharedMemory, new Object[]{});
    }

    public static ParcelFileDescriptor toParcelFileDescriptor(MemoryFile memoryFile) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (null == memoryFile) {
            throw new IllegalArgumentException("memoryFile null");
        }
        FileDescriptor fd = getMemoryFileDescriptor(memoryFile);
        return createParcelFd(fd);
    }

    /**
     * toSharedMemory calls this below API 33, where SharedMemory.fromFileDescriptor is not used.
     */
    public static SharedMemory newSharedMemory(FileDescriptor fileDescriptor) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor constructor = SharedMemory.class.getDeclaredConstructor(new Class[]{FileDescriptor.class});
        constructor.setAccessible(true);
        SharedMemory sharedMemory = (SharedMemory) constructor.newInstance(new Object[]{fileDescriptor});
        return sharedMemory;
    }
}
