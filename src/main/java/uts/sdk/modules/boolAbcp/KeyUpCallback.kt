/*
 * Receives the key code of each key-up event that KeyEventHelper reports.
 */
package uts.sdk.modules.boolAbcp

/// 实现此接口以接收按键抬起事件。
interface KeyUpCallback {
	fun onKeyUp(keyCode: Int)
}
