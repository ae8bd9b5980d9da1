/*
 * Shows a help screen where the user can dial or text a fixed contact number, or copy it and open
 * a messaging app, and where the installed version and each loaded app's changelog are shown. Five
 * quick taps on the title enqueue a system download of an installer file. The changelog comes from
 * the activity-scoped view model's uiState, is collected only while the view is started, and is
 * rebuilt from scratch on each Loaded emission. Views are reached through a binding that exists
 * only between onCreateView and onDestroyView.
 */
package com.dorrarix.toolbox.ui

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorrarix.toolbox.R
import com.dorrarix.toolbox.databinding.FragmentHelpBinding
import kotlinx.coroutines.launch

class HelpFragment : Fragment() {

    private var _binding: FragmentHelpBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView clears the backing field.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the hosting activity, not to this fragment.
     */
    private val viewModel: MainViewModel by activityViewModels()

    // 도움말 제목 3초 이내 5회 터치 → APK 다운로드
    private var titleTapCount = 0
    /**
     * Elapsed-realtime millis of the previous title tap; zero until the first tap.
     */
    private var lastTapTime = 0L

    companion object {
        private const val PHONE = "010-0000-0000"
        /**
         * Digits only, for the tel: and smsto: URIs.
         */
        private val PHONE_RAW = PHONE.replace("-", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvHelpTitle.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // The three-second window applies to each gap between taps, not to all five together;
            // a 3.5 s pause after the fourth tap resets the count, which then ends at 1 instead of
            // 5.
            if (now - lastTapTime > 3000) titleTapCount = 0
            lastTapTime = now
            titleTapCount++
            if (titleTapCount == 5) {
                // Reset before downloading so that a sixth quick tap starts a new count.
                titleTapCount = 0
                downloadToolboxApk()
            } else if (titleTapCount >= 3) {
                // Shown on taps 3 and 4 only, counting down 2 and then 1.
                Toast.makeText(requireContext(), "${5 - titleTapCount}번 더 누르면 설치파일을 다운로드합니다", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnHelpCall.setOnClickListener {
            val uri = Uri.parse("tel:$PHONE_RAW")
            // ACTION_DIAL only pre-fills the dialer; the user still places the call.
            startActivity(Intent(Intent.ACTION_DIAL, uri))
        }

        binding.btnHelpSms.setOnClickListener {
            val uri = Uri.parse("smsto:$PHONE_RAW")
            val text = "[데모 툴박스 의뢰]\n"
            // The sms_body extra pre-fills the message text.
            startActivity(Intent(Intent.ACTION_SENDTO, uri).putExtra("sms_body", text))
        }

        binding.btnHelpKakao.setOnClickListener {
            // 카카오톡이 설치된 경우 카카오톡을 실행, 아닌 경우 안내
            val kakaoIntent = requireContext().packageManager.getLaunchIntentForPackage("com.kakao.talk")
            if (kakaoIntent != null) {
                // 전화번호를 클립보드에 복사한 후 카카오톡 실행 안내
                val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("phone", PHONE))
                Toast.makeText(requireContext(), "번호를 복사했습니다. 카카오톡에서 $PHONE 친구 추가 후 연락해주세요.", Toast.LENGTH_LONG).show()
                // The clipboard is set and the toast shown before launching, so the number can be
                // pasted in the other app.
                startActivity(kakaoIntent)
            } else {
                Toast.makeText(requireContext(), "카카오톡이 설치되어 있지 않습니다", Toast.LENGTH_SHORT).show()
            }
        }

        // Any lookup failure falls back to the bare app name, with no version or contact lines.
        binding.tvAppVersion.text = try {
            val versionName = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
            "데모 툴박스 v$versionName\n만든이: 데모 ($PHONE)\n카탈로그: toolbox.example/apps"
        } catch (e: Exception) { "데모 툴박스" }

        // 앱별 변경사항 표시
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and relaunched when it
            // returns, so no views are touched while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only Loaded states redraw the list; other states leave the last rendering in
                // place.
                viewModel.uiState.collect { state ->
                    if (state is UiState.Loaded) renderChangelog(state.items)
                }
            }
        }
    }

    /**
     * Adds one bold heading per item with its name, version and optional update date, followed by
     * a body line only when its changelog is non-blank.
     */
    private fun renderChangelog(items: List<AppItem>) {
        // Cleared first so that repeated emissions don't stack duplicate rows.
        binding.llChangelog.removeAllViews()
        // An empty list shows the placeholder and adds no rows.
        binding.tvChangelogEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        for (item in items) {
            val head = TextView(requireContext()).apply {
                text = buildString {
                    append("${item.app.name} v${item.app.versionName}")
                    if (item.app.updatedAt.isNotBlank()) append(" · ${item.app.updatedAt}")
                }
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                textSize = 13f
                // Passing the view's current typeface keeps its family while forcing bold.
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dp(10), 0, 0)
            }
            binding.llChangelog.addView(head)
            if (item.app.changelog.isNotBlank()) {
                val body = TextView(requireContext()).apply {
                    text = item.app.changelog
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                    textSize = 13f
                    setPadding(0, dp(2), 0, 0)
                }
                binding.llChangelog.addView(body)
            }
        }
    }

    /**
     * The system DownloadManager saves to the public Downloads folder and keeps a notification
     * after completion; any failure while building or enqueuing shows the exception message in a
     * toast.
     */
    private fun downloadToolboxApk() {
        try {
            val req = DownloadManager.Request(Uri.parse("https://toolbox.example/apps/toolbox.apk"))
                .setTitle("데모 툴박스 설치파일")
                .setDescription("toolbox.apk 다운로드 중")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "toolbox.apk")
            val dm = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(req)
            Toast.makeText(requireContext(), "다운로드 폴더에 toolbox.apk 저장을 시작했습니다", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "다운로드 실패: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Converts dp to pixels with truncation, e.g. 10 dp at density 2.75 gives 27 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Drops the binding so the destroyed view hierarchy is not held.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
