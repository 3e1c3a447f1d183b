/*
 * Wraps the activity_auto_logout layout, a ConstraintLayout root with eleven required children.
 * These include two ClearEditText inputs, two ConstraintLayout containers, a Button and a
 * VerifyCodeBtn2. Both inflate overloads funnel into bind, which resolves each child by id in a
 * fixed order and constructs the binding only once all are present. Otherwise bind throws
 * NullPointerException naming the first missing id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActivityAutoLogoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as Button, so the view with id bt_confirm here must be a Button or a subclass; any
   * other view type fails with ClassCastException in bind.
   */
  @NonNull
  public final Button btConfirm;

  @NonNull
  public final ConstraintLayout clCode;

  @NonNull
  public final ConstraintLayout clCount;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final ClearEditText etCode;

  @NonNull
  public final ClearEditText etCount;

  @NonNull
  public final TextView tvAutoLogoutTitle;

  @NonNull
  public final TextView tvCodeTip;

  @NonNull
  public final TextView tvCountTip;

  @NonNull
  public final TextView tvLogoutTip;

  @NonNull
  public final VerifyCodeBtn2 verifyCodeBtn;

  private ActivityAutoLogoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btConfirm,
      @NonNull ConstraintLayout clCode, @NonNull ConstraintLayout clCount,
      @NonNull CusActionBar cusActionBar, @NonNull ClearEditText etCode,
      @NonNull ClearEditText etCount, @NonNull TextView tvAutoLogoutTitle,
      @NonNull TextView tvCodeTip, @NonNull TextView tvCountTip, @NonNull TextView tvLogoutTip,
      @NonNull VerifyCodeBtn2 verifyCodeBtn) {
    this.rootView = rootView;
    this.btConfirm = btConfirm;
    this.clCode = clCode;
    this.clCount = clCount;
    this.cusActionBar = cusActionBar;
    this.etCode = etCode;
    this.etCount = etCount;
    this.tvAutoLogoutTitle = tvAutoLogoutTitle;
    this.tvCodeTip = tvCodeTip;
    this.tvCountTip = tvCountTip;
    this.tvLogoutTip = tvLogoutTip;
    this.verifyCodeBtn = verifyCodeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a parent; the returned
    // root is detached and must be attached by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root. Passing true would return the
    // parent instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_auto_logout, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this throws NullPointerException before any
      // lookup runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoLogoutBinding bind(@NonNull View rootView) {
    // The first required child that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bt_confirm;
      Button btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.cl_code;
      ConstraintLayout clCode = ViewBindings.findChildViewById(rootView, id);
      if (clCode == null) {
        break missingId;
      }

      id = R.id.cl_count;
      ConstraintLayout clCount = ViewBindings.findChildViewById(rootView, id);
      if (clCount == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      // etCode and etCount are separate lookups of the same ClearEditText type, so swapping their
      // ids in the layout would not fail here; it would only change which field points to which
      // input.
      id = R.id.et_code;
      ClearEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_count;
      ClearEditText etCount = ViewBindings.findChildViewById(rootView, id);
      if (etCount == null) {
        break missingId;
      }

      id = R.id.tv_auto_logout_title;
      TextView tvAutoLogoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoLogoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_code_tip;
      TextView tvCodeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeTip == null) {
        break missingId;
      }

      id = R.id.tv_count_tip;
      TextView tvCountTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCountTip == null) {
        break missingId;
      }

      id = R.id.tv_logout_tip;
      TextView tvLogoutTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLogoutTip == null) {
        break missingId;
      }

      // This is the last lookup, and only when it finds a VerifyCodeBtn2 does control reach the
      // constructor. A view of another class with this id throws ClassCastException instead of the
      // missing-view error.
      id = R.id.verifyCodeBtn;
      VerifyCodeBtn2 verifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeBtn == null) {
        break missingId;
      }

      // rootView is cast only now, after all eleven children are found, so a root of another type
      // fails here.
      return new ActivityAutoLogoutBinding((ConstraintLayout) rootView, btConfirm, clCode, clCount,
          cusActionBar, etCode, etCount, tvAutoLogoutTitle, tvCodeTip, tvCountTip, tvLogoutTip,
          verifyCodeBtn);
    }
    // Example: if cl_count is absent, bt_confirm and cl_code pass, id still holds R.id.cl_count at
    // the break, and the message ends with that id's resource name; the lookups after it never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
