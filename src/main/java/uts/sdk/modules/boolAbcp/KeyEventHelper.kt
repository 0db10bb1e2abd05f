/*
 * Catches key-up events on an Android Window by replacing its Window.Callback with a wrapper that
 * passes every call on to the saved original. It can also catch keys on a single View, or stop
 * Back from cancelling a Presentation. install saves the window's current callback in
 * savedCallbacks, and uninstall puts it back. Key codes and focus-gain notices are posted to the
 * main looper, so listeners run after the event has already been passed on, and any exception they
 * throw is only logged. All wrapped windows share one focus-gain callback.
 */
package uts.sdk.modules.boolAbcp

import android.app.Presentation
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

// KeyEventHelper - 在 Window 上安装按键拦截。
// 按键抬起事件通过 onKeyUp 传递。
private const val TAG = "BoolAbcp"

/**
 * Holds one saved callback per Window; installing again on the same window first restores the
 * original, so each window has at most one wrapper.
 */
object KeyEventHelper {

	/// 保存原始 callback，uninstall 时恢复
	private val savedCallbacks = HashMap<Window, Window.Callback?>()

	/// 主线程 Handler，确保 UI 操作在主线程执行
	private val mainHandler = Handler(Looper.getMainLooper())

	/// 窗口获得焦点时的回调
	private var _focusGainCallback: FocusGainCallback? = null

	/**
	 * Replaces the one listener shared by every window wrapped by install; passing null stops
	 * focus notices but leaves the wrappers in place. The queued runnable reads the field when it
	 * runs, so a change made before a pending notice runs applies to that notice too.
	 */
	@JvmStatic
	fun setFocusGainCallback(cb: FocusGainCallback?) {
		_focusGainCallback = cb
		Log.d(TAG, "setFocusGainCallback: ${if (cb != null) "set" else "cleared"}")
	}

