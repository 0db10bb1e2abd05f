/*
 * Handles BPaaS IPC channel events. On connect it runs BPaaS init again with the shared bpaasAppID
 * and bpaasAppVersion and passes the result to IpcReConnCallback. On disconnect it calls the
 * shared ipcOnDisconnected callback if one is set.
 */
package uts.sdk.modules.boolAbcp

import android.os.Bundle

import com.alipay.iot.bpaas.api.BPaaSApi
import com.alipay.iot.bpaas.api.ipc.IpcChannel
import com.alipay.iot.bpaas.api.ipc.IpcListener

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

// IPC 连接监听器：连接后重新初始化 BPaaS，断开时通知回调
open class IpcConnListener : IpcListener {
	override fun onConnected(channel: IpcChannel) {
		console.log("[bool-abcp] IpcListener onConnected，开始重新初始化 BPaaS")
		val bizParams = Bundle()
		// Passed to init as a "timeout" entry in the business-parameter bundle.
		bizParams.putLong("timeout", 72000L)
		BPaaSApi.getInstance().init(
			UTSAndroid.getAppContext()!!,
			bpaasAppID,
			bpaasAppVersion,
			bizParams,
			IpcReConnCallback()
		)
	}
	override fun onDisconnected(channel: IpcChannel) {
		console.log("[bool-abcp] IpcListener onDisconnected")
		if (ipcOnDisconnected != null) {
			ipcOnDisconnected!!()
		}
	}
	/**
	 * Connection failure is only logged, with no callback or retry.
	 */
	override fun onConnectionFailed(channel: IpcChannel) {
		console.log("[bool-abcp] IpcListener onConnectionFailed")
	}
}
