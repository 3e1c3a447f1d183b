/*
 * Inflates or wraps the activity_feed_back layout into an object with typed, final references to
 * its ConstraintLayout root and six child views. inflate builds the view tree and passes it to
 * bind. bind resolves cusActionBar, etContent, tvNumber, tvSubmit, view2 and view3 in that order,
 * and calls the private constructor only after all six are found. A missing child stops the
 * lookups at that point and raises a NullPointerException carrying its resource name.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.ClearEditText;
import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

@SuppressWarnings("all")
public final class ActivityFeedBackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ClearEditText etContent;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvSubmit;

  /**
   * view2 and view3 are bound as plain View, so callers get only the base View API for them unless
   * they cast.
   */
  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  private ActivityFeedBackBinding(@NonNull ConstraintLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull ClearEditText etContent,
      @NonNull TextView tvNumber, @NonNull TextView tvSubmit, @NonNull View view2,
      @NonNull View view3) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.etContent = etContent;
    this.tvNumber = tvNumber;
    this.tvSubmit = tvSubmit;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedBackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the inflated root gets no layout parameters from a
    // container; the caller sets it up, for example as an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_feed_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedBackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.et_content;
      ClearEditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Arguments are matched by position. tvNumber and tvSubmit share a type, as do view2 and
      // view3, so swapping either pair here would compile yet bind the wrong views. The cast
      // throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityFeedBackBinding((ConstraintLayout) rootView, cusActionBar, etContent,
          tvNumber, tvSubmit, view2, view3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
