package com.dorrarix.toolbox.ui

import java.io.File

/** One row of the file list; meta is the size, "폴더", or size and folder in flat lists. */
data class FileEntry(
    val file: File,
    val isDirectory: Boolean,
    val meta: String,
    val selected: Boolean
)
