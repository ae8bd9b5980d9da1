/*
 * Covers the uninstall tab under Robolectric: which installed packages it lists and in what order,
 * and how selection drives the subtitle and button. It also covers opening an app, refreshing, and
 * a run that uninstalls the selected apps one after another. Each test installs packages before
 * building MainActivity and waits for the background load. It then feeds each system uninstall
 * screen's result back by hand before reading the next screen. A run ends with a count toast and a
 * reload.
 */
package com.dorrarix.toolbox

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Jobs 14 and 15: the uninstall tab and uninstalling the selected apps. */
@RunWith(RobolectricTestRunner::class)
class UninstallTest {
    /**
     * Kept so a test can recreate the activity; activity is then replaced, because results must
     * reach the new instance.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * Only process caches are reset; these tests start no catalog server.
     */
    @Before fun setUp() = newProcess()

    private fun uninstallTab(): View {
        installPackage("com.example.zoo", "Zoo")
        installPackage("com.example.apple", "apple", launchable = false)
        installPackage("com.example.memo", "메모")
        // Packages flagged system or updated-system are left out of the list, so three of the five
        // appear.
        installPackage("com.android.settings", "설정", flags = ApplicationInfo.FLAG_SYSTEM)
        installPackage("com.android.camera", "카메라", flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val view = activity.tab(R.id.tab_uninstall, "uninstall")
        waitUntil("installed apps") { view.shown(R.id.rv_apps) }
        return view
    }

    /**
     * row() lays the list out at a fixed size first, so each position has a view holder to read.
     */
    private fun View.labels(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_apps)
        return (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.tv_app_name) }
    }

    @Test fun listsUserAppsSortedAndSelectsOpensAndRefreshes() {
        val view = uninstallTab()
        // The expected order is not plain code-point order, where Zoo would come before apple.
        assertEquals(listOf("apple", "Zoo", "메모"), view.labels())
        assertEquals("삭제할 앱을 선택하세요 · 전체 3개", view.text(R.id.tv_subtitle))
        assertFalse(view.findViewById<View>(R.id.btn_uninstall).isEnabled)

        val list = view.findViewById<RecyclerView>(R.id.rv_apps)
        list.row(0).performClick()
        list.row(2).performClick()
        idle()
        assertEquals("2개 선택됨 · 전체 3개", view.text(R.id.tv_subtitle))
        assertEquals("선택 삭제 (2)", view.text(R.id.btn_uninstall))
        waitUntil("check box") { list.row(2).findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked }
        // A second tap on a row unselects it, taking the count from 2 to 1.
        list.row(2).performClick()
        idle()
        assertEquals("1개 선택됨 · 전체 3개", view.text(R.id.tv_subtitle))

        list.row(1).tap(R.id.btn_open)
        assertEquals("com.example.zoo", started()!!.component!!.packageName)
        // apple was installed without a launch screen, so opening it only gives a toast.
        list.row(0).tap(R.id.btn_open)
        assertEquals("열 수 없는 앱입니다", toast())

        installPackage("com.example.bee", "bee")
        // The new package appears only after refresh reloads the list.
        view.tap(R.id.btn_refresh)
        waitUntil("reload") { view.labels().size == 4 }
        assertEquals(listOf("apple", "bee", "Zoo", "메모"), view.labels())
    }

    /** Selects apple and Zoo and confirms their uninstall. */
    private fun startRun(view: View) {
        val list = view.findViewById<RecyclerView>(R.id.rv_apps)
        list.row(0).performClick()
        list.row(1).performClick()
        idle()
        view.tap(R.id.btn_uninstall)
        assertEquals("2개의 앱을 삭제합니다.\n각 앱마다 시스템 삭제 확인 화면이 차례로 표시됩니다.",
            dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
    }

    @Test fun uninstallsSelectedOneAfterAnotherAndReloads() {
        val view = uninstallTab()
        startRun(view)

        // The system's uninstall screens: the first removes its app, the second is cancelled.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val first = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.intent.action)
        assertEquals("package:com.example.apple", first.intent.dataString)
        // Each screen is started for a result with the return-result extra set, so its outcome
        // comes back to the activity.
        assertTrue(first.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false))
        // Removed before the result is delivered, as the system would have done, so the reload no
        // longer lists apple.
        pm.deletePackage("com.example.apple")
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, null)
        idle()
        val second = shadowOf(activity).nextStartedActivityForResult
        assertEquals("package:com.example.zoo", second.intent.dataString)
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_CANCELED, null)
        idle()

        // Only the OK result is counted: one of two.
        assertEquals("삭제 완료: 1/2개", toast())
        waitUntil("reload") { view.labels() == listOf("Zoo", "메모") }
        // No third screen follows once both selected apps are handled.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test fun runGoesOnWhenTheScreenIsRecreatedDuringIt() {
        startRun(uninstallTab())
        val first = shadowOf(activity).nextStartedActivityForResult
        activity = controller.recreate().get()
        // The first result is sent to the new instance by request code, and the run goes on with
        // zoo, so its progress outlives the recreated activity.
        shadowOf(activity).callOnActivityResult(first.requestCode, Activity.RESULT_OK, null)
        idle()
        val second = shadowOf(activity).nextStartedActivityForResult
        assertEquals("package:com.example.zoo", second.intent.dataString)
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, null)
        idle()
        // Both results were OK, so the count is 2/2 even though neither package was deleted here.
        assertEquals("삭제 완료: 2/2개", toast())
    }
}
