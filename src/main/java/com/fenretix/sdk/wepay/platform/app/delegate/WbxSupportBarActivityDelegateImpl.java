package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;

/**
 * The screen's title bar: a back button that finishes the screen and a title label.
 */
public class WbxSupportBarActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter {
    private TextView labelTextView;

    @Override
    public void onActivityInitView(Activity activity) {
        labelTextView = activity.findViewById(R.id.wbx_sdk_bar_title);
        View back = activity.findViewById(R.id.wbx_sdk_bar_back);
        if (back != null) {
            back.setOnClickListener(v -> activity.onBackPressed());
        }
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }
}
