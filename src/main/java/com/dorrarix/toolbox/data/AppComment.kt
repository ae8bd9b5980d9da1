/*
 * One user comment as Gson parses it; absent keys keep these defaults, so a missing status reads
 * open.
 */
package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

data class AppComment(
    @SerializedName("id") val id: String = "",
    @SerializedName("nickname") val nickname: String = "익명",
    @SerializedName("text") val text: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("status") val status: String = "open"
)
