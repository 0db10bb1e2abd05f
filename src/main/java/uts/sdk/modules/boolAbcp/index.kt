/*
 * Gives a uni-app page functions for initialising and calling BPaaS services, for listing, writing
 * and reading serial ports, for receiving key and NFC events, and for driving a customer-facing
 * presentation display. Each ...ByJs function repacks the page's JSON options into typed options
 * and calls its matching function. Results return through the success, fail, response, event or
 * data lambdas. The top-level vars hold state these calls share: the app id and version from the
 * last successful init, the key and NFC handlers, the current presentation and its views, and the
 * IPC callbacks. Functions that touch windows first check for an activity, then work on its UI
 * thread, so their success fires after they return.
 */
package uts.sdk.modules.boolAbcp

import android.app.Presentation
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.iot.bpaas.api.BPaaSApi
import com.alipay.iot.bpaas.api.BPaaSInitCallback
import com.alipay.iot.bpaas.api.remoteview.BundleUtils
import com.alipay.iot.bpaas.api.service.BPaaSCallback
import com.alipay.iot.bpaas.api.service.BPaaSResponse
import com.alipay.iot.bpaas.api.service.EventCallback

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

// bool-abcp 插件入口：页面调用的导出函数，以及各辅助类读取的模块状态。

var bpaasAppID: String = ""
/**
 * Set only in init's onSuccess. It stays "" until the first successful init, and a failed init
 * leaves the earlier values in place.
 */
var bpaasAppVersion: String = ""
/**
 * Non-null only between subscribeKeyEvent and unsubscribeKeyEvent.
 */
var nfcEventCallback: EventCallback? = null
/**
 * showPresentation installs this handler on a presentation opened after subscribeKeyEvent. Once
 * unsubscribeKeyEvent clears it, showPresentation installs nothing.
 */
var keyUpHandler: KeyUpCallback? = null
/**
 * The presentation showPresentation opened last. A new show dismisses it first. updatePresentation
 * fails while it is null.
 */
var presentation: Presentation? = null
/**
 * Replaced as a pair on each setIpcListener call. Passing null clears them.
 */
var ipcOnConnected: (() -> Unit)? = null
var ipcOnDisconnected: (() -> Unit)? = null

/** The module's one IPC listener; added once, after the first successful init. */
private var ipcConnListener: IpcConnListener? = null

/** The views of the presentation that updatePresentation changes. */
private var merchantThumbView: ImageView? = null
private var merchantTitleView: TextView? = null
private var resultIconView: ImageView? = null

/** Events that reach the page through the host's global event bus. */
const val KEY_UP_EVENT = "onKeyUp"
/**
 * The event name also serves as the BPaaS topic that subscribeKeyEvent subscribes to.
 */
const val NFC_CASHIER_EVENT = "NFC_CASHIER_EVENT"

/**
 * Used whenever the page passes no baud rate.
 */
private const val DEFAULT_BAUD_RATE = 9600
/**
 * The regex must match the whole file name. "ttyS0" and "ttyUSB12" match, while "ttyS" and
 * "ttyS0a" do not.
 */
private val SERIAL_NODE = Regex("tty(S|USB|ACM|HS|MSM|AMA|GS|mxc)[0-9]+")

// 副屏展示的内容
open class UpdatePresentationData(
	var merchantTitle: String? = null,
	var merchantThumb: String? = null,
	var resultIcon: String? = null,
) : UTSObject()

/**
 * The null check means repeated successful inits add the listener only once.
 */
private fun addIpcConnListener() {
	if (ipcConnListener == null) {
		ipcConnListener = IpcConnListener()
		IpcListenerHelper.addIpcListener(ipcConnListener!!)
	}
}

