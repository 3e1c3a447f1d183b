/*
 * Creates a RequestQueue whose default policy is built from 2500, 1 and 1f.
 */
package com.fenretix.volley.toolbox;

import android.content.Context;

import com.fenretix.volley.DefaultRetryPolicy;
import com.fenretix.volley.RequestQueue;

/**
 * Builds request queues.
 */
public final class Volley {
    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new DefaultRetryPolicy(2500, 1, 1f));
    }
}
