/*
 * Gives each SDK screen lifecycle delegates and fills its fields by reflection. On first use, the
 * delegate map is built in annotation order from the screen's WbxMixinActivityDelegate classes,
 * each made with its no-argument constructor. Delegates whose class carries ScanField then get
 * their InjectDelegate fields filled, and onCreate does the same for the screen. onCreate next
 * fills the SaveInstance fields, sets the layout and tells every delegate; onInitView and
 * onInitViewData run only if the screen is not finishing. Delegates hear start events after super
 * and stop events before it.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.utils.function.Supplier;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the SDK's screens. A screen is built from the delegates named in its
 * {@link WbxMixinActivityDelegate}; they get its lifecycle events, and fields marked
 * {@link InjectDelegate} (in the screen and in delegates marked {@link ScanField}) receive them.
 * Fields marked {@link SaveInstance} are filled from the saved state, or first from
 * {@link #saveInstancePool()}, and saved again with the state.
 */
public abstract class WbxBizBaseAppCompatActivity extends AppCompatActivity {

    /**
     * Keyed by delegate class, so each class has one instance per screen. LinkedHashMap keeps
     * insertion order, which is the order in which delegates get events. The map is built lazily
     * by getDelegates.
     */
    private Map<Class<?>, WbxActivityLifecycleDelegateAdapter> delegates;

    public abstract int getLayoutResourcesId();

    /**
     * The first values of the @SaveInstance fields, by key.
     */
    public Map<String, Supplier<?>> saveInstancePool() {
        // Empty by default, so a SaveInstance field with no saved value is set to null, or left
        // untouched if its type is primitive.
        return Collections.emptyMap();
    }

    private Map<Class<?>, WbxActivityLifecycleDelegateAdapter> getDelegates() {
        if (delegates == null) {
            delegates = new LinkedHashMap<>();
            WbxMixinActivityDelegate mixin = getClass().getAnnotation(WbxMixinActivityDelegate.class);
            if (mixin != null) {
                for (Class<? extends WbxActivityLifecycleDelegateAdapter> type : mixin.value()) {
                    // A class listed twice keeps its first position, but the later instance
                    // replaces the earlier one.
                    delegates.put(type, newDelegate(type));
                }
            }
            // Iterates over a copy because inject can add delegates to the map while it runs. The
            // field is already set at this point, so inject's call to getDelegates returns this
            // partly built map instead of recursing.
            for (WbxActivityLifecycleDelegateAdapter delegate : new ArrayList<>(delegates.values())) {
                if (delegate.getClass().isAnnotationPresent(ScanField.class)) {
                    inject(delegate);
                }
            }
        }
        return delegates;
    }

    private static WbxActivityLifecycleDelegateAdapter newDelegate(Class<? extends WbxActivityLifecycleDelegateAdapter> type) {
        try {
            // Needs a no-argument constructor that can be called; any failure becomes an
            // IllegalStateException that names the class.
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create delegate " + type, e);
        }
    }

    private void inject(Object target) {
        // Walks the class and its superclasses up to Object, so annotated fields declared in a
        // parent class are filled too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectDelegate inject = field.getAnnotation(InjectDelegate.class);
                if (inject == null) {
                    continue;
                }
                // A field that asks for a delegate not listed in the mixin gets a new instance,
                // which is added to the map. That delegate then gets lifecycle events as well, and
                // later fields asking for the same class share it.
                WbxActivityLifecycleDelegateAdapter delegate = getDelegates().get(inject.value());
                if (delegate == null) {
                    delegate = newDelegate(inject.value());
                    delegates.put(inject.value(), delegate);
                }
                try {
                    field.setAccessible(true);
                    field.set(target, delegate);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private List<WbxActivityLifecycleDelegateAdapter> delegateList() {
        // Returns a copy, so a delegate added during a callback does not disturb the loop in
        // progress.
        return new ArrayList<>(getDelegates().values());
    }

    private void restoreSaveInstance(Bundle savedInstanceState) {
        Map<String, Supplier<?>> pool = saveInstancePool();
        // Only this class's own fields are read, not inherited ones, unlike inject;
        // onSaveInstanceState reads fields the same way.
        for (Field field : getClass().getDeclaredFields()) {
            SaveInstance saveInstance = field.getAnnotation(SaveInstance.class);
            if (saveInstance == null) {
                continue;
            }
            Object value = null;
            // The saved state wins over the pool. For example, with key "order" in both, the
            // Bundle value is used and the pool's supplier is never called. A saved null also
            // wins, so the field becomes null.
            if (savedInstanceState != null && savedInstanceState.containsKey(saveInstance.value())) {
                value = savedInstanceState.get(saveInstance.value());
            } else if (pool.containsKey(saveInstance.value())) {
                value = pool.get(saveInstance.value()).get();
            }
            // A null cannot be set on a primitive field, so the field keeps its current value
            // instead of throwing.
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates are built and fields filled before super.onCreate and setContentView, so they
        // hold their values before anything those calls start.
        inject(this);
        restoreSaveInstance(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourcesId());
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityCreated(this, savedInstanceState);
        }
        // A delegate may finish the screen in onActivityCreated; view setup is then skipped.
        if (isFinishing()) {
            return;
        }
        // Subclasses that override these two methods must call super, or the delegates miss the
        // events.
        onInitView();
        onInitViewData(savedInstanceState);
    }

    public void onInitView() {
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityInitView(this);
        }
    }

    public void onInitViewData(Bundle savedInstanceState) {
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityInitViewData(this, savedInstanceState);
        }
    }

    public WbxBundleActivityDelegateImpl getWbxBundle() {
        // Returns null unless the mixin or an InjectDelegate field created this exact class. A
        // subclass stored under its own key is not found.
        return (WbxBundleActivityDelegateImpl) getDelegates().get(WbxBundleActivityDelegateImpl.class);
    }

    public WbxSupportBarActivityDelegateImpl getWbxSupportBar() {
        return (WbxSupportBarActivityDelegateImpl) getDelegates().get(WbxSupportBarActivityDelegateImpl.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        // On the way down, delegates run before super, the reverse of onStart and onResume, where
        // they run after it.
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityStopped(this);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (Field field : getClass().getDeclaredFields()) {
            SaveInstance saveInstance = field.getAnnotation(SaveInstance.class);
            if (saveInstance == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(this);
                // Parcelable is checked first, so a value that is both Parcelable and Serializable
                // is stored as Parcelable. Values of any other type are not saved. A null is
                // stored under its key, so restore later sets the field to null.
                if (value instanceof Parcelable) {
                    outState.putParcelable(saveInstance.value(), (Parcelable) value);
                } else if (value instanceof Serializable || value == null) {
                    outState.putSerializable(saveInstance.value(), (Serializable) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Delegates get the state after the framework has restored the views.
        super.onRestoreInstanceState(savedInstanceState);
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Delegates are told before super.onDestroy, while the screen and its views still exist.
        for (WbxActivityLifecycleDelegateAdapter delegate : delegateList()) {
            delegate.onActivityDestroyed(this);
        }
        super.onDestroy();
    }
}
