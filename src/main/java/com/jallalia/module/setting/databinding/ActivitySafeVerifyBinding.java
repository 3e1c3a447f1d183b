/*
 * Gives typed, non-null access to six views inside a ConstraintLayout root built from
 * R.layout.activity_safe_verify: three TextViews, a CusActionBar, a PhoneCodeView and a
 * VerifyCodeBtn2. inflate builds the tree and delegates to bind, which looks each child up by id.
 * bind throws NullPointerException naming the first one missing.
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

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.PhoneCodeView;
import com.jallalia.module.setting.R;
import com.jallalia.module.setting.widget.VerifyCodeBtn2;

public final class ActivitySafeVerifyBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, unlike the LinearLayout roots of the other bindings here; getRoot
   * returns this narrower type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView; bind assigns the btn_comfirm lookup to that type, so the view in the
   * layout must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnComfirm;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final PhoneCodeView pcv;

  @NonNull
  public final TextView tvBigTitle;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final VerifyCodeBtn2 verifyCodeBtn;

  private ActivitySafeVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnComfirm, @NonNull CusActionBar cusActionBar, @NonNull PhoneCodeView pcv,
      @NonNull TextView tvBigTitle, @NonNull TextView tvTip,
      @NonNull VerifyCodeBtn2 verifyCodeBtn) {
    this.rootView = rootView;
    this.btnComfirm = btnComfirm;
    this.cusActionBar = cusActionBar;
    this.pcv = pcv;
    this.tvBigTitle = tvBigTitle;
    this.tvTip = tvTip;
    this.verifyCodeBtn = verifyCodeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attaching, if requested,
    // happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_safe_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeVerifyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order matters only for the error: with pcv and tv_tip both absent, the block exits while id
    // is R.id.pcv.
    missingId: {
      id = R.id.btn_comfirm;
      TextView btnComfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnComfirm == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.pcv;
      PhoneCodeView pcv = ViewBindings.findChildViewById(rootView, id);
      if (pcv == null) {
        break missingId;
      }

      id = R.id.tv_big_title;
      TextView tvBigTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBigTitle == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.verifyCodeBtn;
      VerifyCodeBtn2 verifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeBtn == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, after every
      // child was already found.
      return new ActivitySafeVerifyBinding((ConstraintLayout) rootView, btnComfirm, cusActionBar,
          pcv, tvBigTitle, tvTip, verifyCodeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
