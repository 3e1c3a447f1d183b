// Stand-in for DividerDecoration (com.fondesa.recyclerviewdivider, served 3.3.0): there it is a Kotlin file facade
// that Kotlin callers can't see; this Java class has the same static builder, handing on to the served DividerBuilder.
package com.fondesa.recyclerviewdivider;

import android.content.Context;

public final class DividerDecoration {

    private DividerDecoration() {
    }

    public static DividerBuilder builder(Context context) {
        return new DividerBuilder(context);
    }
}
