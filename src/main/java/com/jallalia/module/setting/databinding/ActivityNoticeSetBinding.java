/*
 * Holds typed references to fourteen children of the tree inflated from
 * R.layout.activity_notice_set: seven CusUserItem rows, three LinearLayout groups and four
 * CustomSwitch controls. The inflate overloads build the tree, and bind looks up each child in a
 * fixed order, throwing on the first one that is absent. When all are present, the private
 * constructor stores the references, which stay fixed for the life of the object. getRoot returns
 * the LinearLayout under which they were found.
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

import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.lib.widget.CustomSwitch;
import com.jallalia.module.setting.R;

public final class ActivityNoticeSetBinding implements ViewBinding {
  /**
   * Receives the LinearLayout cast in bind; getRoot is the only way to read it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusUserItem itemApp;

  @NonNull
  public final CusUserItem itemCall;

  @NonNull
  public final CusUserItem itemGate;

  @NonNull
  public final CusUserItem itemMsgHide;

  @NonNull
  public final CusUserItem itemSound;

  @NonNull
  public final CusUserItem itemSystem;

  @NonNull
  public final CusUserItem itemVibration;

  @NonNull
  public final LinearLayout lltHide;

  @NonNull
  public final LinearLayout lltHigh;

  @NonNull
  public final LinearLayout lltLow;

  @NonNull
  public final CustomSwitch shGate;

  @NonNull
  public final CustomSwitch shMsgHide;

  @NonNull
  public final CustomSwitch shSound;

  @NonNull
  public final CustomSwitch shVibration;

  /**
   * Private, so instances exist only after bind has found all fourteen views; the values are
   * stored unchanged.
   */
  private ActivityNoticeSetBinding(@NonNull LinearLayout rootView, @NonNull CusUserItem itemApp,
      @NonNull CusUserItem itemCall, @NonNull CusUserItem itemGate, @NonNull CusUserItem itemMsgHide,
      @NonNull CusUserItem itemSound, @NonNull CusUserItem itemSystem,
      @NonNull CusUserItem itemVibration, @NonNull LinearLayout lltHide,
      @NonNull LinearLayout lltHigh, @NonNull LinearLayout lltLow, @NonNull CustomSwitch shGate,
      @NonNull CustomSwitch shMsgHide, @NonNull CustomSwitch shSound,
      @NonNull CustomSwitch shVibration) {
    this.rootView = rootView;
    this.itemApp = itemApp;
    this.itemCall = itemCall;
    this.itemGate = itemGate;
    this.itemMsgHide = itemMsgHide;
    this.itemSound = itemSound;
    this.itemSystem = itemSystem;
    this.itemVibration = itemVibration;
    this.lltHide = lltHide;
    this.lltHigh = lltHigh;
    this.lltLow = lltLow;
    this.shGate = shGate;
    this.shMsgHide = shMsgHide;
    this.shSound = shSound;
    this.shVibration = shVibration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no container layout parameters and stays detached.
   */
  @NonNull
  public static ActivityNoticeSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoticeSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here whatever the flag says. The parent only supplies layout parameters, and
    // addView below attaches the view, so root is the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.activity_notice_set, parent, false);
    // A true flag requires a non-null parent; with a null parent, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoticeSetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each search so that a failed lookup leaves it set. If llt_high is
      // absent, the seven item rows and llt_hide are found, the block is left with id equal to
      // R.id.llt_high, and llt_low and the four switches are never searched.
      id = R.id.item_app;
      CusUserItem itemApp = ViewBindings.findChildViewById(rootView, id);
      if (itemApp == null) {
        break missingId;
      }

      id = R.id.item_call;
      CusUserItem itemCall = ViewBindings.findChildViewById(rootView, id);
      if (itemCall == null) {
        break missingId;
      }

      id = R.id.item_gate;
      CusUserItem itemGate = ViewBindings.findChildViewById(rootView, id);
      if (itemGate == null) {
        break missingId;
      }

      id = R.id.item_msg_hide;
      CusUserItem itemMsgHide = ViewBindings.findChildViewById(rootView, id);
      if (itemMsgHide == null) {
        break missingId;
      }

      // item_sound, item_vibration, sh_sound and sh_vibration are also looked up by the call and
      // chat bindings. Here they sit among ten other required views, so a tree that satisfies
      // those bindings can still fail here.
      id = R.id.item_sound;
      CusUserItem itemSound = ViewBindings.findChildViewById(rootView, id);
      if (itemSound == null) {
        break missingId;
      }

      id = R.id.item_system;
      CusUserItem itemSystem = ViewBindings.findChildViewById(rootView, id);
      if (itemSystem == null) {
        break missingId;
      }

      id = R.id.item_vibration;
      CusUserItem itemVibration = ViewBindings.findChildViewById(rootView, id);
      if (itemVibration == null) {
        break missingId;
      }

      id = R.id.llt_hide;
      LinearLayout lltHide = ViewBindings.findChildViewById(rootView, id);
      if (lltHide == null) {
        break missingId;
      }

      id = R.id.llt_high;
      LinearLayout lltHigh = ViewBindings.findChildViewById(rootView, id);
      if (lltHigh == null) {
        break missingId;
      }

      id = R.id.llt_low;
      LinearLayout lltLow = ViewBindings.findChildViewById(rootView, id);
      if (lltLow == null) {
        break missingId;
      }

      id = R.id.sh_gate;
      CustomSwitch shGate = ViewBindings.findChildViewById(rootView, id);
      if (shGate == null) {
        break missingId;
      }

      id = R.id.sh_msg_hide;
      CustomSwitch shMsgHide = ViewBindings.findChildViewById(rootView, id);
      if (shMsgHide == null) {
        break missingId;
      }

      id = R.id.sh_sound;
      CustomSwitch shSound = ViewBindings.findChildViewById(rootView, id);
      if (shSound == null) {
        break missingId;
      }

      id = R.id.sh_vibration;
      CustomSwitch shVibration = ViewBindings.findChildViewById(rootView, id);
      if (shVibration == null) {
        break missingId;
      }

      // This line runs only after all fourteen lookups succeed. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new ActivityNoticeSetBinding((LinearLayout) rootView, itemApp, itemCall, itemGate,
          itemMsgHide, itemSound, itemSystem, itemVibration, lltHide, lltHigh, lltLow, shGate,
          shMsgHide, shSound, shVibration);
    }
    // getResourceName gives the full package:type/entry name of the first missing view, for
    // example "<package>:id/llt_high", which becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
