/*
 * Decides when to ask for a Play in-app review by counting actions in the rating_app shared
 * preferences (actCount, lastActCount, lastActTime) and mirroring them in ratingModel.
 * initialRating must run first, because the update methods return early while lastActTime is
 * absent. updateRating counts an action and may, after a server check, push true to ratingSubject.
 * A successful review launch from showAppReview calls updateLastRating, which begins a new cycle
 * and pushes false.
 */
package drataren.workmates.kotlin.share.helper

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import io.reactivex.subjects.BehaviorSubject
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.share.model.RatingModel
import drataren.workmates.shared.model.DebugModel
import drataren.workmates.shared.ui.activity.DebugActivity
import drataren.workmates.shared.utilities.UIHelper

object RatingHelper {
    /**
     * Null until initialRating or updateRating builds it, and no rating check runs while it is
     * null.
     */
    private var ratingModel: RatingModel? = null

    val ratingSubject = BehaviorSubject.createDefault(false)
    /**
     * Blocks repeated review requests, and only checkShowRating clears it, when it emits a new
     * true.
     */
    var isRequestRating = false
    private const val SHARE_RATING: String = "rating_app"

    private fun checkShowRating() {
        if (ConfigHelper.isTestApp()) return

        val rt = ratingModel
        val act = ApplicationState.getCurrentActivity()

        if (act == null || rt == null)
            return

        // DateHelper derives the start and end thresholds from lastActTime, using 3 and 4.
        if (checkShowRating(rt, DateHelper.addDayTime(rt.lastActTime, 3), DateHelper.addMonthTime(rt.lastActTime, 4))) {
            val observable = NetworkHelper.obsGet(UrlHelper.appRatingUrl())
            ShareHelper.executeBGAction(observable, IAction1 {
                // The server answer must be true, and true is emitted only when the subject is not
                // already true, so repeated actions do not re-emit while a prompt is pending.
                val r = it as Boolean?
                if (r == true && ratingSubject.value != true) {
                    isRequestRating = false
                    ratingSubject.onNext(true)
                }
            })
        }
    }

    /**
     * The first cycle (lastActCount 0) needs at least 5 actions and the time to be at or past
     * start, so actCount 4 gives false. Later cycles need the time to be at or past end plus at
     * least one action since the last review, so lastActCount 12 with actCount 12 gives false and
     * actCount 13 gives true.
     */
    private fun checkShowRating(rt: RatingModel, start: Long, end: Long): Boolean {
        if (rt.lastActCount == 0) {
            if (rt.actCount < 5) return false
            return System.currentTimeMillis() - start >= 0;
        }

        return System.currentTimeMillis() - end >= 0 && rt.actCount > rt.lastActCount
    }

    @Synchronized fun updateRating() {
        try {
            val context = UIHelper.getApplicationContext()
            if (context == null) return;

            val prefs = context.getSharedPreferences(SHARE_RATING, Context.MODE_PRIVATE)
            if (!prefs.contains("lastActTime")) return
            // The incremented total is written back before the check, so the count survives
            // restarts.
            val actCount = prefs.getInt("actCount", 0) + 1
            val lastActCount = prefs.getInt("lastActCount", 0)
            val lastActTime = prefs.getLong("lastActTime", 0L)

            val editor = prefs.edit()
            editor.putInt("actCount", actCount)
            editor.apply()

            ratingModel = RatingModel(lastActTime, lastActCount, actCount)

            checkShowRating()

            // debug
            DebugActivity.addDebug(DebugModel("REVIEW: Rating Count", actCount.toString(), 0))
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    @Synchronized fun updateLastRating() {
        try {
            val context = UIHelper.getApplicationContext()
            if (context == null) return

            val prefs = context.getSharedPreferences(SHARE_RATING, Context.MODE_PRIVATE)
            if (!prefs.contains("lastActTime")) return
            val actCount = prefs.getInt("actCount", 0)
            val lastActTime = System.currentTimeMillis()

            val editor = prefs.edit()
            editor.putInt("lastActCount", actCount)
            editor.putLong("lastActTime", lastActTime)
            editor.apply()

            ratingSubject.onNext(false)
            // lastActCount equals actCount here, so the next prompt needs at least one more action
            // after the end threshold.
            ratingModel = RatingModel(lastActTime, actCount, actCount)
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    @Synchronized fun initialRating(context: Context?) {
        if (context == null) return
        try {
            val prefs = context.getSharedPreferences(SHARE_RATING, Context.MODE_PRIVATE)
            if (prefs.contains("lastActTime")) {
                ratingModel = RatingModel(prefs.getLong("lastActTime", 0L),
                        prefs.getInt("lastActCount", 0), prefs.getInt("actCount", 0))
                return
            }

            val lastActTime = System.currentTimeMillis()

            val rt = RatingModel(lastActTime, 0, 0)
            ratingModel = rt
            val editor = prefs.edit()
            editor.putInt("actCount", 0)
            editor.putInt("lastActCount", 0)
            editor.putLong("lastActTime", lastActTime)
            editor.apply()
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    fun showAppReview(activity: Activity) {
        if (ConfigHelper.isTestApp() || isRequestRating) return

            // This is set before the asynchronous review request, so a second call made meanwhile
            // returns early.
            isRequestRating = true
            val manager = ReviewManagerFactory.create(activity)
            var request = manager.requestReviewFlow()
            request.addOnCompleteListener {
                if (it.isSuccessful) {
                    val flow = manager.launchReviewFlow(activity, it.result)
                    flow.addOnCompleteListener {
                        if (it.isSuccessful) updateLastRating()
                    }
                }
            }
    }
}
