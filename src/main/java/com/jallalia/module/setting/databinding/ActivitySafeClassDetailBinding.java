/*
 * Gives typed, non-null access to an action bar and an X5WebView under a LinearLayout root built
 * from R.layout.activity_safe_class_detail. Creation goes from inflate to bind, and bind looks
 * both views up by id. It throws NullPointerException with the resource name of the first one it
 * cannot find.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.framework.widget.X5WebView;
import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivitySafeClassDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  /**
   * The tv_content lookup result is assigned to X5WebView, so a view with that id but another
   * class throws ClassCastException in bind rather than the missing-view error.
   */
  @NonNull
  public final X5WebView tvContent;

  private ActivitySafeClassDetailBinding(@NonNull LinearLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull X5WebView tvContent) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeClassDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeClassDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the call returns the layout root; the parent, if any, only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.activity_safe_class_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeClassDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.tv_content;
      X5WebView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      return new ActivitySafeClassDetailBinding((LinearLayout) rootView, cusActionBar, tvContent);
    }
    // Reached only through a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
