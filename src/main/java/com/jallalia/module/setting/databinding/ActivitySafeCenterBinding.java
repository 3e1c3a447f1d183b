/*
 * Gives typed, non-null access to twelve views of a LinearLayout-rooted screen: three ImageViews,
 * three ConstraintLayout rows and six TextViews. Instances come only from the static factories.
 * inflate builds the tree from R.layout.activity_safe_center and passes its root to bind. bind
 * resolves each child by id and either returns a complete binding or throws. Every field is final
 * and set once in the private constructor, so a binding never holds a partial set of views.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;

public final class ActivitySafeCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ConstraintLayout itemComplaint;

  @NonNull
  public final ConstraintLayout itemFreeze;

  @NonNull
  public final ConstraintLayout itemLogout;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvBottom2;

  @NonNull
  public final TextView tvBottom3;

  @NonNull
  public final TextView tvTop;

  @NonNull
  public final TextView tvTop1;

  @NonNull
  public final TextView tvTop2;

  /**
   * Called only from bind, after all twelve lookups succeeded; it stores the references without
   * checking them again.
   */
  private ActivitySafeCenterBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView7,
      @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull ConstraintLayout itemComplaint, @NonNull ConstraintLayout itemFreeze,
      @NonNull ConstraintLayout itemLogout, @NonNull TextView tvBottom,
      @NonNull TextView tvBottom2, @NonNull TextView tvBottom3, @NonNull TextView tvTop,
      @NonNull TextView tvTop1, @NonNull TextView tvTop2) {
    this.rootView = rootView;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.itemComplaint = itemComplaint;
    this.itemFreeze = itemFreeze;
    this.itemLogout = itemLogout;
    this.tvBottom = tvBottom;
    this.tvBottom2 = tvBottom2;
    this.tvBottom3 = tvBottom3;
    this.tvTop = tvTop;
    this.tvTop1 = tvTop1;
    this.tvTop2 = tvTop2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySafeCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's own layout_* attributes have
    // no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySafeCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach: with attachToRoot true it would return the parent
    // rather than the inflated root, and bind needs the root. The parent is still passed so the
    // root gets layout params suited to it.
    View root = inflater.inflate(R.layout.activity_safe_center, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySafeCenterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, so the first absent id wins: if both item_freeze and tv_top
    // are missing, id still holds R.id.item_freeze when the block is left.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.item_complaint;
      ConstraintLayout itemComplaint = ViewBindings.findChildViewById(rootView, id);
      if (itemComplaint == null) {
        break missingId;
      }

      id = R.id.item_freeze;
      ConstraintLayout itemFreeze = ViewBindings.findChildViewById(rootView, id);
      if (itemFreeze == null) {
        break missingId;
      }

      id = R.id.item_logout;
      ConstraintLayout itemLogout = ViewBindings.findChildViewById(rootView, id);
      if (itemLogout == null) {
        break missingId;
      }

      id = R.id.tv_bottom;
      TextView tvBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.tv_bottom2;
      TextView tvBottom2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBottom2 == null) {
        break missingId;
      }

      id = R.id.tv_bottom3;
      TextView tvBottom3 = ViewBindings.findChildViewById(rootView, id);
      if (tvBottom3 == null) {
        break missingId;
      }

      id = R.id.tv_top;
      TextView tvTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTop == null) {
        break missingId;
      }

      id = R.id.tv_top1;
      TextView tvTop1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTop1 == null) {
        break missingId;
      }

      id = R.id.tv_top2;
      TextView tvTop2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTop2 == null) {
        break missingId;
      }

      // Reached only when all twelve views were found; a root that is not a LinearLayout fails
      // here with ClassCastException instead of the missing-view error.
      return new ActivitySafeCenterBinding((LinearLayout) rootView, imageView7, imageView8,
          imageView9, itemComplaint, itemFreeze, itemLogout, tvBottom, tvBottom2, tvBottom3, tvTop,
          tvTop1, tvTop2);
    }
    // getResourceName yields the package:type/entry form, so a missing tv_bottom3 gives a message
    // ending in id/tv_bottom3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
