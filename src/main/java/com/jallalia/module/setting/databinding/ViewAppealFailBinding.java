/*
 * Binds view_appeal_fail, a ConstraintLayout with a bt_know button and two text views for a hint
 * and a subtitle. inflate builds the layout and passes the root to bind, which finds bt_know,
 * tv_hint and tv_subtitle in that order. The instance is created only when all three exist, so its
 * fields are non-null. Otherwise the first missing view is reported by its resource name.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;

public final class ViewAppealFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btKnow;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSubtitle;

  private ViewAppealFailBinding(@NonNull ConstraintLayout rootView, @NonNull Button btKnow,
      @NonNull TextView tvHint, @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btKnow = btKnow;
    this.tvHint = tvHint;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppealFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppealFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach argument is false here. Attaching at inflate time would return the
    // parent, which bind would then search and cast in place of this layout's root. Attachment
    // goes instead through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_appeal_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppealFailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.bt_know;
      Button btKnow = ViewBindings.findChildViewById(rootView, id);
      if (btKnow == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Reached only when every lookup above has returned a view.
      return new ViewAppealFailBinding((ConstraintLayout) rootView, btKnow, tvHint, tvSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
