/*
 * Wraps a view tree inflated from R.layout.activity_modify_pwd with a LinearLayout root, and holds
 * typed references to fourteen of its child views so callers can use fields instead of looking
 * views up by id. Both inflate overloads build the tree and pass it to bind. bind finds each
 * required child, stops at the first one that is missing, and otherwise passes all of them to the
 * private constructor. The references are final, so they never change once the object exists, and
 * getRoot returns the root those children were found under.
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
import com.jallalia.module.setting.R;

public final class ActivityModifyPwdBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; bind casts the view it was given to LinearLayout
   * before it is stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btLogin;

  @NonNull
  public final ClearEditText etPwd;

  @NonNull
  public final ClearEditText etPwd2;

  @NonNull
  public final ClearEditText etPwd3;

  @NonNull
  public final ImageView ivPwd;

  @NonNull
  public final ImageView ivPwd2;

  @NonNull
  public final ImageView ivPwd3;

  @NonNull
  public final LinearLayout llPwd;

  @NonNull
  public final LinearLayout llPwd2;

  @NonNull
  public final LinearLayout llPwd3;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvPwdError;

  @NonNull
  public final TextView tvPwdError2;

  @NonNull
  public final TextView tvPwdError3;

  /**
   * The constructor is private, so every instance comes from bind, which has already rejected any
   * null child; the arguments are stored as they are.
   */
  private ActivityModifyPwdBinding(@NonNull LinearLayout rootView, @NonNull TextView btLogin,
      @NonNull ClearEditText etPwd, @NonNull ClearEditText etPwd2, @NonNull ClearEditText etPwd3,
      @NonNull ImageView ivPwd, @NonNull ImageView ivPwd2, @NonNull ImageView ivPwd3,
      @NonNull LinearLayout llPwd, @NonNull LinearLayout llPwd2, @NonNull LinearLayout llPwd3,
      @NonNull TextView tvCancel, @NonNull TextView tvPwdError, @NonNull TextView tvPwdError2,
      @NonNull TextView tvPwdError3) {
    this.rootView = rootView;
    this.btLogin = btLogin;
    this.etPwd = etPwd;
    this.etPwd2 = etPwd2;
    this.etPwd3 = etPwd3;
    this.ivPwd = ivPwd;
    this.ivPwd2 = ivPwd2;
    this.ivPwd3 = ivPwd3;
    this.llPwd = llPwd;
    this.llPwd2 = llPwd2;
    this.llPwd3 = llPwd3;
    this.tvCancel = tvCancel;
    this.tvPwdError = tvPwdError;
    this.tvPwdError2 = tvPwdError2;
    this.tvPwdError3 = tvPwdError3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached to anything.
   */
  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true. The parent, if given, only supplies layout
    // parameters, and the addView below does the attaching, so root is always the inflated view
    // and never the parent that LayoutInflater would return when attaching.
    View root = inflater.inflate(R.layout.activity_modify_pwd, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModifyPwdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in this fixed order. If et_pwd2 is absent, bt_login and et_pwd are found
      // first, id still equals R.id.et_pwd2 when the block is left, and the views after it are
      // never searched.
      id = R.id.bt_login;
      TextView btLogin = ViewBindings.findChildViewById(rootView, id);
      if (btLogin == null) {
        break missingId;
      }

      id = R.id.et_pwd;
      ClearEditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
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

      id = R.id.iv_pwd;
      ImageView ivPwd = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd == null) {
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

      id = R.id.ll_pwd;
      LinearLayout llPwd = ViewBindings.findChildViewById(rootView, id);
      if (llPwd == null) {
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

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_pwd_error;
      TextView tvPwdError = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdError == null) {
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

      // This line runs only after all fourteen lookups succeed. The cast throws ClassCastException
      // if rootView is not a LinearLayout, for example a root taken from a layout with another
      // root type.
      return new ActivityModifyPwdBinding((LinearLayout) rootView, btLogin, etPwd, etPwd2, etPwd3,
          ivPwd, ivPwd2, ivPwd3, llPwd, llPwd2, llPwd3, tvCancel, tvPwdError, tvPwdError2,
          tvPwdError3);
    }
    // getResourceName returns the package:type/entry form, so the message reads "Missing required
    // view with ID: <package>:id/et_pwd2" rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
