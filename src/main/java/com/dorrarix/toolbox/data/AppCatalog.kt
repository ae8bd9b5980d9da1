/*
 * Root of the catalog document: a timestamp string and the app list, both defaulting to empty.
 */
package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

data class AppCatalog(
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("apps") val apps: List<CatalogApp> = emptyList()
)
