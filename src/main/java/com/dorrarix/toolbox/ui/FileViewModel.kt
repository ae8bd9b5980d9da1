/*
 * Browses external storage for a UI and publishes every change as a new BrowseState through a
 * StateFlow. Directory listings are read on the IO dispatcher and kept in an access-ordered map of
 * at most 24 entries, keyed by absolute path. A cached listing is shown at once, and a fresh read
 * then replaces it. A flat mode replaces browsing with recursive scan results; coroutine results
 * are dropped when largeMode or the identity of flatProvider shows they are stale. The selection
 * is a set of paths whose byte total is summed in the background, and transfers and deletes are
 * handed to FileTransferService, with onTransferFinished reloading whichever mode is active.
 */
package com.dorrarix.toolbox.ui

import android.app.Application
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 파일 탐색 뷰모델:
 *  - 디렉터리 목록은 IO 스레드에서 읽고(메인 freeze 방지), NIO attrs로 메타데이터 획득.
 *  - 탐색 결과를 **목록 단위로 캐시**(LRU, 최대 24개) → 재진입 즉시 로드.
 *  - "선택 항목 크기"는 뷰모델이 직접 합산(디렉터리는 경량 재귀).
 *  - 용량 큰 파일 / 빈 파일: 재귀 탐색. 워커스레드에서 수행하고 방문 파일 수 상한 적용
 *    (_state 갱신은 viewModelScope.launch로 메인에서).
 *  - 빈 파일 탐색 범위 = 현재 폴더(루트면 '내부 전체').
 */
class FileViewModel(app: Application) : AndroidViewModel(app) {

    private data class Meta(val file: File, val isDirectory: Boolean, val size: Long, val modified: Long)

    private val root: File = Environment.getExternalStorageDirectory()

    private var currentDir: File = root
    private var largeMode = false
    /**
     * The active scan lambda, kept so that onTransferFinished can rerun it and so that startFlat
     * can recognise its own result by reference.
     */
    private var flatProvider: (() -> List<Meta>)? = null
    private var flatTitle = ""

