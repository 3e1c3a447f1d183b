/*
 * Wraps the activity_change_phone_new layout, a LinearLayout root with twelve required children.
 * These include two ClearEditText inputs with their ConstraintLayout containers, a FrameLayout and
 * a VerifyCodeBtn2. Callers inflate through either overload or bind an existing view, and every
 * path ends in bind, which resolves each child by id in declaration order before building the
 * instance. A missing child ends the call with NullPointerException naming that id, so no partial
 * binding is ever returned.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class ActivityChangePhoneNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btNext;

  @NonNull
  public final ConstraintLayout cltCode;

  @NonNull
  public final ConstraintLayout cltPhone;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ClearEditText etCode;

  @NonNull
  public final ClearEditText etPhone;

  @NonNull
  public final FrameLayout flPhone;

  /**
   * This view is bound like the other TextViews and is just as required, so removing this id from
   * the layout makes bind throw.
   */
  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvPhoneTag;

  @NonNull
  public final TextView tvPwdTitle;

  @NonNull
  public final VerifyCodeBtn2 verifyCodeBtn;

  /**
   * This constructor is private; bind is its only caller and supplies all thirteen views, root
   * included, after checking each child for null.
   */
  private ActivityChangePhoneNewBinding(@NonNull LinearLayout rootView, @NonNull TextView btNext,
      @NonNull ConstraintLayout cltCode, @NonNull ConstraintLayout cltPhone,
      @NonNull CusActionBar cusActionBar, @NonNull ClearEditText etCode,
      @NonNull ClearEditText etPhone, @NonNull FrameLayout flPhone, @NonNull TextView textView6,
      @NonNull TextView tvCountry, @NonNull TextView tvPhoneTag, @NonNull TextView tvPwdTitle,
      @NonNull VerifyCodeBtn2 verifyCodeBtn) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.cltCode = cltCode;
    this.cltPhone = cltPhone;
    this.cusActionBar = cusActionBar;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.flPhone = flPhone;
    this.textView6 = textView6;
    this.tvCountry = tvCountry;
    this.tvPhoneTag = tvPhoneTag;
    this.tvPwdTitle = tvPwdTitle;
    this.verifyCodeBtn = verifyCodeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePhoneNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false returns the root detached and without layout params derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePhoneNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself; a non-null parent only
    // supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.activity_change_phone_new, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePhoneNewBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bt_next;
      // btNext is typed TextView, so any TextView subclass with this id, such as a Button, is
      // accepted; a view that is not a TextView throws ClassCastException here.
      TextView btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.clt_code;
      ConstraintLayout cltCode = ViewBindings.findChildViewById(rootView, id);
      if (cltCode == null) {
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

      // etPhone is looked up after etCode, so when both inputs are missing the message names only
      // et_code.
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

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_phone_tag;
      TextView tvPhoneTag = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTag == null) {
        break missingId;
      }

      id = R.id.tv_pwd_title;
      TextView tvPwdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdTitle == null) {
        break missingId;
      }

      // This is the final lookup, and only its success lets control reach the constructor.
      id = R.id.verifyCodeBtn;
      VerifyCodeBtn2 verifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeBtn == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all twelve lookups pass, so another root
      // type throws ClassCastException.
      return new ActivityChangePhoneNewBinding((LinearLayout) rootView, btNext, cltCode, cltPhone,
          cusActionBar, etCode, etPhone, flPhone, textView6, tvCountry, tvPhoneTag, tvPwdTitle,
          verifyCodeBtn);
    }
    // The message carries the resource name of the id that broke out; for example, it names
    // tv_country when tv_country is absent and every lookup before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
