/*
 * Binds the fragment_gesture_screen_pwd layout, a ConstraintLayout root with a user icon image, a
 * fingerprint image, two ScreenGestureView views and three text views, into one object. inflate
 * builds the tree and bind resolves the seven children by ID in field order. The first missing one
 * stops binding with a NullPointerException naming its resource, so a returned binding always has
 * every field set.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;
import com.jallalia.module.setting.widget.screenpwd.ScreenGestureView;

public final class FragmentGestureScreenPwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgUserIcon;

  @NonNull
  public final AppCompatImageView ivFingerprint;

  /**
   * sgvBig and sgvSmall share a type, so each is matched only by its own ID; swapping those IDs in
   * the layout would swap which view each field holds without any error.
   */
  @NonNull
  public final ScreenGestureView sgvBig;

  @NonNull
  public final ScreenGestureView sgvSmall;

  @NonNull
  public final TextView tvDrawHint;

  @NonNull
  public final TextView tvLoginGuide;

  @NonNull
  public final TextView tvUseNumberPwd;

  private FragmentGestureScreenPwdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgUserIcon, @NonNull AppCompatImageView ivFingerprint,
      @NonNull ScreenGestureView sgvBig, @NonNull ScreenGestureView sgvSmall,
      @NonNull TextView tvDrawHint, @NonNull TextView tvLoginGuide,
      @NonNull TextView tvUseNumberPwd) {
    this.rootView = rootView;
    this.imgUserIcon = imgUserIcon;
    this.ivFingerprint = ivFingerprint;
    this.sgvBig = sgvBig;
    this.sgvSmall = sgvSmall;
    this.tvDrawHint = tvDrawHint;
    this.tvLoginGuide = tvLoginGuide;
    this.tvUseNumberPwd = tvUseNumberPwd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGestureScreenPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGestureScreenPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's root for bind; addView runs only when attachToParent is
    // true and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gesture_screen_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGestureScreenPwdBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Seven lookups run from imgUserIcon to tvUseNumberPwd, and later IDs are not checked once one
    // is missing.
    missingId: {
      id = R.id.imgUserIcon;
      // Each lookup result is cast on assignment to the field's type. Here a plain ImageView
      // accepts any ImageView subclass, while ivFingerprint below needs an AppCompatImageView. A
      // view of an unrelated type under either ID throws ClassCastException.
      ImageView imgUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgUserIcon == null) {
        break missingId;
      }

      id = R.id.iv_fingerprint;
      AppCompatImageView ivFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (ivFingerprint == null) {
        break missingId;
      }

      id = R.id.sgvBig;
      ScreenGestureView sgvBig = ViewBindings.findChildViewById(rootView, id);
      if (sgvBig == null) {
        break missingId;
      }

      id = R.id.sgvSmall;
      ScreenGestureView sgvSmall = ViewBindings.findChildViewById(rootView, id);
      if (sgvSmall == null) {
        break missingId;
      }

      id = R.id.tvDrawHint;
      TextView tvDrawHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawHint == null) {
        break missingId;
      }

      id = R.id.tvLoginGuide;
      TextView tvLoginGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginGuide == null) {
        break missingId;
      }

      id = R.id.tvUseNumberPwd;
      TextView tvUseNumberPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvUseNumberPwd == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all seven lookups succeed, and throws
      // ClassCastException for a root of another type.
      return new FragmentGestureScreenPwdBinding((ConstraintLayout) rootView, imgUserIcon,
          ivFingerprint, sgvBig, sgvSmall, tvDrawHint, tvLoginGuide, tvUseNumberPwd);
    }
    // Example: if only sgvSmall is missing, id holds R.id.sgvSmall and the message ends in
    // id/sgvSmall, even though sgvBig of the same type was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
