/*
 * Gives CLRemoteRocket's rocket listener a type in this package, adding nothing.
 */
package com.alipay.iot.bpaas.api.remoteview;

import com.alipay.iot.iotiny.cl.remote.CLRemoteRocket;

public interface RemoteRocketListener extends CLRemoteRocket.IRemoteRocketListener {

}
