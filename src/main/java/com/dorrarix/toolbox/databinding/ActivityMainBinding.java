/*
 * Binds the main screen layout: a LinearLayout root holding a fragment container and five tab
 * labels. inflate builds the layout and passes its root to bind. bind looks up each child by ID in
 * declaration order and returns a binding only if all six are present. The fields are final and
 * stay tied to the same view tree for the life of the binding.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrarix.toolbox.R;

/**
 * An instance can only come from bind, so all six views are non-null and belong to the tree under
 * getRoot.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView tabCatalog;

  @NonNull
  public final TextView tabContact;

  @NonNull
  public final TextView tabEbook;

  @NonNull
  public final TextView tabHelp;

  @NonNull
  public final TextView tabUninstall;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView tabCatalog,
      @NonNull TextView tabContact, @NonNull TextView tabEbook, @NonNull TextView tabHelp,
      @NonNull TextView tabUninstall) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.tabCatalog = tabCatalog;
    this.tabContact = tabContact;
    this.tabEbook = tabEbook;
    this.tabHelp = tabHelp;
    this.tabUninstall = tabUninstall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root that bind needs. The parent, if given,
    // supplies layout params, and attaching happens in the next step. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the throw below can name whichever view was missing when
    // the block was left.
    int id;
    // Any null lookup breaks out of this block and skips the return. For example, a missing
    // tab_help leaves id at R.id.tab_help, and the exception message ends with id/tab_help.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tab_catalog;
      TextView tabCatalog = ViewBindings.findChildViewById(rootView, id);
      if (tabCatalog == null) {
        break missingId;
      }

      id = R.id.tab_contact;
      TextView tabContact = ViewBindings.findChildViewById(rootView, id);
      if (tabContact == null) {
        break missingId;
      }

      id = R.id.tab_ebook;
      TextView tabEbook = ViewBindings.findChildViewById(rootView, id);
      if (tabEbook == null) {
        break missingId;
      }

      id = R.id.tab_help;
      TextView tabHelp = ViewBindings.findChildViewById(rootView, id);
      if (tabHelp == null) {
        break missingId;
      }

      id = R.id.tab_uninstall;
      TextView tabUninstall = ViewBindings.findChildViewById(rootView, id);
      if (tabUninstall == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, fragmentContainer, tabCatalog,
          tabContact, tabEbook, tabHelp, tabUninstall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
