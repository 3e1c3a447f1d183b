/*
 * Binds item_version, whose root is a CusUserItem and which has no other named views. bind
 * null-checks and casts the root, then uses it both for getRoot and for the public item field.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.module.setting.R;

public final class ItemVersionBinding implements ViewBinding {
  @NonNull
  private final CusUserItem rootView;

  @NonNull
  public final CusUserItem item;

  private ItemVersionBinding(@NonNull CusUserItem rootView, @NonNull CusUserItem item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public CusUserItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated item is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVersionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here. No id lookup can fail in this
    // binding.
    CusUserItem item = (CusUserItem) rootView;
    return new ItemVersionBinding((CusUserItem) rootView, item);
  }
}
