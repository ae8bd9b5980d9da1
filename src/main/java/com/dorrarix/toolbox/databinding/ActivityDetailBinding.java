/*
 * Holds typed references to the views of the detail screen layout, so callers do not have to look
 * them up by hand. A caller either inflates the layout through inflate, which passes the new root
 * to bind, or calls bind on a view that already exists. bind finds each required child by its
 * resource ID in a fixed order. It either builds the binding from all of them or throws an
 * exception naming the first ID it could not find. Once the binding is built, every field is final
 * and points into the same view tree that getRoot returns.
 */
package com.dorrarix.toolbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrarix.toolbox.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Instances come only from the private constructor called by bind, so an instance exists only when
 * all seventeen child views were found and the root was a LinearLayout.
 */
public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which overrides the ViewBinding method with the
   * narrower LinearLayout return type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnSubmitComment;

  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final TextInputEditText etNickname;

  @NonNull
  public final LinearLayout llComments;

  @NonNull
  public final LinearProgressIndicator progressInstall;

  @NonNull
  public final TextView tvChangelog;

  @NonNull
  public final TextView tvChangelogLabel;

  @NonNull
  public final TextView tvCommentsEmpty;

  @NonNull
  public final TextView tvCommentsTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvFilterUnanswered;

  @NonNull
  public final TextView tvInstallCount;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersionInfo;

  private ActivityDetailBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAction,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnShare,
      @NonNull MaterialButton btnSubmitComment,
      @NonNull TextInputEditText etComment, @NonNull TextInputEditText etNickname,
      @NonNull LinearLayout llComments, @NonNull LinearProgressIndicator progressInstall,
      @NonNull TextView tvChangelog, @NonNull TextView tvChangelogLabel,
      @NonNull TextView tvCommentsEmpty, @NonNull TextView tvCommentsTitle,
      @NonNull TextView tvDescription, @NonNull TextView tvFilterUnanswered,
      @NonNull TextView tvInstallCount, @NonNull TextView tvTitle, @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnBack = btnBack;
    this.btnShare = btnShare;
    this.btnSubmitComment = btnSubmitComment;
    this.etComment = etComment;
    this.etNickname = etNickname;
    this.llComments = llComments;
    this.progressInstall = progressInstall;
    this.tvChangelog = tvChangelog;
    this.tvChangelogLabel = tvChangelogLabel;
    this.tvCommentsEmpty = tvCommentsEmpty;
    this.tvCommentsTitle = tvCommentsTitle;
    this.tvDescription = tvDescription;
    this.tvFilterUnanswered = tvFilterUnanswered;
    this.tvInstallCount = tvInstallCount;
    this.tvTitle = tvTitle;
    this.tvVersionInfo = tvVersionInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent form: the inflated root gets no layout params from a parent and is not attached to
   * anything.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root rather than the parent, which is
    // what bind needs. The parent, if given, still supplies layout params, and attaching is done
    // below by hand.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these IDs, but the cast when the binding is built
   * requires the root itself to be a LinearLayout. Otherwise a ClassCastException is thrown
   * instead of the missing-ID error.
   */
  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails it still names the view that was
    // missing when control leaves the labeled block.
    int id;
    // Each break skips the return and goes to the throw below. Checks run in field order and stop
    // at the first null, so only one missing ID is reported even if several views are absent.
    missingId: {
      id = R.id.btn_action;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_submit_comment;
      MaterialButton btnSubmitComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitComment == null) {
        break missingId;
      }

      id = R.id.et_comment;
      TextInputEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      TextInputEditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.ll_comments;
      LinearLayout llComments = ViewBindings.findChildViewById(rootView, id);
      if (llComments == null) {
        break missingId;
      }

      id = R.id.progress_install;
      LinearProgressIndicator progressInstall = ViewBindings.findChildViewById(rootView, id);
      if (progressInstall == null) {
        break missingId;
      }

      id = R.id.tv_changelog;
      TextView tvChangelog = ViewBindings.findChildViewById(rootView, id);
      if (tvChangelog == null) {
        break missingId;
      }

      id = R.id.tv_changelog_label;
      TextView tvChangelogLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvChangelogLabel == null) {
        break missingId;
      }

      id = R.id.tv_comments_empty;
      TextView tvCommentsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentsEmpty == null) {
        break missingId;
      }

      id = R.id.tv_comments_title;
      TextView tvCommentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentsTitle == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_filter_unanswered;
      TextView tvFilterUnanswered = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterUnanswered == null) {
        break missingId;
      }

      id = R.id.tv_install_count;
      TextView tvInstallCount = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_version_info;
      TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionInfo == null) {
        break missingId;
      }

      return new ActivityDetailBinding((LinearLayout) rootView, btnAction, btnBack, btnShare,
          btnSubmitComment, etComment, etNickname, llComments, progressInstall,
          tvChangelog, tvChangelogLabel, tvCommentsEmpty, tvCommentsTitle, tvDescription,
          tvFilterUnanswered, tvInstallCount, tvTitle, tvVersionInfo);
    }
    // getResourceName gives the name in package:type/entry form. For example, if the share button
    // is absent, the message ends with id/btn_share.
    String missingId = rootView.getResources().getResourceName(id);
    // Removing or renaming any of these IDs in the layout makes every bind call fail here, so the
    // layout and this class must be changed together.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
