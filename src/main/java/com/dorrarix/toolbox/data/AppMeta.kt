/*
 * Per-app install count and comment list, tied to an app by app_id; absent keys default to zero or
 * empty.
 */
package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

data class AppMeta(
    @SerializedName("app_id") val appId: String = "",
    @SerializedName("install_count") val installCount: Int = 0,
    @SerializedName("comments") val comments: List<AppComment> = emptyList()
)
