package com.jallalia.lib.widget.menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

/**
 * One entry of a FloatMenu: its text, its icon, an optional Lottie animation shown in place of the
 * icon (-1: none), and whether it is enabled (a disabled entry is dimmed).
 */
public class MenuItem {
    private String item;
    @DrawableRes
    private int itemResId;
    @RawRes
    private int anim = -1;
    private boolean enable = true;

    public MenuItem() {
    }

    public MenuItem(String item, @DrawableRes int itemResId) {
        this.item = item;
        this.itemResId = itemResId;
    }

    public MenuItem(String item, @DrawableRes int itemResId, @RawRes int anim) {
        this.item = item;
        this.itemResId = itemResId;
        this.anim = anim;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getItemResId() {
        return itemResId;
    }

    public void setItemResId(@DrawableRes int itemResId) {
        this.itemResId = itemResId;
    }

    public int getAnim() {
        return anim;
    }

    public void setAnim(@RawRes int anim) {
        this.anim = anim;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
