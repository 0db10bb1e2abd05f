/*
 * Options with a non-null UpdatePresentationData plus optional success and failure callbacks; fail
 * receives its error as Any.
 */
package uts.sdk.modules.boolAbcp

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

public open class UpdatePresentationOptions(
    @JsonNotNull
    public open var data: UpdatePresentationData,
    public open var success: (() -> Unit)? = null,
    public open var fail: ((error: Any) -> Unit)? = null
) : UTSObject() {
}
