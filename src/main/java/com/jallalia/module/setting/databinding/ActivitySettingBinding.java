/*
 * Binds the activity_setting layout to sixteen typed child views: a logout text view, an action
 * bar, thirteen item rows and one switch. inflate builds the tree and always goes through bind.
 * bind checks the children one at a time in a fixed order and constructs the binding only after
 * the last one, sh_gx, is found. The order matters for errors: only the first missing id in that
 * sequence is reported, even when several are absent. An instance holds nothing but final
 * references, so it stays valid for as long as the tree it was bound to.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.lib.widget.CustomSwitch;
import com.jallalia.module.setting.R;

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Private, with getRoot as its only accessor, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btLogout;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final CusUserItem itemAbout;

  @NonNull
  public final CusUserItem itemCache;

  @NonNull
  public final CusUserItem itemGx;

  @NonNull
  public final CusUserItem itemJournal;

  @NonNull
  public final CusUserItem itemLoginDevice;

  @NonNull
  public final CusUserItem itemNetworkDiagnosis;

  @NonNull
  public final CusUserItem itemNotice;

  @NonNull
  public final CusUserItem itemPrivacy;

  @NonNull
  public final CusUserItem itemSafe;

  @NonNull
  public final CusUserItem itemTeenager;

  @NonNull
  public final CusUserItem itemUniversal;

  @NonNull
  public final CusUserItem itemVersion;

  @NonNull
  public final CusUserItem itemVersionList;

  @NonNull
  public final CustomSwitch shGx;

  /**
   * Private, so every instance comes from bind, where each argument has already been checked
   * against null.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btLogout,
      @NonNull CusActionBar cusActionBar, @NonNull CusUserItem itemAbout,
      @NonNull CusUserItem itemCache, @NonNull CusUserItem itemGx,
      @NonNull CusUserItem itemJournal, @NonNull CusUserItem itemLoginDevice,
      @NonNull CusUserItem itemNetworkDiagnosis, @NonNull CusUserItem itemNotice,
      @NonNull CusUserItem itemPrivacy, @NonNull CusUserItem itemSafe,
      @NonNull CusUserItem itemTeenager, @NonNull CusUserItem itemUniversal,
      @NonNull CusUserItem itemVersion, @NonNull CusUserItem itemVersionList,
      @NonNull CustomSwitch shGx) {
    this.rootView = rootView;
    this.btLogout = btLogout;
    this.cusActionBar = cusActionBar;
    this.itemAbout = itemAbout;
    this.itemCache = itemCache;
    this.itemGx = itemGx;
    this.itemJournal = itemJournal;
    this.itemLoginDevice = itemLoginDevice;
    this.itemNetworkDiagnosis = itemNetworkDiagnosis;
    this.itemNotice = itemNotice;
    this.itemPrivacy = itemPrivacy;
    this.itemSafe = itemSafe;
    this.itemTeenager = itemTeenager;
    this.itemUniversal = itemUniversal;
    this.itemVersion = itemVersion;
    this.itemVersionList = itemVersionList;
    this.shGx = shGx;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach flag stays false. With true, it would return parent rather than
    // the layout root, and bind would search the container instead.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // Attaching is done by hand after inflation; this dereferences parent, so attachToParent true
    // with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when a break fires it still holds the id that failed.
    int id;
    // A break leaves the block and skips the return, so the code after the block runs only when
    // some lookup came back null.
    missingId: {
      id = R.id.bt_logout;
      // Looks only below the root, among its children and their descendants; a view with this id
      // elsewhere, or the root itself, is not matched.
      TextView btLogout = ViewBindings.findChildViewById(rootView, id);
      if (btLogout == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_about;
      CusUserItem itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      id = R.id.item_cache;
      CusUserItem itemCache = ViewBindings.findChildViewById(rootView, id);
      if (itemCache == null) {
        break missingId;
      }

      // item_gx and sh_gx further down are separate ids, and both must be present in the layout.
      id = R.id.item_gx;
      CusUserItem itemGx = ViewBindings.findChildViewById(rootView, id);
      if (itemGx == null) {
        break missingId;
      }

      id = R.id.item_journal;
      CusUserItem itemJournal = ViewBindings.findChildViewById(rootView, id);
      if (itemJournal == null) {
        break missingId;
      }

      id = R.id.item_login_device;
      CusUserItem itemLoginDevice = ViewBindings.findChildViewById(rootView, id);
      if (itemLoginDevice == null) {
        break missingId;
      }

      id = R.id.item_network_diagnosis;
      CusUserItem itemNetworkDiagnosis = ViewBindings.findChildViewById(rootView, id);
      if (itemNetworkDiagnosis == null) {
        break missingId;
      }

      id = R.id.item_notice;
      CusUserItem itemNotice = ViewBindings.findChildViewById(rootView, id);
      if (itemNotice == null) {
        break missingId;
      }

      id = R.id.item_privacy;
      CusUserItem itemPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacy == null) {
        break missingId;
      }

      id = R.id.item_safe;
      CusUserItem itemSafe = ViewBindings.findChildViewById(rootView, id);
      if (itemSafe == null) {
        break missingId;
      }

      id = R.id.item_teenager;
      CusUserItem itemTeenager = ViewBindings.findChildViewById(rootView, id);
      if (itemTeenager == null) {
        break missingId;
      }

      id = R.id.item_universal;
      CusUserItem itemUniversal = ViewBindings.findChildViewById(rootView, id);
      if (itemUniversal == null) {
        break missingId;
      }

      id = R.id.item_version;
      CusUserItem itemVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemVersion == null) {
        break missingId;
      }

      id = R.id.item_version_list;
      CusUserItem itemVersionList = ViewBindings.findChildViewById(rootView, id);
      if (itemVersionList == null) {
        break missingId;
      }

      // Last lookup in the sequence; if both item_cache and sh_gx were missing, only item_cache
      // would be named, because the first break ends the search.
      id = R.id.sh_gx;
      CustomSwitch shGx = ViewBindings.findChildViewById(rootView, id);
      if (shGx == null) {
        break missingId;
      }

      // Casting the root requires the layout's root to be a LinearLayout, otherwise
      // ClassCastException is thrown here instead of the missing-view error.
      return new ActivitySettingBinding((LinearLayout) rootView, btLogout, cusActionBar, itemAbout,
          itemCache, itemGx, itemJournal, itemLoginDevice, itemNetworkDiagnosis, itemNotice,
          itemPrivacy, itemSafe, itemTeenager, itemUniversal, itemVersion, itemVersionList, shGx);
    }
    // Produces the package:type/entry name of the failing id, for example the package followed by
    // :id/item_cache, which becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
