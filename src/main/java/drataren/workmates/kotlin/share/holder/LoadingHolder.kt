/*
 * Wraps a view whose visibility setVisible controls through ShareHelper; showFirstLoading and
 * toggleLoading do nothing here, so subclasses can override them.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View

import drataren.workmates.kotlin.share.helper.ShareHelper

open class LoadingHolder(private val view: View) {

    fun setVisible(value: Boolean) {
        ShareHelper.visibleView(view, value)
    }

    open fun showFirstLoading() {
        //need implement
    }

    open fun toggleLoading(value: Boolean) {
        //need implement
    }
}
