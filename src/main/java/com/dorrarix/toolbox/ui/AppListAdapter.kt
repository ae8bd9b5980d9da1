/*
 * Shows AppItem rows in a RecyclerView, either as a list or as a grid, and the grid flag applies
 * to every row at once. ListAdapter diffs each submitted list through DiffCallback, which matches
 * rows by app id. Both holder types share two helpers: bindIcon loads the icon with Coil and falls
 * back to the name's first character, and updateDotVisibility shows a dot only for
 * UPDATE_AVAILABLE. A tap passes the bound item to onItemClick.
 */
package com.dorrarix.toolbox.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.target

import com.dorrarix.toolbox.databinding.ItemAppBinding
import com.dorrarix.toolbox.databinding.ItemAppGridBinding

class AppListAdapter(
    private val onItemClick: (AppItem) -> Unit,
) : ListAdapter<AppItem, RecyclerView.ViewHolder>(DiffCallback) {

    private companion object {
        const val TYPE_LIST = 0
        const val TYPE_GRID = 1
    }

    /**
     * Changing the layout changes the view type of every position, so all rows are rebound; the
     * setter skips this when the value is unchanged.
     */
    var grid = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Every position returns the same type, so RecyclerView only creates and recycles holders of
     * one kind until grid flips.
     */
    override fun getItemViewType(position: Int): Int = if (grid) TYPE_GRID else TYPE_LIST

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_GRID) {
            GridViewHolder(ItemAppGridBinding.inflate(inflater, parent, false))
        } else {
            ListViewHolder(ItemAppBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ListViewHolder -> holder.bind(item)
            is GridViewHolder -> holder.bind(item)
        }
    }

    /** 加载图标：有 URL 用 Coil，失败或无 URL 回退到首字母 */
    private fun bindIcon(iconUrl: String?, name: String, iv: ImageView, tv: TextView) {
        // The letter is set before any load, so it is ready if the request fails; an empty name
        // shows "?".
        tv.text = name.firstOrNull()?.toString() ?: "?"
        if (!iconUrl.isNullOrBlank()) {
            tv.visibility = View.GONE
            iv.visibility = View.VISIBLE
            val request = ImageRequest.Builder(iv.context)
                .data(iconUrl)
                .target(iv)
                .listener(object : ImageRequest.Listener {
                    // On failure the image is hidden and the letter shown instead; for example, a
                    // broken URL for "Notes" leaves "N" visible.
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        iv.visibility = View.GONE
                        tv.visibility = View.VISIBLE
                    }
                })
                .build()
            SingletonImageLoader.get(iv.context).enqueue(request)
        } else {
            iv.visibility = View.GONE
            tv.visibility = View.VISIBLE
        }
    }

    private fun updateDotVisibility(status: AppStatus) =
        if (status == AppStatus.UPDATE_AVAILABLE) View.VISIBLE else View.GONE

    inner class ListViewHolder(private val binding: ItemAppBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AppItem) {
            // The listener is set again on each bind, so a recycled view reports the item now
            // bound, not an earlier one.
            binding.root.setOnClickListener { onItemClick(item) }
            bindIcon(item.app.iconUrl, item.app.name, binding.ivIcon, binding.tvIcon)

            binding.tvAppName.text = item.app.name

            binding.tvDescription.text = item.app.description
            // A blank description collapses its line instead of leaving an empty gap.
            binding.tvDescription.visibility = if (item.app.description.isBlank()) View.GONE else View.VISIBLE

            // The label uses the catalog's versionName, not installedVersionName.
            binding.tvVersionSmall.text = "v${item.app.versionName}"
            binding.vUpdateDot.visibility = updateDotVisibility(item.status)
        }
    }

    inner class GridViewHolder(private val binding: ItemAppGridBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AppItem) {
            binding.root.setOnClickListener { onItemClick(item) }
            bindIcon(item.app.iconUrl, item.app.name, binding.ivIcon, binding.tvIcon)

            binding.tvAppName.text = item.app.name
            binding.tvVersionSmall.text = "v${item.app.versionName}"
            binding.vUpdateDot.visibility = updateDotVisibility(item.status)
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<AppItem>() {
        /**
         * Rows with the same app id count as the same item, so a status change updates that row in
         * place instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem.app.id == newItem.app.id
        /**
         * AppItem is a data class, so any field change rebinds the row, including
         * downloadProgress, which neither holder displays.
         */
        override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem == newItem
    }
}
