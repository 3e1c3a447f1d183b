/*
 * Gives typed, non-null access to ten views under a LinearLayout root built from
 * R.layout.activity_set_pwd. These are an action bar, a TextView bound as btLogin, and two
 * matching sets, suffixed 2 and 3, each of a LinearLayout, a ClearEditText, an ImageView and a
 * TextView. inflate builds the tree and hands the root to bind. bind resolves every child by id
 * and either returns a complete binding or throws NullPointerException naming the first missing
 * id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.ClearEditText;
import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivitySetPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btLogin;

  @NonNull
  public final CusActionBar cusActionBar;

  /**
   * The 2 and 3 fields form two parallel groups with separate ids; each member is looked up on its
   * own, so bind throws even when only one group is incomplete.
   */
  @NonNull
  public final ClearEditText etPwd2;

  @NonNull
  public final ClearEditText etPwd3;

  @NonNull
  public final ImageView ivPwd2;

  @NonNull
  public final ImageView ivPwd3;

  @NonNull
  public final LinearLayout llPwd2;

  @NonNull
  public final LinearLayout llPwd3;

  @NonNull
  public final TextView tvPwdError2;

  @NonNull
  public final TextView tvPwdError3;

  /**
   * Invoked only from bind once all ten lookups succeeded; parameters follow bind's lookup order.
   */
  private ActivitySetPwdBinding(@NonNull LinearLayout rootView, @NonNull TextView btLogin,
      @NonNull CusActionBar cusActionBar, @NonNull ClearEditText etPwd2,
      @NonNull ClearEditText etPwd3, @NonNull ImageView ivPwd2, @NonNull ImageView ivPwd3,
      @NonNull LinearLayout llPwd2, @NonNull LinearLayout llPwd3, @NonNull TextView tvPwdError2,
      @NonNull TextView tvPwdError3) {
    this.rootView = rootView;
    this.btLogin = btLogin;
    this.cusActionBar = cusActionBar;
    this.etPwd2 = etPwd2;
    this.etPwd3 = etPwd3;
    this.ivPwd2 = ivPwd2;
    this.ivPwd3 = ivPwd3;
    this.llPwd2 = llPwd2;
    this.llPwd3 = llPwd3;
    this.tvPwdError2 = tvPwdError2;
    this.tvPwdError3 = tvPwdError3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the root keeps no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself, which bind requires;
    // the parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_set_pwd, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or NullPointerException is
      // thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetPwdBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups follow alphabetical id order, so with et_pwd3 and ll_pwd2 both missing the block
    // exits while id is R.id.et_pwd3.
    missingId: {
      id = R.id.bt_login;
      TextView btLogin = ViewBindings.findChildViewById(rootView, id);
      if (btLogin == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.et_pwd2;
      ClearEditText etPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (etPwd2 == null) {
        break missingId;
      }

      id = R.id.et_pwd3;
      ClearEditText etPwd3 = ViewBindings.findChildViewById(rootView, id);
      if (etPwd3 == null) {
        break missingId;
      }

      id = R.id.iv_pwd2;
      ImageView ivPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd2 == null) {
        break missingId;
      }

      id = R.id.iv_pwd3;
      ImageView ivPwd3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd3 == null) {
        break missingId;
      }

      id = R.id.ll_pwd2;
      LinearLayout llPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (llPwd2 == null) {
        break missingId;
      }

      id = R.id.ll_pwd3;
      LinearLayout llPwd3 = ViewBindings.findChildViewById(rootView, id);
      if (llPwd3 == null) {
        break missingId;
      }

      id = R.id.tv_pwd_error2;
      TextView tvPwdError2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdError2 == null) {
        break missingId;
      }

      id = R.id.tv_pwd_error3;
      TextView tvPwdError3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdError3 == null) {
        break missingId;
      }

      // Reached only when every lookup passed; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ActivitySetPwdBinding((LinearLayout) rootView, btLogin, cusActionBar, etPwd2,
          etPwd3, ivPwd2, ivPwd3, llPwd2, llPwd3, tvPwdError2, tvPwdError3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
