/*
 * Wraps one Rx source: subscribe takes the Observable from source(), caches it, runs it on a new
 * thread and hands each item to onData on the main thread, logging errors; dispose ends that
 * subscription.
 */
package drataren.android.framework.fragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import drataren.android.framework.helper.LogHelper

abstract class DataInfo<T> {

    private var disposable : Disposable? = null

    private var observable : Observable<T>? = null

    open fun subscribe () {
        // If source() returns null, nothing is subscribed, and source() is asked again on the next
        // call.
        if (observable == null)
            observable = source()

        disposable = observable?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            onData(it)
        }, {
            LogHelper.error(it)
        })
    }

    fun dispose() {
        disposable?.dispose()
    }

    protected abstract fun onData (data : T)

    protected abstract fun source () : Observable<T>?
}
