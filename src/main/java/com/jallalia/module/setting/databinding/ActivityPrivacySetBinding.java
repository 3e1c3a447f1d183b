/*
 * Binds the activity_privacy_set layout to typed references to three of its views. The inflate
 * overloads build the view tree, optionally add it to a parent, and pass it to bind. bind finds
 * each required view by ID and either builds an instance holding them or throws, naming the first
 * absent ID. The fields are final and only the private constructor sets them, so a binding's
 * references never change.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.lib.widget.CustomSwitch;
import com.jallalia.module.setting.R;

public final class ActivityPrivacySetBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout, the same type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusUserItem itemBlack;

  @NonNull
  public final ScrollView layoutContent;

  @NonNull
  public final CustomSwitch swGroupInviteVerify;

  private ActivityPrivacySetBinding(@NonNull LinearLayout rootView, @NonNull CusUserItem itemBlack,
      @NonNull ScrollView layoutContent, @NonNull CustomSwitch swGroupInviteVerify) {
    this.rootView = rootView;
    this.itemBlack = itemBlack;
    this.layoutContent = layoutContent;
    this.swGroupInviteVerify = swGroupInviteVerify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacySetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacySetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent while leaving the
    // add to the line below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacySetBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.item_black;
      CusUserItem itemBlack = ViewBindings.findChildViewById(rootView, id);
      if (itemBlack == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      ScrollView layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.swGroupInviteVerify;
      CustomSwitch swGroupInviteVerify = ViewBindings.findChildViewById(rootView, id);
      if (swGroupInviteVerify == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root fails here with
      // ClassCastException, after every lookup has passed.
      return new ActivityPrivacySetBinding((LinearLayout) rootView, itemBlack, layoutContent,
          swGroupInviteVerify);
    }
    // id still holds the ID that failed, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
