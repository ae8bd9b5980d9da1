/*
 * Screen states: apps still loading, or a loaded list to show.
 */
package com.dorrarix.toolbox.ui

sealed class UninstallState {
    data object Loading : UninstallState()
    data class Loaded(val apps: List<InstalledApp>) : UninstallState()
}