// 初始化 BPaaS
fun initBPaaS(options: InitOptions) {
	// The !! throws when the app context is null. The Bundle passed as extra init info is always
	// empty.
	BPaaSApi.getInstance().init(UTSAndroid.getAppContext()!!, options.appID, options.appVersion, Bundle(),
		object : BPaaSInitCallback {
			// The module state changes only on success, and the IPC listener is added before the
			// page hears of success.
			override fun onSuccess() {
				bpaasAppID = options.appID
				bpaasAppVersion = options.appVersion
				addIpcConnListener()
				options.success?.invoke()
			}

			override fun onFail(subCode: String) {
				options.fail?.invoke(subCode)
			}
		})
}

fun initBPaaSByJs(options: InitOptionsJSONObject) {
	initBPaaS(InitOptions(options.appID, options.appVersion, { options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

// 调用 BPaaS 服务
fun startService(options: ServiceOptions) {
	// Only non-null params become keys, so a missing value is absent from the Bundle rather than
	// stored as null.
	val args = Bundle()
	options.params.data?.let { args.putString("data", it) }
	options.params.type?.let { args.putString("type", it) }
	options.params.params?.let { args.putString("params", it) }
	options.params.extInfo?.let { args.putString("extInfo", it) }
	BPaaSApi.getInstance().startBPaaSService(options.appID, options.serviceCode, args, object : BPaaSCallback {
		override fun onResponse(response: BPaaSResponse) {
			val resultBundle = response.getResult()
			// One result object serves both outcomes. A null result Bundle leaves scanType and the
			// JSON form null.
			val result = BPaaSResult(response.getCode(), response.getSubCode(), response.getSubMsg(), response.getExtInfo(),
				resultBundle?.getString("scanType"), resultBundle?.let { BundleUtils.bundleToJson(it).toString() })
			// Any code other than RESULT_CODE_SUCCESS goes to fail, carrying the same fields.
			if (response.getCode() == BPaaSResponse.RESULT_CODE_SUCCESS) {
				options.response?.invoke(result)
			} else {
				options.fail?.invoke(result)
			}
		}

		override fun onEvent(eventId: String, data: String?, extra: Bundle?) {
			// Null event data reaches the page as "", with level "info" and the event id as the
			// info code.
			options.event?.invoke(data ?: "", "info", eventId)
		}
	})
}

internal fun startServiceByJs(options: ServiceOptionsJSONObject) {
	startService(ServiceOptions(options.appID, options.serviceCode, options.params, { r -> options.response?.invoke(r) },
		{ message, level, infoCode -> options.event?.invoke(message, level, infoCode) }, { e -> options.fail?.invoke(e) }))
}

// 串口列表
fun getSerialPrinterList(options: SerialPrinterListOptions) {
	val printers = UTSArray<SerialPrinterItem>()
	// listFiles returns null when /dev cannot be listed, which goes to fail. An empty match list
	// still reaches success, with an empty array.
	val nodes = File("/dev").listFiles { file -> SERIAL_NODE.matches(file.name) }
	if (nodes == null) {
		options.fail?.invoke("无法读取 /dev")
		return
	}
	// The sort compares names as strings, so "ttyS10" comes before "ttyS2".
	nodes.sortedBy { it.name }.forEach { node ->
		val canRead = node.canRead()
		val canWrite = node.canWrite()
		// A port is marked usable only when it is both readable and writable.
		printers.add(SerialPrinterItem(node.absolutePath, node.name, canRead && canWrite, canRead, canWrite))
	}
	options.success?.invoke(printers)
}

fun getSerialPrinterListByJs(options: SerialPrinterListOptionsJSONObject) {
	getSerialPrinterList(SerialPrinterListOptions({ list -> options.success?.invoke(list) }, { e -> options.fail?.invoke(e) }))
}

// 串口打印
fun serialPrint(options: SerialPrintOptions) {
	val file = File(options.path)
	// A missing node fails before the port is configured.
	if (!file.exists()) {
		options.fail?.invoke("串口不存在：${options.path}")
		return
	}
	try {
		// The baud rate is truncated to an integer and passed as text, for example 115200.0
		// becomes "115200". A null rate gives "9600".
		SerialPortHelper.configure(options.path, (options.baudRate ?: DEFAULT_BAUD_RATE).toInt().toString())
		// The text is encoded as GB2312, so characters that encoding lacks become replacement
		// bytes. use closes the stream even when the write throws.
		FileOutputStream(file).use { it.write(options.data.toByteArray(Charset.forName("GB2312"))) }
		options.success?.invoke()
	} catch (e: Exception) {
		// An exception from configuring or from writing ends in fail. A null message falls back to
		// the exception's toString.
		options.fail?.invoke(e.message ?: e.toString())
	}
}

fun serialPrintByJs(options: SerialPrintOptionsJSONObject) {
	serialPrint(SerialPrintOptions(options.path, options.baudRate, options.data, { options.success?.invoke() },
		{ e -> options.fail?.invoke(e) }))
}

// 串口读取
fun serialRead(options: SerialReadOptions) {
	// failed is seen here only if startRead calls onError before it returns. An error reported
	// later reaches fail after success has already fired.
	var failed = false
	// Without a key, the path serves as the key, so serialStopRead must then be given the path.
	SerialPortHelper.startRead(options.key ?: options.path, options.path,
		(options.baudRate ?: DEFAULT_BAUD_RATE).toInt().toString(), object : SerialReadCallback {
			override fun onData(data: String) {
				options.data?.invoke(data)
			}

			override fun onError(message: String) {
				failed = true
				options.fail?.invoke(message)
			}
		})
	if (!failed) {
		options.success?.invoke()
	}
}

fun serialReadByJs(options: SerialReadOptionsJSONObject) {
	serialRead(SerialReadOptions(options.key, options.path, options.baudRate, { d -> options.data?.invoke(d) },
		{ options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

// 停止串口读取：给 key 停止一个，否则全部停止
fun serialStopRead(options: SerialStopReadOptions) {
	// A given key stops that one read, and a null key stops every read. success fires either way,
	// and fail is never called here.
	options.key?.let(SerialPortHelper::stopRead) ?: SerialPortHelper.stopAllRead()
	options.success?.invoke()
}

fun serialStopReadByJs(options: SerialStopReadOptionsJSONObject) {
	serialStopRead(SerialStopReadOptions(options.key, { options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

// 订阅按键与 NFC 事件，经宿主的全局事件总线交给页面
fun subscribeKeyEvent(options: SubscribeKeyEventOptions) {
	// The activity is checked on the calling thread. The window work, and the success that follows
	// it, run later on the UI thread.
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		options.fail?.invoke("no activity")
		return
	}
	activity.runOnUiThread {
		keyUpHandler = object : KeyUpCallback {
			override fun onKeyUp(keyCode: Int) {
				UTSAndroid.emit(KEY_UP_EVENT, keyCode)
			}
		}
		KeyEventHelper.install(activity.window, keyUpHandler!!)
		// When no presentation is showing, the window passed here is null.
		KeyEventHelper.install(presentation?.window, keyUpHandler!!)
		nfcEventCallback = EventCallback { _, data, _ -> UTSAndroid.emit(NFC_CASHIER_EVENT, data) }
		// Any earlier subscription to the topic for this app is dropped before the new callback is
		// added.
		BPaaSApi.getInstance().unsubscribe(options.appID, NFC_CASHIER_EVENT)
		BPaaSApi.getInstance().subscribe(options.appID, NFC_CASHIER_EVENT, null, nfcEventCallback!!)
		options.success?.invoke()
	}
}

internal fun subscribeKeyEventByJs(options: SubscribeKeyEventOptionsJSONObject) {
	subscribeKeyEvent(SubscribeKeyEventOptions(options.appID, { options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

fun unsubscribeKeyEvent(options: UnsubscribeKeyEventOptions) {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		options.fail?.invoke("no activity")
		return
	}
	activity.runOnUiThread {
		// Clearing keyUpHandler as well means a presentation opened later gets no key handler.
		KeyEventHelper.uninstall(activity.window)
		KeyEventHelper.uninstall(presentation?.window)
		keyUpHandler = null
		BPaaSApi.getInstance().unsubscribe(options.appID, NFC_CASHIER_EVENT)
		nfcEventCallback = null
		options.success?.invoke()
	}
}

internal fun unsubscribeKeyEventByJs(options: UnsubscribeKeyEventOptionsJSONObject) {
	unsubscribeKeyEvent(UnsubscribeKeyEventOptions(options.appID, { options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

// 在副屏上展示顾客看到的页面
fun showPresentation(options: PresentationOptions) {
	val activity = UTSAndroid.getUniActivity()
	val displayManager = activity?.getSystemService(DisplayManager::class.java)
	// The first display in the presentation category is used. Without one, or without an activity,
	// the call fails before anything is created.
	val display = displayManager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)?.firstOrNull()
	if (activity == null || display == null) {
		options.fail?.invoke("no presentation display")
		return
	}
	activity.runOnUiThread {
		// The old presentation is dismissed before the new one is built on the UI thread.
		presentation?.dismiss()
		val pres = Presentation(activity, display)
		val context = pres.context
		val layout = LinearLayout(context)
		layout.orientation = LinearLayout.VERTICAL
		val thumb = ImageView(context)
		val title = TextView(context)
		val icon = ImageView(context)
		title.text = options.merchantTitle ?: ""
		// The result icon starts hidden. Only updatePresentation passes a result icon to load.
		icon.visibility = View.GONE
		layout.addView(thumb)
		layout.addView(title)
		layout.addView(icon)
		pres.setContentView(layout)
		// Key protection and the current key handler, if any, are applied before the presentation
		// is shown.
		KeyEventHelper.protectPresentation(pres)
		keyUpHandler?.let { KeyEventHelper.install(pres.window, it) }
		RemoteImageHelper.loadMerchantAvatar(options.merchantThumb, thumb, title)
		// The views are kept so that updatePresentation can change them without looking them up
		// again.
		merchantThumbView = thumb
		merchantTitleView = title
		resultIconView = icon
		presentation = pres
		pres.show()
		options.success?.invoke()
	}
}

fun showPresentationByJs(options: PresentationOptionsJSONObject) {
	showPresentation(PresentationOptions(options.merchantTitle, options.merchantThumb, { options.success?.invoke() },
		{ e -> options.fail?.invoke(e) }))
}

fun updatePresentation(options: UpdatePresentationOptions) {
	val activity = UTSAndroid.getUniActivity()
	// The presentation is checked on the calling thread, before the update moves to the UI thread.
	if (activity == null || presentation == null) {
		options.fail?.invoke("presentation not shown")
		return
	}
	activity.runOnUiThread {
		val data = options.data
		// A null title or thumb leaves that view as it is. The result icon is always passed on,
		// even when it is null.
		data.merchantTitle?.let { merchantTitleView?.text = it }
		if (data.merchantThumb != null) {
			RemoteImageHelper.loadMerchantAvatar(data.merchantThumb, merchantThumbView, merchantTitleView)
		}
		RemoteImageHelper.loadResultIcon(data.resultIcon, resultIconView)
		options.success?.invoke()
	}
}

internal fun updatePresentationByJs(options: UpdatePresentationOptionsJSONObject) {
	updatePresentation(UpdatePresentationOptions(options.data, { options.success?.invoke() }, { e -> options.fail?.invoke(e) }))
}

// IPC 连接监听
fun setIpcListener(options: IpcListenerOptions) {
	// Both callbacks are replaced on every call. Passing only one of them sets the other to null.
	ipcOnConnected = options.onConnected
	ipcOnDisconnected = options.onDisconnected
}

fun setIpcListenerByJs(options: IpcListenerOptionsJSONObject) {
	setIpcListener(IpcListenerOptions({ options.onConnected?.invoke() }, { options.onDisconnected?.invoke() }))
}
