/*
 * UTSJSONObject mirror of the presentation-update options; data is lateinit and throws if read
 * before set.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

internal open class UpdatePresentationOptionsJSONObject : UTSJSONObject() {
    public lateinit var data: UpdatePresentationData
    public var success: UTSCallback? = null
    public var fail: UTSCallback? = null
}
