/*
 * Tests the bool-abcp module's exported functions as a page calls them, against a BPaaSServiceApp
 * reached through a RemoteBinder. Before each test, the BPaaS process state is reset, the service
 * app is installed, and four of the module's top-level static fields are set to null by
 * reflection. A new Activity is then registered with UTSAndroid, with page listeners that append
 * "key …" and "nfc …" to bus. Results come back through callbacks, so each test runs
 * Device.idleUntil until a captured value is set. The serial tests read from FIFOs made with
 * mkfifo and check reader threads by name.
 */
package uts.sdk.modules.boolAbcp

import android.app.Activity
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.alipay.iot.bpaas.api.BPaaSApiTest
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.util.ReflectionHelpers
import standin.BPaaSServiceApp
import support.Device
import support.RemoteBinder
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The bool-abcp module's exported functions, called as a page calls them, against the BPaaS service app's stand-in. */
@RunWith(RobolectricTestRunner::class)
class BoolAbcpTest {
    /**
     * The same app ID that BPaaSApiTest uses. Init with it succeeds, while the pay test's other ID
     * fails with E69009.
     */
    private val appId = BPaaSApiTest.APP_ID
    private val serviceApp = BPaaSServiceApp(appId)
    private lateinit var binder: RemoteBinder
    private lateinit var activity: Activity
    private val bus = CopyOnWriteArrayList<String>()

    @Before
    fun hostStartsTheModule() {
        BPaaSApiTest().freshProcess()
        binder = Device.installBPaaSServiceApp(serviceApp)
        // Module-level fields would otherwise carry a previous test's IPC listener, key handler,
        // NFC callback or presentation into this one.
        for (field in listOf("ipcConnListener", "keyUpHandler", "nfcEventCallback", "presentation")) {
            ReflectionHelpers.setStaticField(Class.forName("uts.sdk.modules.boolAbcp.IndexKt"), field, null)
        }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        UTSAndroid.on(KEY_UP_EVENT) { bus.add("key $it") }
        UTSAndroid.on(NFC_CASHIER_EVENT) { bus.add("nfc $it") }
    }

    /**
     * Runs initBPaaS and waits up to 20 s for either callback. It returns "success", or "fail "
     * followed by what the fail callback got, e.g. "fail E69003" for an empty app ID.
     */
    private fun init(appID: String): String {
        var result: String? = null
        initBPaaS(InitOptions(appID, "1.0.0", { result = "success" }, { result = "fail $it" }))
        assertTrue(Device.idleUntil({ result != null }, 20_000))
        return result!!
    }

