/*
 * Describes one serial device entry: path and name are required, and all three flags default to
 * false when omitted.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SerialPrinterItem(
    @JsonNotNull
    var path: String,
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var available: Boolean = false,
    @JsonNotNull
    var canRead: Boolean = false,
    @JsonNotNull
    var canWrite: Boolean = false
) : UTSObject()
