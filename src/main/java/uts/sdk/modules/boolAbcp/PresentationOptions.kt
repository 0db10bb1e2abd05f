/*
 * Holds a merchant title and thumbnail with optional success and failure callbacks, all mutable
 * and null by default.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSObject

open class PresentationOptions constructor(
	var merchantTitle: String? = null,
	var merchantThumb: String? = null,
	var success: (() -> Unit)? = null,
	var fail: ((error: Any?) -> Unit)? = null
) : UTSObject()
