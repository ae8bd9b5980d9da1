/*
 * Wraps the remote app-catalog service for the toolbox: it fetches the catalog, the ebook list and
 * per-app metadata, and posts install counts, comments and admin comment-status changes. Every
 * call builds an OkHttp request, runs it blocking on the IO dispatcher and parses the JSON reply
 * with the shared Gson instance. All methods except countInstall return a Result, so callers never
 * see thrown exceptions. The methods share no state beyond the injected client and Gson, so they
 * can be called in any order.
 */
package com.dorrarix.toolbox.data

import com.google.gson.Gson

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 설치 카탈로그 API.
 */
class CatalogRepository(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {

    /**
     * A non-2xx status or a missing body becomes a failure carrying an IOException, and any
     * exception from the network or from Gson parsing is caught below and wrapped the same way.
     */
    suspend fun fetchCatalog(): Result<AppCatalog> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(CATALOG_URL)
                .get()
                .build()

            // use closes the response on every path, including the early returns from inside the
            // block.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext Result.failure(
                        IOException("카탈로그 응답 오류: HTTP ${response.code}")
                    )
                }
                // string() reads the whole body into memory, and it can be read only once per
                // response.
                val body = response.body?.string()
                    ?: return@withContext Result.failure(IOException("카탈로그 응답이 비어있습니다"))
                // Gson maps the JSON onto AppCatalog by field name. Fields missing from the JSON
                // stay at their JVM defaults rather than causing a failure.
                Result.success(gson.fromJson(body, AppCatalog::class.java))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Every per-app endpoint is built by appending "/{appId}/..." to API_BASE, for example
     * API_BASE + "/abc/meta" for appId "abc".
     */
    companion object {
        const val CATALOG_URL = "https://toolbox-apps.example/apps/index.json"
        const val API_BASE = "https://toolbox-apps.example/apps/api"

        // 전자책 메타
        const val EBOOKS_URL = "https://toolbox-apps.example/apps/ebooks.json"

        /**
         * Content type shared by all three POST bodies.
         */
        private val JSON_TYPE = "application/json".toMediaType()
    }

    /** 전자책 목록 */
    suspend fun fetchEbooks(): Result<EbookCatalog> = withContext(Dispatchers.IO) {
        try {
            val req = Request.Builder().url(EBOOKS_URL).get().build()
            // Same status, empty-body and exception handling as fetchCatalog, with ebook-specific
            // error messages.
            okHttpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.failure(IOException("전자책 목록 응답 오류: HTTP ${resp.code}"))
                val body = resp.body?.string() ?: return@withContext Result.failure(IOException("전자책 목록이 비어있습니다"))
                Result.success(gson.fromJson(body, EbookCatalog::class.java))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    /** App-scoped meta */
    suspend fun fetchAppMeta(appId: String): Result<AppMeta> = withContext(Dispatchers.IO) {
        try {
            // appId is inserted into the path exactly as given.
            val req = Request.Builder().url("$API_BASE/$appId/meta").get().build()
            okHttpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.failure(IOException("HTTP ${resp.code}"))
                val body = resp.body?.string() ?: return@withContext Result.failure(IOException("빈 응답"))
                Result.success(gson.fromJson(body, AppMeta::class.java))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    /** 서버 설치 카운트 증가 요청 (실패해도 조용히 무시) */
    suspend fun countInstall(appId: String) = withContext(Dispatchers.IO) {
        // The response is closed without being read and its status is never checked, so the caller
        // gets Unit whether or not the count was recorded.
        try {
            // OkHttp requires a body for POST, so an empty byte array with the JSON media type is
            // sent.
            val req = Request.Builder()
                .url("$API_BASE/$appId/install")
                .addHeader("Origin", "https://toolbox-apps.example")
                .post(ByteArray(0).toRequestBody(JSON_TYPE))
                .build()
            okHttpClient.newCall(req).execute().close()
        } catch (_: Exception) { /* silent */ }
    }

    /** 관리자 전용: 코멘트 status 변경 */
    suspend fun setCommentStatus(
        appId: String, commentId: String, status: String, secret: String
    ): Result<AppComment> = withContext(Dispatchers.IO) {
        try {
            // Serialises to a single-key object such as {"status":"hidden"} for status "hidden".
            val body = gson.toJson(mapOf("status" to status))
            val req = Request.Builder()
                .url("$API_BASE/$appId/comments/$commentId/status")
                .addHeader("Origin", "https://toolbox-apps.example")
                .addHeader("X-Admin-Secret", secret)
                .post(body.toRequestBody(JSON_TYPE))
                .build()
            // On success the server's reply is parsed as the updated AppComment.
            okHttpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.failure(IOException("HTTP ${resp.code}"))
                val raw = resp.body?.string() ?: return@withContext Result.failure(IOException("빈 응답"))
                Result.success(gson.fromJson(raw, AppComment::class.java))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    /** POST comment. */
    suspend fun postComment(
        appId: String, nickname: String, text: String
    ): Result<AppComment> = withContext(Dispatchers.IO) {
        try {
            // Gson turns the map into {"nickname":...,"text":...} and escapes quotes inside the
            // user text.
            val body = gson.toJson(mapOf("nickname" to nickname, "text" to text))
            val req = Request.Builder()
                .url("$API_BASE/$appId/comments")
                .addHeader("Origin", "https://toolbox-apps.example")
                .post(body.toRequestBody(JSON_TYPE))
                .build()
            okHttpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.failure(IOException("HTTP ${resp.code}"))
                val raw = resp.body?.string() ?: return@withContext Result.failure(IOException("빈 응답"))
                // The returned AppComment is whatever the server echoes back, not the input that
                // was sent.
                Result.success(gson.fromJson(raw, AppComment::class.java))
            }
        } catch (e: Exception) { Result.failure(e) }
    }
}
