/*
 * Inflates or wraps the activity_forget_pwd layout into one object holding its ConstraintLayout
 * root and 24 typed, final child references. Both inflate overloads funnel into bind. bind looks
 * up every child id in the order the fields are declared and calls the private constructor only
 * when all 24 are present. Any child missing from the layout makes the whole binding fail with a
 * NullPointerException naming that id, so every id listed in bind must stay in the layout. A view
 * that is merely hidden is still found. After construction the references never change.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings("all")
public final class ActivityForgetPwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btConfirm;

  /**
   * These five ConstraintLayout containers are separate from the root and are each resolved by
   * their own id. If the layout gives one of these ids a different view type, the typed assignment
   * in bind throws ClassCastException.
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

  /**
   * The five ClearEditText fields share one type, as do the eight TextView fields. Only their
   * position in the constructor call decides which view lands in which field.
   */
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
  public final FrameLayout flPhone;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPwd;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvNewPwd;

  @NonNull
  public final TextView tvPwdFormat;

  @NonNull
  public final TextView tvPwdTitle;

  /**
   * Typed as the module's own VerifyCodeBtn2, so the view with id verifyCodeBtn must be declared
   * as that class in the layout.
   */
  @NonNull
  public final VerifyCodeBtn2 verifyCodeBtn;

  private ActivityForgetPwdBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btConfirm,
      @NonNull ConstraintLayout cltCode, @NonNull ConstraintLayout cltComfirmPwd,
      @NonNull ConstraintLayout cltLoginPwd, @NonNull ConstraintLayout cltOldPwd,
      @NonNull ConstraintLayout cltPhone, @NonNull CusActionBar cusActionBar,
      @NonNull ClearEditText etCode, @NonNull ClearEditText etConfirmPwd,
      @NonNull ClearEditText etNewPwd, @NonNull ClearEditText etOldPwd,
      @NonNull ClearEditText etPhone, @NonNull FrameLayout flPhone, @NonNull ImageView ivBack,
      @NonNull ImageView ivPwd, @NonNull LinearLayout llContent, @NonNull TextView textView6,
      @NonNull TextView textView8, @NonNull TextView textView9, @NonNull TextView tvCountry,
      @NonNull TextView tvNewPwd, @NonNull TextView tvPwdFormat, @NonNull TextView tvPwdTitle,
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
    this.flPhone = flPhone;
    this.ivBack = ivBack;
    this.ivPwd = ivPwd;
    this.llContent = llContent;
    this.textView6 = textView6;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.tvCountry = tvCountry;
    this.tvNewPwd = tvNewPwd;
    this.tvPwdFormat = tvPwdFormat;
    this.tvPwdTitle = tvPwdTitle;
    this.verifyCodeBtn = verifyCodeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and attaches by hand afterwards, so bind always receives
    // the layout's own root rather than the parent. Passing true with a null parent is not
    // allowed.
    View root = inflater.inflate(R.layout.activity_forget_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgetPwdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the id in the shared variable before the lookup, so when a lookup returns
      // null, the id left there is exactly the one to report.
      id = R.id.bt_confirm;
      TextView btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.clt_code;
      ConstraintLayout cltCode = ViewBindings.findChildViewById(rootView, id);
      if (cltCode == null) {
        break missingId;
      }

      // For example, if bt_confirm and clt_code are present but clt_comfirm_pwd is absent, the
      // block exits here after three lookups, and none of the later ids are checked.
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

      id = R.id.fl_phone;
      FrameLayout flPhone = ViewBindings.findChildViewById(rootView, id);
      if (flPhone == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_pwd;
      ImageView ivPwd = ViewBindings.findChildViewById(rootView, id);
      if (ivPwd == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_new_pwd;
      TextView tvNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPwd == null) {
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
      VerifyCodeBtn2 verifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeBtn == null) {
        break missingId;
      }

      // Positional arguments: swapping two same-typed views here, such as etNewPwd and etOldPwd,
      // still compiles but binds each field to the other's view. This order must follow the
      // constructor's parameter list.
      return new ActivityForgetPwdBinding((ConstraintLayout) rootView, btConfirm, cltCode, cltComfirmPwd, cltLoginPwd, cltOldPwd, cltPhone, cusActionBar, etCode, etConfirmPwd, etNewPwd, etOldPwd, etPhone, flPhone, ivBack, ivPwd, llContent, textView6, textView8, textView9, tvCountry, tvNewPwd, tvPwdFormat, tvPwdTitle, verifyCodeBtn);
    }
    // Reached only through a break, when id holds the first missing child; the readable name makes
    // the failure traceable to the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
