/*
 * Holds app-wide singletons created lazily on first access: one OkHttpClient shared by the catalog
 * repository and the APK installer, one Gson, and the image loader that Coil builds through
 * newImageLoader when its singleton is first needed.
 */
package com.dorrarix.toolbox

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade
import com.dorrarix.toolbox.data.CatalogRepository
import com.dorrarix.toolbox.install.ApkInstaller
import com.google.gson.Gson
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ToolboxApplication : Application(), SingletonImageLoader.Factory {

    /**
     * The read timeout applies between bytes, not to the whole response, so a large APK can take
     * longer than 60 seconds as long as data keeps arriving.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    val gson: Gson by lazy { Gson() }

    val catalogRepository: CatalogRepository by lazy {
        CatalogRepository(okHttpClient, gson)
    }

    val apkInstaller: ApkInstaller by lazy { ApkInstaller(okHttpClient) }

    override fun newImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context)
            .components {
                // Load remote images through OkHttp
                add(OkHttpNetworkFetcherFactory(), Uri::class)
            }
            .diskCache {
                // The cache lives under cacheDir, so the system may clear cached icons when
                // storage runs low.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("icon_cache"))
                    .maxSizeBytes(32L * 1024 * 1024) // 32 MB disk cache for icons
                    .build()
            }
            .crossfade(true)
            .build()
    }
}