    private fun keyUp(window: android.view.Window) {
        window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun initSucceedsOrFailsWithTheClientsCode() {
        // An empty app ID is refused with E69003, and a valid one then succeeds in the same
        // process.
        assertEquals("fail E69003", init(""))
        assertEquals("success", init(appId))
    }

    @Test
    fun afterTheServiceRestartsTheModuleReinitsAndRestoresItsHandlersOnce() {
        val heard = CopyOnWriteArrayList<String>()
        // A page may set its listener before init; a refused init later leaves the module on the last good one.
        setIpcListener(IpcListenerOptions({ heard.add("connected") }, { heard.add("disconnected") }))
        assertEquals("success", init(appId))
        assertEquals("fail E69003", init(""))
        // The subscription comes after the refused init, so it depends on the earlier good one.
        var subscribed = false
        subscribeKeyEvent(SubscribeKeyEventOptions(appId, { subscribed = true }))
        assertTrue(Device.idleUntil({ subscribed }, 5_000))

        // The service app's process dies and the system starts it again: a new bind gets the new process.
        Device.installBPaaSServiceApp(serviceApp)
        // The reinstall above maps the bind intent to a new RemoteBinder. Killing the old one
        // fires its death recipients and makes its later calls throw DeadObjectException, while a
        // rebind gets the new binder.
        binder.kill()
        // The disconnect is heard first. The reconnect is given more time, up to 15 s, as it needs
        // a new bind and the init again.
        assertTrue(Device.idleUntil({ heard.contains("disconnected") }, 5_000))
        assertTrue(Device.idleUntil({ heard.contains("connected") }, 15_000))

        keyUp(activity.window)
        assertTrue(Device.idleUntil({ bus.contains("key ${KeyEvent.KEYCODE_ENTER}") }, 5_000))
        // An extra 200 ms of idling lets any duplicate key handler deliver too, so a count of
        // exactly 1 shows the handler was restored once.
        Device.idleUntil({ false }, 200)
        assertEquals(1, bus.count { it.startsWith("key") })
        assertTrue(Device.idleUntil({ serviceApp.push(NFC_CASHIER_EVENT, "card-9", null) }, 5_000))
        assertTrue(Device.idleUntil({ bus.contains("nfc card-9") }, 5_000))
    }

    @Test
    fun aServiceCallGivesEventsThenTheResultOrFailsWithTheCode() {
        assertEquals("success", init(appId))
        val events = CopyOnWriteArrayList<String>()
        var answer: Any? = null
        // The event callback receives message, level and infoCode. The test records infoCode and
        // message and expects "pay started" among them.
        startService(ServiceOptions(appId, "pay", ServiceParams(data = "{\"amount\":\"0.01\"}"),
            { answer = it }, { message, _, infoCode -> events.add("$infoCode $message") }, { answer = "fail $it" }))
        assertTrue(Device.idleUntil({ answer != null }, 20_000))
        val result = answer as BPaaSResult
        // 1000 is the code the service answers the pay call with, and the result text echoes the
        // 0.01 amount sent in data.
        assertEquals(1000, result.code)
        assertTrue(result.result!!.contains("0.01"))
        assertTrue(events.contains("pay started"))

        answer = null
        // An app ID the service refuses. Here the fail callback gets a BPaaSResult whose subCode
        // is E69009.
        startService(ServiceOptions("2021009999999999", "pay", ServiceParams(), { answer = it }, null,
            { answer = it }))
        assertTrue(Device.idleUntil({ answer != null }, 20_000))
        assertEquals("E69009", (answer as BPaaSResult).subCode)
    }

    @Test
    fun serialPortsAreListedPrintedToReadAndStopped() {
        var printers: List<SerialPrinterItem>? = null
        // No wait follows: the list is expected to be set by the time getSerialPrinterList
        // returns.
        getSerialPrinterList(SerialPrinterListOptions({ printers = it }))
        // The expected nodes come from this machine's /dev by name: tty, then one of S, USB, ACM,
        // HS, MSM, AMA, GS or mxc, then digits. For example, ttyS0 and ttyUSB1 match and tty0 does
        // not.
        val nodes = File("/dev").listFiles { f -> Regex("tty(S|USB|ACM|HS|MSM|AMA|GS|mxc)[0-9]+").matches(f.name) }!!
        assertEquals(nodes.size, printers!!.size)
        printers!!.forEach { assertEquals(File(it.path).canWrite(), it.canWrite) }

        val port = File.createTempFile("ttyS", ".port")
        var printed = false
        // printed is checked right after the call, and the file must hold the text encoded as
        // GB2312.
        serialPrint(SerialPrintOptions(port.path, 9600, "小票 1", { printed = true }))
        assertTrue(printed)
        assertEquals("小票 1", String(port.readBytes(), charset("GB2312")))
        var failure: Any? = null
        // A port that doesn't exist fails at once, with a message naming the path.
        serialPrint(SerialPrintOptions("/dev/ttyNOPE9", null, "x", null, { failure = it }))
        assertEquals("串口不存在：/dev/ttyNOPE9", failure)

        // A named pipe keeps the reader blocked until bytes are written, much as an idle serial
        // port would.
        val fifo = File(port.parentFile, "fifo-" + System.nanoTime())
        assertEquals(0, ProcessBuilder("mkfifo", fifo.path).start().waitFor())
        val received = CopyOnWriteArrayList<String>()
        serialRead(SerialReadOptions("scanner", fifo.path, 9600, { received.add(it) }))
        var stopped = false
        // The first write has to succeed before the wait, because the reader can only deliver once
        // a writer has the FIFO open.
        openWriter(fifo, "code-1").use { out ->
            assertTrue(Device.idleUntil({ received.contains("code-1") }, 5_000))
            serialStopRead(SerialStopReadOptions("scanner", { stopped = true }))
            assertTrue(stopped)
            // Bytes that arrive after the stop wake the reader, which must hand on nothing more.
            runCatching { out.write("code-2".toByteArray()) }
            // Reader threads are named BoolAbcpSerialRead- plus the key. This waits until none is
            // left for "scanner".
            assertTrue(Device.idleUntil({ Thread.getAllStackTraces().keys.none { it.name == "BoolAbcpSerialRead-scanner" } }, 5_000))
        }
        // Only code-1 arrived. code-2 was written after the stop.
        assertEquals(listOf("code-1"), received)
        serialStopRead(SerialStopReadOptions(null, { stopped = true }))
        fifo.delete()
        port.delete()
    }

    /** Opens the FIFO for writing and writes the first bytes. */
    private fun openWriter(fifo: File, first: String): java.io.FileOutputStream =
        // stty opens the FIFO for a moment as well: a writer that met only that open gets a broken pipe and opens again.
        generateSequence { java.io.FileOutputStream(fifo) }.first { out ->
            runCatching { out.write(first.toByteArray()) }.onFailure { out.close() }.isSuccess
        }

    /**
     * Counts the live threads named for the reader of the given key.
     */
    private fun readers(key: String) = Thread.getAllStackTraces().keys.count { it.name == "BoolAbcpSerialRead-$key" }

    @Test
    fun aNewerReadUnderTheSameKeyStaysStoppableAndAnEndedStreamWaits() {
        // The temp file is turned into a directory to hold the two FIFOs and the plain file.
        val dir = File.createTempFile("ports", "").apply { delete(); mkdirs() }
        val (first, second) = listOf(File(dir, "ttyS1"), File(dir, "ttyS2"))
        listOf(first, second).forEach { assertEquals(0, ProcessBuilder("mkfifo", it.path).start().waitFor()) }
        val received = CopyOnWriteArrayList<String>()
        // Both reads use the key "scanner" and deliver into the same list, so anything either
        // reader sends shows up in received.
        serialRead(SerialReadOptions("scanner", first.path, 9600, { received.add(it) }))
        val firstWriter = openWriter(first, "a1")
        assertTrue(Device.idleUntil({ received.contains("a1") }, 5_000))
        // A second read under the same key stops the first, whose thread still waits on its port.
        serialRead(SerialReadOptions("scanner", second.path, 9600, { received.add(it) }))
        openWriter(second, "b1").use { secondWriter ->
            assertTrue(Device.idleUntil({ received.contains("b1") }, 5_000))
            // The first reader ends only now, after the second one started.
            firstWriter.close()
            // Once its writer has closed, the first reader ends, leaving only the second one's
            // thread.
            assertTrue(Device.idleUntil({ readers("scanner") == 1 }, 5_000))
            serialStopRead(SerialStopReadOptions("scanner"))
            runCatching { secondWriter.write("b2".toByteArray()) }
            assertTrue(Device.idleUntil({ readers("scanner") == 0 }, 5_000))
        }
        // b2 was written after serialStopRead, so it must not appear.
        assertFalse(received.contains("b2"))

        // At the end of its stream a reader waits a little before it reads again, and doesn't spin.
        val file = File(dir, "ttyS3").apply { writeText("x") }
        // A regular file ends after "x", so once that is read the reader sits at the end of its
        // stream.
        serialRead(SerialReadOptions("file", file.path, 9600, { received.add(it) }))
        assertTrue(Device.idleUntil({ received.contains("x") }, 5_000))
        val reader = Thread.getAllStackTraces().keys.first { it.name == "BoolAbcpSerialRead-file" }
        val cpu = java.lang.management.ManagementFactory.getThreadMXBean()
        val before = cpu.getThreadCpuTime(reader.id)
        Thread.sleep(1_000)
        // The reader may use less than 200 ms of CPU (200,000,000 ns) in a second of sleep. A
        // reader that loops on end of stream would use most of that second.
        assertTrue(cpu.getThreadCpuTime(reader.id) - before < 200_000_000L)
        serialStopRead(SerialStopReadOptions("file"))
        dir.deleteRecursively()
    }

    @Test
    fun keyUpsAndNfcEventsReachThePageUntilUnsubscribed() {
        assertEquals("success", init(appId))
        // Counts callbacks across both subscribes and the unsubscribe, so the waits below expect 2
        // and then 3.
        var done = 0
        // A page that subscribes twice gets each event once, and one unsubscribe ends them.
        subscribeKeyEvent(SubscribeKeyEventOptions(appId, { done++ }))
        subscribeKeyEvent(SubscribeKeyEventOptions(appId, { done++ }))
        assertTrue(Device.idleUntil({ done == 2 }, 5_000))
        keyUp(activity.window)
        assertTrue(Device.idleUntil({ bus.contains("key ${KeyEvent.KEYCODE_ENTER}") }, 5_000))
        assertTrue(Device.idleUntil({ serviceApp.push(NFC_CASHIER_EVENT, "card-1", null) }, 5_000))
        assertTrue(Device.idleUntil({ bus.contains("nfc card-1") }, 5_000))
        // Extra idle before the whole list is compared, so a second delivery from the double
        // subscribe would show up as an extra entry.
        Device.idleUntil({ false }, 200)
        assertEquals(listOf("key ${KeyEvent.KEYCODE_ENTER}", "nfc card-1"), bus)

        // A single unsubscribe, after two subscribes, should end both kinds of event.
        unsubscribeKeyEvent(UnsubscribeKeyEventOptions(appId, { done++ }))
        assertTrue(Device.idleUntil({ done == 3 }, 5_000))
        bus.clear()
        keyUp(activity.window)
        // After the unsubscribe, push is expected to return false. It is retried until it does.
        assertTrue(Device.idleUntil({ !serviceApp.push(NFC_CASHIER_EVENT, "card-2", null) }, 5_000))
        Device.idleUntil({ false }, 200)
        assertTrue(bus.isEmpty())
    }

    @Test
    fun thePresentationShowsOnTheSecondDisplayAndUpdates() {
        var failed: Any? = null
        // No display has FLAG_PRESENTATION yet, so showing fails with that text.
        showPresentation(PresentationOptions("Shop", null, null, { failed = it }))
        assertEquals("no presentation display", failed)

        // addDisplay returns the new display's ID, which the shown presentation must report.
        val id = ShadowDisplayManager.addDisplay("w480dp-h320dp", Display.TYPE_EXTERNAL)
        val display = activity.getSystemService(DisplayManager::class.java)!!.getDisplay(id)
        shadowOf(display).setFlags(Display.FLAG_PRESENTATION)
        var shown = false
        showPresentation(PresentationOptions("Shop", null, { shown = true }, { failed = it }))
        assertTrue(Device.idleUntil({ shown }, 5_000))
        assertNotNull(presentation)
        assertTrue(presentation!!.isShowing)
        assertEquals(id, presentation!!.display.displayId)
        // The title is found by walking the presentation window's view tree for a TextView with
        // that exact text.
        val title = findText(presentation!!.window!!.decorView, "Shop")
        assertNotNull(title)
        assertEquals(View.VISIBLE, title!!.visibility)

        // A 4×4 PNG is served from a local HttpServer. Port 0 lets the system pick a free port,
        // which the URL then reads back.
        val png = ByteArrayOutputStream()
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/icon.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        server.start()
        try {
            var updated = false
            // The middle field is null. Only the title and the icon URL are set.
            updatePresentation(UpdatePresentationOptions(UpdatePresentationData("Shop 2", null,
                "http://127.0.0.1:${server.address.port}/icon.png"), { updated = true }))
            assertTrue(Device.idleUntil({ updated }, 5_000))
            assertNotNull(findText(presentation!!.window!!.decorView, "Shop 2"))
            val icon = findIcon(presentation!!.window!!.decorView)
            // The icon may load after updated fires, so this waits until a drawable is set and the
            // view is visible.
            assertTrue(Device.idleUntil({ icon.drawable != null && icon.visibility == View.VISIBLE }, 5_000))
        } finally {
            // Stopped with no delay inside finally, so a failed assertion still frees the port.
            server.stop(0)
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null.
     */
    private fun findText(view: View, text: String): android.widget.TextView? = when (view) {
        is android.widget.TextView -> if (view.text.toString() == text) view else null
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Collects every ImageView depth-first and returns the last one, which the test treats as the
     * icon. It throws if there is none.
     */
    private fun findIcon(view: View): ImageView {
        val images = ArrayList<ImageView>()
        fun collect(v: View) {
            if (v is ImageView) images.add(v)
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        return images.last()
    }
}
