/*
 * Holds typed references to the views of the fragment_number_screen_pwd layout, whose root is a
 * KeyboardLayout. Callers get an instance from inflate, which builds the layout and hands it to
 * bind, or from bind directly on a root that is already inflated. bind resolves seven child views
 * by id and builds the object only if every one is found, so all public fields are non-null once
 * an instance exists.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.KeyboardLayout;
import com.jallalia.lib.widget.pwd.NumberPwdView;
import com.jallalia.module.setting.R;

public final class FragmentNumberScreenPwdBinding implements ViewBinding {
  @NonNull
  private final KeyboardLayout rootView;

  @NonNull
  public final ConstraintLayout clNumPwdContent;

  @NonNull
  public final ImageView imgUserIcon;

  @NonNull
  public final AppCompatImageView ivFingerprint;

  /**
   * This is the same object that getRoot returns, because bind assigns the one cast root to both.
   */
  @NonNull
  public final KeyboardLayout keyboardLayout;

  @NonNull
  public final NumberPwdView numberPwdView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvInputHint;

  @NonNull
  public final TextView tvUseGesturePwd;

  private FragmentNumberScreenPwdBinding(@NonNull KeyboardLayout rootView,
      @NonNull ConstraintLayout clNumPwdContent, @NonNull ImageView imgUserIcon,
      @NonNull AppCompatImageView ivFingerprint, @NonNull KeyboardLayout keyboardLayout,
      @NonNull NumberPwdView numberPwdView, @NonNull ScrollView scrollView,
      @NonNull TextView tvInputHint, @NonNull TextView tvUseGesturePwd) {
    this.rootView = rootView;
    this.clNumPwdContent = clNumPwdContent;
    this.imgUserIcon = imgUserIcon;
    this.ivFingerprint = ivFingerprint;
    this.keyboardLayout = keyboardLayout;
    this.numberPwdView = numberPwdView;
    this.scrollView = scrollView;
    this.tvInputHint = tvInputHint;
    this.tvUseGesturePwd = tvUseGesturePwd;
  }

  @Override
  @NonNull
  public KeyboardLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNumberScreenPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNumberScreenPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attachToParent is true. The parent still supplies
    // layout params, but the view is added only by the explicit addView below. Inflating with
    // attach set to true would return the parent instead of this layout's root, and bind would
    // then cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_number_screen_pwd, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNumberScreenPwdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching. When a search returns null, the break leaves id
    // naming exactly the missing view, and only a full pass reaches the return inside the block.
    missingId: {
      id = R.id.clNumPwdContent;
      ConstraintLayout clNumPwdContent = ViewBindings.findChildViewById(rootView, id);
      if (clNumPwdContent == null) {
        break missingId;
      }

      id = R.id.imgUserIcon;
      ImageView imgUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgUserIcon == null) {
        break missingId;
      }

      id = R.id.iv_fingerprint;
      AppCompatImageView ivFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (ivFingerprint == null) {
        break missingId;
      }

      // The root itself is used as keyboardLayout instead of being searched for, and this cast
      // throws ClassCastException if bind gets a root of another type.
      KeyboardLayout keyboardLayout = (KeyboardLayout) rootView;

      id = R.id.numberPwdView;
      NumberPwdView numberPwdView = ViewBindings.findChildViewById(rootView, id);
      if (numberPwdView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvInputHint;
      TextView tvInputHint = ViewBindings.findChildViewById(rootView, id);
      if (tvInputHint == null) {
        break missingId;
      }

      id = R.id.tvUseGesturePwd;
      TextView tvUseGesturePwd = ViewBindings.findChildViewById(rootView, id);
      if (tvUseGesturePwd == null) {
        break missingId;
      }

      return new FragmentNumberScreenPwdBinding((KeyboardLayout) rootView, clNumPwdContent,
          imgUserIcon, ivFingerprint, keyboardLayout, numberPwdView, scrollView, tvInputHint,
          tvUseGesturePwd);
    }
    // Example: if clNumPwdContent and imgUserIcon are found but iv_fingerprint is not, id still
    // holds R.id.iv_fingerprint, and the message ends with its full resource name in the form
    // package:id/iv_fingerprint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
