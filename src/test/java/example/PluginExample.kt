package example

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.Device
import uts.sdk.modules.boolAbcp.InitOptions
import uts.sdk.modules.boolAbcp.initBPaaS

/**
 * Starts the bool-abcp plug-in module as its host would: the activity the host holds is handed to the host
 * stand-in, then the page's calls are made and what each callback receives is printed.
 * Run: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {

    @Test
    fun run() {
        Device.withoutServiceApps()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)

        var done = false
        initBPaaS(InitOptions("2021001100000001", "1.0.0",
            { println("init success"); done = true },
            { error -> println("init fail: $error"); done = true }))
        Device.idleUntil({ done }, 30_000)
    }
}
