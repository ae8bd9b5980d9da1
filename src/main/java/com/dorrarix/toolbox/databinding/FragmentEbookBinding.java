/*
 * Binds the fragment_ebook layout, whose LinearLayout root holds a MaterialButton, a circular
 * progress indicator, a RecyclerView and a TextView. inflate parses the layout, and bind checks
 * the four children in field order and stops at the first absent one. Only a full set reaches the
 * private constructor.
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

public final class FragmentEbookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final CircularProgressIndicator progressLoading;

  @NonNull
  public final RecyclerView rvEbooks;

  @NonNull
  public final TextView tvEmpty;

  private FragmentEbookBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRefresh,
      @NonNull CircularProgressIndicator progressLoading, @NonNull RecyclerView rvEbooks,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.progressLoading = progressLoading;
    this.rvEbooks = rvEbooks;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEbookBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached; the
    // caller adds getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ebook, parent, false);
    // The inflater does not attach the root itself, so that bind receives the layout's own root;
    // parent must be non-null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEbookBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.btn_refresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      // The lookup's result type follows the local variable, so a view of another class under
      // progress_loading fails with ClassCastException on this assignment, not with the
      // missing-view message.
      CircularProgressIndicator progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rv_ebooks;
      RecyclerView rvEbooks = ViewBindings.findChildViewById(rootView, id);
      if (rvEbooks == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a different root type in the layout fails here.
      return new FragmentEbookBinding((LinearLayout) rootView, btnRefresh, progressLoading, rvEbooks,
          tvEmpty);
    }
    // getResourceName gives a full name of the form package:id/entry. For example, the name ends
    // in id/rv_ebooks when the RecyclerView is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
