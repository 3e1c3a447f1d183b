/*
 * Wraps the activity_appeal_list layout, a LinearLayout root holding a CusActionBar and a
 * RecyclerView. inflate always inflates detached, optionally adds the root to a parent, and passes
 * it to bind. bind resolves both children by id and throws NullPointerException naming the first
 * one that is missing.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivityAppealListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This constructor is private; bind is its only caller and passes both children already checked
   * for null.
   */
  private ActivityAppealListBinding(@NonNull LinearLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppealListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppealListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind needs; a non-null
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_appeal_list, parent, false);
    if (attachToParent) {
      // This throws NullPointerException if attachToParent is true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppealListBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      // This lookup runs only after cusActionBar was found, so a missing recyclerView is reported
      // only when the action bar exists.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The LinearLayout cast is the last step and throws ClassCastException if the root is
      // another type.
      return new ActivityAppealListBinding((LinearLayout) rootView, cusActionBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
