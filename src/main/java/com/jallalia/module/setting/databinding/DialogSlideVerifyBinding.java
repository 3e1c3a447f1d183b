/*
 * Binds the dialog_slide_verify layout, a FrameLayout root holding a close image, a
 * QMUILoadingView, a title and an X5WebView, into one object. inflate builds the tree and bind
 * resolves the four children in order. Any missing view stops binding with a NullPointerException
 * that names it, so a returned binding has all four fields set.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.framework.widget.X5WebView;
import com.jallalia.module.setting.R;
import com.qmuiteam.qmui.widget.QMUILoadingView;

public final class DialogSlideVerifyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final QMUILoadingView pb;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stored as found by ID; bind does no setup on the web view.
   */
  @NonNull
  public final X5WebView webView;

  private DialogSlideVerifyBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose,
      @NonNull QMUILoadingView pb, @NonNull TextView tvTitle, @NonNull X5WebView webView) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.pb = pb;
    this.tvTitle = tvTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSlideVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the call returns the layout's FrameLayout root, then adds it to parent
   * only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static DialogSlideVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_slide_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlideVerifyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Checks run iv_close, pb, tv_title, web_view; the first missing one ends the block and later
    // IDs are not looked up.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.pb;
      QMUILoadingView pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.web_view;
      X5WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after all four lookups succeed, and throws
      // ClassCastException if the root is of another type.
      return new DialogSlideVerifyBinding((FrameLayout) rootView, ivClose, pb, tvTitle, webView);
    }
    // Example: a layout without web_view passes the first three checks, leaving id as
    // R.id.web_view, so the message names web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
