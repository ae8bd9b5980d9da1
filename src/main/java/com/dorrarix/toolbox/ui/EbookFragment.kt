/*
 * Fetches an e-book catalog from the application's catalogRepository, shows it in a list, and
 * hands a tapped entry to the system DownloadManager. load switches between a progress indicator,
 * a message view for empty or failed results, and the list. It runs when the view is created and
 * again on each refresh tap. The nested adapter keeps its own copy of the entries and reports
 * download taps back through the callback the fragment gives it.
 */
package com.dorrarix.toolbox.ui

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.ToolboxApplication
import com.dorrarix.toolbox.data.Ebook
import com.dorrarix.toolbox.databinding.FragmentEbookBinding
import com.dorrarix.toolbox.databinding.ItemEbookBinding
import kotlinx.coroutines.launch

class EbookFragment : Fragment() {

    private var _binding: FragmentEbookBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated before the first load, whose success path calls submitList.
     */
    private lateinit var adapter: EbookAdapter
    /**
     * Evaluated on every access, so it works only while the fragment is attached; the cast throws
     * if the application is of another class.
     */
    private val app get() = requireContext().applicationContext as ToolboxApplication

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEbookBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = EbookAdapter { download(it) }
        binding.rvEbooks.layoutManager = LinearLayoutManager(requireContext())
        binding.rvEbooks.adapter = adapter
        binding.btnRefresh.setOnClickListener { load() }
        load()
    }

    private fun load() {
        // Both result views are hidden first, so a refresh after an error or an empty result shows
        // no stale content while loading.
        binding.progressLoading.visibility = View.VISIBLE
        binding.tvEmpty.visibility = View.GONE
        binding.rvEbooks.visibility = View.GONE

        // Tied to the view, so a fetch that ends after onDestroyView touches no binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // Exactly one branch runs per fetch; each first hides the progress indicator, then
            // shows either the message view or the list.
            app.catalogRepository.fetchEbooks()
                .onSuccess { catalog ->
                    binding.progressLoading.visibility = View.GONE
                    // An empty catalog counts as success but shows the message view instead of an
                    // empty list.
                    if (catalog.ebooks.isEmpty()) {
                        binding.tvEmpty.text = "등록된 전자책이 없습니다"
                        binding.tvEmpty.visibility = View.VISIBLE
                    } else {
                        binding.rvEbooks.visibility = View.VISIBLE
                        adapter.submitList(catalog.ebooks)
                    }
                }
                .onFailure { e ->
                    binding.progressLoading.visibility = View.GONE
                    // The error text goes on a second line; it reads "null" when the exception
                    // carries no message.
                    binding.tvEmpty.text = "전자책 목록을 불러오지 못했습니다\n${e.message}"
                    binding.tvEmpty.visibility = View.VISIBLE
                }
        }
    }

    private fun download(ebook: Ebook) {
        try {
            // Named from id and format, e.g. id 7 and format pdf give 7.pdf, saved in the public
            // Downloads folder.
            val fileName = "${ebook.id}.${ebook.format}"
            // A URL that is not HTTP or HTTPS makes the Request constructor throw, which the catch
            // below turns into a toast.
            val req = DownloadManager.Request(Uri.parse(ebook.fileUrl))
                .setTitle(ebook.title)
                .setDescription("전자책 다운로드 중")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

            val dm = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Only queues the job; progress and completion are shown by the system notification,
            // not by this fragment.
            dm.enqueue(req)
            Toast.makeText(requireContext(),
                "다운로드 폴더에 ${ebook.title} 저장을 시작했습니다",
                Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "다운로드 실패: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    // ── 어댑터 ────────────────────────────────────────────────────────────
    private class EbookAdapter(
        val onDownload: (Ebook) -> Unit
    ) : RecyclerView.Adapter<EbookAdapter.VH>() {

        /**
         * Adapter-owned copy, so later changes to the caller's list do not change the rows shown.
         */
        private val items = mutableListOf<Ebook>()

        fun submitList(list: List<Ebook>) {
            // Replaces every entry and redraws all rows, because no diffing is done.
            items.clear(); items.addAll(list); notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(ItemEbookBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

        inner class VH(val b: ItemEbookBinding) : RecyclerView.ViewHolder(b.root) {
            fun bind(e: Ebook) {
                b.tvTitle.text = e.title
                // Any language other than "ko", including an empty one, gets the English label.
                b.tvLang.text = if (e.language == "ko") "국문" else "영문"
                b.tvSubtitle.text = e.subtitle
                // Blank subtitle and description rows collapse so empty fields leave no gap.
                b.tvSubtitle.visibility = if (e.subtitle.isNotBlank()) View.VISIBLE else View.GONE
                b.tvDesc.text = e.description
                b.tvDesc.visibility = if (e.description.isBlank()) View.GONE else View.VISIBLE
                // Set again on each bind so a recycled holder downloads the entry it now shows,
                // not the one it showed before.
                b.btnDownload.setOnClickListener { onDownload(e) }
            }
        }
    }
}
