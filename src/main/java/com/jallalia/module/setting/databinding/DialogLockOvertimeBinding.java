/*
 * Binds the dialog_lock_overtime layout, a QMUILinearLayout root with two text buttons, a
 * WheelPicker and a title, into one object. inflate builds the view tree and hands it to bind,
 * which looks up each child by ID in a fixed order and throws on the first one missing. qmuiLl is
 * not looked up: it is the root itself, so it and getRoot return the same object.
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

import com.jallalia.lib.widget.datepicker.WheelPicker;
import com.jallalia.module.setting.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

public final class DialogLockOvertimeBinding implements ViewBinding {
  @NonNull
  private final QMUILinearLayout rootView;

  @NonNull
  public final TextView btnDialogDateCancel;

  @NonNull
  public final TextView btnDialogDateDecide;

  @NonNull
  public final WheelPicker pickerDialog;

  /**
   * Same object as rootView; bind takes it from the root rather than finding it by ID, so it can
   * never be reported missing.
   */
  @NonNull
  public final QMUILinearLayout qmuiLl;

  @NonNull
  public final TextView tvTitle;

  private DialogLockOvertimeBinding(@NonNull QMUILinearLayout rootView,
      @NonNull TextView btnDialogDateCancel, @NonNull TextView btnDialogDateDecide,
      @NonNull WheelPicker pickerDialog, @NonNull QMUILinearLayout qmuiLl,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogDateCancel = btnDialogDateCancel;
    this.btnDialogDateDecide = btnDialogDateDecide;
    this.pickerDialog = pickerDialog;
    this.qmuiLl = qmuiLl;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLockOvertimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLockOvertimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the layout's root, which bind casts. The separate
    // addView attaches it only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_lock_overtime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLockOvertimeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Lookups run in the order cancel, decide, picker, title. Only the first missing view is
    // reported, even when several are missing.
    missingId: {
      id = R.id.btn_dialog_date_cancel;
      TextView btnDialogDateCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogDateCancel == null) {
        break missingId;
      }

      id = R.id.btn_dialog_date_decide;
      TextView btnDialogDateDecide = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogDateDecide == null) {
        break missingId;
      }

      id = R.id.picker_dialog;
      WheelPicker pickerDialog = ViewBindings.findChildViewById(rootView, id);
      if (pickerDialog == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root of another type throws
      // ClassCastException before tv_title is checked.
      QMUILinearLayout qmuiLl = (QMUILinearLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogLockOvertimeBinding((QMUILinearLayout) rootView, btnDialogDateCancel,
          btnDialogDateDecide, pickerDialog, qmuiLl, tvTitle);
    }
    // Example: if picker_dialog is absent, id holds R.id.picker_dialog and the message ends in
    // id/picker_dialog.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
