package com.dorrarix.toolbox.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.R
import com.dorrarix.toolbox.databinding.ItemFileBinding
import java.io.File

/**
 * A folder's row enters it; a file's row or any check box toggles the selection; the icon of an
 * image file opens its preview.
 */
class FileAdapter(
    private val onEnter: (FileEntry) -> Unit,
    private val onToggle: (FileEntry) -> Unit,
    private val onPreview: (File) -> Unit,
) : ListAdapter<FileEntry, FileAdapter.ViewHolder>(DiffCallback) {

    inner class ViewHolder(private val binding: ItemFileBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(entry: FileEntry) {
            binding.tvName.text = entry.file.name
            binding.tvMeta.text = entry.meta
            binding.checkbox.isChecked = entry.selected
            binding.ivIcon.setImageResource(if (entry.isDirectory) R.drawable.ic_folder else R.drawable.ic_file)
            binding.ivChevron.visibility = if (entry.isDirectory) View.VISIBLE else View.GONE

            binding.root.setOnClickListener { if (entry.isDirectory) onEnter(entry) else onToggle(entry) }
            binding.checkbox.setOnClickListener { onToggle(entry) }
            if (!entry.isDirectory && entry.file.extension.lowercase() in IMAGE_EXTENSIONS) {
                binding.ivIcon.setOnClickListener { onPreview(entry.file) }
            } else {
                binding.ivIcon.setOnClickListener(null)
                binding.ivIcon.isClickable = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    private object DiffCallback : DiffUtil.ItemCallback<FileEntry>() {
        override fun areItemsTheSame(oldItem: FileEntry, newItem: FileEntry) = oldItem.file == newItem.file
        override fun areContentsTheSame(oldItem: FileEntry, newItem: FileEntry) = oldItem == newItem
    }

    private companion object {
        val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    }
}
