/*
 * Holds the options for starting a serial read: only path is required, and data receives each text
 * chunk.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SerialReadOptions(
    var key: String? = null,
    @JsonNotNull
    var path: String,
    var baudRate: Number? = null,
    var data: ((data: String) -> Unit)? = null,
    var success: (() -> Unit)? = null,
    var fail: ((message: Any) -> Unit)? = null
) : UTSObject()
