/*
 * Holds one installed package with its display label and a selection flag.
 */
package com.dorrarix.toolbox.ui

data class InstalledApp(
    val packageName: String,
    val label: String,
    val selected: Boolean = false
)
