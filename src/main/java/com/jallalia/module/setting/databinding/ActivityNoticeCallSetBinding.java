/*
 * Holds typed references to two CusUserItem rows and two CustomSwitch controls found under the
 * LinearLayout root of R.layout.activity_notice_call_set. The inflate overloads create the tree;
 * bind checks the four children in order and throws on the first one that is absent. After that,
 * the object only exposes the references through getRoot and its public fields.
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

public final class ActivityNoticeCallSetBinding implements ViewBinding {
  /**
   * Set once from the cast in bind and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusUserItem itemSound;

  @NonNull
  public final CusUserItem itemVibration;

  @NonNull
  public final CustomSwitch shSound;

  @NonNull
  public final CustomSwitch shVibration;

  /**
   * Reached only through bind, after all four views have been found.
   */
  private ActivityNoticeCallSetBinding(@NonNull LinearLayout rootView,
      @NonNull CusUserItem itemSound, @NonNull CusUserItem itemVibration,
      @NonNull CustomSwitch shSound, @NonNull CustomSwitch shVibration) {
    this.rootView = rootView;
    this.itemSound = itemSound;
    this.itemVibration = itemVibration;
    this.shSound = shSound;
    this.shVibration = shVibration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoticeCallSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoticeCallSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only supplies layout parameters, and
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_notice_call_set, parent, false);
    // A true flag with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoticeCallSetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // These four id names are the same ones ActivityNoticeChatSetBinding looks up. bind checks
      // only the ids and the root type, so it accepts any LinearLayout tree that holds them.
      id = R.id.item_sound;
      CusUserItem itemSound = ViewBindings.findChildViewById(rootView, id);
      if (itemSound == null) {
        break missingId;
      }

      id = R.id.item_vibration;
      CusUserItem itemVibration = ViewBindings.findChildViewById(rootView, id);
      if (itemVibration == null) {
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

      // Runs only when every lookup succeeded; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ActivityNoticeCallSetBinding((LinearLayout) rootView, itemSound, itemVibration,
          shSound, shVibration);
    }
    // Turns the failing id into its package:type/entry name so the exception message shows which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
