/*
 * Holds the same print request fields as a UTSJSONObject, with callbacks as UTSCallback.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SerialPrintOptionsJSONObject : UTSJSONObject() {


    /**
     * Reading a lateinit field before it is set throws.
     */
    lateinit var path: String
    var baudRate: Number? = null
    lateinit var data: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null

}
