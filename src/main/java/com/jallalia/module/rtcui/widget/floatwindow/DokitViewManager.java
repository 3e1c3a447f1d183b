/*
 * Keeps one manager per process, which must get init before attach does anything, since attach
 * returns early while the application context is unset. The lifecycle callbacks record the resumed
 * activity and the number of started activities, and each time an activity resumes they move every
 * normal-mode view into its content. mViews holds the attached views in attach order, and mLastPos
 * keeps the position of each tag, saved by detach and handed to performCreate by the next attach
 * of that tag.
 */
package com.jallalia.module.rtcui.widget.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attaches and detaches the float views. With overlay permission the views live in their own
 * windows (system mode) and stay over every app; without it they are added to the resumed
 * activity's content and follow the user from activity to activity (normal mode). The last
 * position of each view tag is kept until {@link #clearDikitViewPosAll()}.
 */
public class DokitViewManager {
    /**
     * Volatile, together with the double-checked lock in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile DokitViewManager sInstance;

    private Context mContext;
    private boolean mInited;
    /**
     * Held weakly so a finished activity is not kept alive; it is cleared when that same activity
     * is destroyed.
     */
    private WeakReference<Activity> mResumedActivity;
    /**
     * Started minus stopped activities: going from 0 to 1 means the app came to the foreground,
     * and dropping to 0 means it went to the background.
     */
    private int mStartedCount;
    /**
     * Every callback loop walks a copy of this list, so a view that detaches itself from inside a
     * callback does not break the iteration.
     */
    private final List<AbsDokitView> mViews = new ArrayList<>();
    private final Map<String, int[]> mLastPos = new HashMap<>();

    public static DokitViewManager getInstance() {
        if (sInstance == null) {
            synchronized (DokitViewManager.class) {
                if (sInstance == null) {
                    sInstance = new DokitViewManager();
                }
            }
        }
        return sInstance;
    }

    private DokitViewManager() {
    }

    /** Keeps the application context and follows the activities; repeated calls do nothing. */
    public void init(Context context) {
        if (mInited) {
            return;
        }
        mInited = true;
        // The application context, so the long-lived manager never holds an activity.
        mContext = context.getApplicationContext();
        // Without an Application no activity is ever recorded, so a normal-mode attach always
        // stops at the null-activity check.
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        }
    }

    public void attach(DokitIntent intent) {
        if (intent == null || intent.targetClass == null || mContext == null) {
            return;
        }
        // Matching is by tag, not by class, so two intents for one class with different tags make
        // two views.
        if (intent.mode == DokitIntent.MODE_SINGLE_INSTANCE) {
            AbsDokitView existing = getDokitView(intent.tag);
            if (existing != null) {
                existing.onResume();
                return;
            }
        }
        AbsDokitView view;
        try {
            // Needs a no-argument constructor; if it fails, the error is printed and nothing is
            // attached.
            view = intent.targetClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The mode is chosen on each attach, and a view keeps the mode it was created with.
        boolean normalMode = !canDrawOverlays();
        Context context = mContext;
        Activity activity = mResumedActivity == null ? null : mResumedActivity.get();
        if (normalMode) {
            // Normal mode needs a resumed activity whose content can hold the view.
            if (activity == null) {
                return;
            }
            context = activity;
        }
        view.performCreate(context, intent.tag, normalMode, mLastPos.get(intent.tag));
        // Existing views are told before the new one joins mViews, so it is never told about
        // itself.
        for (AbsDokitView other : new ArrayList<>(mViews)) {
            other.onDokitViewAdd(view);
        }
        mViews.add(view);
        if (normalMode) {
            addToActivity(view, activity);
        } else {
            view.mWindowManager.addView(view.getRootView(), view.getSystemLayoutParams());
        }
        view.onResume();
    }

    public void detach(AbsDokitView view) {
        // remove returns false for a view that is already detached, so a second detach does
        // nothing.
        if (view == null || !mViews.remove(view)) {
            return;
        }
        // Read before performDestroy, which drops the root.
        int[] pos = view.currentPosition();
        if (pos != null) {
            mLastPos.put(view.getTag(), pos);
        }
        FrameLayout root = view.getRootView();
        if (root != null) {
            if (view.isNormalMode()) {
                if (root.getParent() instanceof ViewGroup) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
            } else if (root.getParent() != null) {
                view.mWindowManager.removeViewImmediate(root);
            }
        }
        view.performDestroy();
    }

    public void detach(Class<? extends AbsDokitView> clazz) {
        detach(clazz.getName());
    }

    /**
     * With MODE_ONCE several views share one tag, and all of them are removed.
     */
    public void detach(String tag) {
        for (AbsDokitView view : new ArrayList<>(mViews)) {
            if (view.getTag().equals(tag)) {
                detach(view);
            }
        }
    }

    public AbsDokitView getDokitView(String tag) {
        for (AbsDokitView view : mViews) {
            if (view.getTag().equals(tag)) {
                return view;
            }
        }
        return null;
    }

    /** Forgets the saved positions, so the next views open where they ask to. */
    public void clearDikitViewPosAll() {
        mLastPos.clear();
    }

    private boolean canDrawOverlays() {
        // Below Android M no runtime grant is needed, so system mode is used there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext);
    }

    private void addToActivity(AbsDokitView view, Activity activity) {
        FrameLayout root = view.getRootView();
        if (root == null) {
            return;
        }
        // A view can have only one parent, so it leaves the previous activity before addView.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // Without a content frame the view stays in mViews but is not shown.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(root, view.getNormalLayoutParams());
        }
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedCount++;
            if (mStartedCount == 1) {
                for (AbsDokitView view : new ArrayList<>(mViews)) {
                    view.onEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumedActivity = new WeakReference<>(activity);
            for (AbsDokitView view : new ArrayList<>(mViews)) {
                if (view.isNormalMode()) {
                    addToActivity(view, activity);
                    view.updateViewLayout(view.getTag(), true);
                }
                view.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (AbsDokitView view : new ArrayList<>(mViews)) {
                view.onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedCount--;
            // Clamped at 0 so that a stop without a matching start cannot leave a negative count.
            if (mStartedCount <= 0) {
                mStartedCount = 0;
                for (AbsDokitView view : new ArrayList<>(mViews)) {
                    view.onEnterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mResumedActivity != null && mResumedActivity.get() == activity) {
                mResumedActivity = null;
            }
        }
    }
}
