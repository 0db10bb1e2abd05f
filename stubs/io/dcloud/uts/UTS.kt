/*
 * Stand-in for the uni-app x runtime (io.dcloud.uts), the host that loads the bool-abcp plug-in module, which can't
 * be had here: the members that the module calls. The host's part (the activity it holds, a page listening on its
 * global event bus) is done by whoever drives the module, such as the plug-in example.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.util.Log

/** Base of the options objects that a page passes. */
open class UTSObject

/** Base of the options objects as a JS page passes them. */
open class UTSJSONObject

/** A function of the page, called with any arguments. */
abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?): Any?
}

/** An array as the page sees it. */
open class UTSArray<E> : ArrayList<E>()

/** Marks a property that a page must give. */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

object UTSAndroid {
    private var uniActivity: Activity? = null
    private val listeners = HashMap<String, MutableList<(Any?) -> Unit>>()

    /** The host's part: the activity that shows the pages. */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    @JvmStatic
    fun getUniActivity(): Activity? = uniActivity

    @JvmStatic
    fun getAppContext(): Context? = uniActivity?.applicationContext

    /** The host's global event bus: a page's listener for an event name. */
    @JvmStatic
    @Synchronized
    fun on(eventName: String, listener: (Any?) -> Unit) {
        listeners.getOrPut(eventName) { ArrayList() }.add(listener)
    }

    /** Sends data to every page listener of the event name. */
    @JvmStatic
    fun emit(eventName: String, data: Any?) {
        val targets = synchronized(this) { listeners[eventName]?.toList() } ?: return
        targets.forEach { it(data) }
    }
}

object console {
    @JvmStatic
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    @JvmStatic
    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}
