/*
 * Holds one print request: path and data must be given, while baudRate and both callbacks default
 * to null.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SerialPrintOptions(
    @JsonNotNull
    var path: String,
    var baudRate: Number? = null,
    @JsonNotNull
    var data: String,
    var success: (() -> Unit)? = null,
    var fail: ((message: Any) -> Unit)? = null
) : UTSObject()
