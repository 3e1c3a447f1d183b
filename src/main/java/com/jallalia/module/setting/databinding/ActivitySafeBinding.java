/*
 * Holds typed references to 21 views of the activity_safe layout, whose root is a
 * ConstraintLayout: an action bar, thirteen CusUserItem views, two image views, a NestedScrollView
 * and four CustomSwitch views. Either inflate overload creates the tree and calls bind. bind
 * resolves every ID from the root and builds the object only if all of them are present; otherwise
 * it throws, naming the first absent ID. The fields are final and only the private constructor
 * sets them, so a binding's references stay fixed for its lifetime.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.lib.widget.CustomSwitch;
import com.jallalia.module.setting.R;

public final class ActivitySafeBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, unlike the LinearLayout roots of the other bindings in this
   * package; getRoot returns this type and bind casts to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  /**
   * Items and switches with matching names, such as itemAutoLogout and switchAutoLogout, are
   * separate fields found by separate IDs; nothing in this class links them.
   */
  @NonNull
  public final CusUserItem itemAutoLogout;

  @NonNull
  public final CusUserItem itemChangeScreenPwd;

  @NonNull
  public final CusUserItem itemComplaint;

  @NonNull
  public final CusUserItem itemFingerprint;

  @NonNull
  public final CusUserItem itemForget;

  @NonNull
  public final CusUserItem itemFreeze;

  @NonNull
  public final CusUserItem itemLockOvertime;

  @NonNull
  public final CusUserItem itemLogout;

  @NonNull
  public final CusUserItem itemPhone;

  @NonNull
  public final CusUserItem itemPwd;

  @NonNull
  public final CusUserItem itemSafeClass;

  @NonNull
  public final CusUserItem itemScreenPwd;

  @NonNull
  public final CusUserItem itemShakeLockScreen;

  @NonNull
  public final ImageView ivAnim;

  @NonNull
  public final ImageView ivBg;

  /**
   * Views nested inside this scroll view are found the same way as direct children of the root,
   * because each lookup searches the tree under the root, not under scroll.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final CustomSwitch switchAutoLogout;

  @NonNull
  public final CustomSwitch switchFingerPrint;

  @NonNull
  public final CustomSwitch switchScreenPwd;

  @NonNull
  public final CustomSwitch switchShakeLockScreen;

  /**
   * Private, so bind is the only way in. The 22 parameters follow the field order and the argument
   * list in bind, and all three must change together when a view is added or removed.
   */
  private ActivitySafeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull CusUserItem itemAutoLogout,
      @NonNull CusUserItem itemChangeScreenPwd, @NonNull CusUserItem itemComplaint,
      @NonNull CusUserItem itemFingerprint, @NonNull CusUserItem itemForget,
      @NonNull CusUserItem itemFreeze, @NonNull CusUserItem itemLockOvertime,
      @NonNull CusUserItem itemLogout, @NonNull CusUserItem itemPhone,
      @NonNull CusUserItem itemPwd, @NonNull CusUserItem itemSafeClass,
      @NonNull CusUserItem itemScreenPwd, @NonNull CusUserItem itemShakeLockScreen,
      @NonNull ImageView ivAnim, @NonNull ImageView ivBg, @NonNull NestedScrollView scroll,
      @NonNull CustomSwitch switchAutoLogout, @NonNull CustomSwitch switchFingerPrint,
      @NonNull CustomSwitch switchScreenPwd, @NonNull CustomSwitch switchShakeLockScreen) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.itemAutoLogout = itemAutoLogout;
    this.itemChangeScreenPwd = itemChangeScreenPwd;
    this.itemComplaint = itemComplaint;
    this.itemFingerprint = itemFingerprint;
    this.itemForget = itemForget;
    this.itemFreeze = itemFreeze;
    this.itemLockOvertime = itemLockOvertime;
    this.itemLogout = itemLogout;
    this.itemPhone = itemPhone;
    this.itemPwd = itemPwd;
    this.itemSafeClass = itemSafeClass;
    this.itemScreenPwd = itemScreenPwd;
    this.itemShakeLockScreen = itemShakeLockScreen;
    this.ivAnim = ivAnim;
    this.ivBg = ivBg;
    this.scroll = scroll;
    this.switchAutoLogout = switchAutoLogout;
    this.switchFingerPrint = switchFingerPrint;
    this.switchScreenPwd = switchScreenPwd;
    this.switchShakeLockScreen = switchShakeLockScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false: the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the layout's own root, which bind casts to
    // ConstraintLayout; passing true would return parent instead.
    View root = inflater.inflate(R.layout.activity_safe, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; with null, this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // The add happens before bind, so if a lookup fails the tree is already inside parent when the
    // exception propagates.
    return bind(root);
  }

  @NonNull
  public static ActivitySafeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by name.
    int id;
    // Breaking out of this block skips the return and lands on the error path with id set to the
    // failing ID; only a run where every lookup succeeds reaches the constructor.
    missingId: {
      // The order here decides which ID is reported when several are missing: for example, if
      // item_phone and switch_screen_pwd are both absent, only item_phone is named.
      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_auto_logout;
      CusUserItem itemAutoLogout = ViewBindings.findChildViewById(rootView, id);
      if (itemAutoLogout == null) {
        break missingId;
      }

      id = R.id.item_change_screen_pwd;
      CusUserItem itemChangeScreenPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemChangeScreenPwd == null) {
        break missingId;
      }

      id = R.id.item_complaint;
      CusUserItem itemComplaint = ViewBindings.findChildViewById(rootView, id);
      if (itemComplaint == null) {
        break missingId;
      }

      id = R.id.item_fingerprint;
      CusUserItem itemFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (itemFingerprint == null) {
        break missingId;
      }

      id = R.id.item_forget;
      CusUserItem itemForget = ViewBindings.findChildViewById(rootView, id);
      if (itemForget == null) {
        break missingId;
      }

      id = R.id.item_freeze;
      CusUserItem itemFreeze = ViewBindings.findChildViewById(rootView, id);
      if (itemFreeze == null) {
        break missingId;
      }

      id = R.id.item_lock_overtime;
      CusUserItem itemLockOvertime = ViewBindings.findChildViewById(rootView, id);
      if (itemLockOvertime == null) {
        break missingId;
      }

      id = R.id.item_logout;
      CusUserItem itemLogout = ViewBindings.findChildViewById(rootView, id);
      if (itemLogout == null) {
        break missingId;
      }

      id = R.id.item_phone;
      CusUserItem itemPhone = ViewBindings.findChildViewById(rootView, id);
      if (itemPhone == null) {
        break missingId;
      }

      id = R.id.item_pwd;
      CusUserItem itemPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemPwd == null) {
        break missingId;
      }

      id = R.id.item_safe_class;
      CusUserItem itemSafeClass = ViewBindings.findChildViewById(rootView, id);
      if (itemSafeClass == null) {
        break missingId;
      }

      id = R.id.item_screen_pwd;
      CusUserItem itemScreenPwd = ViewBindings.findChildViewById(rootView, id);
      if (itemScreenPwd == null) {
        break missingId;
      }

      id = R.id.item_shake_lock_screen;
      CusUserItem itemShakeLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (itemShakeLockScreen == null) {
        break missingId;
      }

      id = R.id.iv_anim;
      ImageView ivAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivAnim == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // As with every lookup, a view that has this ID but is not a CustomSwitch throws
      // ClassCastException on assignment rather than taking the missing-view path.
      id = R.id.switch_auto_logout;
      CustomSwitch switchAutoLogout = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoLogout == null) {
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

      // The cast requires the root passed to bind to be a ConstraintLayout; any other type throws
      // ClassCastException here even after all 21 lookups succeed.
      return new ActivitySafeBinding((ConstraintLayout) rootView, cusActionBar, itemAutoLogout,
          itemChangeScreenPwd, itemComplaint, itemFingerprint, itemForget, itemFreeze,
          itemLockOvertime, itemLogout, itemPhone, itemPwd, itemSafeClass, itemScreenPwd,
          itemShakeLockScreen, ivAnim, ivBg, scroll, switchAutoLogout, switchFingerPrint,
          switchScreenPwd, switchShakeLockScreen);
    }
    // The lookup that failed last assigned id, so the resource name below is that view's, in the
    // form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException with the view's name, so a caller never receives a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
