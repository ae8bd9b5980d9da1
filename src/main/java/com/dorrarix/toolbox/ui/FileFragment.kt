/*
 * Shows device files from FileViewModel, lets the user select entries, and copies or moves the
 * selection into a USB folder chosen with the document-tree picker. Buttons call the view model,
 * and two lifecycle-bound collectors feed render (list state) and renderTransfer (FileTransferBus
 * progress) while the view is STARTED. The "usb_tree_uri" preference holds the chosen destination.
 * pendingMove links a copy/move click to the picker result, so the transfer continues once a
 * folder is picked. The binding exists only between onCreateView and onDestroyView, so helpers
 * reachable from onResume or launcher callbacks check _binding first.
 */
package com.dorrarix.toolbox.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target
import com.dorrarix.toolbox.databinding.FragmentFileBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.launch

/**
 * 실기기 파일 관리. 목록(디렉토리 이동/정렬) + 이미지 미리보기/선택 + 복사·이동·삭제 +
 * 복사/이동 진행률(FileTransferBus 구독) + 저장소 설정을 통한 USB 제거 안내를 한 화면에서 제공한다.
 * 복사/이동의 USB 대상은 OpenDocumentTree 로 직접 선택한다.
 */
class FileFragment : Fragment() {

    /**
     * Scoped to this fragment, so list state, selection and sort mode survive view recreation but
     * not the fragment itself.
     */
    private val viewModel: FileViewModel by viewModels()
    /**
     * Lazy because requireContext() is unavailable while the fragment is being constructed; the
     * only key used here is "usb_tree_uri".
     */
    private val prefs by lazy { requireContext().getSharedPreferences("file_manager", Context.MODE_PRIVATE) }

    private var _binding: FragmentFileBinding? = null
    /**
     * Throws once the view is destroyed, which is why updateUsbBar, updateStorageBar and
     * refreshPermissionUi return early on a null _binding.
     */
    private val binding get() = _binding!!

    /**
     * Created in onViewCreated, so it must not be touched before the first view exists.
     */
    private lateinit var adapter: FileAdapter

    /** USB 트리 선택 후 자동으로 이어갈 작업(복사=false / 이동=true). null 이면 폴더만 저장. */
    private var pendingMove: Boolean? = null

    // ===== 권한 획득 런처 =====
    private val manageAccessLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { refreshPermissionUi() }

    /**
     * Used only below API 30; whatever the user answers, the panel and list are refreshed from the
     * real permission state.
     */
    private val legacyPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { refreshPermissionUi() }

