/*
 * Wraps the activity_cancellation layout, a LinearLayout root with five required children,
 * including a CusAppActionLayout, a NestedScrollView and a nested LinearLayout. The inflate
 * overloads inflate the layout detached, optionally add it to a parent, and pass the root to bind.
 * bind resolves all five children by id before calling the private constructor, so a returned
 * instance never holds a null view.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusAppActionLayout;
import com.jallalia.module.setting.R;

public final class ActivityCancellationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btConfirm;

  @NonNull
  public final CusAppActionLayout caal;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final NestedScrollView svContent;

  @NonNull
  public final TextView tvContent;

  /**
   * Only bind calls this constructor, passing views that have already passed the null checks.
   */
  private ActivityCancellationBinding(@NonNull LinearLayout rootView, @NonNull TextView btConfirm,
      @NonNull CusAppActionLayout caal, @NonNull LinearLayout llContent,
      @NonNull NestedScrollView svContent, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btConfirm = btConfirm;
    this.caal = caal;
    this.llContent = llContent;
    this.svContent = svContent;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCancellationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false so the returned view is this layout's root,
    // not the parent.
    View root = inflater.inflate(R.layout.activity_cancellation, parent, false);
    if (attachToParent) {
      // This throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCancellationBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bt_confirm;
      TextView btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.caal;
      CusAppActionLayout caal = ViewBindings.findChildViewById(rootView, id);
      if (caal == null) {
        break missingId;
      }

      // ll_content is resolved as a LinearLayout here, so if that id belongs to another view type
      // the assignment throws ClassCastException.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.svContent;
      NestedScrollView svContent = ViewBindings.findChildViewById(rootView, id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast to LinearLayout is the final check, so a root of another type fails here after
      // every child lookup passed.
      return new ActivityCancellationBinding((LinearLayout) rootView, btConfirm, caal, llContent,
          svContent, tvContent);
    }
    // Example: with tv_content the only missing view, the first four lookups succeed, id holds
    // R.id.tv_content, and its full resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
