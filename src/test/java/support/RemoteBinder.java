package support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.io.FileDescriptor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service binder as another process's binder looks to the client: no local interface (so the Proxy marshals every
 * call into a Parcel), the binder driver's 1 MB limit on a transaction, and death that kill() brings about.
 */
public final class RemoteBinder implements IBinder {
    /** The binder driver's buffer for one transaction. */
    public static final int TRANSACTION_LIMIT = 1024 * 1024;

    private final Binder service;
    /**
     * Copy-on-write, so a link or unlink from another thread doesn't disturb kill() while it
     * iterates.
     */
    private final List<DeathRecipient> recipients = new CopyOnWriteArrayList<>();
    /**
     * Read by transact on whatever thread calls it, after kill() ran on another.
     */
    private volatile boolean alive = true;
    private boolean marshal = true;

    public RemoteBinder(Binder service) {
        this.service = service;
    }

    /** The service's process dies: every death recipient hears it and later calls fail. */
    public void kill() {
        // Cleared first, so a recipient that calls back during binderDied already gets
        // DeadObjectException.
        alive = false;
        for (DeathRecipient recipient : recipients) {
            recipient.binderDied();
        }
        // Each recipient hears of the death once; a recipient linked after kill() never hears it.
        recipients.clear();
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return service.getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return alive;
    }

    @Override
    public boolean isBinderAlive() {
        return alive;
    }

    /**
     * Calls reach the service's object directly (Robolectric can't carry file descriptors through a Parcel), still
     * within the transaction limit: arguments that marshal to more than 1 MB throw TransactionTooLargeException.
     */
    public RemoteBinder inProcess() {
        marshal = false;
        return this;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // With no local interface, asInterface builds its Proxy, so every call passes through
        // transact.
        if (marshal) {
            return null;
        }
        List<Class<?>> interfaces = new java.util.ArrayList<>();
        // Collects every IInterface subinterface of the service class and its superclasses, so the
        // proxy offers the same interfaces.
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (IInterface.class.isAssignableFrom(i) && i != IInterface.class) {
                    interfaces.add(i);
                }
            }
        }
        return (IInterface) java.lang.reflect.Proxy.newProxyInstance(service.getClass().getClassLoader(),
            interfaces.toArray(new Class<?>[0]), (proxy, method, args) -> {
                // Object methods and calls without arguments skip the size check.
                if (method.getDeclaringClass() != Object.class && args != null) {
                    Parcel data = Parcel.obtain();
                    try {
                        for (Object arg : args) {
                            // Interface arguments such as callbacks count as null for the size;
                            // the service still receives the real object below.
                            data.writeValue(arg instanceof IInterface ? null : arg);
                        }
                        if (data.dataSize() > TRANSACTION_LIMIT) {
                            throw new TransactionTooLargeException("data parcel size " + data.dataSize());
                        }
                    } finally {
                        data.recycle();
                    }
                }
                try {
                    return method.invoke(service, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // The caller sees the service's own exception rather than the reflection
                    // wrapper.
                    throw e.getCause();
                }
            });
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) {
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) {
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) {
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (!alive) {
            throw new android.os.DeadObjectException();
        }
        if (data.dataSize() > TRANSACTION_LIMIT) {
            throw new TransactionTooLargeException("data parcel size " + data.dataSize());
        }
        // The Proxy leaves the position at the end of what it wrote; rewinding lets the service
        // read from the start.
        data.setDataPosition(0);
        return service.transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }
}
