/*
 * Holds the listing callbacks in JSON-object form, each an optional UTSCallback defaulting to
 * null.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SerialPrinterListOptionsJSONObject : UTSJSONObject() {

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
