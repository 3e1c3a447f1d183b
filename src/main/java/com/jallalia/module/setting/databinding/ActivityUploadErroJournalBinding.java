/*
 * Binds the activity_upload_erro_journal layout to three typed child views: a start text view, an
 * action bar and a time item row. inflate builds the tree and passes the root to bind. bind finds
 * each id in turn and returns an instance only when all three exist. If any is missing, it throws
 * a NullPointerException naming the first one missing.
 */
package com.jallalia.module.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalia.lib.widget.CusActionBar;
import com.jallalia.lib.widget.CusUserItem;
import com.jallalia.module.setting.R;

public final class ActivityUploadErroJournalBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnStart;

  @NonNull
  public final CusActionBar cusActionBar;

  @NonNull
  public final CusUserItem itemTime;

  /**
   * Private, so every instance is built by bind from views already checked against null.
   */
  private ActivityUploadErroJournalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStart, @NonNull CusActionBar cusActionBar,
      @NonNull CusUserItem itemTime) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.cusActionBar = cusActionBar;
    this.itemTime = itemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadErroJournalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUploadErroJournalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false for the inflater in both cases, so the returned view is always the layout
    // root rather than parent.
    View root = inflater.inflate(R.layout.activity_upload_erro_journal, parent, false);
    // Only this branch dereferences parent, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadErroJournalBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, so a break leaves the failing id here for the message.
    int id;
    missingId: {
      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.cusActionBar;
      CusActionBar cusActionBar = ViewBindings.findChildViewById(rootView, id);
      if (cusActionBar == null) {
        break missingId;
      }

      id = R.id.item_time;
      CusUserItem itemTime = ViewBindings.findChildViewById(rootView, id);
      if (itemTime == null) {
        break missingId;
      }

      // Reached only when all three views were found; the cast requires the layout's root to be a
      // LinearLayout.
      return new ActivityUploadErroJournalBinding((LinearLayout) rootView, btnStart, cusActionBar,
          itemTime);
    }
    // Turns the failing id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
