/*
 * Wraps the file manager screen layout, whose root FrameLayout is itself the file container, so
 * the binding needs no child lookups. inflate creates the layout and passes the root to bind,
 * which only checks it for null and casts it.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorrarix.toolbox.R;

public final class ActivityFileManagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fileContainer;

  private ActivityFileManagerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fileContainer) {
    this.rootView = rootView;
    this.fileContainer = fileContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileManagerBinding bind(@NonNull View rootView) {
    // Checked by hand because no child lookup runs here that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as rootView, so fileContainer and getRoot return one view. A root of
    // any other type throws ClassCastException here.
    FrameLayout fileContainer = (FrameLayout) rootView;

    return new ActivityFileManagerBinding((FrameLayout) rootView, fileContainer);
  }
}
