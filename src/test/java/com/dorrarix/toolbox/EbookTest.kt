/*
 * Tests the e-books tab of MainActivity against the stub server: row labels and optional fields,
 * queuing a download through DownloadManager, and the empty and error messages. The empty case
 * points the stub's data directory at a temporary folder through the stub.data system property.
 * The property is cleared in finally so later tests see the normal data.
 */
package com.dorrarix.toolbox

import android.app.DownloadManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.CatalogServer

/** Job 13: the e-books tab. */
@RunWith(RobolectricTestRunner::class)
class EbookTest {
    @get:Rule val temp = TemporaryFolder()

    @Before fun setUp() = freshServer()

    private fun ebookTab(): View = launch(MainActivity::class.java).tab(R.id.tab_ebook, "ebook")

    @Test fun listsBooksWithLabelsAndDownloadsIntoDownloads() {
        val view = ebookTab()
        waitUntil("books") { view.shown(R.id.rv_ebooks) }
        val list = view.findViewById<RecyclerView>(R.id.rv_ebooks)
        assertEquals(3, list.adapter!!.itemCount)
        // The language label reads Korean for row 0 and English for row 1; row 2 lacks a subtitle
        // but shows its description.
        val korean = list.row(0)
        assertEquals("툴박스 사용 안내", korean.text(R.id.tv_title))
        assertEquals("국문", korean.text(R.id.tv_lang))
        assertEquals("영문", list.row(1).text(R.id.tv_lang))
        assertTrue(korean.shown(R.id.tv_subtitle))
        assertFalse(list.row(2).shown(R.id.tv_subtitle))
        assertTrue(list.row(2).shown(R.id.tv_desc))

        // The request is read back from the shadow DownloadManager: the PDF URL, a destination
        // under Download named b2.pdf rather than after the URL's file name, and the book title as
        // its title.
        list.row(1).tap(R.id.btn_download)
        val dm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        val request = shadowOf(dm.getRequest(0))
        assertEquals("https://toolbox-apps.example/apps/files/guide-en.pdf", request.uri.toString())
        assertTrue(request.destination.toString().endsWith("Download/b2.pdf"))
        assertEquals("Toolbox User Guide", request.title)
        assertEquals("다운로드 폴더에 Toolbox User Guide 저장을 시작했습니다", toast())
    }

    @Test fun emptyListAndServerDownShowTheirMessages() {
        temp.newFile("ebooks.json").writeText("{\"ebooks\":[]}")
        System.setProperty("stub.data", temp.root.path)
        try {
            val view = ebookTab()
            waitUntil("empty message") { view.shown(R.id.tv_empty) }
            assertEquals("등록된 전자책이 없습니다", view.text(R.id.tv_empty))
            assertFalse(view.shown(R.id.rv_ebooks))

            // Refresh after stopping the server puts the error text into the same empty view and
            // must also hide the loading spinner.
            CatalogServer.stop()
            view.tap(R.id.btn_refresh)
            waitUntil("error message") { view.text(R.id.tv_empty).startsWith("전자책 목록을 불러오지 못했습니다\n") }
            assertFalse(view.shown(R.id.progress_loading))
        } finally {
            System.clearProperty("stub.data")
        }
    }
}
