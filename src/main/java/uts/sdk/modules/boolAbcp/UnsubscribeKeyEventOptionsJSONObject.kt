/*
 * UTSJSONObject mirror of the unsubscribe options; appID is lateinit and throws if read before
 * set.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

internal open class UnsubscribeKeyEventOptionsJSONObject : UTSJSONObject() {
    public lateinit var appID: String
    public var success: UTSCallback? = null
    public var fail: UTSCallback? = null
}
