// Stand-in for RxPermissions: request(..) emits true when every permission is granted, asking the user when needed.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions private constructor(private val activity: () -> FragmentActivity) {
    constructor(activity: FragmentActivity) : this({ activity })

    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    fun request(vararg permissions: String): Observable<Boolean> {
        val activity = activity()
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val result = AsyncSubject.create<Boolean>()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + next++, ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher.unregister()
            result.onNext(granted.size == permissions.size && granted.values.all { it })
            result.onComplete()
        }
        // The request is made at once on this call, not on subscription as in RxPermissions; the
        // AsyncSubject replays the single answer to a subscriber that arrives later.
        launcher.launch(arrayOf(*permissions))
        return result
    }

    private companion object {
        var next = 0
    }
}
