/*
 * Drives MainActivity under Robolectric through its tabs, its contact actions and its help screen.
 * Each test checks what is shown and which intents, permission requests, clipboard contents and
 * download requests result. Each test begins with freshServer, so process caches and server state
 * are clean, then taps views through the Host helpers. It reads launches from started(), which
 * takes them off a queue in order and gives null when none was made.
 */
package com.dorrarix.toolbox

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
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

/** Jobs 1 (start and tabs), 24 (contact) and 25 (help). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = freshServer()

    /**
     * Tags of the five tab fragments whose isVisible is true, in fixed order; the !! makes a test
     * fail if the activity has not added all five.
     */
    private fun MainActivity.visible() =
        listOf("catalog", "ebook", "uninstall", "contact", "help").filter {
            supportFragmentManager.findFragmentByTag(it)!!.isVisible
        }

    @Test fun opensOnCatalogSwitchesTabsAndKeepsTabAfterRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(listOf("catalog"), activity.visible())

        val help = activity.findViewById<TextView>(R.id.tab_help)
        help.performClick()
        idle()
        assertEquals(listOf("help"), activity.visible())
        // The selected tab is drawn in toss_blue and bold, the others in text_secondary.
        assertEquals(ContextCompat.getColor(activity, R.color.toss_blue), help.currentTextColor)
        assertEquals(Typeface.BOLD, help.typeface.style)
        val catalogTab = activity.findViewById<TextView>(R.id.tab_catalog)
        assertEquals(ContextCompat.getColor(activity, R.color.text_secondary), catalogTab.currentTextColor)

        // Recreation runs the activity through destroy and restore, so help still being visible
        // and blue shows the selected tab is kept across it.
        val recreated = controller.recreate().get()
        idle()
        assertEquals(listOf("help"), recreated.visible())
        assertEquals(ContextCompat.getColor(activity, R.color.toss_blue),
            recreated.findViewById<TextView>(R.id.tab_help).currentTextColor)
        // Tapping after recreation checks that the new instance's tab listeners still switch
        // fragments.
        recreated.findViewById<TextView>(R.id.tab_contact).performClick()
        idle()
        assertEquals(listOf("contact"), recreated.visible())
    }

    /**
     * Pairs the activity, needed to read its permission requests, with the contact fragment's
     * view.
     */
    private fun contactTab() = launch(MainActivity::class.java).let { it to it.tab(R.id.tab_contact, "contact") }

    @Test fun contactSmsIsRefusedWhenEmptyAndTriedInAppWithPermission() {
        val (_, view) = contactTab()
        view.tap(R.id.btn_send_sms)
        assertEquals("의뢰 내용을 입력해주세요", toast())
        // A blank message gives a toast and starts no activity.
        assertEquals(null, started())

        // Robolectric's SDK 35 has no SMS service, so the in-app send ends in its fallback.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        view.findViewById<TextView>(R.id.et_sender).text = "홍길동"
        // Leading and trailing spaces are dropped from the body, and a given sender adds its own
        // line under the header.
        view.findViewById<TextView>(R.id.et_message).text = "  앱 하나 부탁해요 "
        view.tap(R.id.btn_send_sms)
        assertEquals("문자 전송 실패, 문자 앱으로 엽니다", toast())
        val sms = started()!!
        assertEquals("smsto:01012345678", sms.dataString)
        assertEquals("[샘플 앱 의뢰]\n보낸이: 홍길동\n앱 하나 부탁해요", sms.getStringExtra("sms_body"))
    }

    @Test fun contactWithoutPermissionOpensSmsAppAndOffersCallKakaoAndCopy() {
        val (activity, view) = contactTab()
        view.findViewById<TextView>(R.id.et_message).text = "문의"
        view.tap(R.id.btn_send_sms)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.SEND_SMS), asked.requestedPermissions.toList())
        // Answers the recorded request as denied, with its own request code, so the app falls back
        // to an ACTION_SENDTO intent for the SMS app.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val sms = started()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:01012345678", sms.dataString)
        // With no sender entered, the body is the header line and the message only.
        assertEquals("[샘플 앱 의뢰]\n문의", sms.getStringExtra("sms_body"))

        view.tap(R.id.btn_call)
        assertEquals("tel:01012345678", started()!!.dataString)

        view.tap(R.id.btn_kakao)
        assertEquals("카카오톡이 설치되어 있지 않습니다", toast())
        installPackage("com.kakao.talk", "카카오톡")
        // Once the package is installed with a launch screen, the button starts it and also puts
        // the dashed number on the clipboard.
        view.tap(R.id.btn_kakao)
        assertEquals("com.kakao.talk", started()!!.component!!.packageName)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("010-1234-5678", clipboard.primaryClip!!.getItemAt(0).text)

        // Cleared first so the next check sees the copy button's own clip.
        clipboard.clearPrimaryClip()
        view.tap(R.id.btn_copy)
        assertEquals("010-1234-5678", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test fun helpShowsVersionAndChangelogsAndFiveTitleTapsDownloadToolbox() {
        val activity = launch(MainActivity::class.java)
        val view = activity.tab(R.id.tab_help, "help")
        assertTrue(view.text(R.id.tv_app_version).startsWith("데모 툴박스 v1.0"))
        // The changelog fills in after background work, so the test runs the looper until rows
        // exist instead of checking at once.
        waitUntil("changelog") { view.findViewById<android.view.ViewGroup>(R.id.ll_changelog).childCount > 0 }
        val changelog = view.findViewById<android.view.ViewGroup>(R.id.ll_changelog)
        val lines = (0 until changelog.childCount).map { (changelog.getChildAt(it) as TextView).text.toString() }
        assertTrue(lines.any { it.startsWith("메모장 v2.1.0") })
        assertTrue(lines.any { it.startsWith("계산기 v1.0.4") })
        assertFalse(view.shown(R.id.tv_changelog_empty))

        view.tap(R.id.btn_help_call)
        assertEquals("tel:01000000000", started()!!.dataString)
        view.tap(R.id.btn_help_sms)
        assertEquals("smsto:01000000000", started()!!.dataString)

        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Four taps on the title only show a countdown toast; the fifth queues exactly one
        // DownloadManager request for toolbox.apk in the Download folder.
        repeat(4) { view.tap(R.id.tv_help_title) }
        assertEquals("1번 더 누르면 설치파일을 다운로드합니다", toast())
        assertEquals(0, dm.requestCount)
        view.tap(R.id.tv_help_title)
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        assertEquals("https://toolbox.example/apps/toolbox.apk", request.uri.toString())
        assertTrue(request.destination.toString().endsWith("Download/toolbox.apk"))
    }
}
