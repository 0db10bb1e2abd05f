/*
 * Four optional string fields, each null by default, so any of them may be left out when
 * constructing.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.UTSObject

public open class ServiceParams(
    public open var data: String? = null,
    public open var type: String? = null,
    public open var params: String? = null,
    public open var extInfo: String? = null
) : UTSObject() {
}
