/*
 * Binds the fragment_auto_logout layout, a ConstraintLayout root with a ScrollView and three
 * AppCompatTextView fields for confirm, content and title, into one object. inflate builds the
 * tree and bind resolves the four children by ID in order. The first missing view aborts with a
 * NullPointerException naming it, so every returned binding has all fields non-null.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;

public final class FragmentAutoLogoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by ID like the text views; bind does not check whether the text views sit inside this
   * scroll view.
   */
  @NonNull
  public final ScrollView slContent;

  @NonNull
  public final AppCompatTextView tvConfirm;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private, so instances exist only after bind's checks pass.
   */
  private FragmentAutoLogoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView slContent, @NonNull AppCompatTextView tvConfirm,
      @NonNull AppCompatTextView tvContent, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.slContent = slContent;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout's ConstraintLayout root; addView then attaches it only
    // on request, with a non-null parent required.
    View root = inflater.inflate(R.layout.fragment_auto_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoLogoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Order is sl_content, tv_confirm, tv_content, tv_title; only the first missing view is
    // reported.
    missingId: {
      id = R.id.sl_content;
      ScrollView slContent = ViewBindings.findChildViewById(rootView, id);
      if (slContent == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      // The generic lookup result is cast to AppCompatTextView on assignment, so a view of an
      // unrelated type under this ID throws ClassCastException here rather than the missing-view
      // exception.
      AppCompatTextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      AppCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Cast after all four lookups; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new FragmentAutoLogoutBinding((ConstraintLayout) rootView, slContent, tvConfirm,
          tvContent, tvTitle);
    }
    // Example: with tv_content missing, id holds R.id.tv_content and the message ends in
    // id/tv_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
