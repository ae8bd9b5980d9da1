/*
 * Gives the user four ways to reach one fixed phone number: an SMS built from the sender and
 * message fields, the dial screen, a chat app launched after the number is copied, and a plain
 * copy to the clipboard. The SMS path checks the SEND_SMS permission first. If the permission is
 * held or granted, it sends directly through SmsManager. If it is denied, or if sending throws, it
 * falls back to the messaging app with the same text prefilled. Both SMS paths get their text from
 * buildMessage, so they read the input fields at send time, which the binding allows only between
 * onCreateView and onDestroyView.
 */
package com.dorrarix.toolbox.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.SmsManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import com.dorrarix.toolbox.databinding.FragmentContactBinding

class ContactFragment : Fragment() {

    private var _binding: FragmentContactBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, when _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a field initializer so registration happens before the fragment starts, as the
     * result API requires; the callback reads the fields only when the user answers.
     */
    private val smsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) sendSmsInApp() else openSmsApp()
    }

    companion object {
        private const val PHONE     = "010-1234-5678"
        /**
         * Dashes stripped for the tel:, smsto: and SMS destination uses, while PHONE keeps them
         * for display and the clipboard.
         */
        private val PHONE_RAW = PHONE.replace("-", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentContactBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 문자보내기 (권한 체크 → 앱내 전송)
        binding.btnSendSms.setOnClickListener {
            // Null or whitespace-only input is empty after trim and is rejected, so neither send
            // path runs with no request text.
            val text = binding.etMessage.text?.toString()?.trim()
            if (text.isNullOrEmpty()) {
                Toast.makeText(requireContext(), "의뢰 내용을 입력해주세요", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
                sendSmsInApp()
            } else {
                // The launcher callback chooses between sendSmsInApp and openSmsApp once the user
                // answers.
                smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
            }
        }

        // 즉시통화 (DIAL - 권한 불필요)
        binding.btnCall.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$PHONE_RAW")))
        }

        // 카카오톡 (번호 복사 후 앱 실행)
        binding.btnKakao.setOnClickListener {
            // A null result means no launchable activity exists for that package, which is taken
            // as the app not being installed.
            val launch = requireContext().packageManager.getLaunchIntentForPackage("com.kakao.talk")
            if (launch != null) {
                // Copied before launching so the number is already on the clipboard when the other
                // app opens.
                copyPhone()
                Toast.makeText(requireContext(),
                    "번호를 복사했습니다. 카카오톡에서 $PHONE 친구 추가 후 연락해주세요.",
                    Toast.LENGTH_LONG).show()
                startActivity(launch)
            } else {
                Toast.makeText(requireContext(), "카카오톡이 설치되어 있지 않습니다", Toast.LENGTH_SHORT).show()
            }
        }

        // 번호 복사
        binding.btnCopy.setOnClickListener {
            copyPhone()
            Toast.makeText(requireContext(), "전화번호를 복사했습니다: $PHONE", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The sender line is added only when a name was entered; e.g. name "A" and content "hi" give
     * the header line, a sender line for A, then "hi".
     */
    private fun buildMessage(): String {
        val name    = binding.etSender.text?.toString()?.trim() ?: ""
        val content = binding.etMessage.text?.toString()?.trim() ?: ""
        return buildString {
            append("[샘플 앱 의뢰]\n")
            if (name.isNotEmpty()) append("보낸이: $name\n")
            append(content)
        }
    }

    /** 권한 허용 시 앱 내부에서 바로 문자 전송 */
    private fun sendSmsInApp() {
        val body = buildMessage()
        try {
            val smsManager = requireContext().getSystemService(SmsManager::class.java)
            // Text longer than one SMS is split into parts so it goes out as a single multipart
            // message.
            val parts = smsManager.divideMessage(body)
            smsManager.sendMultipartTextMessage(PHONE_RAW, null, parts, null, null)
            Toast.makeText(requireContext(), "의뢰 문자를 보냈습니다. 감사합니다!", Toast.LENGTH_LONG).show()
            // Only the message field is cleared; the sender name stays for the next request.
            binding.etMessage.setText("")
        } catch (e: Exception) {
            // Any exception, including a permission revoked before sending, falls back to the
            // messaging app with the same body.
            Toast.makeText(requireContext(), "문자 전송 실패, 문자 앱으로 엽니다", Toast.LENGTH_SHORT).show()
            openSmsApp()
        }
    }

    /** 권한 없거나 실패 시 문자 앱으로 */
    private fun openSmsApp() {
        startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$PHONE_RAW"))
                .putExtra("sms_body", buildMessage())
        )
    }

    private fun copyPhone() {
        (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("phone", PHONE))
    }

    /**
     * Drops the binding so the destroyed view is not kept alive; binding reads after this throw.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
