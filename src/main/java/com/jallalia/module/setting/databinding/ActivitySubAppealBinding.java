/*
 * Binds the activity_sub_appeal layout to nine typed child views, among them a submit button, a
 * text field, two count labels, a scroll view and a list. inflate creates the tree and forwards
 * its root to bind. bind looks up each id in order and returns a new instance only when all nine
 * are found. A missing id stops the search and throws a NullPointerException that names it. A view
 * whose type differs from the declared field type fails with a cast error instead.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivitySubAppealBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btSubmit;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final View line;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvContentNum;

  @NonNull
  public final TextView tvImgNum;

  @NonNull
  public final TextView tvPic;

  /**
   * Private; bind is the only caller and passes already-checked, non-null views.
   */
  private ActivitySubAppealBinding(@NonNull LinearLayout rootView, @NonNull Button btSubmit,
      @NonNull CusActionBar cusActionBar, @NonNull EditText etContent, @NonNull View line,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvContentNum, @NonNull TextView tvImgNum, @NonNull TextView tvPic) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.cusActionBar = cusActionBar;
    this.etContent = etContent;
    this.line = line;
    this.nestedScrollView = nestedScrollView;
    this.recyclerView = recyclerView;
    this.tvContentNum = tvContentNum;
    this.tvImgNum = tvImgNum;
    this.tvPic = tvPic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubAppealBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubAppealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when asked to attach, because attaching here would make the
    // inflater return parent instead of the layout root.
    View root = inflater.inflate(R.layout.activity_sub_appeal, parent, false);
    // Requires a non-null parent when true, since parent is dereferenced only on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubAppealBinding bind(@NonNull View rootView) {
    // Records which id is being looked up, so the error message after the block can name it.
    int id;
    missingId: {
      id = R.id.bt_submit;
      // The generic lookup is cast to Button on assignment; a view with this id of an unrelated
      // type throws ClassCastException rather than being treated as missing.
      Button btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.line;
      // Typed as plain View, so any view with this id is accepted and only its absence can fail.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_content_num;
      TextView tvContentNum = ViewBindings.findChildViewById(rootView, id);
      if (tvContentNum == null) {
        break missingId;
      }

      id = R.id.tv_img_num;
      TextView tvImgNum = ViewBindings.findChildViewById(rootView, id);
      if (tvImgNum == null) {
        break missingId;
      }

      id = R.id.tv_pic;
      TextView tvPic = ViewBindings.findChildViewById(rootView, id);
      if (tvPic == null) {
        break missingId;
      }

      // Reached only when no break fired; the cast requires the layout's root to be a
      // LinearLayout.
      return new ActivitySubAppealBinding((LinearLayout) rootView, btSubmit, cusActionBar,
          etContent, line, nestedScrollView, recyclerView, tvContentNum, tvImgNum, tvPic);
    }
    // Builds the package:type/entry name for the id that was not found, used in the exception text
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
