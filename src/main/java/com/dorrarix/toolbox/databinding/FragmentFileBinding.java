/*
 * Binds the fragment_file layout: a LinearLayout root with twenty-two required children. These are
 * an ImageButton, nine MaterialButtons, three LinearLayout groups, a circular and a linear
 * progress indicator, a RecyclerView and six TextViews. Both inflate overloads parse the layout
 * and hand its root to bind, which searches for the children one at a time in field order and
 * stops at the first one absent. Only a complete set reaches the private constructor, so callers
 * may use every field without null checks. getRoot returns the same LinearLayout that bind was
 * given.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnCopy;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnDest;

  @NonNull
  public final MaterialButton btnEject;

  @NonNull
  public final MaterialButton btnGrant;

  @NonNull
  public final MaterialButton btnMove;

  @NonNull
  public final MaterialButton btnSort;

  @NonNull
  public final MaterialButton btnUp;

  /**
   * The three LinearLayout fields are child containers, separate from the root, which stays
   * private and is reached only through getRoot.
   */
  @NonNull
  public final LinearLayout layoutNoPermission;

  @NonNull
  public final LinearLayout layoutTransfer;

  @NonNull
  public final LinearLayout layoutUsb;

  @NonNull
  public final CircularProgressIndicator progressLoading;

  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final LinearProgressIndicator storageBar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvSelection;

  @NonNull
  public final TextView tvStorage;

  @NonNull
  public final TextView tvTransfer;

  @NonNull
  public final TextView tvUsb;

  /**
   * The constructor only stores references. bind is its sole caller and passes them in field
   * order, so adding a view means changing the field, this parameter list, the lookup in bind and
   * the constructor call together.
   */
  private FragmentFileBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnCopy,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnDest,
      @NonNull MaterialButton btnEject, @NonNull MaterialButton btnGrant,
      @NonNull MaterialButton btnMove, @NonNull MaterialButton btnSort, @NonNull MaterialButton btnUp,
      @NonNull LinearLayout layoutNoPermission, @NonNull LinearLayout layoutTransfer,
      @NonNull LinearLayout layoutUsb, @NonNull CircularProgressIndicator progressLoading,
      @NonNull RecyclerView rvFiles, @NonNull LinearProgressIndicator storageBar,
      @NonNull TextView tvEmpty, @NonNull TextView tvPath, @NonNull TextView tvSelection,
      @NonNull TextView tvStorage, @NonNull TextView tvTransfer, @NonNull TextView tvUsb) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.btnDest = btnDest;
    this.btnEject = btnEject;
    this.btnGrant = btnGrant;
    this.btnMove = btnMove;
    this.btnSort = btnSort;
    this.btnUp = btnUp;
    this.layoutNoPermission = layoutNoPermission;
    this.layoutTransfer = layoutTransfer;
    this.layoutUsb = layoutUsb;
    this.progressLoading = progressLoading;
    this.rvFiles = rvFiles;
    this.storageBar = storageBar;
    this.tvEmpty = tvEmpty;
    this.tvPath = tvPath;
    this.tvSelection = tvSelection;
    this.tvStorage = tvStorage;
    this.tvTransfer = tvTransfer;
    this.tvUsb = tvUsb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not resolved against any container,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, so bind gets that root and not
    // the parent.
    View root = inflater.inflate(R.layout.fragment_file, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // Each step overwrites id before searching, so after a break id names exactly the view that
      // was not found. Views found earlier are dropped.
      id = R.id.btn_back;
      // btnBack is an ImageButton, unlike the MaterialButtons below. The lookup's type comes from
      // the local variable, so a mismatch at this ID fails with ClassCastException rather than the
      // missing-view message.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_dest;
      MaterialButton btnDest = ViewBindings.findChildViewById(rootView, id);
      if (btnDest == null) {
        break missingId;
      }

      id = R.id.btn_eject;
      MaterialButton btnEject = ViewBindings.findChildViewById(rootView, id);
      if (btnEject == null) {
        break missingId;
      }

      id = R.id.btn_grant;
      MaterialButton btnGrant = ViewBindings.findChildViewById(rootView, id);
      if (btnGrant == null) {
        break missingId;
      }

      id = R.id.btn_move;
      MaterialButton btnMove = ViewBindings.findChildViewById(rootView, id);
      if (btnMove == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      MaterialButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btn_up;
      MaterialButton btnUp = ViewBindings.findChildViewById(rootView, id);
      if (btnUp == null) {
        break missingId;
      }

      // These LinearLayouts are looked up like any other child. The search covers only views under
      // rootView, so IDs also used in other layouts, such as progress_loading or tv_empty, cannot
      // pick up views from those layouts.
      id = R.id.layout_no_permission;
      LinearLayout layoutNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoPermission == null) {
        break missingId;
      }

      id = R.id.layout_transfer;
      LinearLayout layoutTransfer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTransfer == null) {
        break missingId;
      }

      id = R.id.layout_usb;
      LinearLayout layoutUsb = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsb == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      CircularProgressIndicator progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rv_files;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      // storageBar is a LinearProgressIndicator, while progressLoading above is a
      // CircularProgressIndicator; each view must match its declared type.
      id = R.id.storage_bar;
      LinearProgressIndicator storageBar = ViewBindings.findChildViewById(rootView, id);
      if (storageBar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      id = R.id.tv_selection;
      TextView tvSelection = ViewBindings.findChildViewById(rootView, id);
      if (tvSelection == null) {
        break missingId;
      }

      id = R.id.tv_storage;
      TextView tvStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvStorage == null) {
        break missingId;
      }

      id = R.id.tv_transfer;
      TextView tvTransfer = ViewBindings.findChildViewById(rootView, id);
      if (tvTransfer == null) {
        break missingId;
      }

      id = R.id.tv_usb;
      TextView tvUsb = ViewBindings.findChildViewById(rootView, id);
      if (tvUsb == null) {
        break missingId;
      }

      // The cast assumes the root element is a LinearLayout, and it runs only after all twenty-two
      // children were found.
      return new FragmentFileBinding((LinearLayout) rootView, btnBack, btnClear, btnCopy, btnDelete,
          btnDest, btnEject, btnGrant, btnMove, btnSort, btnUp, layoutNoPermission, layoutTransfer,
          layoutUsb, progressLoading, rvFiles, storageBar, tvEmpty, tvPath, tvSelection, tvStorage,
          tvTransfer, tvUsb);
    }
    // Example: if every view up to btn_sort exists but btn_up does not, id holds R.id.btn_up and
    // the exception text ends in id/btn_up.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the resource name rather than a null field,
    // so callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
