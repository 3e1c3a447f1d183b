/*
 * Inflates or wraps the activity_freeze_account layout into an object with its ConstraintLayout
 * root and five typed child views. bind resolves btn_comfirm, cusActionBar, iv_freeze, tv_tip and
 * tv_title_b in that order. It stops at the first missing id and throws a NullPointerException
 * that names it. Only when all five are found does it call the private constructor, so every
 * public field is non-null afterwards.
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

@SuppressWarnings("all")
public final class ActivityFreezeAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnComfirm;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ImageView ivFreeze;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitleB;

  private ActivityFreezeAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnComfirm, @NonNull CusActionBar cusActionBar,
      @NonNull ImageView ivFreeze, @NonNull TextView tvTip, @NonNull TextView tvTitleB) {
    this.rootView = rootView;
    this.btnComfirm = btnComfirm;
    this.cusActionBar = cusActionBar;
    this.ivFreeze = ivFreeze;
    this.tvTip = tvTip;
    this.tvTitleB = tvTitleB;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFreezeAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFreezeAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attachment happens separately through addView, so
    // bind works on the inflated root itself. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_freeze_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFreezeAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_comfirm;
      TextView btnComfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnComfirm == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.iv_freeze;
      ImageView ivFreeze = ViewBindings.findChildViewById(rootView, id);
      if (ivFreeze == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title_b;
      TextView tvTitleB = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleB == null) {
        break missingId;
      }

      // btnComfirm, tvTip and tvTitleB are all TextView, so only their position in this call keeps
      // each in its own field. The cast throws ClassCastException if the layout's top element is
      // not a ConstraintLayout.
      return new ActivityFreezeAccountBinding((ConstraintLayout) rootView, btnComfirm,
          cusActionBar, ivFreeze, tvTip, tvTitleB);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
