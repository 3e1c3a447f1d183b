package com.jallalia.lib.utlis.varyView;

import android.content.Context;
import android.view.View;

/**
 * Puts another layout (loading, empty, error) in the place of a view and back.
 */
public interface IVaryViewHelper {

    /** The layout now shown in the view's place. */
    View getCurrentLayout();

    /** Puts the original view back. */
    void restoreView();

    /** Shows view in the place of the original view. */
    void showLayout(View view);

    /** Inflates layoutId against the original view's parent, without attaching it. */
    View inflate(int layoutId);

    Context getContext();

    /** The original view. */
    View getView();
}
