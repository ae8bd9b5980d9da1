package com.dorrarix.toolbox

import android.os.Looper
import android.widget.TextView
import com.dorrarix.toolbox.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun start() {
        stubs.CatalogServer.start()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val v = a.supportFragmentManager.findFragmentByTag("catalog")!!.requireView()
            val t = v.findViewById<TextView>(R.id.tv_subtitle).text.toString()
            val e = v.findViewById<TextView>(R.id.tv_error).text.toString()
            if (t.startsWith("앱 ") || e.contains("\n")) { println("SUB=$t ERR=$e"); break }
            Thread.sleep(20)
        }
    }
}
