/*
 * Wraps the activity_account_banned_detail layout, a RelativeLayout root with six required
 * children, including a second RelativeLayout and a NestedScrollView. The inflate overloads
 * inflate the layout detached, optionally add it to a parent, and hand the root to bind. bind
 * resolves every child by id before the private constructor stores them. A missing child ends in
 * NullPointerException and no instance is returned.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusAppActionLayout;
import com.jallalia.module.setting.R;

public final class ActivityAccountBannedDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btConfirm;

  @NonNull
  public final CusAppActionLayout caal;

  @NonNull
  public final RelativeLayout llContent;

  @NonNull
  public final NestedScrollView svContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLoading;

  /**
   * Reached only from bind after all six lookups succeed, so none of these arguments is null.
   */
  private ActivityAccountBannedDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btConfirm, @NonNull CusAppActionLayout caal,
      @NonNull RelativeLayout llContent, @NonNull NestedScrollView svContent,
      @NonNull TextView tvContent, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.btConfirm = btConfirm;
    this.caal = caal;
    this.llContent = llContent;
    this.svContent = svContent;
    this.tvContent = tvContent;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBannedDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBannedDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root, which bind
    // expects; attaching to the parent happens afterwards.
    View root = inflater.inflate(R.layout.activity_account_banned_detail, parent, false);
    if (attachToParent) {
      // This throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBannedDetailBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bt_confirm;
      TextView btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.caal;
      // A view with this id that is not a CusAppActionLayout fails with ClassCastException on
      // assignment, not with the missing-view error.
      CusAppActionLayout caal = ViewBindings.findChildViewById(rootView, id);
      if (caal == null) {
        break missingId;
      }

      id = R.id.ll_content;
      RelativeLayout llContent = ViewBindings.findChildViewById(rootView, id);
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

      // This is the last lookup, and control reaches the constructor call below only when it
      // succeeds.
      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so a root of another type fails with
      // ClassCastException after all child lookups pass.
      return new ActivityAccountBannedDetailBinding((RelativeLayout) rootView, btConfirm, caal,
          llContent, svContent, tvContent, tvLoading);
    }
    // Example: with svContent absent, the lookups of bt_confirm, caal and ll_content pass, id
    // holds R.id.svContent at the break, and that id's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
