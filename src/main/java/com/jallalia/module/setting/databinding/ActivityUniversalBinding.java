/*
 * Binds the activity_universal layout to an action bar and three item rows. inflate builds the
 * tree and hands its root to bind, which finds the four children by id in order. bind returns an
 * instance holding the four final references only when all of them exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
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
import com.jallalia.module.setting.R;

public final class ActivityUniversalBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout; not otherwise exposed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final CusUserItem itemClear;

  @NonNull
  public final CusUserItem itemMultiLanguage;

  @NonNull
  public final CusUserItem itemSize;

  /**
   * Private, so instances exist only through bind with every view verified non-null.
   */
  private ActivityUniversalBinding(@NonNull LinearLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull CusUserItem itemClear,
      @NonNull CusUserItem itemMultiLanguage, @NonNull CusUserItem itemSize) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.itemClear = itemClear;
    this.itemMultiLanguage = itemMultiLanguage;
    this.itemSize = itemSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUniversalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUniversalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching through it would return parent, not the layout root
    // that bind needs.
    View root = inflater.inflate(R.layout.activity_universal, parent, false);
    // Dereferences parent, so passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUniversalBinding bind(@NonNull View rootView) {
    // Always the id of the current lookup, which the error code reads after a break.
    int id;
    missingId: {
      id = R.id.cusActionBar;
      // Searches the root's descendants, excluding the root itself, and yields null when the id is
      // absent.
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_clear;
      CusUserItem itemClear = ViewBindings.findChildViewById(rootView, id);
      if (itemClear == null) {
        break missingId;
      }

      id = R.id.item_multi_language;
      CusUserItem itemMultiLanguage = ViewBindings.findChildViewById(rootView, id);
      if (itemMultiLanguage == null) {
        break missingId;
      }

      id = R.id.item_size;
      CusUserItem itemSize = ViewBindings.findChildViewById(rootView, id);
      if (itemSize == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed; the root must be a LinearLayout or the cast
      // throws.
      return new ActivityUniversalBinding((LinearLayout) rootView, cusActionBar, itemClear,
          itemMultiLanguage, itemSize);
    }
    // Full package:type/entry name of the failing id, for example the package followed by
    // :id/item_size.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
