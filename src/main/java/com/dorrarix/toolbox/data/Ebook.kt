package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson uses the no-arg constructor and absent keys keep these
 * values instead of null.
 */
data class Ebook(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("language") val language: String = "",
    @SerializedName("format") val format: String = "pdf",
    @SerializedName("file_url") val fileUrl: String = ""
)
