/*
 * Calls the bool-abcp module's exported functions one after another under Robolectric and prints
 * what each callback receives. Every other service action is made unbindable, and a
 * BPaaSServiceApp is installed as the only service app. A set-up Activity is registered with
 * UTSAndroid before any module call. Init and the pay call bump a shared step counter from their
 * callbacks. Device.idleUntil runs the main looper until the counter reaches the expected value,
 * so the next stage starts only after the previous one answered. Fixed 300 ms idles give the other
 * calls time to print.
 */
package example

import android.app.Activity
import android.view.Display
import android.view.KeyEvent
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDisplayManager
import standin.BPaaSServiceApp
import support.Device
import uts.sdk.modules.boolAbcp.*
import java.io.File

/**
 * Starts the bool-abcp plug-in module as its host would: the activity the host holds is handed to the host
 * stand-in, the BPaaS service app's stand-in is on the device, then each exported function is called as a page
 * would and what each callback receives is printed.
 * Run: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {

    @Test
    fun run() {
        val appId = "2021001100000001"
        val serviceApp = BPaaSServiceApp(appId)
        // Declares every action in Device.SERVICE_ACTIONS except the BPaaS one unbindable, so
        // binds to the other service apps fail as they would with no such app installed.
        Device.withoutServiceApps(BPaaSServiceApp.ACTION)
        Device.installBPaaSServiceApp(serviceApp)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Both page listeners are registered before subscribeKeyEvent, so the key-up and the NFC
        // push later in the run reach a listener that is already in place.
        UTSAndroid.on(KEY_UP_EVENT) { println("page event $KEY_UP_EVENT: $it") }
        UTSAndroid.on(NFC_CASHIER_EVENT) { println("page event $NFC_CASHIER_EVENT: $it") }
        // Counts finished stages. Either init callback makes it 1, and the pay response or fail
        // makes it 2. The idleUntil calls below wait on those values.
        var steps = 0
        val next = { steps++ }

        initBPaaS(InitOptions(appId, "1.0.0", { println("init success"); next() }, { println("init fail: $it"); next() }))
        // Waits up to 30 s of real time for init to answer, successfully or not, before the
        // listener and service calls go out.
        Device.idleUntil({ steps == 1 }, 30_000)
        setIpcListener(IpcListenerOptions({ println("ipc connected") }, { println("ipc disconnected") }))

        // The response arrives as Any and is cast to BPaaSResult to print code, subCode and
        // result. The middle callback prints progress events and does not advance the counter.
        startService(ServiceOptions(appId, "pay", ServiceParams(data = "{\"amount\":\"0.01\"}"),
            { r -> println("service response: " + (r as BPaaSResult).let { "${it.code} ${it.subCode} ${it.result}" }); next() },
            { message, level, infoCode -> println("service event: $level $infoCode $message") },
            { println("service fail: $it"); next() }))
        Device.idleUntil({ steps == 2 }, 30_000)

        getSerialPrinterList(SerialPrinterListOptions({ list ->
            list.forEach { println("serial node: ${it.path} read=${it.canRead} write=${it.canWrite}") }
        }, { println("serial list fail: $it") }))
        // A temporary regular file is used as the port path, so serialPrint can write to it and
        // its success callback can read back what was written.
        val port = File.createTempFile("ttyS", ".port")
        serialPrint(SerialPrintOptions(port.path, 9600, "hello", { println("serial print: ${port.readText()}") },
            { println("serial print fail: $it") }))
        serialRead(SerialReadOptions("scanner", port.path, 9600, { println("serial data: $it") },
            { println("serial read started") }, { println("serial read fail: $it") }))
        // The condition never holds, so this idles the full 300 ms and gives the reader time to
        // start before serialStopRead is called without a key.
        Device.idleUntil({ false }, 300)
        serialStopRead(SerialStopReadOptions(null, { println("serial read stopped") }))
        port.delete()

        subscribeKeyEvent(SubscribeKeyEventOptions(appId, { println("key events subscribed") }, { println("subscribe fail: $it") }))
        Device.idleUntil({ false }, 300)
        // Dispatched through the window callback as the framework would, so an ENTER key-up
        // reaches the module after the subscription.
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // push is retried until it reports true, for up to 5 s.
        Device.idleUntil({ serviceApp.push(NFC_CASHIER_EVENT, "card-0001", null) }, 5_000)
        Device.idleUntil({ false }, 300)

        // No display is flagged for presentations yet, so this first call is expected to take the
        // fail path.
        showPresentation(PresentationOptions("Shop", null, { println("presentation shown") }, { println("presentation fail: $it") }))
        ShadowDisplayManager.addDisplay("w480dp-h320dp", Display.TYPE_EXTERNAL)
        // displays.last() is the display just added. It gets FLAG_PRESENTATION before
        // showPresentation is called again.
        val display = activity.getSystemService(android.hardware.display.DisplayManager::class.java)!!.displays.last()
        org.robolectric.Shadows.shadowOf(display).setFlags(Display.FLAG_PRESENTATION)
        // The success callback reads the module's presentation property to print which display it
        // was shown on.
        showPresentation(PresentationOptions("Shop", null, { println("presentation shown on display ${presentation!!.display.displayId}") },
            { println("presentation fail: $it") }))
        Device.idleUntil({ false }, 300)
        updatePresentation(UpdatePresentationOptions(UpdatePresentationData("Thank you", null, null), { println("presentation updated") },
            { println("presentation update fail: $it") }))
        // Unsubscribes with the same app ID used to subscribe, then idles so its callback can
        // print.
        unsubscribeKeyEvent(UnsubscribeKeyEventOptions(appId, { println("key events unsubscribed") }))
        Device.idleUntil({ false }, 300)
    }
}
