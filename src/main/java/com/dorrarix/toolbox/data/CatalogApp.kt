/*
 * One installable catalog entry: identity, package and version data, APK and optional icon URLs,
 * and release notes. id, name and apkUrl have no defaults, so Kotlin callers must supply them when
 * building one.
 */
package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

data class CatalogApp(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String = "",
    @SerializedName("package_name") val packageName: String = "",
    @SerializedName("version_code") val versionCode: Long = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("apk_url") val apkUrl: String,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("changelog") val changelog: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
