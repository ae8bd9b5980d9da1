/*
 * Holds one catalog app with its installed version, status and download progress for display.
 */
package com.dorrarix.toolbox.ui

import com.dorrarix.toolbox.data.CatalogApp

data class AppItem(
    val app: CatalogApp,
    val installedVersionName: String? = null,
    val installedVersionCode: Long? = null,
    val status: AppStatus,
    val isSelf: Boolean = false,
    val downloadProgress: Int? = null,
)
