/*
 * Transfer progress as Idle, Running for a named item with counts and percent, or Done with ok and
 * failed counts.
 */
package com.dorrarix.toolbox.ui

/** 전송 진행 상태 */
sealed interface TransferState {
    data object Idle : TransferState
    data class Running(val current: Int, val total: Int, val name: String, val op: String, val percent: Int) : TransferState
    data class Done(val ok: Int, val failed: Int, val op: String) : TransferState
}
