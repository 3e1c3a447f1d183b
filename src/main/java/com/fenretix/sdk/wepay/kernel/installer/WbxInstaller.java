/*
 * A content provider used as a startup hook. When the platform creates it, onCreate saves the
 * application context that WbxContext reads and registers itself for activity lifecycle callbacks.
 * Each callback goes to WbxContext's delegate. The query, insert, update, delete and getType
 * methods only return null or 0.
 */
package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.fenretix.sdk.wepay.utlis.DebugLogUtils;

public class WbxInstaller extends ContentProvider implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate has run, so WbxContext.getApplicationContext and the card bean cache
     * fail before then.
     */
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The provider holds no data; writes report zero affected rows.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs){
        return 0;
    }

    public String getType(Uri uri){
        return null;
    }
    public Uri insert(Uri uri, ContentValues values){
        return null;
    }
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every lifecycle callback forwards unchanged to the singleton's delegate, which does the
        // filtering and counting.
        WbxContext.getInstance().getDelegate().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WbxContext.getInstance().getDelegate().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        WbxContext.getInstance().getDelegate().onActivityPaused(activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        WbxContext.getInstance().getDelegate().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        WbxContext.getInstance().getDelegate().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        WbxContext.getInstance().getDelegate().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        WbxContext.getInstance().getDelegate().onActivityStopped(activity);
    }


    @Override
    public boolean onCreate() {
        Context context = getContext();
        DebugLogUtils.i("onCreate");
        // The application context is the Application object, which makes the cast valid. Returning
        // true reports that the provider loaded.
        applicationContext = context.getApplicationContext();
        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        return null;
    }


}
