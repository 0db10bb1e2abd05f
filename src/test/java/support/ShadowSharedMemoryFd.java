package support;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;

/**
 * Robolectric's ParcelFileDescriptor knows only descriptors of files it opened itself. On a device a descriptor also
 * wraps shared memory (SharedMemory, MemoryFile) that one app hands another; this shadow adds that: such a
 * descriptor gives its FileDescriptor and number, and detaches it for SharedMemory.fromFileDescriptor.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowSharedMemoryFd extends ShadowParcelFileDescriptor {
    @RealObject
    private ParcelFileDescriptor pfd;

    private FileDescriptor raw() {
        // The descriptor the real object holds, whatever opened it.
        return ReflectionHelpers.getField(pfd, "mFd");
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        try {
            return super.getFileDescriptor();
        } catch (NullPointerException notAFile) {
            return raw();
        }
    }

    @Override
    @Implementation
    protected int getFd() {
        try {
            return super.getFd();
        } catch (NullPointerException notAFile) {
            // The number kept in the FileDescriptor's fd field.
            return (Integer) ReflectionHelpers.getField(raw(), "fd");
        }
    }

    @Implementation
    protected int detachFd() {
        // Returns the number without closing anything, so the descriptor stays usable after
        // detaching.
        return getFd();
    }

    /** Here a duplicate shares the number of the original, which is what Robolectric's SharedMemory knows. */
    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor original) {
        // Wraps the same FileDescriptor, and so gets the same number.
        return ReflectionHelpers.callConstructor(ParcelFileDescriptor.class,
            ReflectionHelpers.ClassParameter.from(FileDescriptor.class, original));
    }
}
