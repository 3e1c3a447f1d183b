/*
 * Declares the SDK's look settings as setters paired with getters. They cover a custom loading
 * dialog class, the toolbar back icon style with a luminance limit, and widget decorations looked
 * up by WidgetCate.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.AlertDialog;
import android.content.Context;

import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;

import java.util.List;

/**
 * The SDK's look: loading dialog, toolbar back icon and widget decorations.
 */
public interface StyleApiService {
    AlertDialog getCustomLoading(Context context);

    float getLuminanceLimit();

    ToolBarBackColorStyle getToolBarBackColorStyle();

    WidgetDecoration getWidgetDecoration(WidgetCate cate);

    void setCustomLoading(Class<? extends AlertDialog> clz);

    void setToolBarBackImg(ToolBarBackColorStyle toolBarBackColorStyle);

    void setToolBarBackImg(ToolBarBackColorStyle toolBarBackColorStyle, float luminanceLimit);

    void setWidgetDecoration(List<? extends WidgetDecoration> decorations);
}
