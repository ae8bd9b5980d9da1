/*
 * Shows one catalog app, passed in as JSON, and compares its catalog version with the copy
 * installed on the device. It drives installing, updating, launching or sharing the app's download
 * link. onCreate parses the app and wires the listeners, then loadMeta fetches the install count
 * and comments; onResume re-evaluates the action button unless a download is running.
 * downloadAndInstall shows progress, records the install and hands the file to the installer
 * before recomputing the button. Fetched comments are cached so the unanswered filter can
 * re-render without a network call, and a long press toggles a comment's status using an admin
 * secret kept in shared preferences.
 */
package com.dorrarix.toolbox.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.dorrarix.toolbox.ToolboxApplication
import com.dorrarix.toolbox.data.AppComment
import com.dorrarix.toolbox.data.CatalogApp
import com.dorrarix.toolbox.databinding.ActivityDetailBinding
import com.dorrarix.toolbox.databinding.ItemCommentBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import kotlinx.coroutines.launch

/** 상세 + 버전 비교 + 다운로드/설치 + 설치링크 공유 + 인라인 코멘트(조회/등록). */
class DetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDetailBinding
    private lateinit var catalogApp: CatalogApp
    /**
     * True while a download runs, so onResume does not relabel or re-enable the action button in
     * the middle of the progress display.
     */
    private var downloading = false
    private val app get() = application as ToolboxApplication
    private var showUnansweredOnly = false
    /**
     * The full, unfiltered list last passed to renderComments; the filter toggle re-renders from
     * it instead of fetching again.
     */
    private var lastComments: List<AppComment> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without the extra there is nothing to show, so the screen closes; the return is needed
        // because catalogApp would otherwise stay uninitialized.
        val json = intent.getStringExtra(EXTRA_APP_JSON) ?: run { finish(); return }
        catalogApp = Gson().fromJson(json, CatalogApp::class.java)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnShare.setOnClickListener { shareInstallLink() }

        binding.tvTitle.text = catalogApp.name
        binding.tvDescription.text = catalogApp.description.ifBlank { "설명이 없습니다" }
        // Stays empty until loadMeta succeeds.
        binding.tvInstallCount.text = ""

        val hasChangelog = catalogApp.changelog.isNotBlank()
        binding.tvChangelogLabel.visibility = if (hasChangelog) View.VISIBLE else View.GONE
        binding.tvChangelog.visibility = if (hasChangelog) View.VISIBLE else View.GONE
        binding.tvChangelog.text = catalogApp.changelog

        binding.btnSubmitComment.setOnClickListener { submitComment() }
        binding.tvFilterUnanswered.setOnClickListener {
            showUnansweredOnly = !showUnansweredOnly
            updateFilterUi()
            renderComments(lastComments)
        }
        // Sets the filter label and color for the initial unfiltered state.
        updateFilterUi()

        loadMeta()
    }

    override fun onResume() {
        super.onResume()
        // Also runs when the user comes back from the system installer or the settings screen, so
        // the button reflects any install that finished there.
        if (!downloading) refreshActionState()
    }

    private fun refreshActionState() {
        val installed = installedInfo()
        binding.tvVersionInfo.text = buildString {
            append("최신 버전 v${catalogApp.versionName}")
            if (catalogApp.updatedAt.isNotBlank()) append(" · ${catalogApp.updatedAt}")
            append("\n")
            append(if (installed != null) "설치된 버전 v${installed.first}" else "미설치")
        }

        val isSelf = catalogApp.packageName == packageName
        // Re-enabled on every pass because the self branch and downloadAndInstall both disable it.
        binding.btnAction.isEnabled = true
        when {
            installed == null -> {
                binding.btnAction.text = "설치"
                binding.btnAction.setOnClickListener { requestInstall() }
            }
            // The update check comes before isSelf, so this app can still update itself, and only
            // an up-to-date copy of itself is disabled. Example: installed code 12 and catalog
            // code 13 give the update label; an equal or higher installed code on another package
            // gives the launch button.
            catalogApp.versionCode > installed.second -> {
                binding.btnAction.text = "업데이트 (v${installed.first} → v${catalogApp.versionName})"
                binding.btnAction.setOnClickListener { requestInstall() }
            }
            isSelf -> {
                binding.btnAction.text = "사용 중인 앱 (최신)"
                binding.btnAction.isEnabled = false
            }
            else -> {
                binding.btnAction.text = "실행"
                binding.btnAction.setOnClickListener {
                    // Null when the package has no launcher activity.
                    val launch = packageManager.getLaunchIntentForPackage(catalogApp.packageName)
                    if (launch != null) startActivity(launch) else Toast.makeText(
                        this, "실행 화면을 찾을 수 없습니다", Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    /**
     * Returns the installed versionName (empty if it has none) and long version code, or null when
     * packageName is blank or the package is not installed.
     */
    private fun installedInfo(): Pair<String, Long>? {
        val pkg = catalogApp.packageName
        if (pkg.isBlank()) return null  // packageName이 비어 있으면 설치 판단 안 함
        return try {
            val pi = packageManager.getPackageInfo(pkg, 0)
            pi.versionName.orEmpty() to PackageInfoCompat.getLongVersionCode(pi)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun requestInstall() {
        // The settings screen opened here is for this app's own package, not the catalog app's.
        // The user must tap again after granting the permission.
        if (!packageManager.canRequestPackageInstalls()) {
            MaterialAlertDialogBuilder(this)
                .setTitle("설치 권한 필요")
                .setMessage("앱을 설치하려면 '이 출처의 앱 허용' 권한이 필요합니다.\n설정 화면에서 허용한 뒤 다시 시도해주세요.")
                .setPositiveButton("설정 열기") { _, _ ->
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:$packageName"),
                        ),
                    )
                }
                .setNegativeButton("취소", null)
                .show()
            return
        }
        downloadAndInstall()
    }

    private fun downloadAndInstall() {
        downloading = true
        // Disabled so that a second tap cannot start a concurrent download.
        binding.btnAction.isEnabled = false
        binding.progressInstall.visibility = View.VISIBLE
        binding.progressInstall.progress = 0

        lifecycleScope.launch {
            val file = app.apkInstaller.download(
                this@DetailActivity, catalogApp.id, catalogApp.apkUrl,
            ) { percent ->
                runOnUiThread {
                    binding.progressInstall.setProgressCompat(percent, true)
                    binding.btnAction.text = "다운로드 중… $percent%"
                }
            }
            // download returns null on failure; the progress bar is hidden in either case.
            downloading = false
            binding.progressInstall.visibility = View.GONE
            if (file == null) {
                Toast.makeText(
                    this@DetailActivity,
                    "다운로드에 실패했습니다. 네트워크를 확인해주세요.", Toast.LENGTH_LONG,
                ).show()
            } else {
                // Counted when the file is handed to the installer, before the user confirms the
                // install, and the result of the call is not checked.
                app.catalogRepository.countInstall(catalogApp.id)
                app.apkInstaller.install(this@DetailActivity, file)
            }
            // The installer UI is usually still in front at this point, so the final state comes
            // from the onResume refresh.
            refreshActionState()
        }
    }

    private fun shareInstallLink() {
        val text = buildString {
            // The shared text is a header line with the app name, followed by the raw apkUrl.
            append("「${catalogApp.name}」 설치링크 (샘플 앱 모음)\n")
            append(catalogApp.apkUrl)
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "${catalogApp.name} 설치링크")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(Intent.createChooser(send, "설치링크 공유"))
    }

    /** 설치수 + 플랫폼 코멘트 로드. */
    private fun loadMeta() {
        lifecycleScope.launch {
            // On failure only the count is cleared, and any comments already shown stay in place.
            app.catalogRepository.fetchAppMeta(catalogApp.id)
                .onSuccess { meta ->
                    binding.tvInstallCount.text = "설치 ${meta.installCount}회"
                    // Shows the total number of comments, not the filtered one.
                    binding.tvCommentsTitle.text = "코멘트 ${meta.comments.size}"
                    renderComments(meta.comments)
                }
                .onFailure { binding.tvInstallCount.text = "" }
        }
    }

    private fun updateFilterUi() {
        binding.tvFilterUnanswered.text = if (showUnansweredOnly) "미답변만 ✓" else "미답변만"
        binding.tvFilterUnanswered.setTextColor(
            Color.parseColor(if (showUnansweredOnly) "#1E88E5" else "#9E9E9E"),
        )
    }

    /** 필터 후 reversed()로 역순 표시. */
    private fun renderComments(comments: List<AppComment>) {
        lastComments = comments
        // Any status other than "done" counts as unanswered, including an empty status.
        val filtered = if (showUnansweredOnly) comments.filter { it.status != "done" } else comments
        binding.llComments.removeAllViews()
        binding.tvCommentsEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        // Example: three comments, all "done", with the filter on give "미답변 코멘트가 없습니다"; with no
        // comments at all the generic message is shown.
        binding.tvCommentsEmpty.text = when {
            showUnansweredOnly && comments.isNotEmpty() -> "미답변 코멘트가 없습니다"
            else -> "아직 코멘트가 없습니다"
        }
        filtered.reversed().forEach { c ->
            val v = ItemCommentBinding.inflate(LayoutInflater.from(this), binding.llComments, false)
            v.tvNickname.text = c.nickname
            v.tvDate.text = c.createdAt
            v.tvText.text = c.text
            val done = c.status == "done"
            v.tvStatus.text = if (done) "답변완료" else "미답변"
            v.tvStatus.setTextColor(Color.parseColor(if (done) "#2E7D32" else "#C62828"))
            // 관리자 기능: 길게 눌러 답변완료/미답변 토글.
            if (c.id.isNotBlank()) {
                // Comments without an id cannot be addressed on the server, so they get no
                // handler. Returning true consumes the long press.
                v.root.setOnLongClickListener { promptToggleStatus(c); true }
            }
            binding.llComments.addView(v.root)
        }
    }

    private fun promptToggleStatus(comment: AppComment) {
        // A stored, non-blank secret is used directly without showing the prompt.
        val secret = adminSecret()
        if (!secret.isNullOrBlank()) {
            doToggleStatus(comment, secret); return
        }
        val input = EditText(this).apply { hint = "관리자 시크릿"; setSingleLine() }
        AlertDialog.Builder(this)
            .setTitle("관리자 시크릿")
            .setMessage("코멘트 상태를 변경하려면 관리자 시크릿이 필요합니다. (한 번만 입력하면 저장됩니다)")
            .setView(input)
            .setPositiveButton("저장 후 변경") { _, _ ->
                val secret = input.text?.toString()?.trim().orEmpty()
                // Empty input saves nothing and leaves the status unchanged.
                if (secret.isNotEmpty()) { saveAdminSecret(secret); doToggleStatus(comment, secret) }
            }
            .setNegativeButton("취소", null)
            .show()
    }

    private fun doToggleStatus(comment: AppComment, secret: String) {
        // Any status that is not "done" becomes "done"; "done" goes back to "open".
        val next = if (comment.status == "done") "open" else "done"
        lifecycleScope.launch {
            app.catalogRepository.setCommentStatus(catalogApp.id, comment.id, next, secret)
                .onSuccess {
                    Toast.makeText(
                        this@DetailActivity,
                        if (next == "done") "답변완료로 변경했습니다" else "미답변으로 되돌렸습니다",
                        Toast.LENGTH_SHORT,
                    ).show()
                    // Reloads everything from the server instead of updating the row locally, so
                    // the count and filter stay consistent.
                    loadMeta()
                }
                .onFailure { e ->
                    if (e.message?.contains("401") == true) {
                        clearAdminSecret()
                        Toast.makeText(
                            this@DetailActivity,
                            "관리자 시크릿이 올바르지 않습니다. 다시 입력해주세요",
                            Toast.LENGTH_LONG,
                        ).show()
                    } else {
                        Toast.makeText(this@DetailActivity, "상태 변경 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    /**
     * All three helpers below read and write the same key in this one preferences file.
     */
    private fun adminPrefs() = getSharedPreferences("eondtoolbox", MODE_PRIVATE)
    private fun adminSecret() = adminPrefs().getString("admin_secret", null)
    private fun saveAdminSecret(s: String) = adminPrefs().edit().putString("admin_secret", s).apply()
    private fun clearAdminSecret() = adminPrefs().edit().remove("admin_secret").apply()

    private fun submitComment() {
        val text = binding.etComment.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) {
            Toast.makeText(this, "코멘트 내용을 입력해주세요", Toast.LENGTH_SHORT).show()
            return
        }
        // A blank nickname is replaced with "익명".
        val nickname = binding.etNickname.text?.toString()?.trim().orEmpty().ifBlank { "익명" }
        // Disabled to block double submission, and re-enabled after the request whether it
        // succeeds or fails.
        binding.btnSubmitComment.isEnabled = false

        lifecycleScope.launch {
            app.catalogRepository.postComment(catalogApp.id, nickname, text)
                .onSuccess {
                    // Cleared only on success, so the text remains for a retry after a failure.
                    binding.etComment.setText("")
                    Toast.makeText(
                        this@DetailActivity, "코멘트가 등록되었습니다", Toast.LENGTH_SHORT,
                    ).show()
                    loadMeta()
                }
                .onFailure { e ->
                    Toast.makeText(
                        this@DetailActivity, "등록 실패: ${e.message}", Toast.LENGTH_LONG,
                    ).show()
                }
            binding.btnSubmitComment.isEnabled = true
        }
    }

    companion object {
        private const val EXTRA_APP_JSON = "app_json"
        /**
         * Callers pass a serialized CatalogApp, which onCreate parses back with Gson.
         */
        fun intent(context: Context, appJson: String): Intent =
            Intent(context, DetailActivity::class.java).putExtra(EXTRA_APP_JSON, appJson)
    }
}
