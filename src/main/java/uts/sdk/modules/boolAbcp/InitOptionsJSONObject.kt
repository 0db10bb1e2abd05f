/*
 * JSON-object form of the init options: app identity plus optional result callbacks.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 初始化 SDK
open class InitOptionsJSONObject : UTSJSONObject() {

	/**
	 * Reading these before assignment throws, since they are lateinit.
	 */
	lateinit var appID: String;
	lateinit var appVersion: String;


	// 初始化成功回调函数
	var success: UTSCallback? = null
	// 初始化失败回调函数
	var fail: UTSCallback? = null
}
