/*
 * Holds typed references to a Button, a CusActionBar, an EditText, a ScrollView and a TextView
 * found under the LinearLayout root of R.layout.activity_ping. inflate creates the tree, bind
 * checks the five children in order, and the private constructor stores them only when all five
 * are present; otherwise bind throws.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.module.setting.R;

public final class ActivityPingBinding implements ViewBinding {
  /**
   * Set from the cast in bind and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPing;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final EditText editPing;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvPing;

  /**
   * Private, so every instance comes from bind with all five views already found.
   */
  private ActivityPingBinding(@NonNull LinearLayout rootView, @NonNull Button btnPing,
      @NonNull CusActionBar cusActionBar, @NonNull EditText editPing,
      @NonNull ScrollView scrollView, @NonNull TextView tvPing) {
    this.rootView = rootView;
    this.btnPing = btnPing;
    this.cusActionBar = cusActionBar;
    this.editPing = editPing;
    this.scrollView = scrollView;
    this.tvPing = tvPing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; a given parent only supplies layout parameters, and
    // addView attaches the view so bind always sees the inflated root.
    View root = inflater.inflate(R.layout.activity_ping, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_ping;
      Button btnPing = ViewBindings.findChildViewById(rootView, id);
      if (btnPing == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.edit_ping;
      EditText editPing = ViewBindings.findChildViewById(rootView, id);
      if (editPing == null) {
        break missingId;
      }

      // The ScrollView and the TextView are separate required lookups. The block stops at
      // scroll_view if that view is missing, even when tv_ping is missing as well.
      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_ping;
      TextView tvPing = ViewBindings.findChildViewById(rootView, id);
      if (tvPing == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed to bind is not a LinearLayout.
      return new ActivityPingBinding((LinearLayout) rootView, btnPing, cusActionBar, editPing,
          scrollView, tvPing);
    }
    // The missing view is reported by its package:type/entry resource name, for example
    // "<package>:id/edit_ping", rather than by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
