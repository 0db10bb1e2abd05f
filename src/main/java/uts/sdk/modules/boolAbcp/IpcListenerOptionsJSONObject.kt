/*
 * JSON-object form of the optional IPC connect and disconnect callbacks.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class IpcListenerOptionsJSONObject : UTSJSONObject() {

	// IPC 连接回调函数
	var onConnected: UTSCallback? = null
	// IPC 断开回调函数
	var onDisconnected: UTSCallback? = null
}