    /**
     * With accessOrder set to true, a get moves the entry to the end, so the least recently used
     * path is evicted when a 25th entry is inserted.
     */
    private val cache = object : LinkedHashMap<String, List<Meta>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: Map.Entry<String, List<Meta>>): Boolean = size > 24
    }

    private var currentListing: List<Meta> = emptyList()
    /**
     * Insertion order matters because recomputeSelectedSize compares ordered lists to detect a
     * changed selection.
     */
    private val selected = linkedSetOf<String>()
    private var sortMode = SortMode.NAME
    private var selectedSizeLabel = ""

    private val _state = MutableStateFlow(
        BrowseState(root.absolutePath, false, emptyList(), 0)
    )
    val state: StateFlow<BrowseState> = _state.asStateFlow()

    /** 디렉터리 1단계 로드(캐시 우선 + IO 백그라운드 갱신). */
    fun load(dir: File = currentDir) {
        // Clearing the flag first makes the check in startFlat discard any flat scan that is still
        // running.
        largeMode = false
        currentDir = dir
        val hit = cache[dir.absolutePath]
        if (hit != null) {
            currentListing = hit
            emitListing(false)
        } else {
            // On a miss the old directory's entries are cleared and loading is set, so they never
            // appear under the new path.
            currentListing = emptyList()
            emitListing(true)
        }
        // This runs even on a cache hit, so a cached listing is refreshed after it is shown.
        refresh(dir)
    }

    private fun refresh(dir: File) {
        viewModelScope.launch {
            val metas = withContext(Dispatchers.IO) { listChildren(dir) }
            // If the user navigated away or entered flat mode during the read, the result is
            // discarded and is not cached either.
            if (largeMode || currentDir.absolutePath != dir.absolutePath) return@launch
            cache[dir.absolutePath] = metas
            currentListing = metas
            emitListing(false)
        }
    }

    /** IO 스레드에서 호출: 하위 항목마다 NIO attrs 조회, 실패 시 File API로 대체. */
    private fun listChildren(dir: File): List<Meta> {
        // A null from listFiles, for an unreadable or non-directory path, yields an empty listing.
        val children = dir.listFiles() ?: return emptyList()
        return children.map { f ->
            try {
                val a = Files.readAttributes(f.toPath(), BasicFileAttributes::class.java)
                Meta(f, a.isDirectory, a.size(), a.lastModifiedTime().toMillis())
            } catch (_: Exception) {
                Meta(f, f.isDirectory, f.length(), f.lastModified())
            }
        }
    }

    fun enter(entry: FileEntry) { if (entry.isDirectory) load(entry.file) }

    fun goUp() {
        if (largeMode) return
        // At the filesystem root parentFile is null, so nothing happens.
        if (currentDir.absolutePath != root.absolutePath) currentDir.parentFile?.let { load(it) }
    }

    fun toggle(entry: FileEntry) {
        val key = entry.file.absolutePath
        // add returns false for a path that is already present, so a second call removes it.
        if (!selected.add(key)) selected.remove(key)
        recomputeSelectedSize()
        emitListing(false)
    }

    fun clearSelection() {
        if (selected.isEmpty()) return
        selected.clear()
        selectedSizeLabel = ""
        emitListing(false)
    }

    fun setSortMode(mode: SortMode) {
        if (sortMode != mode) { sortMode = mode; if (!largeMode) emitListing(false) }
    }

    private fun recomputeSelectedSize() {
        val targets = selected.toList()
        // With an empty selection the label is cleared synchronously, and the caller emits.
        if (targets.isEmpty()) { selectedSizeLabel = ""; return }
        viewModelScope.launch {
            val bytes = withContext(Dispatchers.IO) {
                targets.sumOf { p ->
                    val f = File(p)
                    if (f.isDirectory) dirSize(f) else f.length()   // 하위폴더 포함
                }
            }
            // If the selection changed during the summation, the total is discarded so that a newer
            // recompute sets the label.
            if (selected.toList() != targets) return@launch        // 그새 선택이 바뀌었으면 폐기
            selectedSizeLabel = formatSize(bytes)
            emitListing(false)
        }
    }

    /** 하위폴더까지 더한 용량(경량 재귀, 디스크 IO). */
    private fun dirSize(f: File): Long = f.listFiles()?.sumOf { if (it.isDirectory) dirSize(it) else it.length() } ?: 0L

    // ---- 용량 큰 파일 (재귀, 200개) ----
    fun findLargeFiles() {
        startFlat("용량 큰 파일") {
            // The visit cap applies before sorting, so this keeps the 200 largest of the files
            // actually visited.
            scanFiles(root) { true }.sortedByDescending { it.size }.take(200)
        }
    }

    // ---- 빈 파일 (현재 폴더 기준, 재귀) ----
    fun findEmptyFiles() {
        val d = currentDir
        // At root this reads "빈 파일 · 내부 전체"; elsewhere it uses the folder name.
        val title = "빈 파일 · " + (if (d.absolutePath == root.absolutePath) "내부 전체" else d.name)
        startFlat(title) {
            scanFiles(d) { m -> m.size == 0L }.sortedBy { it.file.name.lowercase(Locale.ROOT) }
        }
    }

    fun exitLargeMode() { if (largeMode) load(currentDir) }

    private fun startFlat(title: String, provider: () -> List<Meta>) {
        largeMode = true
        flatTitle = title
        flatProvider = provider
        // Shows the bare title, no entries and loading at once; emitListing later appends the
        // count.
        _state.value = BrowseState(title, false, emptyList(), selected.size, true, sortMode, true, selectedSizeLabel)
        viewModelScope.launch {
            // A scan that throws shows an empty result instead of failing the coroutine.
            val metas = withContext(Dispatchers.IO) { runCatching { provider() }.getOrElse { emptyList() } }
            // A scan that a newer one replaced, or that its folder left, is dropped.
            if (!largeMode || flatProvider !== provider) return@launch
            currentListing = metas
            emitListing(false)
        }
    }

    /** 스택 기반 순회, 방문 파일 수 상한 적용. 메타데이터는 File API로 수집. */
    private fun scanFiles(start: File, predicate: (Meta) -> Boolean): List<Meta> {
        val res = ArrayList<Meta>()
        val stack = ArrayDeque<File>()
        stack.addLast(start)
        var visited = 0
        // Only files count toward the cap, and it is checked per directory, so the last directory
        // can push past it. For example, at 299,999 a folder holding 50 files ends at 300,049.
        while (stack.isNotEmpty() && visited < MAX_VISIT) {
            // The continue skips directories that cannot be listed, and LIFO popping makes the
            // walk depth-first.
            for (f in stack.removeLast().listFiles() ?: continue) {
                if (f.isDirectory) stack.addLast(f)
                else {
                    visited++
                    val m = Meta(f, false, f.length(), f.lastModified())
                    if (predicate(m)) res.add(m)
                }
            }
        }
        return res
    }

    private fun emitListing(loading: Boolean) {
        // Flat results keep the provider's own order and ignore sortMode, which is why setSortMode
        // does not re-emit in flat mode.
        val listing = if (largeMode) currentListing else currentListing.sortedWith(browseComparator())
        val entries = listing.map { m ->
            val metaText = when {
                // Shows the size plus the parent folder, shortened relative to root by
                // shortParent.
                largeMode -> "${formatSize(m.size)} · ${shortParent(m.file)}"
                m.isDirectory -> "폴더"
                else -> formatSize(m.size)
            }
            FileEntry(m.file, m.isDirectory, metaText, selected.contains(m.file.absolutePath))
        }
        val title = if (largeMode) "$flatTitle · ${entries.size}개" else currentDir.absolutePath
        _state.value = BrowseState(
            title, !largeMode && canGoUp(currentDir), entries,
            selected.size, loading, sortMode, largeMode, selectedSizeLabel
        )
    }

    private fun browseComparator(): Comparator<Meta> {
        val kind: Comparator<Meta> = when (sortMode) {
            SortMode.NAME -> compareBy { it.file.name.lowercase(Locale.ROOT) }
            SortMode.SIZE -> compareByDescending { it.size }
            SortMode.DATE -> compareByDescending { it.modified }
        }
        // Descending on the boolean puts directories before files, and the chosen sort key orders
        // entries within each group.
        return compareByDescending<Meta> { it.isDirectory }.then(kind)
    }

    private fun canGoUp(dir: File): Boolean =
        dir.absolutePath != root.absolutePath && dir.parentFile != null

    private fun shortParent(f: File): String {
        val p = f.parentFile?.absolutePath ?: return ""
        // A parent of root plus "/DCIM" becomes "내부/DCIM"; paths outside root are shown in full.
        return if (p.startsWith(root.absolutePath)) "내부" + p.removePrefix(root.absolutePath) else p
    }

    private fun invalidate(dir: File) {
        cache.remove(dir.absolutePath)
    }

    // ---- 동작: 백그라운드 서비스 위임 ----
    private fun selectedFiles(): List<File> = selected.map { File(it) }.filter { it.exists() }

    fun transferTo(treeUri: Uri, move: Boolean) {
        val paths = selectedFiles().map { it.absolutePath }
        if (paths.isEmpty()) return
        FileTransferService.start(getApplication(), if (move) "이동" else "복사", paths, treeUri)
    }

    fun deleteSelected() {
        val paths = selectedFiles().map { it.absolutePath }
        if (paths.isEmpty()) return
        FileTransferService.start(getApplication(), "삭제", paths, null)
    }

    fun onTransferFinished() {   // 전송 완료 후: 선택 해제 + 현재 폴더 캐시 무효화
        selected.clear()
        selectedSizeLabel = ""
        invalidate(currentDir)
        val fp = flatProvider
        // Flat mode reruns the same provider. Otherwise the current folder reloads from an emptied
        // cache entry, so it shows as loading.
        if (largeMode && fp != null) startFlat(flatTitle, fp) else load()
    }

    private fun formatSize(b: Long) = when {
        b < 1024 -> "$b B"
        // Uses %.0f, so 1536 bytes gives "2 KB". The decimal separator follows the default locale.
        b < 1024 * 1024 -> "%.0f KB".format(b / 1024.0)
        b < 1024L * 1024 * 1024 -> "%.1f MB".format(b / (1024.0 * 1024))
        else -> "%.2f GB".format(b / (1024.0 * 1024 * 1024))
    }

    /**
     * Upper bound on the files that scanFiles visits in one scan.
     */
    private companion object { const val MAX_VISIT = 300_000 }
}
