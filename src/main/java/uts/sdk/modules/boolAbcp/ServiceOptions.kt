/*
 * Holds a service call: appID, serviceCode and params are required; response, event and fail are
 * optional, and event receives a message, a level and an infoCode.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ServiceOptions(
    @JsonNotNull
    var appID: String,
    @JsonNotNull
    var serviceCode: String,
    @JsonNotNull
    var params: ServiceParams,
    var response: ((success: Any) -> Unit)? = null,
    var event: ((message: String, level: String, infoCode: Any) -> Unit)? = null,
    var fail: ((message: Any) -> Unit)? = null
) : UTSObject()
