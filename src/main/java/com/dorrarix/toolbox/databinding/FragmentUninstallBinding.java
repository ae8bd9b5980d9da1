/*
 * Binds the fragment_uninstall layout: two MaterialButtons, a MaterialCardView, a circular
 * progress indicator, a RecyclerView and a TextView under a LinearLayout root. inflate parses the
 * layout and passes its root to bind. bind finds the six children in field order and hands them to
 * the private constructor only when none is missing.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrarix.toolbox.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentUninstallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialButton btnUninstall;

  @NonNull
  public final MaterialCardView cardFileManager;

  @NonNull
  public final CircularProgressIndicator progressLoading;

  @NonNull
  public final RecyclerView rvApps;

  @NonNull
  public final TextView tvSubtitle;

  private FragmentUninstallBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRefresh, @NonNull MaterialButton btnUninstall,
      @NonNull MaterialCardView cardFileManager,
      @NonNull CircularProgressIndicator progressLoading, @NonNull RecyclerView rvApps,
      @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnUninstall = btnUninstall;
    this.cardFileManager = cardFileManager;
    this.progressLoading = progressLoading;
    this.rvApps = rvApps;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUninstallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root stays detached and keeps no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUninstallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in every case, so the inflater returns the layout root rather than
    // parent.
    View root = inflater.inflate(R.layout.fragment_uninstall, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUninstallBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any break below skips the constructor. id is reassigned before each lookup, so it always
    // refers to the view that failed.
    missingId: {
      id = R.id.btn_refresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_uninstall;
      MaterialButton btnUninstall = ViewBindings.findChildViewById(rootView, id);
      if (btnUninstall == null) {
        break missingId;
      }

      id = R.id.card_file_manager;
      // The result's type comes from the variable, so a view of another class under
      // card_file_manager gives ClassCastException instead of the missing-view message.
      MaterialCardView cardFileManager = ViewBindings.findChildViewById(rootView, id);
      if (cardFileManager == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      CircularProgressIndicator progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rv_apps;
      RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
      if (rvApps == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // All six children have been found by this point; only the cast of the root to LinearLayout
      // can still fail.
      return new FragmentUninstallBinding((LinearLayout) rootView, btnRefresh, btnUninstall,
          cardFileManager, progressLoading, rvApps, tvSubtitle);
    }
    // Example: if rv_apps is absent but the four views before it exist, the checks stop there and
    // the message names id/rv_apps. tv_subtitle is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
