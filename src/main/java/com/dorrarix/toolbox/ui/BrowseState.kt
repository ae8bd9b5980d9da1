/*
 * Snapshot of one file-browser screen: its title, entries, selection count and view options.
 */
package com.dorrarix.toolbox.ui

data class BrowseState(
    val title: String,
    val canGoUp: Boolean,
    val entries: List<FileEntry>,
    val selectedCount: Int,
    val loading: Boolean = false,
    val sortMode: SortMode = SortMode.NAME,
    val largeMode: Boolean = false,
    val selectedSizeLabel: String = "",
)
