/*
 * Binds the fragment_help layout to typed fields: three MaterialButtons, a LinearLayout and three
 * TextViews inside a ScrollView root. inflate parses the layout and passes the root to bind. bind
 * checks the seven children in field order and throws at the first absent one, so a returned
 * instance always has every field set.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrarix.toolbox.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnHelpCall;

  @NonNull
  public final MaterialButton btnHelpKakao;

  @NonNull
  public final MaterialButton btnHelpSms;

  @NonNull
  public final LinearLayout llChangelog;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvChangelogEmpty;

  @NonNull
  public final TextView tvHelpTitle;

  private FragmentHelpBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnHelpCall,
      @NonNull MaterialButton btnHelpKakao, @NonNull MaterialButton btnHelpSms,
      @NonNull LinearLayout llChangelog, @NonNull TextView tvAppVersion,
      @NonNull TextView tvChangelogEmpty, @NonNull TextView tvHelpTitle) {
    this.rootView = rootView;
    this.btnHelpCall = btnHelpCall;
    this.btnHelpKakao = btnHelpKakao;
    this.btnHelpSms = btnHelpSms;
    this.llChangelog = llChangelog;
    this.tvAppVersion = tvAppVersion;
    this.tvChangelogEmpty = tvChangelogEmpty;
    this.tvHelpTitle = tvHelpTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the root then lacks container
    // layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that the returned view is the layout root bind expects; parent
    // only supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    // If attachToParent is true, parent must be non-null, or this call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The block exits early on the first null lookup. id then still holds that lookup's ID, which
    // the code after the block turns into a resource name.
    missingId: {
      id = R.id.btn_help_call;
      MaterialButton btnHelpCall = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpCall == null) {
        break missingId;
      }

      id = R.id.btn_help_kakao;
      MaterialButton btnHelpKakao = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpKakao == null) {
        break missingId;
      }

      id = R.id.btn_help_sms;
      MaterialButton btnHelpSms = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpSms == null) {
        break missingId;
      }

      id = R.id.ll_changelog;
      LinearLayout llChangelog = ViewBindings.findChildViewById(rootView, id);
      if (llChangelog == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_changelog_empty;
      TextView tvChangelogEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvChangelogEmpty == null) {
        break missingId;
      }

      id = R.id.tv_help_title;
      TextView tvHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpTitle == null) {
        break missingId;
      }

      // The cast to ScrollView fails with ClassCastException if the layout root has another type.
      return new FragmentHelpBinding((ScrollView) rootView, btnHelpCall, btnHelpKakao, btnHelpSms,
          llChangelog, tvAppVersion, tvChangelogEmpty, tvHelpTitle);
    }
    // Example: if tv_help_title is the only absent view, id equals R.id.tv_help_title. The message
    // is "Missing required view with ID:" followed by a name ending in id/tv_help_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
