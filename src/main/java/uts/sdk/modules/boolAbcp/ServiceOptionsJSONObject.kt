/*
 * Holds a service request on a UTSJSONObject: identifiers, parameters and optional callbacks that
 * stay null until assigned.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

internal open class ServiceOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading these three lateinit fields before they are assigned throws.
     */
    public lateinit var appID: String
    public lateinit var serviceCode: String
    public lateinit var params: ServiceParams
    public var response: UTSCallback? = null
    public var event: UTSCallback? = null
    public var fail: UTSCallback? = null
}
