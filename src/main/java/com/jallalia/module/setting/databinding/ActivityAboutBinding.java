/*
 * Inflates or wraps the activity_about layout and holds typed references to its ConstraintLayout
 * root and nine of its children. Callers use an inflate overload or call bind on a view that is
 * already inflated, and both paths end in bind. bind looks each child up by id and only then calls
 * the private constructor, so every public field is non-null once an instance exists. No field
 * changes after construction.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.module.setting.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final CusUserItem itemFeedback;

  @NonNull
  public final CusUserItem itemJournal;

  @NonNull
  public final CusUserItem itemPrivacy;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final AppCompatTextView tvBeiAn;

  @NonNull
  public final TextView tvCopyright;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVnum;

  /**
   * This constructor is private, so instances come only from bind, which has already checked each
   * argument against null.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull CusUserItem itemFeedback,
      @NonNull CusUserItem itemJournal, @NonNull CusUserItem itemPrivacy,
      @NonNull ImageView ivIcon, @NonNull AppCompatTextView tvBeiAn,
      @NonNull TextView tvCopyright, @NonNull TextView tvVersion, @NonNull TextView tvVnum) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.itemFeedback = itemFeedback;
    this.itemJournal = itemJournal;
    this.itemPrivacy = itemPrivacy;
    this.ivIcon = ivIcon;
    this.tvBeiAn = tvBeiAn;
    this.tvCopyright = tvCopyright;
    this.tvVersion = tvVersion;
    this.tvVnum = tvVnum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root is inflated without parent layout params and
    // returned detached, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root, which bind
    // needs, rather than the parent. A non-null parent only supplies layout params, and attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this throws NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      // The lookup's result type follows the assignment, so a view with this id of another class
      // fails with ClassCastException here rather than yielding null.
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_feedback;
      CusUserItem itemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedback == null) {
        break missingId;
      }

      id = R.id.item_journal;
      CusUserItem itemJournal = ViewBindings.findChildViewById(rootView, id);
      if (itemJournal == null) {
        break missingId;
      }

      id = R.id.item_privacy;
      CusUserItem itemPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacy == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so only the first missing id is reported. For example, if
      // iv_icon and tv_vnum are both absent, only iv_icon is named and the later lookups never
      // run.
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_bei_an;
      AppCompatTextView tvBeiAn = ViewBindings.findChildViewById(rootView, id);
      if (tvBeiAn == null) {
        break missingId;
      }

      id = R.id.tv_copyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tv_vnum;
      TextView tvVnum = ViewBindings.findChildViewById(rootView, id);
      if (tvVnum == null) {
        break missingId;
      }

      // The cast is reached only after all nine children are found, so a root of another type
      // throws ClassCastException here instead of the missing-view error.
      return new ActivityAboutBinding((ConstraintLayout) rootView, cusActionBar, itemFeedback,
          itemJournal, itemPrivacy, ivIcon, tvBeiAn, tvCopyright, tvVersion, tvVnum);
    }
    // getResourceName gives the full package:type/name form, so the message names the id entry
    // rather than its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
