package com.dorrarix.toolbox.ui

import kotlinx.coroutines.flow.MutableStateFlow

/** FileTransferService publishes here; FileFragment collects and resets it to Idle. */
object FileTransferBus {
    val state = MutableStateFlow<TransferState>(TransferState.Idle)
}
