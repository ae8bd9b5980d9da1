/*
 * Drives the main screen's catalog fragment under Robolectric against the stub catalog server. It
 * covers row contents, the error and retry path, the list/grid switch and whether it persists,
 * install states read again on resume, and the view model's download-and-install. Most tests
 * launch MainActivity, find the fragment by its "catalog" tag and wait in loaded() until rows are
 * on screen before asserting. Tests that need lifecycle control build the activity through a
 * controller instead. The download test reads the repository on the application directly to check
 * the install count the server keeps.
 */
package com.dorrarix.toolbox

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ui.AppStatus
import com.dorrarix.toolbox.ui.MainActivity
import com.dorrarix.toolbox.ui.MainViewModel
import com.dorrarix.toolbox.ui.UiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.CatalogServer

/** Jobs 2 to 5: the catalog list, its list/grid switch, install states and downloadAndInstall. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * Cast to ToolboxApplication so the download test can reach catalogRepository without going
     * through the screen.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ToolboxApplication

    @Before fun setUp() = freshServer()

    private fun MainActivity.catalog(): View = supportFragmentManager.findFragmentByTag("catalog")!!.requireView()

    private fun View.loaded(): RecyclerView {
        // The subtitle starts with the app-count prefix only once a catalog has arrived, so this
        // wait passes over the loading and error states.
        waitUntil("catalog list") { shown(R.id.rv_apps) && text(R.id.tv_subtitle).startsWith("앱 ") }
        return findViewById(R.id.rv_apps)
    }

    @Test fun listShowsRowsSubtitleAndUpdateDotAndFallsBackToInitials() {
        // Installed at versionCode 10, below the 12 that the resume test reads as up to date, so
        // memo's row carries the update dot.
        installPackage("com.example.memo", "메모장", versionCode = 10)
        val view = launch(MainActivity::class.java).catalog()
        val list = view.loaded()
        assertEquals("앱 3개 · 갱신 2026-12-15 10:00", view.text(R.id.tv_subtitle))
        // Row 0 is this app itself; its catalog v1.2.0 is newer than the running v1.0 the detail
        // tests show, hence the dot here too.
        val self = list.row(0)
        assertEquals("툴박스", self.text(R.id.tv_app_name))
        assertEquals("v1.2.0", self.text(R.id.tv_version_small))
        assertEquals("툴", self.text(R.id.tv_icon))
        assertTrue(self.shown(R.id.tv_icon))
        assertTrue(self.shown(R.id.v_update_dot))
        val memo = list.row(1)
        assertEquals("간단한 메모를 적고 보관합니다.", memo.text(R.id.tv_description))
        assertTrue(memo.shown(R.id.v_update_dot))
        // calc's icon URL answers 404: the row falls back to its initial.
        val calc = list.row(2)
        // The icon load fails asynchronously, so the fallback to the initial is awaited rather
        // than read at once.
        waitUntil("icon fallback") { calc.shown(R.id.tv_icon) }
        assertEquals("계", calc.text(R.id.tv_icon))
        assertFalse(calc.shown(R.id.iv_icon))
    }

    @Test fun serverDownShowsErrorAndRetryAndRefreshReload() {
        // With the server down from the start, the error layout replaces the list. Restarting the
        // server and tapping retry must bring back all three rows, and refresh must reach the
        // error state again.
        CatalogServer.stop()
        val view = launch(MainActivity::class.java).catalog()
        waitUntil("error view") { view.shown(R.id.layout_error) }
        assertTrue(view.text(R.id.tv_error).startsWith("카탈로그를 불러오지 못했습니다\n"))
        assertFalse(view.shown(R.id.rv_apps))

        CatalogServer.start()
        view.tap(R.id.btn_retry)
        assertEquals(3, view.loaded().adapter!!.itemCount)
        assertFalse(view.shown(R.id.layout_error))

        CatalogServer.stop()
        view.tap(R.id.btn_refresh)
        waitUntil("error after refresh") { view.shown(R.id.layout_error) }
    }

    @Test fun gridSwitchUsesFourColumnsAndIsRemembered() {
        // Built through a controller so this first instance can be destroyed before a second
        // launch, which shows that the grid choice outlives the activity.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val view = first.get().catalog()
        view.tap(R.id.btn_view_mode)
        val list = view.loaded()
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        // Grid cells use a layout without a description view, so findViewById returns null there.
        assertEquals(null, list.row(1).findViewById<View>(R.id.tv_description))
        first.pause().stop().destroy()

        val again = launch(MainActivity::class.java).catalog().loaded()
        assertEquals(4, (again.layoutManager as GridLayoutManager).spanCount)
        // Tapping the switch in the relaunched screen goes back to a linear list whose rows show
        // descriptions again.
        again.rootView.tap(R.id.btn_view_mode)
        assertFalse(again.layoutManager is GridLayoutManager)
        assertTrue(again.row(1).shown(R.id.tv_description))
    }

    @Test fun installStatesAreReadAgainOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // ViewModelProvider on the same activity returns the instance the screen already uses, so
        // uiState here is what the list renders.
        val vm = ViewModelProvider(controller.get())[MainViewModel::class.java]
        controller.get().catalog().loaded()
        fun status(id: String) = (vm.uiState.value as UiState.Loaded).items.first { it.app.id == id }.status
        assertEquals(AppStatus.NOT_INSTALLED, status("memo"))

        installPackage("com.example.memo", "메모장", versionCode = 12)
        installPackage("com.example.calc", "계산기", versionCode = 4)
        // Packages installed after the first load show up only because statuses are read again on
        // resume: memo at 12 becomes UP_TO_DATE and calc at 4 becomes UPDATE_AVAILABLE.
        controller.pause().resume()
        idle()
        assertEquals(AppStatus.UP_TO_DATE, status("memo"))
        assertEquals(AppStatus.UPDATE_AVAILABLE, status("calc"))
        assertTrue((vm.uiState.value as UiState.Loaded).items.first { it.app.id == "toolbox" }.isSelf)
    }

    @Test fun downloadAndInstallShowsProgressCountsAndStartsInstaller() {
        val activity = launch(MainActivity::class.java)
        activity.catalog().loaded()
        val vm = ViewModelProvider(activity)[MainViewModel::class.java]
        fun items() = (vm.uiState.value as UiState.Loaded).items
        val memo = items().first { it.app.id == "memo" }

        vm.downloadAndInstall(memo)
        // Progress is 0 right after the call and back to null once the installer intent has
        // started; the server's install count rises from 3 to 4 on that success.
        assertEquals(0, items().first { it.app.id == "memo" }.downloadProgress)
        var installer: Intent? = null
                waitUntil("installer") { installer = started(); installer != null }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertTrue(installer!!.data.toString().startsWith("content://com.dorrarix.toolbox.fileprovider/"))
        assertEquals(null, items().first { it.app.id == "memo" }.downloadProgress)
        assertEquals(4, runBlocking { app.catalogRepository.fetchAppMeta("memo") }.getOrThrow().installCount)

        // An APK URL the server lacks ends in the failure toast, starts no installer and leaves
        // the count at 4, so only completed downloads are counted.
        vm.downloadAndInstall(memo.copy(app = memo.app.copy(apkUrl = "https://toolbox-apps.example/apps/files/gone.apk")))
        waitUntil("failure message") { toast() == "메모장 다운로드에 실패했습니다" }
        assertEquals(null, started())
        assertEquals(4, runBlocking { app.catalogRepository.fetchAppMeta("memo") }.getOrThrow().installCount)
    }
}
