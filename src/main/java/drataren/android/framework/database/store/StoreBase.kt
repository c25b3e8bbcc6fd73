/*
 * Holds one state value, emits it through a BehaviorSubject, and runs loading and each
 * applyChanged as queued tasks. A change is kept, saved and emitted under the lock only if it is
 * non-null, differs from the current state and no clear has happened.
 */
package drataren.android.framework.database.store

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.function.IFunction1
import drataren.android.framework.queue.SequenceQueue

abstract class StoreBase<S> protected constructor(isLoaded: Boolean = false) {
    private val lock = Any()
    private val queue = SequenceQueue()
    private val subject: BehaviorSubject<S> = BehaviorSubject.create()

    private var isClear = false
    protected var state: S? = null

    val currentState: S?
        get() = this.state

    init {
        // When isLoaded is true, initState runs in this constructor, before any subclass property
        // is initialized.
        if (isLoaded)
            this.onLoaded()
        else
            this.queue.add { this.onLoaded() }
    }

    private fun onLoaded() {
        // Skips loading once state exists.
        if (this.state != null) return
        val data = this.initState() ?: this.newState()

        this.state = data
        this.subject.onNext(data!!)
    }

    protected abstract fun newState(): S

    protected abstract fun initState(): S?

    protected abstract fun saveData(s: S)

    protected abstract fun clearData()

    protected fun nextState() {
        val newState = this.state ?: return

        this.subject.onNext(newState)

    }

    fun clear() {
        synchronized(this.lock) {
            this.isClear = true
            this.clearData()
        }
    }

    fun obsState(): Observable<S> {
        // New subscribers get the latest state first, and delivery happens on a new thread.
        return this.subject.observeOn(Schedulers.newThread())
    }

    fun applyChanged(action: IFunction1<in S?, out S?>) {
        this.queue.add {
            val result = action.call(this.state)
            synchronized(this.lock) {
                // Equality, not identity, decides a change, so a result equal to the current state
                // is neither saved nor emitted.
                if (!this.isClear && result != null && result != this.state) {
                    this.state = result
                    this.saveData(result)
                    this.subject.onNext(result)
                }
            }
        }
    }
}
