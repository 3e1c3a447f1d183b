package com.jallalia.lib.widget.face;

import android.graphics.Point;

/**
 * The selection state of a selectable text view: whether selection is allowed, what is selected,
 * and who is told when a selection is made, shown and dismissed.
 */
public class SelectableHelper {
    private boolean selectable;
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private OnTextSelectListener listener;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            clear();
        }
    }

    public void setOnTextSelectListener(OnTextSelectListener listener) {
        this.listener = listener;
    }

    public boolean hasSelection() {
        return selectionStart >= 0 && selectionEnd > selectionStart;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    /** Selects [start, end) of text and tells the listener, which shows its actions at point. */
    public void select(CharSequence text, int start, int end, Point point) {
        if (!selectable || text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        selectionStart = start;
        selectionEnd = end;
        if (listener != null) {
            listener.onTextSelected(text.subSequence(start, end), start, end);
            listener.onPerformShow(point);
        }
    }

    /** Drops the selection; the listener is told when there was one. */
    public void clear() {
        boolean had = hasSelection();
        selectionStart = -1;
        selectionEnd = -1;
        if (had && listener != null) {
            listener.onPerformDismiss();
        }
    }

    public interface OnTextSelectListener {
        void onTextSelected(CharSequence content, int selectionStart, int selectionEnd);

        /** The selection is made: show its actions; windowPoint is where, in the window. */
        void onPerformShow(Point windowPoint);

        void onPerformDismiss();
    }
}
