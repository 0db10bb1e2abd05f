/*
 * Plain-object holder for optional IPC connect and disconnect callbacks.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSObject

open class IpcListenerOptions(
	var onConnected: (() -> Unit)? = null,
	
	var onDisconnected: (() -> Unit)? = null,
) : UTSObject() {

}
