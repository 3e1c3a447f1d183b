/*
 * Binds the dialog_select_avatar layout, a QMUILinearLayout root with album, camera and cancel
 * text views, into one object. Both inflate overloads end in bind, which checks the three text
 * views by ID in that order. llParent is taken from the root itself rather than looked up, so it
 * holds the same object as getRoot.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.module.setting.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

public final class DialogSelectAvatarBinding implements ViewBinding {
  @NonNull
  private final QMUILinearLayout rootView;

  /**
   * Refers to the same object as rootView, so changes made through either act on the dialog's top
   * layout.
   */
  @NonNull
  public final QMUILinearLayout llParent;

  @NonNull
  public final TextView tvAlbum;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvCancel;

  private DialogSelectAvatarBinding(@NonNull QMUILinearLayout rootView,
      @NonNull QMUILinearLayout llParent, @NonNull TextView tvAlbum, @NonNull TextView tvCamera,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.llParent = llParent;
    this.tvAlbum = tvAlbum;
    this.tvCamera = tvCamera;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_select_avatar, parent, false);
    // Inflation itself passes false, so the returned view is the layout's root. attachToParent
    // true needs a non-null parent here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectAvatarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // The cast comes first, so a root of another type throws ClassCastException before any text
      // view is checked. The root cannot be missing, so no ID is set for it.
      QMUILinearLayout llParent = (QMUILinearLayout) rootView;

      id = R.id.tv_album;
      TextView tvAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbum == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      TextView tvCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera == null) {
        break missingId;
      }

      // Example: if album and camera are found but cancel is not, id ends as R.id.tv_cancel and
      // the message names tv_cancel.
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      return new DialogSelectAvatarBinding((QMUILinearLayout) rootView, llParent, tvAlbum, tvCamera,
          tvCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
