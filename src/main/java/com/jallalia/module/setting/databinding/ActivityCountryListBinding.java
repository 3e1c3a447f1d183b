/*
 * Inflates or wraps the activity_country_list layout and returns one object holding typed, final
 * references to its views, so callers reach them without repeated lookups. Both inflate overloads
 * end in bind. bind looks up each required child by id in a fixed order and builds the instance
 * only when all of them are found; otherwise it throws and names the first absent id. The root is
 * a QMUILinearLayout, returned by getRoot and also held in llParent, which points to the same
 * object.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.contact.SideBar2;
import com.jallalia.module.setting.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

@SuppressWarnings("all")
public final class ActivityCountryListBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as QMUILinearLayout
   * rather than as a plain View.
   */
  @NonNull
  private final QMUILinearLayout rootView;

  @NonNull
  public final TextView contactDialog;

  @NonNull
  public final SideBar2 contactZsidebar;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final QMUILinearLayout llParent;

  @NonNull
  public final RecyclerView xRecyclerView;

  private ActivityCountryListBinding(@NonNull QMUILinearLayout rootView,
      @NonNull TextView contactDialog, @NonNull SideBar2 contactZsidebar,
      @NonNull CusActionBar cusActionBar, @NonNull RelativeLayout layoutContent,
      @NonNull QMUILinearLayout llParent, @NonNull RecyclerView xRecyclerView) {
    this.rootView = rootView;
    this.contactDialog = contactDialog;
    this.contactZsidebar = contactZsidebar;
    this.cusActionBar = cusActionBar;
    this.layoutContent = layoutContent;
    this.llParent = llParent;
    this.xRecyclerView = xRecyclerView;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCountryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCountryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout parameters apply to the inflated root, but attaching is
    // left false and done by addView afterwards. A true attachToParent therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_country_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCountryListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.contact_dialog;
      TextView contactDialog = ViewBindings.findChildViewById(rootView, id);
      if (contactDialog == null) {
        break missingId;
      }

      id = R.id.contact_zsidebar;
      SideBar2 contactZsidebar = ViewBindings.findChildViewById(rootView, id);
      if (contactZsidebar == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      // llParent is the root itself, so it comes from casting rootView instead of from a child
      // lookup. It needs no null check and can never trigger the missing-view error.
      QMUILinearLayout llParent = (QMUILinearLayout) rootView;

      id = R.id.xRecyclerView;
      RecyclerView xRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (xRecyclerView == null) {
        break missingId;
      }

      return new ActivityCountryListBinding((QMUILinearLayout) rootView, contactDialog,
          contactZsidebar, cusActionBar, layoutContent, llParent, xRecyclerView);
    }
    // getResourceName turns the numeric id into a readable package:id/entry name. For example, if
    // the four earlier lookups succeed and layoutContent is absent, the message ends in
    // id/layoutContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
