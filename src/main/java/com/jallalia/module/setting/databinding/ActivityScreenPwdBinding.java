/*
 * Gives typed, non-null access to an action bar and a FrameLayout content container under a
 * FrameLayout root built from R.layout.activity_screen_pwd. inflate creates the tree and passes
 * its root to bind. bind finds both children by id or throws NullPointerException naming the first
 * absent one.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivityScreenPwdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  /**
   * A FrameLayout child distinct from the root, found through its own fl_content id.
   */
  @NonNull
  public final FrameLayout flContent;

  private ActivityScreenPwdBinding(@NonNull FrameLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull FrameLayout flContent) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.flContent = flContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScreenPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScreenPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so the call returns the layout root; parent only supplies layout params
    // until addView below.
    View root = inflater.inflate(R.layout.activity_screen_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScreenPwdBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      // Both the root and flContent are FrameLayouts, so the root cast here fails with
      // ClassCastException only if the layout's top element is some other type.
      return new ActivityScreenPwdBinding((FrameLayout) rootView, cusActionBar, flContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
