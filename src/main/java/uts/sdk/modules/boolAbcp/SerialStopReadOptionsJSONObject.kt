/*
 * Holds the stop options in JSON-object form, with key and both callbacks nullable and defaulting
 * to null.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SerialStopReadOptionsJSONObject : UTSJSONObject() {


    var key: String? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null

}
