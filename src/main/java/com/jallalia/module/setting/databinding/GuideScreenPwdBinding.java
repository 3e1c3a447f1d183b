/*
 * Wraps the guide_screen_pwd layout, whose LinearLayout root is the only view it exposes. inflate
 * builds the layout and passes it to bind, which does no child lookups and so cannot fail on a
 * missing id.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jallalia.module.setting.R;

public final class GuideScreenPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private GuideScreenPwdBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideScreenPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideScreenPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_screen_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideScreenPwdBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a NullPointerException naming rootView. A non-null root of
    // any type other than LinearLayout fails at the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new GuideScreenPwdBinding((LinearLayout) rootView);
  }
}
