package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// BPaaS SDK 返回的结果对象
open class BPaaSResult(
	@JsonNotNull
	var code: Number,

	var subCode: String? = null,

	var subMessage: String? = null,

	var extInfo: Any? = null,

	var scanType: String? = null,

	var result: String? = null,
) : UTSObject() {
}
