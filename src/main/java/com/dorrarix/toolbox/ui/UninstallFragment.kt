/*
 * Shows the installed apps from the view model, lets the user select some, and uninstalls the
 * selected packages one at a time through the system uninstall screen. After the dialog is
 * confirmed, startUninstall fills the queue and resets the counters, and processNext launches one
 * intent. Each result callback counts a success and calls processNext again until the queue is
 * empty. The queue and both counters are shared by these steps and kept across recreation.
 */
package com.dorrarix.toolbox.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrarix.toolbox.databinding.FragmentUninstallBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class UninstallFragment : Fragment() {

    private var _binding: FragmentUninstallBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: UninstallViewModel by viewModels()
    private lateinit var adapter: InstalledAppAdapter

    // deque 로 한 번에 한 앱씩 띄우고 결과 받음
    private val uninstallQueue = ArrayDeque<String>()
    private var totalToRemove = 0
    private var removedCount = 0

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val uninstallLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                removedCount++
            }
            processNext()
        }

    // A run goes on after recreation: its queue and counters come back with the saved state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            uninstallQueue.addAll(it.getStringArrayList("uninstallQueue").orEmpty())
            totalToRemove = it.getInt("totalToRemove")
            removedCount = it.getInt("removedCount")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because the Bundle only stores that list type.
        outState.putStringArrayList("uninstallQueue", ArrayList(uninstallQueue))
        outState.putInt("totalToRemove", totalToRemove)
        outState.putInt("removedCount", removedCount)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUninstallBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun openApp(pkg: String) {
        // Returns null for packages with no launchable activity, which gets the toast instead.
        val launch = requireContext().packageManager.getLaunchIntentForPackage(pkg)
        if (launch != null) {
            startActivity(launch)
        } else {
            Toast.makeText(requireContext(), "열 수 없는 앱입니다", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = InstalledAppAdapter(
            onToggle = { pkg -> viewModel.toggle(pkg) },
            onOpen = { pkg -> openApp(pkg) }
        )
        binding.rvApps.layoutManager = LinearLayoutManager(requireContext())
        binding.rvApps.adapter = adapter

        binding.btnRefresh.setOnClickListener { viewModel.reload() }
        binding.btnUninstall.setOnClickListener { confirmAndStart() }

        binding.cardFileManager.setOnClickListener {
            startActivity(Intent(requireContext(), FileManagerActivity::class.java))
        }

        // repeatOnLifecycle stops collecting below STARTED and restarts on return, so the binding
        // is only touched while the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    binding.progressLoading.isVisible = state is UninstallState.Loading
                    binding.rvApps.isVisible = state is UninstallState.Loaded
                    // In Loading only the visibility changes, so the subtitle and button keep
                    // their last values.
                    if (state is UninstallState.Loaded) {
                        adapter.submitList(state.apps)
                        // One count drives the subtitle, the button state and its label; 2
                        // selected of 40 gives "2개 선택됨 · 전체 40개" and "선택 삭제 (2)".
                        val selected = state.apps.count { it.selected }
                        binding.tvSubtitle.text =
                            if (selected > 0) "${selected}개 선택됨 · 전체 ${state.apps.size}개"
                            else "삭제할 앱을 선택하세요 · 전체 ${state.apps.size}개"
                        binding.btnUninstall.isEnabled = selected > 0
                        binding.btnUninstall.text =
                            if (selected > 0) "선택 삭제 (${selected})" else "선택 삭제"
                    }
                }
            }
        }
    }

    private fun confirmAndStart() {
        // With nothing selected no dialog is shown.
        val selected = viewModel.selectedPackages()
        if (selected.isEmpty()) return

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("앱 삭제")
            .setMessage(
                "${selected.size}개의 앱을 삭제합니다.\n" +
                "각 앱마다 시스템 삭제 확인 화면이 차례로 표시됩니다."
            )
            .setPositiveButton("삭제 시작") { _, _ -> startUninstall(selected) }
            .setNegativeButton("취소", null)
            .show()
    }

    private fun startUninstall(packages: List<String>) {
        // Any leftover from an earlier run is dropped before the new packages are queued.
        uninstallQueue.clear()
        uninstallQueue.addAll(packages)
        totalToRemove = packages.size
        removedCount = 0
        processNext()
    }

    private fun processNext() {
        val nextPkg = uninstallQueue.removeFirstOrNull()
        // An empty queue ends the run with a summary and a reload, so uninstalled apps leave the
        // list.
        if (nextPkg == null) {
            Toast.makeText(
                requireContext(),
                "삭제 완료: $removedCount/${totalToRemove}개",
                Toast.LENGTH_LONG
            ).show()
            viewModel.reload()
            return
        }
        val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:$nextPkg"))
        // Asks the system to return a result code, which the launcher callback checks for
        // RESULT_OK.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        uninstallLauncher.launch(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment can outlive its view.
        _binding = null
    }
}
