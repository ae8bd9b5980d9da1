/*
 * Binds the catalog screen layout: a LinearLayout root with refresh, retry and view-mode buttons,
 * an error panel and its text, a loading indicator, the app list and a subtitle. inflate creates
 * the layout and passes its root to bind. bind finds each child by ID in field order and either
 * builds the binding with all eight views or throws for the first one missing. The final fields
 * then point into the tree that getRoot returns.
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
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Built only through the private constructor called from bind, so an instance never holds a null
 * view.
 */
public final class FragmentCatalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnViewMode;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final CircularProgressIndicator progressLoading;

  @NonNull
  public final RecyclerView rvApps;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvSubtitle;

  private FragmentCatalogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRefresh,
      @NonNull MaterialButton btnRetry, @NonNull MaterialButton btnViewMode,
      @NonNull LinearLayout layoutError, @NonNull CircularProgressIndicator progressLoading,
      @NonNull RecyclerView rvApps, @NonNull TextView tvError, @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnRetry = btnRetry;
    this.btnViewMode = btnViewMode;
    this.layoutError = layoutError;
    this.progressLoading = progressLoading;
    this.rvApps = rvApps;
    this.tvError = tvError;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent form: the root gets no layout params from a parent and is not attached to anything.
   */
  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root instead of the
    // parent. Attaching, when requested, is done by the addView below, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout for the final cast. If it is another type, a
   * ClassCastException is thrown even when all IDs are found.
   */
  @NonNull
  public static FragmentCatalogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw with id still holding that lookup's ID. For example,
    // if rv_apps is absent, the first five lookups succeed, the sixth breaks, and the message
    // names id/rv_apps.
    missingId: {
      id = R.id.btn_refresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_view_mode;
      MaterialButton btnViewMode = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMode == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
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

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      return new FragmentCatalogBinding((LinearLayout) rootView, btnRefresh, btnRetry, btnViewMode,
          layoutError, progressLoading, rvApps, tvError, tvSubtitle);
    }
    // A changed or removed ID in the layout shows up here on every bind call, as an exception
    // naming that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
