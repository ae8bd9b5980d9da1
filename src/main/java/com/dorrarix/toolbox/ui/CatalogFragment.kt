/*
 * Shows an app catalog held by a view model shared with the host activity, and renders its
 * loading, error and loaded states. The list switches between a one-column list and a four-column
 * grid, and the choice is stored in shared preferences so it survives restarts. Tapping an item
 * opens the detail screen with that item's app serialized to JSON. While the view is at least
 * STARTED, two coroutines collect the UI state and the one-shot messages. Install states are
 * refreshed on every resume.
 */
package com.dorrarix.toolbox.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrarix.toolbox.R
import com.dorrarix.toolbox.databinding.FragmentCatalogBinding
import com.google.gson.Gson
import kotlinx.coroutines.launch

class CatalogFragment : Fragment() {

    private var _binding: FragmentCatalogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the same instance and its loaded catalog are shared with the
     * activity's other fragments.
     */
    private val viewModel: MainViewModel by activityViewModels()

    private lateinit var adapter: AppListAdapter

    private var gridMode = false
    /**
     * Lazy, so requireContext is first called from onViewCreated, when the fragment is attached.
     */
    private val prefs by lazy {
        requireContext().getSharedPreferences("catalog_ui", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentCatalogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The detail screen receives only item.app as JSON, not the whole list item.
        adapter = AppListAdapter { item ->
            startActivity(DetailActivity.intent(requireContext(), Gson().toJson(item.app)))
        }
        binding.rvApps.adapter = adapter

        // 목록/그리드 전환 + 설정 기억
        gridMode = prefs.getBoolean("grid_mode", false)
        // This must run after adapter is assigned, since applyViewMode sets adapter.grid on a
        // lateinit property.
        applyViewMode()
        binding.btnViewMode.setOnClickListener {
            gridMode = !gridMode
            prefs.edit().putBoolean("grid_mode", gridMode).apply()
            applyViewMode()
        }

        binding.btnRefresh.setOnClickListener { viewModel.loadCatalog() }
        binding.btnRetry.setOnClickListener { viewModel.loadCatalog() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarted on return,
            // so the latest state is rendered again and the binding is never touched after
            // onDestroyView.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Exactly one of the three views is visible for Loading, Error or Loaded; any
                    // other state hides all three.
                    viewModel.uiState.collect { state ->
                        binding.progressLoading.visibility =
                            if (state is UiState.Loading) View.VISIBLE else View.GONE
                        binding.layoutError.visibility =
                            if (state is UiState.Error) View.VISIBLE else View.GONE
                        binding.rvApps.visibility =
                            if (state is UiState.Loaded) View.VISIBLE else View.GONE

                        when (state) {
                            is UiState.Error -> binding.tvError.text =
                                "카탈로그를 불러오지 못했습니다\n${state.message}"
                            is UiState.Loaded -> {
                                // For example, 12 items with a blank updatedAt give "앱 12개";
                                // otherwise " · 갱신 " and the timestamp are appended.
                                binding.tvSubtitle.text =
                                    if (state.updatedAt.isBlank()) "앱 ${state.items.size}개"
                                    else "앱 ${state.items.size}개 · 갱신 ${state.updatedAt}"
                                adapter.submitList(state.items)
                            }
                            else -> Unit
                        }
                    }
                }
                launch {
                    // A null value means there is no pending message; consuming it after the toast
                    // stops the same message from showing again when collection restarts.
                    viewModel.events.collect { msg ->
                        if (msg != null) {
                            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
                            viewModel.consumeEvent()
                        }
                    }
                }
            }
        }
    }

    private fun applyViewMode() {
        binding.rvApps.layoutManager = if (gridMode) {
            GridLayoutManager(requireContext(), 4)
        } else {
            LinearLayoutManager(requireContext())
        }
        adapter.grid = gridMode
        // 그리드 모드에서만 좌우 여백 추가(동적 dp 계산)
        val hPad = if (gridMode) (4 * resources.displayMetrics.density).toInt() else 0
        // With density 2.0 this gives 8px top and bottom, and 8px left and right only in grid
        // mode.
        val vPad = (4 * resources.displayMetrics.density).toInt()
        binding.rvApps.setPadding(hPad, vPad, hPad, vPad)
        // The icon shows the mode a tap will switch to, not the current one.
        binding.btnViewMode.setIconResource(
            if (gridMode) R.drawable.ic_view_list else R.drawable.ic_view_grid
        )
    }

    override fun onResume() {
        super.onResume()
        // Install states are re-read every time the fragment returns to the foreground.
        viewModel.refreshInstallStates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, which the fragment can outlive.
        _binding = null
    }
}
