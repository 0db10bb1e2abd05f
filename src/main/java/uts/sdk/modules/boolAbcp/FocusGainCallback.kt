/*
 * Single-method callback contract for reacting when focus is gained.
 */
package uts.sdk.modules.boolAbcp

interface FocusGainCallback {
	fun onFocusGained()
}
