/*
 * Options for unsubscribing by appID with optional success and failure callbacks; fail receives
 * its error typed as Any.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

public open class UnsubscribeKeyEventOptions(
    @JsonNotNull
    public open var appID: String,
    public open var success: (() -> Unit)? = null,
    public open var fail: ((error: Any) -> Unit)? = null
) : UTSObject() {
}
