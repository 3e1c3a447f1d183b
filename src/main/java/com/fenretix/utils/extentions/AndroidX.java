package com.fenretix.utils.extentions;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.staruct.Size;

/**
 * Android helpers.
 */
public final class AndroidX {
    private AndroidX() {
    }

    /**
     * The text with the span laid over all of it.
     */
    public static SpannableString getSpan(CharSequence text, Object span) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A handler on a new, started thread of that name and priority.
     */
    public static Handler newHandler(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Runs the block on the main thread: at once when already there, else through the handler
     * (a main-thread handler when none is given).
     */
    public static void runOnUiThread(Handler handler, Blocker blocker) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            blocker.block();
        } else {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(blocker::block);
        }
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
