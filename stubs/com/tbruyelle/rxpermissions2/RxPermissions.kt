// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): request() asks the system for the
// permissions through the platform's requestPermissions (a headless fragment) when subscribed and emits whether
// all of them are granted (Context.checkSelfPermission after the result).
@file:Suppress("DEPRECATION")

package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: Activity) {

    fun isGranted(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<Boolean> {
        val names = permissions.toList()
        return Observable.defer {
            // An empty permission list passes all() here, so this stub emits true, unlike
            // RxPermissions, which throws IllegalArgumentException when request is given no
            // permission.
            if (names.all { isGranted(it) }) {
                Observable.just(true)
            } else {
                val result = PublishSubject.create<Boolean>()
                RequestFragment.launch(activity, names.filter { !isGranted(it) }) {
                    result.onNext(names.all { isGranted(it) })
                    result.onComplete()
                }
                result
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    internal class RequestFragment : Fragment() {
        private var names: List<String> = emptyList()
        private var onResult: (() -> Unit)? = null
        private var requested = false

        override fun onResume() {
            super.onResume()
            if (requested) return
            requested = true
            if (onResult == null) {
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                return
            }
            requestPermissions(names.toTypedArray(), REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val done = onResult
            onResult = null
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            done?.invoke()
        }

        companion object {
            private const val REQUEST_CODE = 42

            fun launch(activity: Activity, names: List<String>, onResult: () -> Unit) {
                val fragment = RequestFragment()
                fragment.names = names
                fragment.onResult = onResult
                activity.fragmentManager.beginTransaction().add(fragment, "RxPermissions" + System.nanoTime()).commitAllowingStateLoss()
            }
        }
    }
}
