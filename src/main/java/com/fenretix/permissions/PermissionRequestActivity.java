/*
 * Runs one runtime permission request for the caller and finishes with the answer. onCreate asks
 * only on first creation, so a recreated instance, for example after rotation, waits for the
 * pending callback instead of asking twice. A missing or empty list ends the screen at once as
 * cancelled.
 */
package com.fenretix.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through screen that asks for the permissions in its PERMISSIONS extra and returns the
 * grant results (GRANT_RESULTS) as its result.
 */
public class PermissionRequestActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "PERMISSIONS";
    public static final String EXTRA_GRANT_RESULTS = "GRANT_RESULTS";
    private static final int REQUEST_CODE = 0x5a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Echoes back the permissions the system reported, which line up index by index with
        // grantResults.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_GRANT_RESULTS, grantResults));
        finish();
    }
}
