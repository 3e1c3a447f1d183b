/*
 * Builds a plain vertical screen in code, with no layout resource: a centred message saying
 * payment is unavailable and a close button that finishes the screen. When the screen is destroyed
 * because it is finishing, for any reason, it calls Navigation.finishPending with FAIL and the
 * same message text. A destroy caused by a configuration change reports nothing.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.platform.app.Navigation;

/**
 * Stand-in for the pay SDK's own screens: the payment service behind them is not available here.
 * The screen says so; when it closes, the pending business ends unpaid (FAIL).
 */
public class WbxStandInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 24 dp to pixels for the padding on all four sides. On a screen of density 3
        // this gives 72 px, and the cast truncates any fraction.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.wbx_sdk_payment_unavailable);
        layout.addView(message);
        Button close = new Button(this);
        close.setText(R.string.wbx_sdk_close);
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates a real close (the button, back, or finish) from a destroy for a
        // configuration change such as rotation. This way a recreated screen does not end the
        // business.
        if (isFinishing()) {
            Navigation.finishPending(Status.FAIL, getString(R.string.wbx_sdk_payment_unavailable));
        }
        super.onDestroy();
    }
}
