/*
 * Finishes the BPaaS re-init that runs after an IPC reconnect. On success it renews the
 * NFC_CASHIER_EVENT subscription and reinstalls key handling on the main and secondary screen
 * windows, then calls ipcOnConnected. A failure is only logged.
 */
package uts.sdk.modules.boolAbcp

import com.alipay.iot.bpaas.api.BPaaSApi
import com.alipay.iot.bpaas.api.BPaaSInitCallback

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

// BPaaS Init Callback
open class IpcReConnCallback : BPaaSInitCallback {
	override fun onSuccess() {
		console.log("[bool-abcp] BPaaS 重新初始化成功，恢复订阅和 Window.Callback")
		if (nfcEventCallback != null) {
			try {
				// Any error from this unsubscribe is ignored, so the subscribe below still runs.
				BPaaSApi.getInstance().unsubscribe(bpaasAppID, NFC_CASHIER_EVENT)
			} catch (e: Throwable) {
				// 取消订阅失败时忽略
			}
			BPaaSApi.getInstance().subscribe(bpaasAppID, NFC_CASHIER_EVENT, null, nfcEventCallback!!)
			console.log("[bool-abcp] NFC_CASHIER_EVENT 已重新订阅")
		}
		val activity = UTSAndroid.getUniActivity()!!
		// Each window install has its own try, so a main-screen failure does not stop the
		// secondary-screen install.
		activity.runOnUiThread(fun() {
			if (keyUpHandler != null) {
				try {
					KeyEventHelper.install(activity.getWindow(), keyUpHandler!!)
					console.log("[bool-abcp] 主屏 Window.Callback 已重新安装")
				} catch (e: Throwable) {
					console.error("[bool-abcp] 重装主屏 Window.Callback 失败", e)
				}
				if (presentation != null) {
					try {
						KeyEventHelper.install(presentation!!.getWindow(), keyUpHandler!!)
						console.log("[bool-abcp] 副屏 Window.Callback 已重新安装")
					} catch (e: Throwable) {
						console.error("[bool-abcp] 重装副屏 Window.Callback 失败", e)
					}
				}
			}
		})
		// Called right after the UI task is posted, so it can run before the windows are
		// reinstalled.
		if (ipcOnConnected != null) {
			ipcOnConnected!!()
		}
	}
	override fun onFail(err: String) {
		console.error("[bool-abcp] BPaaS 重新初始化失败", err)
	}
}
