/*
 * Holds the listing callbacks: success gets an array of SerialPrinterItem, fail gets a message.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SerialPrinterListOptions(
    var success: ((printers: UTSArray<SerialPrinterItem>) -> Unit)? = null,
    var fail: ((message: Any) -> Unit)? = null
) : UTSObject()
