/*
 * Receives the text chunks and error messages produced by SerialPortHelper.startRead.
 */
package uts.sdk.modules.boolAbcp

interface SerialReadCallback {
    fun onData(data: String)

    fun onError(message: String)
}
