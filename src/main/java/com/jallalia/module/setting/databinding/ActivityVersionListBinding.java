/*
 * Binds the activity_version_list layout, whose root is a CusAppActionLayout, to its single
 * XRecyclerView child. inflate builds the tree and passes the root to bind. bind returns an
 * instance when that child exists and otherwise throws a NullPointerException naming its id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jallalia.lib.widget.CusAppActionLayout;
import com.jallalia.module.setting.R;

public final class ActivityVersionListBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as CusAppActionLayout.
   */
  @NonNull
  private final CusAppActionLayout rootView;

  @NonNull
  public final XRecyclerView xRecyclerView;

  private ActivityVersionListBinding(@NonNull CusAppActionLayout rootView,
      @NonNull XRecyclerView xRecyclerView) {
    this.rootView = rootView;
    this.xRecyclerView = xRecyclerView;
  }

  @Override
  @NonNull
  public CusAppActionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVersionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVersionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false, so the result is the layout root and never parent.
    View root = inflater.inflate(R.layout.activity_version_list, parent, false);
    // Dereferences parent, so true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVersionListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.xRecyclerView;
      // Only the root's descendants are searched; null here means no child carries this id.
      XRecyclerView xRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (xRecyclerView == null) {
        break missingId;
      }

      // The root must be a CusAppActionLayout, or this cast throws ClassCastException.
      return new ActivityVersionListBinding((CusAppActionLayout) rootView, xRecyclerView);
    }
    // Gives the full package:type/entry name of xRecyclerView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
