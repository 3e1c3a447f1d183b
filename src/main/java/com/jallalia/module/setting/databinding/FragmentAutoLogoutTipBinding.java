/*
 * Binds the fragment_auto_logout_tip layout, a FrameLayout root with a warning image and a tip
 * text view, into one object. Both inflate overloads pass through bind, which finds the two views
 * by ID and throws if either is missing.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;

public final class FragmentAutoLogoutTipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view under iv_warn must be of that type or the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivWarn;

  @NonNull
  public final AppCompatTextView tvTip;

  private FragmentAutoLogoutTipBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivWarn, @NonNull AppCompatTextView tvTip) {
    this.rootView = rootView;
    this.ivWarn = ivWarn;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoLogoutTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoLogoutTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root; attaching is done separately and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_auto_logout_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoLogoutTipBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // iv_warn is checked before tv_tip, so if both are missing only iv_warn is named.
    missingId: {
      id = R.id.iv_warn;
      AppCompatImageView ivWarn = ViewBindings.findChildViewById(rootView, id);
      if (ivWarn == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      AppCompatTextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after both lookups succeed.
      return new FragmentAutoLogoutTipBinding((FrameLayout) rootView, ivWarn, tvTip);
    }
    // Example: with only tv_tip missing, id holds R.id.tv_tip and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
