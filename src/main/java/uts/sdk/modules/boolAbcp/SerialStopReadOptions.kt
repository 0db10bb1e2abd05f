/*
 * Holds the options for stopping a read; key and both callbacks are optional.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSObject

open class SerialStopReadOptions(
    var key: String? = null,
    var success: (() -> Unit)? = null,
    var fail: ((message: Any) -> Unit)? = null
) : UTSObject()
