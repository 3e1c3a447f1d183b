/*
 * Binds view_appeal_ing, a ConstraintLayout from which only tv_custitle is exposed. inflate
 * inflates the layout, adds it to the parent when asked (the parent must then be non-null), and
 * hands the root to bind, which searches for that one id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;

public final class ViewAppealIngBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCustitle;

  private ViewAppealIngBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCustitle) {
    this.rootView = rootView;
    this.tvCustitle = tvCustitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppealIngBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppealIngBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root the parent's layout params while keeping
    // the root as the returned view.
    View root = inflater.inflate(R.layout.view_appeal_ing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppealIngBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // With a single lookup, R.id.tv_custitle is the only id that can reach the throw below, so the
    // message always ends with that name.
    missingId: {
      id = R.id.tv_custitle;
      TextView tvCustitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCustitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails at this cast, even after tv_custitle has been
      // found.
      return new ViewAppealIngBinding((ConstraintLayout) rootView, tvCustitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
