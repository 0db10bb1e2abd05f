/*
 * Carries the same merchant title, thumbnail, success and failure fields as PresentationOptions,
 * as a UTSJSONObject whose callbacks are UTSCallback values.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PresentationOptionsJSONObject : UTSJSONObject() {
	var merchantTitle: String? = null
	var merchantThumb: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
