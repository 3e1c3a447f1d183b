/*
 * Gives typed, non-null access to ten views under a LinearLayout root built from
 * R.layout.activity_safe_v2: one CusActionBar, six CusUserItem rows and three CustomSwitch
 * controls. inflate creates the tree and passes its root to bind. bind resolves each child by id
 * in turn. It either builds the binding through the private constructor or throws
 * NullPointerException naming the first absent id. The fields are final, so the references a
 * caller reads never change after construction.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.lib.widget.CustomSwitch;
import com.jallalia.module.setting.R;

public final class ActivitySafeV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final CusUserItem itemChangeScreenPwd;

  @NonNull
  public final CusUserItem itemFingerprint;

  @NonNull
  public final CusUserItem itemLockOvertime;

  @NonNull
  public final CusUserItem itemScreenPwd;

  @NonNull
  public final CusUserItem itemSetPwd;

  @NonNull
  public final CusUserItem itemShakeLockScreen;

  /**
   * The three CustomSwitch fields are separate views with their own ids, looked up independently
   * of the CusUserItem rows; bind checks each one, so none is null on a built instance.
   */
  @NonNull
  public final CustomSwitch switchFingerPrint;

  @NonNull
  public final CustomSwitch switchScreenPwd;

  @NonNull
  public final CustomSwitch switchShakeLockScreen;

  /**
   * Only bind calls this, once all ten views are found; the argument order matches the lookup
   * order in bind.
   */
  private ActivitySafeV2Binding(@NonNull LinearLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull CusUserItem itemChangeScreenPwd,
      @NonNull CusUserItem itemFingerprint, @NonNull CusUserItem itemLockOvertime,
      @NonNull CusUserItem itemScreenPwd, @NonNull CusUserItem itemSetPwd,
      @NonNull CusUserItem itemShakeLockScreen, @NonNull CustomSwitch switchFingerPrint,
      @NonNull CustomSwitch switchScreenPwd, @NonNull CustomSwitch switchShakeLockScreen) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.itemChangeScreenPwd = itemChangeScreenPwd;
    this.itemFingerprint = itemFingerprint;
    this.itemLockOvertime = itemLockOvertime;
    this.itemScreenPwd = itemScreenPwd;
    this.itemSetPwd = itemSetPwd;
    this.itemShakeLockScreen = itemShakeLockScreen;
    this.switchFingerPrint = switchFingerPrint;
    this.switchScreenPwd = switchScreenPwd;
    this.switchShakeLockScreen = switchShakeLockScreen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached view: no parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the inflated root, not parent; the parent, when
    // given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_safe_v2, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeV2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Ids are checked in alphabetical order of their names, from cusActionBar to
    // switch_shake_lock_screen; if item_fingerprint and switch_screen_pwd are both missing, the
    // block exits with id equal to R.id.item_fingerprint.
    missingId: {
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_change_screen_pwd;
      CusUserItem itemChangeScreenPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemChangeScreenPwd == null) {
        break missingId;
      }

      id = R.id.item_fingerprint;
      CusUserItem itemFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (itemFingerprint == null) {
        break missingId;
      }

      id = R.id.item_lock_overtime;
      CusUserItem itemLockOvertime = ViewBindings.findChildViewById(rootView, id);
      if (itemLockOvertime == null) {
        break missingId;
      }

      id = R.id.item_screen_pwd;
      CusUserItem itemScreenPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemScreenPwd == null) {
        break missingId;
      }

      id = R.id.item_set_pwd;
      CusUserItem itemSetPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemSetPwd == null) {
        break missingId;
      }

      id = R.id.item_shake_lock_screen;
      CusUserItem itemShakeLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (itemShakeLockScreen == null) {
        break missingId;
      }

      id = R.id.switch_finger_print;
      CustomSwitch switchFingerPrint = ViewBindings.findChildViewById(rootView, id);
      if (switchFingerPrint == null) {
        break missingId;
      }

      id = R.id.switch_screen_pwd;
      CustomSwitch switchScreenPwd = ViewBindings.findChildViewById(rootView, id);
      if (switchScreenPwd == null) {
        break missingId;
      }

      id = R.id.switch_shake_lock_screen;
      CustomSwitch switchShakeLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (switchShakeLockScreen == null) {
        break missingId;
      }

      // Runs only after all ten lookups returned non-null; the cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new ActivitySafeV2Binding((LinearLayout) rootView, cusActionBar, itemChangeScreenPwd,
          itemFingerprint, itemLockOvertime, itemScreenPwd, itemSetPwd, itemShakeLockScreen,
          switchFingerPrint, switchScreenPwd, switchShakeLockScreen);
    }
    // getResourceName turns the int id into package:type/entry text, so a missing item_set_pwd
    // yields a message ending in id/item_set_pwd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
