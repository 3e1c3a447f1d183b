/*
 * Binds item_cus_item, a layout made only of a CusUserItem root. bind does no child searches: it
 * checks for null and casts, so it builds a binding for any CusUserItem root.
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

public final class ItemCusItemBinding implements ViewBinding {
  @NonNull
  private final CusUserItem rootView;

  /**
   * Refers to the same object as the root, because bind passes the one cast view as both
   * constructor arguments.
   */
  @NonNull
  public final CusUserItem cusItem;

  private ItemCusItemBinding(@NonNull CusUserItem rootView, @NonNull CusUserItem cusItem) {
    this.rootView = rootView;
    this.cusItem = cusItem;
  }

  @Override
  @NonNull
  public CusUserItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCusItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies only layout params. The addView below attaches the view and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_cus_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCusItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CusUserItem cusItem = (CusUserItem) rootView;
    return new ItemCusItemBinding((CusUserItem) rootView, cusItem);
  }
}
