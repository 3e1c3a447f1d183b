/*
 * Wraps a tree inflated from R.layout.activity_my_phone_num, whose root is a ConstraintLayout, and
 * holds typed references to five children: three TextViews, an ImageView and a CusActionBar.
 * inflate builds the tree, and bind resolves every child before the private constructor stores the
 * references.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivityMyPhoneNumBinding implements ViewBinding {
  /**
   * Holds the ConstraintLayout that bind received, after the cast; getRoot exposes it with that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btNext;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPhone;

  private ActivityMyPhoneNumBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btNext,
      @NonNull CusActionBar cusActionBar, @NonNull ImageView ivBg, @NonNull TextView tvHint,
      @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.cusActionBar = cusActionBar;
    this.ivBg = ivBg;
    this.tvHint = tvHint;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyPhoneNumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyPhoneNumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. A given parent only supplies layout parameters,
    // and addView attaches the view, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.activity_my_phone_num, parent, false);
    // Passing true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyPhoneNumBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bt_next;
      TextView btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      // Unlike the other ids here, this one is not in snake case. If both bt_next and cusActionBar
      // were missing, only bt_next would be reported, because the block is left at the first
      // failure.
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivityMyPhoneNumBinding((ConstraintLayout) rootView, btNext, cusActionBar, ivBg,
          tvHint, tvPhone);
    }
    // The message carries the resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
