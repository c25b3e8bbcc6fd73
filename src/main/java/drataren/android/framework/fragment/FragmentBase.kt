/*
 * Base fragment that locks the platform lifecycle callbacks and exposes hooks in their place. On
 * create it listens to Dispatcher.actionSubject, delays each event by one second, keeps only those
 * that onFilterAction accepts and passes them to onSubscribeAction on the main thread until
 * destroy. The view is inflated once and reused. When StoreConfig reports it is initialized,
 * resume builds the DataInfo list once and subscribes each entry, pause disposes them, and the
 * start, resume, pause and destroy hooks run; otherwise those hooks are skipped.
 */
package drataren.android.framework.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import drataren.android.framework.StoreConfig
import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper

abstract class FragmentBase : Fragment() {

    /**
     * Subscription to the dispatcher's action stream, made in onCreate and disposed in onDestroy.
     */
    protected var action : Disposable? = null

    var closeAction : IAction0? = null
        protected set

    var resultAction : IAction1<in Intent>? = null
        protected set

    private var rootView: View? = null

    private var dataInfo : ArrayList<DataInfo<*>>? = null

    /**
     * Does nothing when no result action has been set.
     */
    fun executeResultAction(intent : Intent) {
        resultAction?.call(intent)
    }

    fun setCloseFragmentAction(action : IAction0) {
        this.closeAction = action
    }

    fun setResultFragmentAction(action : IAction1<in Intent>) {
        this.resultAction = action
    }

    /**
     * Called at most once, on the first initialized resume; the returned list is kept and
     * subscribed again on every later resume.
     */
    protected open fun setupDataInfo() : ArrayList<DataInfo<*>> {
        return ArrayList()
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning the cached view means onInitArguments and onInitView run only for the first
        // inflation, even if the view is requested again.
        if (rootView != null)
            return rootView

        rootView = inflater.inflate(getViewResId(), container, false)
        onInitArguments()
        onInitView(rootView!!)
        return rootView
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delay operator moves events onto the computation scheduler, so onFilterAction runs
        // off the main thread, one second after the event; only onSubscribeAction runs on the main
        // thread.
        action = Dispatcher.actionSubject
                .subscribeOn(Schedulers.newThread())
                .delay(1000,TimeUnit.MILLISECONDS)
                .filter { ev -> filterAction(ev) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSubscribeAction(it)
                }, {
                    LogHelper.error(it)
                })
    }

    final override fun onStart() {
        super.onStart()

        if (StoreConfig.isInitialize())
            onFragmentStart()
    }

    final override fun onResume() {
        super.onResume()

        if (StoreConfig.isInitialize()) {
            if (dataInfo == null)
                dataInfo = setupDataInfo()

            dataInfo!!.forEach {
                it.subscribe()
            }

            // onFragmentResume runs before onFragmentResumed, and both run after the data sources
            // are subscribed.
            onFragmentResume()
            onFragmentResumed()
        }
    }

    final override fun onPause() {
        if (StoreConfig.isInitialize()) {
            if (dataInfo != null) {
                dataInfo!!.forEach {
                    it.dispose()
                }

                // Skipped until an initialized resume has happened, because dataInfo is still null
                // before then.
                onFragmentPause()
            }
        }
        super.onPause()
    }

    final override fun onDestroy() {
        if (StoreConfig.isInitialize())
            onFragmentDestroy()

        action?.dispose()
        super.onDestroy()
    }

    private fun filterAction(ev : ActionEvent) : Boolean {
        return onFilterAction(ev.action, ev.throwable)
    }

    /**
     * Defaults to rejecting every event, so onSubscribeAction never fires unless a subclass
     * overrides this.
     */
    protected open fun onFilterAction (action: ActionBase<*>, throwable: Throwable?) : Boolean { return false }

    protected open fun onSubscribeAction(action : ActionEvent) {}

    protected open fun onInitArguments() {}

    protected open fun onFragmentStart() {}

    protected open fun onFragmentResume() {}

    protected open fun onFragmentResumed() {}

    protected open fun onFragmentPause() {}

    protected open fun onFragmentDestroy() {}

    protected abstract fun getViewResId() : Int

    protected abstract fun onInitView(rootView : View)
}
