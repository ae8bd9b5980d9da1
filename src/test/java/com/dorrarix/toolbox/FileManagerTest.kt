/*
 * Drives FileManagerActivity, opened from the uninstall tab's card, over a fixed tree on
 * Robolectric's external storage. It covers permission gating, browsing and sorting, selection
 * totals, flat scans for large and zero-byte files, image preview, and delete, copy and move
 * through FileTransferService to a USB folder picked as a document tree. Each test calls open(),
 * which sets the all-files app-op and builds the activity from the intent the card started.
 * Helpers then wait for rows, drive the sort menu, select items, answer the folder picker and run
 * the started service by hand. FileTransferBus.state is shared by the service and the screen, so
 * it is reset before each test and the screen is destroyed after it.
 */
package com.dorrarix.toolbox

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ui.FileAdapter
import com.dorrarix.toolbox.ui.FileManagerActivity
import com.dorrarix.toolbox.ui.FileTransferBus
import com.dorrarix.toolbox.ui.FileTransferService
import com.dorrarix.toolbox.ui.FileViewModel
import com.dorrarix.toolbox.ui.MainActivity
import com.dorrarix.toolbox.ui.TransferState
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import stubs.UsbStick

/**
 * Read and write URI grants, sent with picked trees and released to revoke one.
 */
private const val RW = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

