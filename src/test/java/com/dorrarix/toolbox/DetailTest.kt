/*
 * Exercises DetailActivity under Robolectric: how the action button reads the install state,
 * self-update, the install-permission dialog, downloading to the installer, launching, sharing,
 * and the comment list with its filter, posting and admin status toggle. Each screen is built from
 * an intent, either the one a catalog row starts or DetailActivity.intent with a CatalogApp
 * serialized by Gson, and the tests work on the window's decor view. App records come from the
 * stub catalog JSON on disk, keyed by id. meta() waits until the install count shows, which marks
 * that the server's meta and comments have arrived before anything is asserted on them.
 */
package com.dorrarix.toolbox

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.data.AppCatalog
import com.dorrarix.toolbox.data.CatalogApp
import com.dorrarix.toolbox.ui.DetailActivity
import com.dorrarix.toolbox.ui.MainActivity
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 6 to 12: the detail screen. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read relative to the working directory and keyed by id, so a test can take a record and copy
     * it with one field changed.
     */
    private val apps = Gson().fromJson(File("stubs/data/index.json").readText(), AppCatalog::class.java)
        .apps.associateBy { it.id }
    private val memo = apps["memo"]!!

    @Before fun setUp() = freshServer()

    private fun open(intent: Intent): View =
        Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().window.decorView

    /**
     * The app travels to the screen as JSON text, so a modified copy opens exactly like a catalog
     * entry.
     */
    private fun open(a: CatalogApp) = open(DetailActivity.intent(app, Gson().toJson(a)))

    /** Opens a, waits for its meta and returns the screen. */
    private fun meta(a: CatalogApp = memo) =
        open(a).also { v -> waitUntil("meta") { v.text(R.id.tv_install_count).isNotEmpty() } }

    /**
     * Each comment row becomes "nickname|status", so order, author and answered state are checked
     * in one list comparison.
     */
    private fun View.comments() = findViewById<ViewGroup>(R.id.ll_comments).children
        .map { it.text(R.id.tv_nickname) + "|" + it.text(R.id.tv_status) }.toList()

    /**
     * Depth-first search for the first EditText, used to reach the secret field inside the dialog
     * without knowing its id.
     */
    private fun View.edit(): EditText? =
        this as? EditText ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.edit() }

    @Test fun rowTapOpensDetailWithVersionAndActionByInstallState() {
        val main = launch(MainActivity::class.java)
        val rv = main.supportFragmentManager.findFragmentByTag("catalog")!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_apps)
        waitUntil("catalog rows") { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.row(1).performClick()
        // The row tap is checked only through the intent it started; that same intent is reused
        // for every reopening below.
        val intent = started()!!
        var v = open(intent)
        assertEquals("메모장", v.text(R.id.tv_title))
        assertEquals("간단한 메모를 적고 보관합니다.", v.text(R.id.tv_description))
        assertTrue(v.shown(R.id.tv_changelog_label))
        assertEquals("검색 기능 추가", v.text(R.id.tv_changelog))
        assertEquals("최신 버전 v2.1.0 · 2026-12-10\n미설치", v.text(R.id.tv_version_info))
        assertEquals("설치", v.text(R.id.btn_action))

        // The label puts another v before the versionName, so it reads vv11. versionCode 11 is
        // below the catalog's and gives the update label, while 12 gives the launch label.
        installPackage("com.example.memo", "메모장", 11) // versionName "v11"
        v = open(intent)
        assertEquals("최신 버전 v2.1.0 · 2026-12-10\n설치된 버전 vv11", v.text(R.id.tv_version_info))
        assertEquals("업데이트 (vv11 → v2.1.0)", v.text(R.id.btn_action))
        installPackage("com.example.memo", "메모장", 12)
        assertEquals("실행", open(intent).text(R.id.btn_action))

        // A description made of only a space counts as missing and shows the placeholder text.
        v = open(apps["calc"]!!.copy(description = " "))
        assertEquals("설명이 없습니다", v.text(R.id.tv_description))
        assertFalse(v.shown(R.id.tv_changelog_label) || v.shown(R.id.tv_changelog))
    }

    @Test fun thisAppUpdatesItselfOnlyWhenCatalogIsNewerElseIsDisabled() {
        val self = apps["toolbox"]!!
        val button = open(self).findViewById<TextView>(R.id.btn_action)
        assertEquals("업데이트 (v1.0 → v1.2.0)", button.text.toString())
        assertTrue(button.isEnabled)
        // With the catalog's versionCode lowered to 1, the catalog is no longer newer than the
        // running app, so the button shows the in-use label and is disabled.
        val current = open(self.copy(versionCode = 1)).findViewById<TextView>(R.id.btn_action)
        assertEquals("사용 중인 앱 (최신)", current.text.toString())
        assertFalse(current.isEnabled)
    }

    @Test fun installWithoutPermissionAsksToOpenSettings() {
        // Without the unknown-sources permission, the tap opens a dialog instead of downloading.
        // Its positive button leads to that setting for this package and starts nothing else.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        open(memo).tap(R.id.btn_action)
        assertEquals("설치 권한 필요", dialog().window!!.decorView.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        pressDialog(BUTTON_POSITIVE)
        val settings = started()!!
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.dorrarix.toolbox", settings.dataString)
        assertNull(started())
    }

    @Test fun installDownloadsWithProgressCountsAndStartsInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val v = meta()
        val button = v.findViewById<TextView>(R.id.btn_action)
        val labels = mutableListOf<String>()
        // Recording every label change catches the transient percent text, which is gone by the
        // time the installer starts.
        button.doAfterTextChanged { labels += it.toString() }
        button.performClick()
        // Checked right after the click: the progress bar and the disabled button appear
        // synchronously, before the download completes.
        assertTrue(v.shown(R.id.progress_install))
        assertFalse(button.isEnabled)
        var installer: Intent? = null
        waitUntil("installer") { started()?.also { installer = it } != null }
        assertTrue(labels.contains("다운로드 중… 100%"))
        assertFalse(v.shown(R.id.progress_install))
        assertEquals("설치", v.text(R.id.btn_action))
        assertTrue(button.isEnabled)

        val i = installer!!
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        assertTrue(i.dataString!!.startsWith("content://com.dorrarix.toolbox.fileprovider/"))
        // The installer must be granted read access to the content URI to open the APK.
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // file_paths.xml: "apks" is the root of filesDir (reading through the provider needs
        // reflection that Java 17 refuses here).
        assertArrayEquals(File("stubs/files/memo.apk").readBytes(),
            File(app.filesDir, i.data!!.path!!.removePrefix("/apks/")).readBytes())
        // A fresh screen reads the count from the server, up from 3 after one completed install.
        assertEquals("설치 4회", meta().text(R.id.tv_install_count))
    }

    @Test fun failedDownloadToastsAndCountsNothing() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // One URL the server does not have and one that is not a URL at all. Both must fail the
        // same way, restoring the button and starting nothing.
        for (url in listOf("https://toolbox-apps.example/apps/files/none.apk", "not a url")) {
            ShadowToast.reset() // so the first URL's toast is not taken for the second's
            val v = open(memo.copy(apkUrl = url))
            v.tap(R.id.btn_action)
            waitUntil("failure toast") { toast() == "다운로드에 실패했습니다. 네트워크를 확인해주세요." }
            assertFalse(v.shown(R.id.progress_install))
            assertEquals("설치", v.text(R.id.btn_action))
            assertNull(started())
        }
        // The count stays at 3 after both failures, so failed downloads are not counted.
        assertEquals("설치 3회", meta().text(R.id.tv_install_count))
    }

    @Test fun launchStartsAppOrToastsWithoutLaunchScreen() {
        installPackage("com.example.memo", "메모장", 12)
        open(memo).tap(R.id.btn_action)
        assertEquals("com.example.memo", started()!!.component!!.packageName)
        // A package without a launch activity yields the toast and no started intent.
        installPackage("com.example.calc", "계산기", 5, launchable = false)
        open(apps["calc"]!!).tap(R.id.btn_action)
        assertEquals("실행 화면을 찾을 수 없습니다", toast())
        assertNull(started())
    }

    @Test fun shareOffersInstallLinkThroughChooser() {
        open(memo).tap(R.id.btn_share)
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent is wrapped in the chooser's EXTRA_INTENT; its text is the app name in
        // brackets followed by the APK URL.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("「메모장」 설치링크 (샘플 앱 모음)\n${memo.apkUrl}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun metaShowsCountsNewestFirstAndFiltersUnanswered() {
        val v = meta()
        assertEquals("설치 3회", v.text(R.id.tv_install_count))
        assertEquals("코멘트 2", v.text(R.id.tv_comments_title))
        // Comments come newest first, with the unanswered one on top of the answered one.
        assertEquals(listOf("지연|미답변", "민수|답변완료"), v.comments())
        val top = v.findViewById<ViewGroup>(R.id.ll_comments).getChildAt(0)
        assertEquals("2026-12-12 14:05", top.text(R.id.tv_date))
        assertEquals("글자 크기를 키울 수 있으면 좋겠어요.", top.text(R.id.tv_text))
        assertFalse(v.shown(R.id.tv_comments_empty))

        v.tap(R.id.tv_filter_unanswered)
        assertEquals("미답변만 ✓", v.text(R.id.tv_filter_unanswered))
        assertEquals(listOf("지연|미답변"), v.comments())
        // Filtering hides answered comments, but the title keeps the total of 2.
        assertEquals("코멘트 2", v.text(R.id.tv_comments_title))
        v.tap(R.id.tv_filter_unanswered)
        assertEquals("미답변만", v.text(R.id.tv_filter_unanswered))
        assertEquals(2, v.comments().size)

        val none = meta(apps["calc"]!!)
        // calc has no comments at all, so even with the filter on, the empty text is the
        // no-comments one and not the no-unanswered one seen in the admin test.
        none.tap(R.id.tv_filter_unanswered)
        assertTrue(none.shown(R.id.tv_comments_empty))
        assertEquals("아직 코멘트가 없습니다", none.text(R.id.tv_comments_empty))
    }

    @Test fun postRefusesEmptyTextAndPostsAnonymousOnTop() {
        val v = meta()
        // Whitespace-only text is refused with a toast and nothing is posted.
        v.findViewById<TextView>(R.id.et_comment).text = "   "
        v.tap(R.id.btn_submit_comment)
        assertEquals("코멘트 내용을 입력해주세요", toast())
        // A blank nickname posts under the anonymous name and the text is trimmed. The new comment
        // lands on top with the count at 3, and the input is cleared.
        v.findViewById<TextView>(R.id.et_nickname).text = "  "
        v.findViewById<TextView>(R.id.et_comment).text = " 좋아요 "
        v.tap(R.id.btn_submit_comment)
        waitUntil("reload") { v.comments().size == 3 }
        assertEquals("코멘트가 등록되었습니다", toast())
        assertEquals("익명|미답변", v.comments()[0])
        assertEquals("좋아요", v.findViewById<ViewGroup>(R.id.ll_comments).getChildAt(0).text(R.id.tv_text))
        assertEquals("코멘트 3", v.text(R.id.tv_comments_title))
        assertEquals("", v.text(R.id.et_comment))
    }

    @Test fun adminSecretIsAskedSavedAndClearedOnWrongOne() {
        val v = meta()
        val list = v.findViewById<ViewGroup>(R.id.ll_comments)
        // A long press on the top comment opens the secret dialog; the helper fills the dialog's
        // text field and confirms.
        fun answer(secret: String) {
            list.getChildAt(0).performLongClick()
            idle()
            assertTrue(dialog().isShowing)
            dialog().window!!.decorView.edit()!!.setText(secret)
            pressDialog(BUTTON_POSITIVE)
        }
        // A wrong secret gets the 401 message and leaves the comment unanswered. The next answer
        // call asserts that the dialog shows again, so the wrong secret was not kept.
        answer("wrong")
        waitUntil("401") { toast() == "관리자 시크릿이 올바르지 않습니다. 다시 입력해주세요" }
        assertEquals("지연|미답변", v.comments()[0])

        // With the filter on, marking the only unanswered comment as answered empties the list and
        // shows the no-unanswered text.
        v.tap(R.id.tv_filter_unanswered)
        answer("admin-secret")
        waitUntil("reload") { v.comments().isEmpty() }
        assertEquals("답변완료로 변경했습니다", toast())
        assertTrue(v.shown(R.id.tv_comments_empty))
        assertEquals("미답변 코멘트가 없습니다", v.text(R.id.tv_comments_empty))

        v.tap(R.id.tv_filter_unanswered)
        // This long press shows no dialog because the accepted secret was saved, and it toggles
        // the now-answered top comment back to unanswered.
        list.getChildAt(0).performLongClick()
        idle()
        assertFalse(dialog().isShowing)
        waitUntil("reopened") { v.comments()[0] == "지연|미답변" }
        assertEquals("미답변으로 되돌렸습니다", toast())
    }
}
