/*
 * Binds the fragment_contact layout to typed fields: four MaterialButtons and two
 * TextInputEditText inputs below a ScrollView root. Both inflate overloads parse the layout and
 * pass its root to bind. bind looks up every child by ID and is the only caller of the private
 * constructor, so an instance exists only when all six views were found.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrarix.toolbox.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentContactBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCall;

  @NonNull
  public final MaterialButton btnCopy;

  @NonNull
  public final MaterialButton btnKakao;

  @NonNull
  public final MaterialButton btnSendSms;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final TextInputEditText etSender;

  private FragmentContactBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCall,
      @NonNull MaterialButton btnCopy, @NonNull MaterialButton btnKakao,
      @NonNull MaterialButton btnSendSms, @NonNull TextInputEditText etMessage,
      @NonNull TextInputEditText etSender) {
    this.rootView = rootView;
    this.btnCall = btnCall;
    this.btnCopy = btnCopy;
    this.btnKakao = btnKakao;
    this.btnSendSms = btnSendSms;
    this.etMessage = etMessage;
    this.etSender = etSender;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, even when the caller asks for it, because the inflater would
    // then return the parent instead of the layout root. The parent only gives the root its layout
    // params, and the root is added by hand below.
    View root = inflater.inflate(R.layout.fragment_contact, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id keeps the ID tried last, so when the block is left early, id holds the missing one.
    // Example: if btn_call is found but btn_copy is not, the message names btn_copy.
    missingId: {
      id = R.id.btn_call;
      MaterialButton btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_kakao;
      MaterialButton btnKakao = ViewBindings.findChildViewById(rootView, id);
      if (btnKakao == null) {
        break missingId;
      }

      id = R.id.btn_send_sms;
      MaterialButton btnSendSms = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSms == null) {
        break missingId;
      }

      id = R.id.et_message;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.et_sender;
      TextInputEditText etSender = ViewBindings.findChildViewById(rootView, id);
      if (etSender == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView, even after all six
      // children were found.
      return new FragmentContactBinding((ScrollView) rootView, btnCall, btnCopy, btnKakao,
          btnSendSms, etMessage, etSender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
