package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// 初始化 SDK
open class InitOptions(

	@JsonNotNull
	var appID: String,

	@JsonNotNull
	var appVersion: String,

	var success: (() -> Unit)? = null,

	var fail: ((Any) -> Unit)? = null,
) : UTSObject() {

}
