/*
 * Main screen state: Loading, Loaded with the catalog's updatedAt and items, or Error with a
 * message.
 */
package com.dorrarix.toolbox.ui

/** 메인 화면 상태 */
sealed class UiState {
    data object Loading : UiState()
    data class Loaded(val updatedAt: String, val items: List<AppItem>) : UiState()
    data class Error(val message: String) : UiState()
}
