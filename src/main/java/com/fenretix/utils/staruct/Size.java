/*
 * An immutable width and height that toString renders as widthxheight, for example 1080x1920.
 */
package com.fenretix.utils.staruct;

/**
 * A width and a height, in pixels.
 */
public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
