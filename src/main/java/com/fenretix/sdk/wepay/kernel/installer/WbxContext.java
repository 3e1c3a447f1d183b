/*
 * Keeps one process-wide record of the app's activities and its foreground state, fed by the
 * lifecycle callbacks that WbxInstaller forwards to the inner delegate. Resumed activities are
 * pushed as soft references onto a stack, which the find, peek and finish helpers read from the
 * top down. A started-minus-stopped counter fires app foreground and background listeners. The
 * same singleton also serves as a shared holder: lazily built handlers, a card bean kept in
 * SharedPreferences through Java serialization and Base64, and a result object handed between
 * screens.
 */
package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.fenretix.permissions.PermissionRequestActivity;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

public final class WbxContext {

    /**
     * Receives every lifecycle event for the singleton. Start and stop change the foreground
     * counter for every activity, excluded ones included. Create, resume, stop and destroy are
     * passed on only for classes not in the exclusion set, matched by exact class.
     */
    public class ActivityLifecycleCallbacksDelegate implements Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityStarted(Activity activity) {
            appBackgroundDelegate.setValue(appBackgroundDelegate.getValue() + 1);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            // Created activities only notify listeners; an activity enters the stack when it is
            // resumed.
            if(ListX.any(getNotIncludeContextList() , c -> c == activity.getClass())){
                return;
            }

            WbxContext.this.onActivityCreated(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(ListX.any(getNotIncludeContextList() , c -> c == activity.getClass())){
                return;
            }
            Log.i("WBX-CONTEXT", "onActivityDestroyed -> " + activity);
            WbxContext.this.onActivityDestroyed(activity);
        }


        @Override
        public void onActivityStopped(Activity activity) {
            // The decrement comes before the exclusion check so that it matches the unconditional
            // increment in onActivityStarted.
            appBackgroundDelegate.setValue(appBackgroundDelegate.getValue() - 1);
            if(ListX.any(getNotIncludeContextList(), c -> c == activity.getClass())){
                return;
            }
            Log.i("WBX-CONTEXT", "onActivityStopped -> " + activity);
            WbxContext.this.onActivityStopped(activity);
        }


        @Override
        public void onActivityPaused(Activity activity) {

        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(ListX.any(getNotIncludeContextList() , c -> c == activity.getClass())){
                return;
            }
            Log.i("WBX-CONTEXT", "onActivityResumed -> " + activity);
            WbxContext.this.onActivityResumed(activity);
        }


    }

    /**
     * Holds the object passed to setResultObject. Reading it returns a deserialized copy and
     * clears the stored reference, so the object can be read once: a second getResultObject finds
     * a cleared referent and returns null.
     */
    private final Delegates<Reference<Object>> refResultObjectDelegate = new Delegates<Reference<Object>>(new SoftReference<>(null)) {

        // Returns a serialized copy of the stored object and clears the original reference.
        @Override
        public Reference<Object> getValue() {
            Reference<Object> objectReference = super.getValue();

            if(objectReference != null && objectReference.get() != null){

                ObjectOutputStream objectOutputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                ByteArrayInputStream byteArrayInputStream = null;
                ObjectInputStream objectInputStream = null;

                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                    objectOutputStream.writeObject(objectReference.get());
                    // Cleared only after writeObject has succeeded. If the object is not
                    // Serializable, writeObject throws first and the original reference is
                    // returned unchanged.
                    objectReference.clear();


                    byte[] dataList = byteArrayOutputStream.toByteArray();
                    byteArrayInputStream = new ByteArrayInputStream(dataList);
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    return new SoftReference<>(objectInputStream.readObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    ObjectX.autoClose(objectInputStream,byteArrayInputStream
                            , objectOutputStream, byteArrayOutputStream);
                }

                // Reached on failure. If the failure happens after clear(), for example in
                // readObject, the returned reference is already empty and the caller gets null.
                return objectReference;
            }

            return null;
        }
    };

    private final ActivityLifecycleCallbacksDelegate mDelegate = new ActivityLifecycleCallbacksDelegate();
    /**
     * Each handler is built on its first getter call by AndroidX.newHandler, named with this
     * instance's hash code. The task and loader handlers get background priority and the work
     * handler gets foreground priority.
     */
    private final Lazy<Handler> kEhkTaskHandler = new Lazy<>(()->{
        return AndroidX.newHandler("WBX_TASK_HANDLER_" + hashCode(), Process.THREAD_PRIORITY_BACKGROUND);
    });
    private final Lazy<Handler> kEhkTaskLoaderHandler = new Lazy<>(()->{
        return AndroidX.newHandler("WBX_TASK_LOADER_HANDLER_" + hashCode(), Process.THREAD_PRIORITY_BACKGROUND);
    });
    private final Lazy<Handler> kEhkWorkHandler = new Lazy<>(()->{
        return AndroidX.newHandler("WBX_WORK_HANDLER_" + hashCode(), Process.THREAD_PRIORITY_FOREGROUND);
    });