	/// 在 Window 上安装 KeyEvent 拦截。
	/// 按键抬起事件会分发给 callback，事件仍交给原 callback 处理。
	@JvmStatic
	fun install(window: Window?, callback: KeyUpCallback) {
		if (window == null) {
			Log.d(TAG, "install: window is null, skipped")
			return
		}
		// Installing again on the same window first restores the original callback, so the wrapper
		// built below wraps the original and not an earlier wrapper.
		if (savedCallbacks.containsKey(window)) {
			uninstall(window)
		}
		// orig may be null when the window has no callback; each delegating method below then
		// returns false or null, or does nothing.
		val orig = window.callback
		savedCallbacks[window] = orig

		Log.d(TAG, "install window=$window")

		window.setCallback(object : Window.Callback {
			override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
				// Only ACTION_UP is reported; key-down events pass straight through. The key code
				// is read now, on the dispatching thread, and the listener gets it later from the
				// main looper.
				if (event != null && event.action == KeyEvent.ACTION_UP) {
					val keyCodePost = event.keyCode
					mainHandler.post {
						try { callback.onKeyUp(keyCodePost) } catch (e: Exception) {
							Log.e(TAG, "onKeyUp error", e)
						}
					}
				}
				// The event always goes on to the original callback, so reporting a key-up never
				// consumes it; with no original the result is false.
				return orig?.dispatchKeyEvent(event) ?: false
			}

			// 以下 override 均委托给原 callback，确保系统行为不受影响
			override fun dispatchKeyShortcutEvent(e: KeyEvent?): Boolean = orig?.dispatchKeyShortcutEvent(e) ?: false
			override fun dispatchTouchEvent(e: MotionEvent?): Boolean = orig?.dispatchTouchEvent(e) ?: false
			override fun dispatchTrackballEvent(e: MotionEvent?): Boolean = orig?.dispatchTrackballEvent(e) ?: false
			override fun dispatchGenericMotionEvent(e: MotionEvent?): Boolean = orig?.dispatchGenericMotionEvent(e) ?: false
			override fun dispatchPopulateAccessibilityEvent(e: AccessibilityEvent?): Boolean = orig?.dispatchPopulateAccessibilityEvent(e) ?: false
			override fun onCreatePanelView(featureId: Int): View? = orig?.onCreatePanelView(featureId)
			override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean = orig?.onCreatePanelMenu(featureId, menu) ?: false
			override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean = orig?.onPreparePanel(featureId, view, menu) ?: false
			override fun onMenuOpened(featureId: Int, menu: Menu): Boolean = orig?.onMenuOpened(featureId, menu) ?: false
			override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean = orig?.onMenuItemSelected(featureId, item) ?: false
			override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) { orig?.onWindowAttributesChanged(attrs) }
			override fun onContentChanged() { orig?.onContentChanged() }
			// The original callback sees the focus change first, and only a gain then queues the
			// shared focus listener; losing focus notifies nobody.
			override fun onWindowFocusChanged(hasFocus: Boolean) {
				Log.d(TAG, "onWindowFocusChanged hasFocus=$hasFocus window=$window")
				orig?.onWindowFocusChanged(hasFocus)
				if (hasFocus) {
					// 使用 mainHandler 发布，确保在主线程执行
					mainHandler.post {
						try {
							_focusGainCallback?.onFocusGained()
						} catch (e: Exception) {
							Log.e(TAG, "focusGainCallback error", e)
						}
					}
				}
			}
			override fun onAttachedToWindow() { orig?.onAttachedToWindow() }
			override fun onDetachedFromWindow() { orig?.onDetachedFromWindow() }
			override fun onPanelClosed(featureId: Int, menu: Menu) { orig?.onPanelClosed(featureId, menu) }
			override fun onSearchRequested(): Boolean = orig?.onSearchRequested() ?: false
			override fun onSearchRequested(searchEvent: SearchEvent): Boolean = orig?.onSearchRequested(searchEvent) ?: false
			override fun onWindowStartingActionMode(cb: ActionMode.Callback?): ActionMode? = orig?.onWindowStartingActionMode(cb)
			override fun onWindowStartingActionMode(cb: ActionMode.Callback?, type: Int): ActionMode? = orig?.onWindowStartingActionMode(cb, type)
			override fun onActionModeStarted(mode: ActionMode) { orig?.onActionModeStarted(mode) }
			override fun onActionModeFinished(mode: ActionMode) { orig?.onActionModeFinished(mode) }
		})
	}

	/// 恢复 Window 的原始 Callback
	@JvmStatic
	fun uninstall(window: Window?) {
		if (window == null) {
			return
		}
		// remove hands back the saved callback and drops the entry in one step, so a second
		// uninstall on the same window does nothing; a window never passed to install is left
		// unchanged.
		window.let { win ->
			val orig = savedCallbacks.remove(win)
			Log.d(TAG, "uninstall window=$win")
			if (orig != null) {
				window.setCallback(orig)
			}
		}
	}

	/// 直接在 View 上安装 OnKeyListener，拦截按键事件。
	@JvmStatic
	fun installOnView(view: View?, callback: KeyUpCallback) {
		if (view == null) {
			Log.d(TAG, "installOnView: view is null, skipped")
			return
		}
		Log.d(TAG, "installOnView view=$view")
		// The view is made focusable, also in touch mode, and asked for focus, since an
		// OnKeyListener only receives keys while its view holds focus.
		view.isFocusable = true
		view.isFocusableInTouchMode = true
		view.requestFocus()
		// Unlike the Window wrapper, this listener consumes every key event, down and up, so the
		// view's own key handling never runs for them.
		view.setOnKeyListener { _, keyCode, event ->
			if (event.action == KeyEvent.ACTION_UP) {
				mainHandler.post {
					try {
						callback.onKeyUp(keyCode)
					} catch (e: Exception) {
						Log.e(TAG, "onKeyUp error", e)
					}
				}
			}
			// 返回 true 表示事件已处理，阻止继续传递
			true
		}
	}

	/// 从 View 移除按键监听
	@JvmStatic
	fun uninstallFromView(view: View?) {
		if (view == null) {
			return
		}
		// Clearing the listener does not undo the focusable flags or the focus request made by
		// installOnView.
		view.setOnKeyListener(null)
		Log.d(TAG, "uninstallFromView view=$view")
	}

	/// Presentation 保护：
	/// 1. setCancelable(false) — 防止 Back 键意外关闭
	/// 2. OnDismissListener 记录堆栈 — 诊断 Presentation 意外消失的原因
	@JvmStatic
	fun protectPresentation(pres: Presentation?) {
		if (pres == null) {
			return
		}
		// Code that calls dismiss still closes the presentation and reaches the listener below.
		pres.setCancelable(false)

		// Replaces any earlier dismiss listener. The trace drops the first two frames and keeps at
		// most 20, so a 40-frame stack logs frames 3 to 22.
		pres.setOnDismissListener { _ ->
			val stack = Thread.currentThread().stackTrace
			Log.w(TAG, "!!! Presentation DISMISSED !!!\n  at " + stack.drop(2).take(20).joinToString("\n  at ") { it.toString() })
		}

		Log.d(TAG, "protectPresentation: cancelable=false, dismiss listener installed")
	}
}
