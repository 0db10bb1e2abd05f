/*
 * Holds the read options in JSON-object form, with every callback as a UTSCallback.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SerialReadOptionsJSONObject : UTSJSONObject() {


    var key: String? = null
    /**
     * Reading path before it is assigned throws.
     */
    lateinit var path: String
    var baudRate: Number? = null
    var data: UTSCallback? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null

}
