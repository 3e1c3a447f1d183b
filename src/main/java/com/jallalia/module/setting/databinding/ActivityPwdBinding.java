/*
 * Wraps the activity_pwd layout, whose root is a LinearLayout, in an object whose final fields
 * point at 26 of its descendant views: buttons, containers, edit fields, frames, images and
 * labels. Both inflate overloads create the tree and hand it to bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind resolves every field's ID in a fixed order. A layout
 * missing any of them, or with a root that is not a LinearLayout, yields no binding, so callers
 * get either a full set of non-null references or an exception.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.ClearEditText;
import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;
import com.jallalia.module.setting.widget.VerifyCodeBtn2;

public final class ActivityPwdBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as LinearLayout, the type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once from a lookup in bind and is non-null by construction,
   * since bind throws before calling the constructor if any lookup returns null.
   */
  @NonNull
  public final Button btConfirm;

  /**
   * The ConstraintLayout fields are only references to containers; the views inside them are found
   * by their own searches from the root, not through these fields.
   */
  @NonNull
  public final ConstraintLayout cltCode;

  @NonNull
  public final ConstraintLayout cltComfirmPwd;

  @NonNull
  public final ConstraintLayout cltLoginPwd;

  @NonNull
  public final ConstraintLayout cltOldPwd;

  @NonNull
  public final ConstraintLayout cltPhone;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ClearEditText etCode;

  @NonNull
  public final ClearEditText etConfirmPwd;

  @NonNull
  public final ClearEditText etNewPwd;

  @NonNull
  public final ClearEditText etOldPwd;

  @NonNull
  public final ClearEditText etPhone;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final FrameLayout flPhone;

  @NonNull
  public final ImageView ivPwd1;

  @NonNull
  public final ImageView ivPwd2;

  /**
   * Each field name is its layout ID in camel case: for example tv_ped_hint becomes tvPedHint,
   * while textView6 keeps its ID unchanged.
   */
  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView tvConfirmPwd;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvForgot;

  @NonNull
  public final TextView tvNewPwd;

  @NonNull
  public final TextView tvOldPwd;

  @NonNull
  public final TextView tvPedHint;

  @NonNull
  public final TextView tvPwdFormat;

  @NonNull
  public final TextView tvPwdTitle;

  @NonNull
  public final VerifyCodeBtn2 verifyCodeBtn;

  /**
   * Private, so bind is the only way to build an instance. Parameter order matches the field order
   * and the argument list at bind's return, so adding or removing a view means changing all three
   * together.
   */
  private ActivityPwdBinding(@NonNull LinearLayout rootView, @NonNull Button btConfirm,
      @NonNull ConstraintLayout cltCode, @NonNull ConstraintLayout cltComfirmPwd,
      @NonNull ConstraintLayout cltLoginPwd, @NonNull ConstraintLayout cltOldPwd,
      @NonNull ConstraintLayout cltPhone, @NonNull CusActionBar cusActionBar,
      @NonNull ClearEditText etCode, @NonNull ClearEditText etConfirmPwd,
      @NonNull ClearEditText etNewPwd, @NonNull ClearEditText etOldPwd,
      @NonNull ClearEditText etPhone, @NonNull FrameLayout flBottom, @NonNull FrameLayout flPhone,
      @NonNull ImageView ivPwd1, @NonNull ImageView ivPwd2, @NonNull TextView textView6,
      @NonNull TextView tvConfirmPwd, @NonNull TextView tvCountry, @NonNull TextView tvForgot,
      @NonNull TextView tvNewPwd, @NonNull TextView tvOldPwd, @NonNull TextView tvPedHint,
      @NonNull TextView tvPwdFormat, @NonNull TextView tvPwdTitle,
      @NonNull VerifyCodeBtn2 verifyCodeBtn) {
    this.rootView = rootView;
    this.btConfirm = btConfirm;
    this.cltCode = cltCode;
    this.cltComfirmPwd = cltComfirmPwd;
    this.cltLoginPwd = cltLoginPwd;
    this.cltOldPwd = cltOldPwd;
    this.cltPhone = cltPhone;
    this.cusActionBar = cusActionBar;
    this.etCode = etCode;
    this.etConfirmPwd = etConfirmPwd;
    this.etNewPwd = etNewPwd;
    this.etOldPwd = etOldPwd;
    this.etPhone = etPhone;
    this.flBottom = flBottom;
    this.flPhone = flPhone;
    this.ivPwd1 = ivPwd1;
    this.ivPwd2 = ivPwd2;
    this.textView6 = textView6;
    this.tvConfirmPwd = tvConfirmPwd;
    this.tvCountry = tvCountry;
    this.tvForgot = tvForgot;
    this.tvNewPwd = tvNewPwd;
    this.tvOldPwd = tvOldPwd;
    this.tvPedHint = tvPedHint;
    this.tvPwdFormat = tvPwdFormat;
    this.tvPwdTitle = tvPwdTitle;
    this.verifyCodeBtn = verifyCodeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root gets no layout params from a parent and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true. With true the inflater
    // would return parent rather than the layout root, and bind needs the root itself to cast it
    // to LinearLayout.
    View root = inflater.inflate(R.layout.activity_pwd, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after the add, so a failed lookup throws with the view already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPwdBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below with id still
    // holding the ID that failed; reaching the return inside it means every lookup succeeded.
    missingId: {
      // Lookups run in field order, so only the first missing view is reported; for example, a
      // layout lacking both clt_phone and tv_forgot fails at clt_phone and never checks tv_forgot.
      id = R.id.bt_confirm;
      Button btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.clt_code;
      ConstraintLayout cltCode = ViewBindings.findChildViewById(rootView, id);
      if (cltCode == null) {
        break missingId;
      }

      id = R.id.clt_comfirm_pwd;
      ConstraintLayout cltComfirmPwd = ViewBindings.findChildViewById(rootView, id);
      if (cltComfirmPwd == null) {
        break missingId;
      }

      id = R.id.clt_login_pwd;
      ConstraintLayout cltLoginPwd = ViewBindings.findChildViewById(rootView, id);
      if (cltLoginPwd == null) {
        break missingId;
      }

      id = R.id.clt_old_pwd;
      ConstraintLayout cltOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (cltOldPwd == null) {
        break missingId;
      }

      id = R.id.clt_phone;
      ConstraintLayout cltPhone = ViewBindings.findChildViewById(rootView, id);
      if (cltPhone == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      // The edit fields are searched from the root like every other view, so they only need to sit
      // somewhere under it, not inside a particular container.
      id = R.id.et_code;
      ClearEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_confirm_pwd;
      ClearEditText etConfirmPwd = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPwd == null) {
        break missingId;
      }

      id = R.id.et_new_pwd;
      ClearEditText etNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (etNewPwd == null) {
        break missingId;
      }

      id = R.id.et_old_pwd;
      ClearEditText etOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (etOldPwd == null) {
        break missingId;
      }

      id = R.id.et_phone;
      ClearEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.fl_bottom;
      FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
      if (flBottom == null) {
        break missingId;
      }

      id = R.id.fl_phone;
      FrameLayout flPhone = ViewBindings.findChildViewById(rootView, id);
      if (flPhone == null) {
        break missingId;
      }

      id = R.id.iv_pwd1;
      ImageView ivPwd1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd1 == null) {
        break missingId;
      }

      id = R.id.iv_pwd2;
      ImageView ivPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd2 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.tv_confirm_pwd;
      TextView tvConfirmPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPwd == null) {
        break missingId;
      }

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_forgot;
      TextView tvForgot = ViewBindings.findChildViewById(rootView, id);
      if (tvForgot == null) {
        break missingId;
      }

      id = R.id.tv_new_pwd;
      TextView tvNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPwd == null) {
        break missingId;
      }

      id = R.id.tv_old_pwd;
      TextView tvOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvOldPwd == null) {
        break missingId;
      }

      id = R.id.tv_ped_hint;
      TextView tvPedHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPedHint == null) {
        break missingId;
      }

      id = R.id.tv_pwd_format;
      TextView tvPwdFormat = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdFormat == null) {
        break missingId;
      }

      id = R.id.tv_pwd_title;
      TextView tvPwdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdTitle == null) {
        break missingId;
      }

      id = R.id.verifyCodeBtn;
      // The lookup result is cast to the declared type when assigned, so a view with this ID but
      // another class throws ClassCastException here instead of being reported missing; the same
      // holds for every lookup above.
      VerifyCodeBtn2 verifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeBtn == null) {
        break missingId;
      }

      // Casting to LinearLayout assumes the root passed to bind is one; any other root type throws
      // ClassCastException at this point, after all 26 lookups have passed.
      return new ActivityPwdBinding((LinearLayout) rootView, btConfirm, cltCode, cltComfirmPwd,
          cltLoginPwd, cltOldPwd, cltPhone, cusActionBar, etCode, etConfirmPwd, etNewPwd, etOldPwd,
          etPhone, flBottom, flPhone, ivPwd1, ivPwd2, textView6, tvConfirmPwd, tvCountry, tvForgot,
          tvNewPwd, tvOldPwd, tvPedHint, tvPwdFormat, tvPwdTitle, verifyCodeBtn);
    }
    // getResourceName turns the numeric ID into a full resource name of the form package:id/entry,
    // for example ending in id/tv_forgot, so the message names the view instead of printing a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by an exception, never a null return or a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
