/*
 * Lists installed apps in a RecyclerView, one row per app with its label, package name, checkbox
 * and launcher icon. ListAdapter compares each newly submitted list with the old one through
 * DiffCallback, matching rows by package name. Row clicks only pass the package name to onToggle
 * or onOpen. The checkbox is set from item.selected on every bind, so selection state lives with
 * whoever builds and submits the list.
 */
package com.dorrarix.toolbox.ui

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorrarix.toolbox.databinding.ItemInstalledAppBinding

class InstalledAppAdapter(
    private val onToggle: (String) -> Unit,
    private val onOpen: (String) -> Unit
) : ListAdapter<InstalledApp, InstalledAppAdapter.AppViewHolder>(DiffCallback) {

    inner class AppViewHolder(private val binding: ItemInstalledAppBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InstalledApp) {
            binding.tvAppName.text = item.label
            binding.tvPackage.text = item.packageName
            binding.checkbox.isChecked = item.selected

            val pm = binding.root.context.packageManager
            // A missing package sets a null drawable, which also clears any icon left from the app
            // this recycled holder showed before.
            binding.ivIcon.setImageDrawable(
                try { pm.getApplicationIcon(item.packageName) }
                catch (e: PackageManager.NameNotFoundException) { null }
            )

            // Listeners are reattached on every bind so that a recycled holder reports the package
            // of its current item, not a stale one.
            binding.root.setOnClickListener { onToggle(item.packageName) }
            binding.btnOpen.setOnClickListener { onOpen(item.packageName) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val binding = ItemInstalledAppBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AppViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private object DiffCallback : DiffUtil.ItemCallback<InstalledApp>() {
        /**
         * Package name is the row identity, so an app whose label or selection changes keeps its
         * row instead of being removed and re-added.
         */
        override fun areItemsTheSame(oldItem: InstalledApp, newItem: InstalledApp) =
            oldItem.packageName == newItem.packageName

        /**
         * Contents are compared with InstalledApp's equals; a difference rebinds the existing row
         * in place.
         */
        override fun areContentsTheSame(oldItem: InstalledApp, newItem: InstalledApp) =
            oldItem == newItem
    }
}
