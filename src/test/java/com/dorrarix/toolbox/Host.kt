package com.dorrarix.toolbox

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.CatalogServer
import java.time.Duration

/** Shared set-up of the tests: the stand-ins, launching, waiting for the app's background work. */

/**
 * Robolectric gives each test a new Application where Android has one a process: the per-process
 * caches that would keep the previous test's (FileProvider's paths, the AndroidViewModelFactory
 * with its Application) are emptied.
 */
fun newProcess() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

/** A new process and the catalog server stand-in, fresh from its data files. */
fun freshServer() {
    newProcess()
    CatalogServer.stop()
    CatalogServer.start()
}

fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(cls, intent).setup().get()

/** Runs the main looper, frames included, for a moment. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Runs the main looper until cond holds, giving the app's background threads time in between. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Taps a tab of MainActivity; gives the view of its fragment, tagged as MainActivity tags it. */
fun MainActivity.tab(tab: Int, tag: String): View {
    findViewById<View>(tab).performClick()
    idle()
    return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
}

/** Row i of a list, laid out as it is on screen. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The activity the app asked the system to start last, taken off the queue. */
fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
fun pressDialog(which: Int) {
    dialog().getButton(which).performClick()
    idle()
}

/** Installs a package as the system would, with a launch screen if launchable. */
fun installPackage(pkg: String, label: String, versionCode: Long = 1, launchable: Boolean = true, flags: Int = 0) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        versionName = "v$versionCode"
        longVersionCode = versionCode
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            this.flags = flags
        }
    })
    if (launchable) {
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
