/*
 * Process-wide list of remote view delegates, reached through a lazily created singleton.
 * clearDelegates destroys the rocket view of each delegate before emptying the list.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.view.View;

import com.alipay.iot.bpaas.api.remote.BPaaSRemoteViewDelegate;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;

import java.util.ArrayList;
import java.util.List;

public class RemoteViewRegistry {
    public static final String TAG = "q0";
    public static volatile RemoteViewRegistry instance;
    /**
     * A plain ArrayList with no locking; duplicates are kept, and removeDelegate drops only the
     * first equal entry.
     */
    public List<BPaaSRemoteViewDelegate> delegates = new ArrayList<>();

    /**
     * Double-checked locking on the volatile field creates a single registry even when the first
     * calls are concurrent.
     */
    public static RemoteViewRegistry getInstance() {
        if (instance == null) {
            synchronized (RemoteViewRegistry.class) {
                if (instance == null) {
                    instance = new RemoteViewRegistry();
                }
            }
        }
        return instance;
    }

    public void clearDelegates() {
        BpasLog.info(TAG, "clearDelegate");
        // Null delegates and views of other types are skipped here, but the clear below still
        // removes them.
        for (BPaaSRemoteViewDelegate d : delegates) {
            if (d != null) {
                View view = d.getView();
                if (view instanceof CLRemoteRocketView) {
                    ((CLRemoteRocketView) view).destroy();
                }
            }
        }
        delegates.clear();
    }

    public void addDelegate(BPaaSRemoteViewDelegate delegate) {
        delegates.add(delegate);
    }

    public void removeDelegate(BPaaSRemoteViewDelegate delegate) {
        delegates.remove(delegate);
    }
}
