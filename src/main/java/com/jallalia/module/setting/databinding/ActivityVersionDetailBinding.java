/*
 * Binds the activity_version_detail layout, whose root is a CusAppActionLayout, to that root and
 * to one X5WebView child. inflate builds the tree and hands the root to bind. bind casts the root
 * first and then looks up tv_content, failing with a NullPointerException naming the id if it is
 * absent.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.framework.widget.X5WebView;
import com.jallalia.lib.widget.CusAppActionLayout;
import com.jallalia.module.setting.R;

public final class ActivityVersionDetailBinding implements ViewBinding {
  /**
   * getRoot returns this field, which is the same object as caal.
   */
  @NonNull
  private final CusAppActionLayout rootView;

  @NonNull
  public final CusAppActionLayout caal;

  @NonNull
  public final X5WebView tvContent;

  private ActivityVersionDetailBinding(@NonNull CusAppActionLayout rootView,
      @NonNull CusAppActionLayout caal, @NonNull X5WebView tvContent) {
    this.rootView = rootView;
    this.caal = caal;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public CusAppActionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVersionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVersionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the result is the layout root, as bind requires.
    View root = inflater.inflate(R.layout.activity_version_detail, parent, false);
    // Requires a non-null parent when true, since parent is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVersionDetailBinding bind(@NonNull View rootView) {
    // The root layout itself is also exposed as the caal view.
    CusAppActionLayout caal = (CusAppActionLayout) rootView;

    // The root cast above runs before any lookup, so a root of another type throws
    // ClassCastException even if tv_content exists.
    int id;
    missingId: {
      id = R.id.tv_content;
      // The root cannot match here, because the search covers only its children and their
      // descendants.
      X5WebView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The same view is passed as both rootView and caal, so both references always point to one
      // object.
      return new ActivityVersionDetailBinding((CusAppActionLayout) rootView, caal, tvContent);
    }
    // Yields the package:type/entry name of tv_content for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
