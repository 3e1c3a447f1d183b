/*
 * Stores the SDK's style settings: widget decorations for each WidgetCate, the class used for
 * loading dialogs, the toolbar back-color style and a luminance limit. The last three each sit in
 * a Delegates holder with a default and a change rule. getCustomLoading builds the set dialog
 * class by reflection through its (Context) constructor and uses the built-in LoadingDialog if
 * that fails. setWidgetDecoration merges caller decorations into a default map that has BUTTON and
 * TITLE_BAR entries.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;

import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.platform.LoadingDialog;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.property.Delegates;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Implement for StyleApiService
 */
public final class StyleApiServiceImpl implements StyleApiService {
    /**
     * Defaults exist only for BUTTON and TITLE_BAR; setWidgetDecoration adds to this map or
     * replaces its entries.
     */
    private final Map<WidgetCate, WidgetDecoration> mStyleDecorationMap = MapX.toMap(new Pair[]{
            new Pair<>(WidgetCate.BUTTON, new WidgetDecorationImpl(WidgetCate.BUTTON)),
            new Pair<>(WidgetCate.TITLE_BAR, new WidgetDecorationImpl(WidgetCate.TITLE_BAR))});

    private final Delegates<Class<? extends AlertDialog>> mLoadingClassDelegate = new Delegates<>(LoadingDialog.class, (current, next) -> current != next);
    private final Delegates<ToolBarBackColorStyle> mToolBarBackColorStyleDelegate = new Delegates<>(ToolBarBackColorStyle.AUTO, (current, next) -> current != next);
    /**
     * The rule is true only for a value that differs from the current one and lies in [0, 1]. For
     * example 0.5f passes, while 1.2f and 0.618f, the current default, do not.
     */
    private final Delegates<Float> mLuminanceLimitDelegate = new Delegates<>(0.618f, (current, next) -> !current.equals(next) && next >= 0.0f && next <= 1.0f);

    @Override
    public AlertDialog getCustomLoading(Context context) {
        AlertDialog alertDialog = null;
        try {
            // getDeclaredConstructor also finds non-public constructors, and setAccessible lets a
            // private one be called.
            Constructor<? extends AlertDialog> loadingClass = mLoadingClassDelegate.getValue().getDeclaredConstructor(Context.class);
            loadingClass.setAccessible(true);
            alertDialog = loadingClass.newInstance(context);
            // This is reached only after newInstance succeeds; if any step throws, control goes to
            // the catch block.
            loadingClass.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a class with no (Context) constructor throws NoSuchMethodException, leaves
        // alertDialog null and yields a new LoadingDialog.
        return alertDialog == null ? new LoadingDialog(context) : alertDialog;
    }

    @Override
    public float getLuminanceLimit() {
        return mLuminanceLimitDelegate.getValue();
    }

    @Override
    public ToolBarBackColorStyle getToolBarBackColorStyle() {
        return mToolBarBackColorStyleDelegate.getValue();
    }

    @Override
    public WidgetDecoration getWidgetDecoration(WidgetCate cate) {
        // Returns null for any category that has no entry in the map.
        return mStyleDecorationMap.get(cate);
    }

    @Override
    public void setCustomLoading(Class<? extends AlertDialog> clz) {
        mLoadingClassDelegate.setValue(clz);
    }

    @Override
    public void setToolBarBackImg(ToolBarBackColorStyle toolBarBackColorStyle) {
        mToolBarBackColorStyleDelegate.setValue(toolBarBackColorStyle);
    }

    @Override
    public void setToolBarBackImg(ToolBarBackColorStyle toolBarBackColorStyle, float luminanceLimit) {
        // The two values go through separate holders, so a luminance outside [0, 1] fails its own
        // rule but the style is still passed to its holder.
        mToolBarBackColorStyleDelegate.setValue(toolBarBackColorStyle);
        mLuminanceLimitDelegate.setValue(luminanceLimit);
    }

    @Override
    public void setWidgetDecoration(List<? extends WidgetDecoration> decorations) {
        // Null entries are removed first, and the rest are keyed by their own WidgetCate.
        Map<WidgetCate, ? extends WidgetDecoration> decorationMap = MapX.associateBy(ListX.filterNotNull(decorations), WidgetDecoration::getWidgetCate);
        // An empty input, or one holding only nulls, leaves the current decorations as they are.
        if (!decorationMap.isEmpty()) {
            mStyleDecorationMap.putAll(decorationMap);
        }
    }
}
