/*
 * Binds the activity_set_size layout to typed view references. Either inflate method builds the
 * view tree and passes its root to bind. bind looks up ten child views by id and builds an
 * instance only when every one is found. The instance keeps no state beyond these final
 * references, so callers read the public fields directly and get the tree from getRoot. A missing
 * child stops the lookups at the first gap and throws a NullPointerException naming that id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.shadow.RoundShadowImage;
import com.jallalia.module.setting.R;
import com.jallalia.module.setting.widget.SetTextSizeView;

public final class ActivitySetSizeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final RoundShadowImage rsFrom1;

  @NonNull
  public final RoundShadowImage rsFrom2;

  @NonNull
  public final RoundShadowImage rsSelf;

  @NonNull
  public final TextView tvMaxA;

  @NonNull
  public final TextView tvMinA;

  @NonNull
  public final TextView tvSize1;

  @NonNull
  public final TextView tvSize2;

  @NonNull
  public final TextView tvSize3;

  @NonNull
  public final SetTextSizeView viewTextSize;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter.
   */
  private ActivitySetSizeBinding(@NonNull RelativeLayout rootView,
      @NonNull CusActionBar cusActionBar, @NonNull RoundShadowImage rsFrom1,
      @NonNull RoundShadowImage rsFrom2, @NonNull RoundShadowImage rsSelf,
      @NonNull TextView tvMaxA, @NonNull TextView tvMinA, @NonNull TextView tvSize1,
      @NonNull TextView tvSize2, @NonNull TextView tvSize3,
      @NonNull SetTextSizeView viewTextSize) {
    this.rootView = rootView;
    this.cusActionBar = cusActionBar;
    this.rsFrom1 = rsFrom1;
    this.rsFrom2 = rsFrom2;
    this.rsSelf = rsSelf;
    this.tvMaxA = tvMaxA;
    this.tvMinA = tvMinA;
    this.tvSize1 = tvSize1;
    this.tvSize2 = tvSize2;
    this.tvSize3 = tvSize3;
    this.viewTextSize = viewTextSize;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false. With true, the inflater would return
    // the parent instead of the layout's root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_set_size, parent, false);
    // parent is only dereferenced here, so it may be null only when attachToParent is false; a
    // null parent with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetSizeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    // Any break skips the return and lands on the error code after the block, so reaching the
    // return means all ten lookups succeeded.
    missingId: {
      id = R.id.cusActionBar;
      // Searches the root's children and their descendants, not the root itself, and yields null
      // when no view has the id.
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.rs_from_1;
      RoundShadowImage rsFrom1 = ViewBindings.findChildViewById(rootView, id);
      if (rsFrom1 == null) {
        break missingId;
      }

      id = R.id.rs_from_2;
      RoundShadowImage rsFrom2 = ViewBindings.findChildViewById(rootView, id);
      if (rsFrom2 == null) {
        break missingId;
      }

      id = R.id.rs_self;
      RoundShadowImage rsSelf = ViewBindings.findChildViewById(rootView, id);
      if (rsSelf == null) {
        break missingId;
      }

      id = R.id.tv_max_a;
      TextView tvMaxA = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxA == null) {
        break missingId;
      }

      id = R.id.tv_min_a;
      TextView tvMinA = ViewBindings.findChildViewById(rootView, id);
      if (tvMinA == null) {
        break missingId;
      }

      id = R.id.tv_size_1;
      TextView tvSize1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize1 == null) {
        break missingId;
      }

      id = R.id.tv_size_2;
      TextView tvSize2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize2 == null) {
        break missingId;
      }

      id = R.id.tv_size_3;
      TextView tvSize3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize3 == null) {
        break missingId;
      }

      id = R.id.view_text_size;
      SetTextSizeView viewTextSize = ViewBindings.findChildViewById(rootView, id);
      if (viewTextSize == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivitySetSizeBinding((RelativeLayout) rootView, cusActionBar, rsFrom1, rsFrom2,
          rsSelf, tvMaxA, tvMinA, tvSize1, tvSize2, tvSize3, viewTextSize);
    }
    // Gives the full package:type/entry form, so a missing tv_size_2 is reported as the package
    // name followed by :id/tv_size_2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