/** Jobs 16 to 23: the file manager, opened from the uninstall tab's card. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory()
    /**
     * Set only by open(), which is why close() checks isInitialized for tests that end before it.
     */
    private lateinit var controller: ActivityController<FileManagerActivity>
    private val v get() = controller.get().window.decorView
    private val rv get() = v.findViewById<RecyclerView>(R.id.rv_files)

    /** Root: folder Zdir (oldest) with inner.txt (1000 B) and none.dat (0 B), and four files. */
    @Before fun files() {
        newProcess()
        ShadowEnvironment.addExternalDir("sdcard") // the device's primary external volume
        // The bus keeps its value across tests, so a leftover state would otherwise show on the
        // next screen.
        FileTransferBus.state.value = TransferState.Idle
        // Sizes are in bytes, and the index picks each lastModified multiplier: by date c.txt (5)
        // is newest, then a.png (4), empty.txt (3), b.bin (2) and the Zdir files (1).
        listOf("Zdir/inner.txt" to 1000, "Zdir/none.dat" to 0, "a.png" to 100, "b.bin" to 2048,
            "c.txt" to 1024, "empty.txt" to 0).forEachIndexed { i, (path, size) ->
            File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
                .setLastModified(longArrayOf(1, 1, 4, 2, 5, 3)[i] * 1_000_000_000)
        }
        // Set after the children are written, since creating files inside Zdir updates its own
        // time.
        File(root, "Zdir").setLastModified(1_000)
    }

    /** Ends the screen, so its collector of the shared transfer bus does not outlive the test. */
    @After fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /** All-files access as the settings screen sets it; a device starts with MODE_DEFAULT. */
    private fun allFiles(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, mode)

    /** Opens the file manager as a user does: uninstall tab, then its file-manager card. */
    private fun open(access: Boolean = true) {
        allFiles(if (access) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT)
        // Granted up front so no notification-permission prompt stands between the card tap and
        // the file screen.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // not asked on opening
        launch(MainActivity::class.java).tab(R.id.tab_uninstall, "uninstall").tap(R.id.card_file_manager)
        val intent = started()!!
        assertEquals(FileManagerActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup()
    }

    private fun names() = (rv.adapter as FileAdapter).currentList.map { it.file.name }
    private fun rows(vararg want: String) {
        // The wait's failure is swallowed so that the assertion below reports the expected and
        // actual names.
        runCatching { waitUntil("rows") { names() == want.toList() } }
        assertEquals(want.toList(), names())
    }
    private fun row(name: String) = rv.row(names().indexOf(name))

    /** Picks an item of the sort button's menu; without wait, at once, as a quick user does. */
    private fun menu(title: String, wait: Boolean = true) {
        v.findViewById<View>(R.id.btn_sort).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Finds the item by its title and performs it as if it were chosen, without showing the
        // popup.
        menu.performIdentifierAction((0 until menu.size()).map(menu::getItem).first { it.title == title }.itemId, 0)
        if (wait) idle()
    }

    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /** A file by its row, a folder by its check box. */
    private fun select(vararg names: String) = names.forEach {
        // Tapping a folder's row opens it, so folders are toggled by their check box instead.
        row(it).let { r -> if (File(root, it).isDirectory) r.findViewById<View>(R.id.checkbox) else r }.performClick()
        idle()
    }

    /** Answers the folder picker the app opened as the system does: the tree with its grants, or cancelled. */
    private fun pick(tree: Uri?) {
        val picker = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        // The result carries the persistable grant flag alongside RW, as the system returns it for
        // a picked tree.
        shadowOf(controller.get()).receiveResult(picker, if (tree == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            Intent().setData(tree).addFlags(RW or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
        idle()
    }

    /** Confirms the dialog, runs the service the app started as the system would, waits for its end. */
    private fun confirmAndRun(done: String, whileRunning: () -> Unit = {}) {
        pressDialog(BUTTON_POSITIVE)
        // The intent the app started is built into the service by hand and given one start
        // command.
        val service = Robolectric.buildService(FileTransferService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        whileRunning()
        waitUntil("toast $done") { toast() == done }
        // The service must stop itself, and the progress layout must be gone once it is done.
        waitUntil("service stopped") { shadowOf(service).isStoppedBySelf }
        assertFalse(v.shown(R.id.layout_transfer))
    }

    @Test fun withoutAccessGrantButtonOpensAllFilesSettingsAndListShowsOnReturn() {
        open(access = false)
        assertTrue(v.shown(R.id.layout_no_permission))
        assertFalse(v.shown(R.id.tv_empty))
        v.tap(R.id.btn_grant)
        val asked = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.action)
        assertEquals("package:com.dorrarix.toolbox", asked.dataString)
        assertEquals(emptyList<String>(), names())

        allFiles(AppOpsManager.MODE_ALLOWED)
        // The result code is CANCELED yet the list appears, so access is checked again on return
        // and not taken from the result.
        shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_CANCELED, null)
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        assertFalse(v.shown(R.id.layout_no_permission))
    }

    @Test fun browsesFoldersUpAndBackAndSortsWithFoldersFirst() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        assertEquals(root.absolutePath, v.text(R.id.tv_path))
        // Up is disabled at the storage root.
        assertFalse(v.findViewById<View>(R.id.btn_up).isEnabled)
        row("Zdir").performClick()
        rows("inner.txt", "none.dat")
        assertEquals(File(root, "Zdir").absolutePath, v.text(R.id.tv_path))
        v.tap(R.id.btn_up)
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")

        menu("정렬: 용량순")
        // Folders stay first in every order. By size the files run 2048, 1024, 100, 0 bytes; by
        // date, newest first.
        rows("Zdir", "b.bin", "c.txt", "a.png", "empty.txt")
        assertEquals("용량순", v.text(R.id.btn_sort))
        menu("정렬: 날짜순")
        rows("Zdir", "c.txt", "a.png", "empty.txt", "b.bin")
        menu("정렬: 이름순")
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")

        v.tap(R.id.btn_back)
        assertTrue(controller.get().isFinishing)
    }

    @Test fun selectsFileByRowAndFolderByCheckBoxWithTotalSizeAndClears() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        select("b.bin", "Zdir")
        // Zdir counts its contents: 2048 + 1000 + 0 = 3048 B, shown as 3 KB. Dropping b.bin leaves
        // 1000 B.
        waitUntil("size") { v.text(R.id.tv_selection) == "선택 2개 · 3 KB" }
        assertEquals(listOf("복사 (2)", "이동 (2)", "삭제 (2)"),
            listOf(R.id.btn_copy, R.id.btn_move, R.id.btn_delete).map { v.text(it) })
        assertTrue(v.findViewById<View>(R.id.btn_delete).isEnabled)
        select("b.bin")
        waitUntil("size") { v.text(R.id.tv_selection) == "선택 1개 · 1000 B" }

        // Clearing empties the summary, drops the counts from the button labels and disables copy
        // and move.
        v.tap(R.id.btn_clear)
        assertEquals("", v.text(R.id.tv_selection))
        assertEquals("복사", v.text(R.id.btn_copy))
        assertFalse(v.findViewById<View>(R.id.btn_copy).isEnabled)
        assertFalse(v.findViewById<View>(R.id.btn_move).isEnabled)
    }

    @Test fun findsLargeAndEmptyFilesAsFlatListsAndReturnsToFolder() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        menu("용량 큰 파일 찾기")
        // The large-file scan counts all six files under the root, empty ones included, and sorts
        // them by size across folders. Each row's meta names its folder, and Up is hidden in a
        // flat list.
        waitUntil("large files") { v.text(R.id.tv_path) == "용량 큰 파일 · 6개" }
        assertEquals(listOf("b.bin", "c.txt", "inner.txt", "a.png"), names().take(4))
        assertFalse(v.shown(R.id.btn_up))
        assertEquals("1000 B · 내부/Zdir", (rv.adapter as FileAdapter).currentList[2].meta)
        menu("폴더로 돌아가기")
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        assertEquals(root.absolutePath, v.text(R.id.tv_path))

        // The zero-byte scan from the root finds both empty files; started inside Zdir, it is
        // limited to that folder.
        menu("0바이트 파일 찾기")
        rows("empty.txt", "none.dat")
        assertEquals("빈 파일 · 내부 전체 · 2개", v.text(R.id.tv_path))
        menu("폴더로 돌아가기")
        row("Zdir").performClick()
        rows("inner.txt", "none.dat")
        menu("0바이트 파일 찾기")
        rows("none.dat")
        assertEquals("빈 파일 · Zdir · 1개", v.text(R.id.tv_path))
    }

    @Test fun aLargeFileScanLeftForTheZeroByteOneDoesNotReplaceItsList() {
        // 200 links to a folder of 1000 files: a storage of 200,000 files, which takes a while to scan.
        val many = File(root, "big/many").apply { mkdirs() }
        repeat(1000) { File(many, "f$it").createNewFile() }
        // Every link leads to the same folder, multiplying what a scan walks without creating more
        // files.
        repeat(200) { java.nio.file.Files.createSymbolicLink(File(root, "big/l$it").toPath(), many.toPath()) }
        open()
        rows("big", "Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        row("Zdir").performClick()
        rows("inner.txt", "none.dat")
        // The slow large scan is started and abandoned without waiting, then the zero-byte scan
        // runs.
        menu("용량 큰 파일 찾기", wait = false)
        menu("폴더로 돌아가기", wait = false)
        menu("0바이트 파일 찾기")
        // The view model is scoped to the screen's first fragment, and the job of its scope has a
        // child for each running scan.
        val scans = ViewModelProvider(controller.get().supportFragmentManager.fragments[0])[FileViewModel::class.java]
            .viewModelScope.coroutineContext.job
        // Once no scan is left, the result must still be the zero-byte list, so the late large
        // scan did not overwrite it.
        waitUntil("both scans") { scans.children.none() }
        assertEquals("빈 파일 · Zdir · 1개", v.text(R.id.tv_path))
        assertEquals(listOf("none.dat"), names())
    }

    @Test fun imageIconOpensFullScreenPreviewThatClosesOnTap() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        row("a.png").findViewById<View>(R.id.iv_icon).performClick()
        idle()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        // The preview is a dialog whose window carries FLAG_FULLSCREEN; tapping its content view
        // dismisses it.
        assertTrue(preview.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        idle()
        assertFalse(preview.isShowing)
    }

    @Test fun deletesSelectionAfterConfirmInServiceAndReloads() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        select("b.bin", "Zdir")
        v.tap(R.id.btn_delete)
        // The confirm message counts selected items, with the folder counted as one.
        assertEquals("선택한 2개 항목을 기기에서 영구 삭제합니다.\n되돌릴 수 없습니다.", message())
        confirmAndRun("삭제 완료: 2개")
        // The folder goes with its contents, the list reloads without both items and the selection
        // is cleared.
        assertFalse(File(root, "b.bin").exists() || File(root, "Zdir").exists())
        rows("a.png", "c.txt", "empty.txt")
        assertEquals("", v.text(R.id.tv_selection))
    }

    @Test fun copiesAndMovesToPickedUsbFolderWithProgressKeepingFailedSources() {
        val usb = tmp.newFolder("usb")
        val tree = UsbStick.plugIn(app, usb)
        // A directory already named empty.txt on the stick makes the later move of that file fail.
        File(usb, "empty.txt").mkdir()
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        assertEquals("USB 선택", v.text(R.id.btn_dest))
        select("b.bin", "Zdir")
        v.tap(R.id.btn_copy)
        assertEquals("USB(대상) 폴더를 선택하세요", toast())
        // With no destination yet, copy asks for a folder by toast and picker. After picking, the
        // button names the drive and the copy dialog opens.
        pick(tree)
        assertEquals("USB 드라이브", v.text(R.id.btn_dest))
        assertEquals("USB로 복사", title())

        // Holds the service where it publishes its second item, so the screen can be seen meanwhile.
        val atSecond = CountDownLatch(1)
        val go = CountDownLatch(1)
        // Unconfined resumes the collector on the thread that set the state, so the await below
        // holds the service at item 2 until go is counted down. Both waits give up after 15
        // seconds rather than hang.
        val hold = CoroutineScope(Dispatchers.Unconfined).launch {
            FileTransferBus.state.collect { if ((it as? TransferState.Running)?.current == 2) { atSecond.countDown(); go.await(15, SECONDS) } }
        }
        confirmAndRun("복사 완료: 2개\nUSB는 '안전하게 제거' 후 분리하세요") {
            assertTrue(atSecond.await(15, SECONDS))
            waitUntil("progress") { v.shown(R.id.layout_transfer) }
            // With item 2 of 2 in progress, the screen shows 50% and the current item's name.
            assertEquals("복사 중… 50% (2/2)\nZdir", v.text(R.id.tv_transfer))
            go.countDown()
        }
        hold.cancel()
        assertEquals(2048, File(usb, "b.bin").length())
        assertEquals(1000, File(usb, "Zdir/inner.txt").length())
        // A copy keeps its sources, and the empty none.dat arrives as a file.
        assertTrue(File(usb, "Zdir/none.dat").isFile && File(root, "b.bin").exists())

        // The folder is remembered: the move goes straight to its confirm dialog.
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        select("c.txt", "empty.txt")
        v.tap(R.id.btn_move)
        assertEquals("USB로 이동", title())
        assertEquals("선택한 2개 항목을 'USB 드라이브'(으)로 이동합니다.\n\n원본은 복사 성공 후 삭제됩니다.", message())
        // c.txt moves and leaves the root. empty.txt fails against the directory on the stick, so
        // its source is kept and the result counts one success and one failure.
        confirmAndRun("이동 완료: 성공 1개 · 실패 1개\nUSB는 '안전하게 제거' 후 분리하세요")
        assertEquals(1024, File(usb, "c.txt").length())
        assertFalse(File(root, "c.txt").exists())
        assertTrue(File(root, "empty.txt").isFile && File(usb, "empty.txt").isDirectory)
        rows("Zdir", "a.png", "b.bin", "empty.txt")
    }

    @Test fun cancelledPickerAndDestButtonStartNothingAndARevokedFolderIsPickedAgain() {
        val tree = UsbStick.plugIn(app, tmp.newFolder("usb"))
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        select("b.bin")
        v.tap(R.id.btn_copy)
        // A cancelled picker leaves the destination unset.
        pick(null)
        assertEquals("USB 선택", v.text(R.id.btn_dest))
        v.tap(R.id.btn_dest)
        pick(tree)
        assertEquals("USB 드라이브", v.text(R.id.btn_dest))
        // Picking from the destination button only sets the folder; no dialog opens.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // Releasing the grant makes the remembered folder unusable, so the next copy opens the
        // picker again.
        app.contentResolver.releasePersistableUriPermission(tree, RW)
        v.tap(R.id.btn_copy)
        pick(tree)
        assertEquals("USB로 복사", title())
    }

    @Test fun transferFromAFlatListRerunsItsScan() {
        open()
        rows("Zdir", "a.png", "b.bin", "c.txt", "empty.txt")
        menu("0바이트 파일 찾기")
        rows("empty.txt", "none.dat")
        select("empty.txt", "none.dat")
        v.tap(R.id.btn_delete)
        confirmAndRun("삭제 완료: 2개")
        // After a transfer from a flat list, the scan runs again and now finds no zero-byte files.
        waitUntil("rescan") { v.text(R.id.tv_path) == "빈 파일 · 내부 전체 · 0개" }
        assertTrue(v.shown(R.id.tv_empty))
    }

    @Test fun showsStorageBarAndUsbBarWhilePluggedInWithEjectToSettings() {
        open()
        val total = root.totalSpace
        val used = total - root.usableSpace
        assertTrue(v.text(R.id.tv_storage).startsWith("내부 저장소  사용 "))
        // The bar shows used space in whole percent: a total of 100 with 25 usable gives 75.
        assertEquals((used * 100 / total).toInt(),
            v.findViewById<ProgressBar>(R.id.storage_bar).progress)
        assertFalse(v.shown(R.id.layout_usb))

        UsbStick.plugIn(app, tmp.newFolder("usb"))
        // The USB bar is checked after pause and resume, once the stick is plugged in.
        controller.pause().resume()
        assertTrue(v.shown(R.id.layout_usb))
        assertTrue(v.text(R.id.tv_usb).startsWith("USB 드라이브 · 남음 "))
        // Eject toasts instructions and opens the internal storage settings screen.
        v.tap(R.id.btn_eject)
        assertEquals("저장소 설정에서 USB 옆 ⏏(꺼내기)를 눌러 안전하게 제거하세요", toast())
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", started()!!.action)
    }
}