    // 알림 권한(API 33+)
    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    // USB(SAF 트리 URI) 폴더 선택
    private val treePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri: Uri? ->
        if (uri != null) {
            // takePersistableUriPermission throws SecurityException when the grant cannot be
            // persisted; it is ignored, and savedUsbUri then finds no write grant and treats the
            // destination as unset.
            try {
                requireContext().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (_: SecurityException) { }
            // The string is saved even when persisting failed; savedUsbUri is what decides whether
            // it is usable.
            prefs.edit().putString("usb_tree_uri", uri.toString()).apply()
            updateDestLabel()
            // 방금 선택을 유발한 복사/이동이 있으면 바로 이어서 확인 다이얼로그를 띄운다
            pendingMove?.let { confirmAndTransfer(uri, it) }
        }
        // Cleared on both pick and cancel, so a cancelled picker never resumes a stale copy or
        // move on a later pick.
        pendingMove = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets three callbacks: enter a directory, toggle selection, and show a
        // full-screen preview of a File.
        adapter = FileAdapter(
            { viewModel.enter(it) },
            { viewModel.toggle(it) },
            { showPreview(it) }
        )
        binding.rvFiles.layoutManager = LinearLayoutManager(requireContext())
        binding.rvFiles.adapter = adapter

        binding.btnBack.setOnClickListener { requireActivity().finish() }
        binding.btnUp.setOnClickListener { viewModel.goUp() }
        binding.btnClear.setOnClickListener { viewModel.clearSelection() }
        binding.btnSort.setOnClickListener { showSortMenu() }
        // pendingMove is reset so that choosing a folder here only stores it and starts no
        // transfer.
        binding.btnDest.setOnClickListener { pendingMove = null; launchTreePicker() }
        binding.btnGrant.setOnClickListener { requestAccess() }
        binding.btnCopy.setOnClickListener { onTransferClicked(move = false) }
        binding.btnMove.setOnClickListener { onTransferClicked(move = true) }
        binding.btnDelete.setOnClickListener { confirmDelete() }
        binding.btnEject.setOnClickListener { openStorageSettings() }

        // First fill of the header bars; onResume repeats the storage and USB updates each time
        // the fragment returns.
        updateDestLabel()
        updateStorageBar()
        updateUsbBar()

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return. The state flows hold a
            // current value, so render and renderTransfer get the latest value again on each
            // restart.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
        // 복사/이동 진행률 구독
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                FileTransferBus.state.collect { renderTransfer(it) }
            }
        }

        // 알림 권한 요청(API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The result is ignored; lacking notification permission does not block browsing or
            // transfers.
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also the only place that triggers viewModel.load(), so the list reloads on every resume
        // once access is granted.
        refreshPermissionUi()   // 설정에서 돌아왔을 때 권한 상태 반영
        updateStorageBar()      // 복사/삭제 직후 용량 갱신
        updateUsbBar()          // 제거(분리) 직후 USB 표시 사라짐
    }

    // ===== USB 상태 바 =====

    private fun updateUsbBar() {
        val b = _binding ?: return
        val sm = requireContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
        // Prefers a removable non-primary volume, falling back to any removable volume; with none,
        // the USB bar is hidden.
        val usb = sm.storageVolumes.firstOrNull { it.isRemovable && !it.isPrimary }
            ?: sm.storageVolumes.firstOrNull { it.isRemovable }
        if (usb == null) {
            b.layoutUsb.visibility = View.GONE
            return
        }
        // getDescription can return null, hence the fixed label.
        val label = usb.getDescription(requireContext()) ?: "USB 저장소"
        val cap = usbCapacity(usb)
        b.tvUsb.text = if (cap != null) "$label · $cap" else "$label · 연결됨"
        b.layoutUsb.visibility = View.VISIBLE
    }

    private fun usbCapacity(vol: StorageVolume): String? {
        // StorageVolume.directory exists only from API 30, so older devices show the label with
        // "연결됨" instead of sizes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val dir = vol.directory ?: return null
        // Any exception while reading sizes yields null, which shows the connected text rather
        // than failing.
        return runCatching {
            val total = dir.totalSpace
            val free = dir.usableSpace
            // A zero total is treated as unknown size rather than shown as "0 MB".
            if (total <= 0) null else "남음 ${humanSize(free)} / ${humanSize(total)}"
        }.getOrNull()
    }

    /**
     * 저장소 설정 화면으로 이동해 사용자가 직접 USB를 안전하게 제거하도록 안내한다.
     */
    private fun openStorageSettings() {
        Toast.makeText(
            requireContext(),
            "저장소 설정에서 USB 옆 ⏏(꺼내기)를 눌러 안전하게 제거하세요",
            Toast.LENGTH_LONG
        ).show()
        // 후보 인텐트 중 첫 번째로 열리는 것을 연다
        val candidates = listOf(
            Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS),
            Intent(Settings.ACTION_MEMORY_CARD_SETTINGS),
            Intent(Settings.ACTION_SETTINGS)
        )
        for (candidate in candidates) {
            // startActivity throws when no activity handles the intent, so the next candidate is
            // tried; if all fail, only the toast is shown.
            try { startActivity(candidate); return } catch (_: Exception) { /* 다음 후보 */ }
        }
    }

    // ===== 내부 저장소 용량 =====

    private fun updateStorageBar() {
        if (_binding == null) return
        val root = Environment.getExternalStorageDirectory()
        val total = root.totalSpace
        val free = root.usableSpace
        // Guards the division below; the bar and text keep their previous values.
        if (total <= 0) return
        val used = total - free
        // Multiplying before dividing keeps integer precision: 48 GiB used of 64 GiB gives
        // 48·100/64 = 75.
        binding.storageBar.progress = ((used * 100) / total).toInt()
        binding.tvStorage.text =
            "내부 저장소  사용 ${humanSize(used)} · 남음 ${humanSize(free)} / 전체 ${humanSize(total)}"
    }

    private fun humanSize(bytes: Long): String {
        // Binary units: 1.5·2^30 bytes gives "1.5 GB", while 512 MiB is 0.5 GB (below 1) and gives
        // "512 MB". String.format uses the default locale, so the decimal separator can vary.
        val gb = bytes / (1024.0 * 1024.0 * 1024.0)
        return if (gb >= 1.0) String.format("%.1f GB", gb)
        else String.format("%.0f MB", bytes / (1024.0 * 1024.0))
    }

    // ===== 렌더링 =====

    private fun render(state: BrowseState) {
        adapter.submitList(state.entries)
        binding.tvPath.text = state.title                   // 현재 경로 또는 결과 제목
        binding.btnUp.isEnabled = state.canGoUp
        // In large-file result mode the up button is hidden and the sort button becomes a "보기"
        // menu for leaving that mode.
        binding.btnUp.visibility = if (state.largeMode) View.GONE else View.VISIBLE
        binding.btnSort.text = if (state.largeMode) "보기" else state.sortMode.label
        // The spinner only covers a load with nothing listed yet; reloads keep the old list
        // visible.
        binding.progressLoading.visibility =
            if (state.loading && state.entries.isEmpty()) View.VISIBLE else View.GONE
        // The empty message is hidden without access, so it never competes with the permission
        // panel.
        binding.tvEmpty.visibility =
            if (state.entries.isEmpty() && !state.loading && hasAccess()) View.VISIBLE else View.GONE

        val count = state.selectedCount
        val active = count > 0
        binding.tvSelection.text = when {
            !active -> ""
            // An empty size label drops the size part, e.g. "선택 3개" instead of "선택 3개 · 12 MB".
            state.selectedSizeLabel.isEmpty() -> "선택 ${count}개"
            else -> "선택 ${count}개 · ${state.selectedSizeLabel}"
        }
        binding.btnCopy.isEnabled = active
        binding.btnMove.isEnabled = active
        binding.btnDelete.isEnabled = active
        binding.btnCopy.text = if (active) "복사 ($count)" else "복사"
        binding.btnMove.text = if (active) "이동 ($count)" else "이동"
        binding.btnDelete.text = if (active) "삭제 ($count)" else "삭제"
    }

    private fun renderTransfer(t: TransferState) {
        // The progress panel is visible only while Running; Done and Idle both hide it.
        val running = t is TransferState.Running
        binding.layoutTransfer.visibility = if (running) View.VISIBLE else View.GONE
        when (t) {
            is TransferState.Running -> {
                // current 0 shows the preparing text. Otherwise op "복사", percent 40, current 2 and
                // total 5 give "복사 중… 40% (2/5)", plus the file name on a second line when one is
                // set.
                val head = if (t.current == 0) "${t.op} 준비 중…"
                else "${t.op} 중… ${t.percent}% (${t.current}/${t.total})"
                binding.tvTransfer.text = if (t.name.isEmpty()) head else "$head\n${t.name}"
            }
            is TransferState.Done -> {
                val msg = if (t.failed == 0) "${t.op} 완료: ${t.ok}개"
                else "${t.op} 완료: 성공 ${t.ok}개 · 실패 ${t.failed}개"
                // Only the copy and move op strings get the safe-removal hint; any other op shows
                // the bare summary.
                val extra = if (t.op == "복사" || t.op == "이동")
                    "\nUSB는 '안전하게 제거' 후 분리하세요" else ""
                Toast.makeText(requireContext(), msg + extra, Toast.LENGTH_LONG).show()
                // Resetting to Idle stops the toast and reload from firing again when collection
                // restarts and replays the current value.
                FileTransferBus.state.value = TransferState.Idle
                viewModel.onTransferFinished()
                updateStorageBar()
                updateUsbBar()
            }
            TransferState.Idle -> { /* no-op */ }
        }
    }

    // ===== 정렬 / 미리보기 / 삭제 =====

    private fun showSortMenu() {
        val popup = PopupMenu(requireContext(), binding.btnSort)
        val menu = popup.menu
        // Sort item ids are SortMode ordinals starting at 0, so the else branch can index values()
        // by id. Ids 100–102 are kept for the special actions, which works while SortMode has
        // fewer than 100 entries.
        SortMode.values().forEachIndexed { i, m -> menu.add(0, i, i, "정렬: ${m.label}") }
        // Read once when the menu opens; the menu is rebuilt on every click.
        if (viewModel.state.value.largeMode) {
            menu.add(0, 100, 100, "폴더로 돌아가기")
        } else {
            menu.add(0, 101, 101, "용량 큰 파일 찾기")
            menu.add(0, 102, 102, "0바이트 파일 찾기")
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                100 -> viewModel.exitLargeMode()
                101 -> viewModel.findLargeFiles()
                102 -> viewModel.findEmptyFiles()
                else -> viewModel.setSortMode(SortMode.values()[item.itemId])
            }
            true
        }
        popup.show()
    }

    private fun showPreview(file: File) {
        val imageView = ImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The colour is nearly opaque black; toInt() is needed because the hex literal exceeds
            // Int range and is a Long.
            setBackgroundColor(0xEE000000.toInt())
        }
        // Coil 로 비동기 디코딩해 표시
        SingletonImageLoader.get(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).data(file).target(imageView).build()
        )

        val dialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(imageView)
        imageView.setOnClickListener { dialog.dismiss() }   // 탭하면 닫기
        dialog.show()
    }

    private fun confirmDelete() {
        val n = viewModel.state.value.selectedCount
        // No dialog when nothing is selected; the button is also disabled in that case by render.
        if (n == 0) return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("파일 삭제")
            .setMessage("선택한 ${n}개 항목을 기기에서 영구 삭제합니다.\n되돌릴 수 없습니다.")
            .setPositiveButton("삭제") { _, _ -> viewModel.deleteSelected() }
            .setNegativeButton("취소", null)
            .show()
    }

    // ===== 권한 =====

    private fun hasAccess(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 access means all-files access; earlier it is READ_EXTERNAL_STORAGE only,
            // even though write is requested too.
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

    private fun requestAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:${requireContext().packageName}")
            )
            // The per-package settings page may not exist on a device; the launch then throws, and
            // the general all-files-access list is opened instead.
            try {
                manageAccessLauncher.launch(intent)
            } catch (e: Exception) {
                manageAccessLauncher.launch(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }
        } else {
            legacyPermLauncher.launch(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
    }

    private fun refreshPermissionUi() {
        if (_binding == null) return
        val granted = hasAccess()
        binding.layoutNoPermission.visibility = if (granted) View.GONE else View.VISIBLE
        if (granted) viewModel.load()
    }

    // ===== USB 대상 선택 / 복사 / 이동 =====

    private fun launchTreePicker() {
        try {
            // A null input opens the picker without a starting folder.
            treePickerLauncher.launch(null)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "폴더 선택기를 열 수 없습니다", Toast.LENGTH_SHORT).show()
        }
    }

    /** 저장된 USB 트리 URI(유효한 쓰기 권한이 있는 경우에만). */
    private fun savedUsbUri(): Uri? {
        val raw = prefs.getString("usb_tree_uri", null) ?: return null
        val uri = Uri.parse(raw)
        // The stored URI counts only while a persisted write grant still matches it; when revoked
        // or never persisted the result is null, and copy or move reopens the picker.
        val still = requireContext().contentResolver.persistedUriPermissions.any {
            it.uri == uri && it.isWritePermission
        }
        return if (still) uri else null
    }

    private fun updateDestLabel() {
        val uri = savedUsbUri()
        binding.btnDest.text = if (uri != null) {
            // fromTreeUri or its name can be null, so a generic label is used.
            DocumentFile.fromTreeUri(requireContext(), uri)?.name ?: "USB 대상"
        } else {
            "USB 선택"
        }
    }

    private fun onTransferClicked(move: Boolean) {
        val uri = savedUsbUri()
        if (uri == null) {
            // USB 대상 미지정 → 폴더 선택을 띄우고, 선택 후 자동으로 확인 다이얼로그로 이어간다
            pendingMove = move
            Toast.makeText(requireContext(), "USB(대상) 폴더를 선택하세요", Toast.LENGTH_SHORT).show()
            launchTreePicker()
            return
        }
        confirmAndTransfer(uri, move)
    }

    /** 확인 다이얼로그를 거쳐 전송을 시작한다(목적지 확정 후에만 호출). */
    private fun confirmAndTransfer(destUri: Uri, move: Boolean) {
        // The count is read again here because the picker may return after the selection changed;
        // with nothing selected no dialog is shown.
        val n = viewModel.state.value.selectedCount
        if (n == 0) return
        val op = if (move) "이동" else "복사"
        val extra = if (move) "\n\n원본은 복사 성공 후 삭제됩니다." else ""
        val label = DocumentFile.fromTreeUri(requireContext(), destUri)?.name ?: "USB"
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("USB로 $op")
            .setMessage("선택한 ${n}개 항목을 '$label'(으)로 ${op}합니다.$extra")
            .setPositiveButton("$op 시작") { _, _ -> viewModel.transferTo(destUri, move) }
            .setNegativeButton("취소", null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment outlives its view, so the binding is dropped to avoid holding destroyed
        // views.
        _binding = null
    }
}