    /**
     * Index 0 is the deepest activity and peek() the top. Soft references let an entry's referent
     * become null, so every reader checks get().
     */
    private final Stack<Reference<Activity>> mRefActivityStack = new Stack<>();
    /**
     * Synchronized lists, but notifiers still iterate over a copy or a reversed view because
     * listeners may register or unregister during a callback.
     */
    private final List<OnTopContextListener> topContextListenerList = Collections.synchronizedList(new ArrayList<>());
    private final List<OnAppRunListener> appRunListenerList = Collections.synchronizedList(new ArrayList<>());

    /**
     * The first lambda rebuilds the bean from the Base64 string under CARD_BEAN. It yields null
     * when nothing is stored or when decoding or deserialization fails, for example after the
     * class has changed.
     */
    private final Delegates<CardBean> mAtomicCardBeanDelegate = new Delegates<>(()->{
        SharedPreferences sp = getApplicationContext().getSharedPreferences("WBX_CACHE", Context.MODE_PRIVATE);
        String cardBeanEstr= sp.getString("CARD_BEAN", null);

        if(!TextUtils.isEmpty(cardBeanEstr)){
            byte[] dataList;

            ByteArrayInputStream byteArrayInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                dataList = Base64.decode(cardBeanEstr, Base64.DEFAULT);
                byteArrayInputStream = new ByteArrayInputStream(dataList);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                return  (CardBean) objectInputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                ObjectX.autoClose(objectInputStream, byteArrayInputStream);
            }
            return null;
        }
        return null;
    }, null, (oldValue, newValue)->{
        // The write lambda serializes the new value and stores it through apply(), so the disk
        // write is asynchronous. Setting null stores a serialized null, which reads back as null.
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(newValue);
            SharedPreferences sp = getApplicationContext()
                    .getSharedPreferences("WBX_CACHE", Context.MODE_PRIVATE);

            sp.edit().putString("CARD_BEAN", new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT))).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            ObjectX.autoClose(objectOutputStream, byteArrayOutputStream);
        }
    });

    /**
     * Activities listed here are kept out of the stack and the listener callbacks.
     */
    private final Set<Class<? extends Activity>> notIncludeContextSet = new HashSet<>(Arrays.asList(
                PermissionRequestActivity.class
    ));

    /**
     * Counts started minus stopped activities. Trace: A starts (0→1, foreground); A opens B, so B
     * starts (1→2) and A stops (2→1) with no event; pressing Home stops B (1→0, background).
     */
    private final Delegates<Integer> appBackgroundDelegate = new Delegates<>(0, (oldValue, newValue) -> {
        if(oldValue == 1 && newValue == 0){
            triggerOnAppBackground();
        }else if(oldValue == 0 && newValue == 1){
            triggerOnAppForeground();
        }
    });

    private WbxContext(){}

    /**
     * Keeps the stack's activities, bottom first, whose class is in the biz API's
     * notRequiredScreenAdaptList when the flag is true, or is absent from it when the flag is
     * false.
     */
    private List<Activity> getActivityList(boolean showScreenAdaptOnly){
        Collection<Class<? extends Activity>> adaptList = new ArrayList<Class<? extends Activity>>(ServiceManager.getBizApi().notRequiredScreenAdaptList());
        return ListX.filter(ListX.mapNotNull(mRefActivityStack, t->t.get())
                , c -> showScreenAdaptOnly == adaptList.contains(c.getClass()));
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when Helper is first loaded.
     */
    public static WbxContext getInstance() {
        return Helper.INSTANCE;
    }

    private synchronized void onActivityCreated(Activity activity){
        // Iterating over an array copy lets a listener unregister itself inside the callback.
        // These methods hold the same monitor as unregister, so that call would succeed on the
        // same thread and then break a live iterator.
        OnTopContextListener[] listenerListCopy = topContextListenerList.toArray(new OnTopContextListener[0]);
        for(OnTopContextListener listener : listenerListCopy){
            listener.onActivityCreated(activity);
        }
    }

    private  synchronized void onActivityDestroyed(Activity activity){
        OnTopContextListener[] listenerListCopy = topContextListenerList.toArray(new OnTopContextListener[0]);
        for(OnTopContextListener listener : listenerListCopy){
            listener.onActivityDestroyed(activity);
        }

        DebugLogUtils.d("TopContextObserver #### begin dispose context, stack size = "  + mRefActivityStack.size());
        int lastIndex;
        // Walks down from the top, so removing entry i shifts only entries that have already been
        // visited. lastIndex - i is the distance from the top and is used only in the log.
        for(int i = lastIndex = mRefActivityStack.size() - 1; i >= 0; i--){
            Reference<Activity> activityRef = mRefActivityStack.get(i);

            // Matches by class, not identity, so every finishing instance of the destroyed
            // activity's class is dropped in one pass.
            if(activityRef.get() != null && activityRef.get().getClass() == activity.getClass()){
                if(activityRef.get().isFinishing()){
                    if(mRefActivityStack.remove(activityRef)){
                        DebugLogUtils.d(String.format(Locale.CHINA, "TopContextObserver The \"%s\"(order:%d) is removed from the stack isFinishing.",
                                activityRef.get().getClass(), (lastIndex - i)));
                    }
                }
            }
        }
    }

    private  synchronized void onActivityResumed(Activity activity){
        // lastRefActivity is the current top; existedRefActivity is any entry already holding this
        // same activity.
        final Reference<Activity> lastRefActivity = mRefActivityStack.size() > 0
                ? mRefActivityStack.peek() : null;
        final Reference<Activity> existedRefActivity = ListX.find(mRefActivityStack, t -> t.get() == activity);

        // Moves a re-resumed activity to the top. Example: stack [A, B], B finishing and A
        // resumed: A's old entry is removed and A is pushed, giving [B, A]. B leaves when it is
        // destroyed.
        if (lastRefActivity != null && lastRefActivity.get() != activity && existedRefActivity != null) {
            mRefActivityStack.remove(existedRefActivity);
        }

        // Resuming the activity that is already on top neither pushes nor notifies listeners.
        if (lastRefActivity == null || lastRefActivity.get() != activity) {
            mRefActivityStack.push(new SoftReference<>(activity));

            OnTopContextListener[] listenerListCopy = topContextListenerList.toArray(new OnTopContextListener[0]);
            for(OnTopContextListener listener : listenerListCopy){
                listener.onActivityResumed(activity);
            }
        }
    }

    private synchronized void onActivityStopped(Activity activity){
        OnTopContextListener[] listenerListCopy = topContextListenerList.toArray(new OnTopContextListener[0]);
        for(OnTopContextListener listener : listenerListCopy){
            listener.onActivityStopped(activity);
        }
    }

    /**
     * Called from the counter's observer when it drops from 1 to 0; it takes no lock, unlike the
     * foreground trigger.
     */
    private void triggerOnAppBackground() {
        for(OnAppRunListener runListener : ListX.reversed(appRunListenerList)){
            runListener.onAppBackground();
        }
    }

    private synchronized void triggerOnAppForeground(){
        for(OnAppRunListener runListener : ListX.reversed(appRunListenerList)){
            runListener.onAppForeground();
        }
    }

    /**
     * Returns only the bottom entry. If that activity is cleared or finishing, the result is null
     * and no deeper search is made.
     */
    public Activity deepActivity() {
        try {
            if(mRefActivityStack.isEmpty()){
                return null;
            }

            Activity activity = mRefActivityStack.get(0).get();

            if(activity == null || activity.isFinishing()){
                return null;
            }

            return activity;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches from the top and compares classes exactly, so a subclass of activityClass does not
     * match. This equality also makes the unchecked cast hold.
     */
    public <T extends Activity> T findActivity(Class<T> activityClass){
        Activity activity = ListX.find(ListX.reversed(ListX.mapNotNull(mRefActivityStack, t->t.get()))
                , t -> !t.isFinishing() && t.getClass() == activityClass);

        if(activity == null){
            return null;
        }else{
            return (T) activity;
        }
    }

    public List<Activity> findActivityList(Class<? extends Activity>[] activityClassList){
        return findActivityList(activityClassList, 0);
    }

    /**
     * Returns non-finishing activities of the listed classes, top first. A max of 0 or less means
     * no limit. Example: 3 matches with max 2 gives the top two.
     */
    public List<Activity> findActivityList(Class<? extends Activity>[] activityClassList, int max) {
        List<Activity> result =  ListX.filter(ListX.reversed(ListX.mapNotNull(mRefActivityStack, t->t.get()))
                , t -> !t.isFinishing() && ListX.any(Arrays.asList(activityClassList), c -> t.getClass() == c));


        // When there are fewer matches than max, subList(0, size) keeps them all.
        if(result.size() < max){
            result = result.subList(0, result.size());
        }else if(result.size() > max && max > 0){
            result = result.subList(0, max);
        }

        return result;
    }

    /**
     * Finishes every non-finishing activity of the listed classes, iterating over an array
     * snapshot of the stack.
     */
    public synchronized void finishActivity(Class<? extends  Activity>[] activityClassList){
        for(Activity activity : ListX.filter(ListX.mapNotNull(mRefActivityStack, t->t.get())
                , t -> ListX.any(Arrays.asList(activityClassList)
                        , c -> {
                    return !t.isFinishing() && c == t.getClass();
                }))
                .toArray(new Activity[0])){
            if(!activity.isFinishing()){
                // isFinishing is checked again under the class-wide lock so that concurrent
                // callers of finishActivity and popActivity do not finish the same activity twice.
                synchronized (WbxContext.class){
                    if(!activity.isFinishing()){
                        activity.finish();
                    }
                }
            }
        }
    }

    public Context getApplicationContext() {
        return WbxInstaller.getApplicationContext();
    }

    public CardBean getCacheCardBean() {
        return mAtomicCardBeanDelegate.getValue();
    }

    public ActivityLifecycleCallbacksDelegate getDelegate() {
        return mDelegate;
    }

    public Handler getEhkTaskHandler() {
        return kEhkTaskHandler.getValue();
    }

    public Handler getEhkTaskLoaderHandler() {
        return kEhkTaskLoaderHandler.getValue();
    }

    public Handler getEhkWorkHandler() {
        return kEhkWorkHandler.getValue();
    }

    public int getFlagSecure() {
        return WindowManager.LayoutParams.FLAG_SECURE;
    }

    public KeyStorage getKeyStorage() {
        return KeyStorage.getInstance();
    }

    public List<Activity> getNonSdkActivityList() {
        return getActivityList(false);
    }

    /**
     * Returns the live set, so a caller's additions change which activities are ignored.
     */
    public Collection<Class<? extends Activity>> getNotIncludeContextList() {
        return notIncludeContextSet;
    }

    public  Object getResultObject() {
        Reference<Object> byteArrayReference = refResultObjectDelegate.getValue();
        return byteArrayReference == null ? null : byteArrayReference.get();
    }

    public List<Activity> getSdkActivityList() {
        return getActivityList(true);
    }

    /**
     * Pops finishing activities off the top recursively until it reaches a live one. A cleared
     * reference on top returns null without popping. An empty stack makes peek() throw, which is
     * caught and also gives null.
     */
    public Activity peekActivity() {
        try {
            Reference<Activity> activityRef = mRefActivityStack.peek();
            if (activityRef.get() != null && activityRef.get().isFinishing()) {
                mRefActivityStack.pop();
                return peekActivity();

            } else if (activityRef.get() != null) {
                return activityRef.get();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks at non-finishing activities of other classes, top first. It returns the top-most one
     * only when at least two exist; with none or one it returns null.
     */
    public Activity peekActivity(Class<? extends Activity> selfClass) {
        List<Activity> list =  ListX.filter(ListX.reversed(ListX.mapNotNull(mRefActivityStack, t->t.get()))
                , t -> !t.isFinishing() &&  selfClass != t.getClass());

        if(list.isEmpty() || list.size() == 1){
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Returns the second non-finishing activity from the top, or null when fewer than two exist.
     */
    public Activity peekSecondActivity() {
        List<Activity> activityList =  ListX.filter(ListX.reversed(ListX.mapNotNull(mRefActivityStack, t->t.get()))
                , t -> !t.isFinishing());

        if(activityList.isEmpty() || activityList.size() == 1){
            return null;
        } else {
            return activityList.get(1);
        }
    }

    /**
     * Like finishActivity, except that the matches are keyed by class, so at most one activity per
     * listed class is finished: the one the map keeps for that key.
     */
    public synchronized void popActivity(Class<? extends Activity>[] activityClassList) {
        for(Activity activity : ListX.asMapToKey(ListX.reversed(ListX.filter(ListX.mapNotNull(mRefActivityStack, t->t.get())
                        , t -> ListX.any(Arrays.asList(activityClassList)
                                , c -> !t.isFinishing() && c == t.getClass()))) ,t -> t.getClass()).values()){
            if(!activity.isFinishing()){
                synchronized (WbxContext.class){
                    if(!activity.isFinishing()){
                        activity.finish();
                    }
                }
            }
        }
    }

    public synchronized void registerAppRunListener(OnAppRunListener listener){
        appRunListenerList.add(listener);
    }

    public synchronized void registerTopContextListener(OnTopContextListener listener){
        topContextListenerList.add(listener);
    }

    /**
     * Stored through the card bean delegate, which persists the value to SharedPreferences.
     */
    public void setCacheCardBean(CardBean cardBean) {
        mAtomicCardBeanDelegate.setValue(cardBean);
    }

    /**
     * Replaces any earlier object; see refResultObjectDelegate for the read-once behaviour.
     */
    public void setResultObject(Object object) {
        refResultObjectDelegate.setValue(new SoftReference<>(object));
    }

    public synchronized void unregisterAppRunListener(OnAppRunListener listener){
        appRunListenerList.remove(listener);
    }

    public synchronized void unregisterTopContextListener(OnTopContextListener listener){
        topContextListenerList.remove(listener);
    }

    public static final class Helper{
        private static final WbxContext INSTANCE = new WbxContext();

        private Helper(){}
    }
}
