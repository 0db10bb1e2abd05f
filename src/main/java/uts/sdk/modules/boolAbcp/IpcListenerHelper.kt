/*
 * Reaches BPaaSApi's addIpcListener and removeIpcListener through reflection on the singleton
 * instance, so IPC listeners can be registered and unregistered.
 */
package uts.sdk.modules.boolAbcp

import com.alipay.iot.bpaas.api.BPaaSApi
import com.alipay.iot.bpaas.api.ipc.IpcListener

import kotlin.jvm.JvmStatic

// 反射方式调用 BPaaSApi 的隐藏方法
object IpcListenerHelper {
	@JvmStatic
	fun addIpcListener(listener: IpcListener) {
		try {
			val method = BPaaSApi::class.java.getDeclaredMethod("addIpcListener", IpcListener::class.java)
			// Lets the call succeed even when the method is not public.
			method.isAccessible = true
			method.invoke(BPaaSApi.getInstance(), listener)
		} catch (e: Exception) {
			// Any failure, such as the method being absent, is only printed, and the caller gets
			// no signal.
			e.printStackTrace()
		}
	}
	
	@JvmStatic
	fun removeIpcListener(listener: IpcListener) {
		try {
			val method = BPaaSApi::class.java.getDeclaredMethod("removeIpcListener", IpcListener::class.java)
			method.isAccessible = true
			method.invoke(BPaaSApi.getInstance(), listener)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
