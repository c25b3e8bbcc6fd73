/*
 * Shows an "Everyone" option and a "Custom" option, each shown or hidden by the restriction list
 * that AuthenticationStore emits. When the author has a ghost writer, that list is first combined
 * with the ghost writer's own restrictions. On resume the fragment starts a restriction sync and
 * forwards each non-null store emission into a BehaviorSubject, and on pause it unsubscribes.
 * setupDataInfo exposes that subject as its data source, and onData sets the has* flags and the
 * holder visibility. Tapping Everyone either returns an empty posting map as the activity result
 * or opens CreatePostActivity, while tapping Custom opens RestrictPostingActivity with the flags.
 */
package drataren.workmates.kotlin.feed.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList

import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.workmates.R
import drataren.workmates.account.action.SyncRestrictionAction
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.ui.activity.RestrictPostingActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.social.business.SocialUIHelper
import drataren.workmates.social.models.PostingType
import drataren.workmates.social.models.RestrictModel
import drataren.workmates.social.socialPost.ui.CreatePostActivity

import rx.Subscription

class PostingToFragment : FragmentBase() {
    private lateinit var headerActionView: HeaderActionView
    private lateinit var customHolder: PostingToHolder
    private lateinit var everyoneHolder: PostingToHolder
    private var params: FeedParams? = null
    private var openRestrict = false
    private var isResult = false
    private var showBack = false
    private var restrictSubscription: Subscription? = null
    /**
     * A BehaviorSubject replays the latest list to each new subscriber, so the data source still
     * receives the last restriction list when it subscribes after the store has emitted.
     */
    private val restrictSubject = BehaviorSubject.create<List<RestrictModel>>()

    /**
     * These flags are only ever set to true in onData and never reset, so a flag seen in one
     * emission stays true for later emissions in the same fragment instance.
     */
    private var hasEveryOne = false
    private var hasLocation = false
    private var hasDivision = false
    private var hasDepartment= false

    override fun onInitArguments() {
        super.onInitArguments()
        // Missing arguments or keys fall back to false, and params becomes null when the
        // serialized value is not a FeedParams.
        isResult = arguments?.getBoolean(ActivityHelper.isResult()) ?: false
        showBack = arguments?.getBoolean(ActivityHelper.showBack()) ?: false
        params = arguments?.getSerializable(ActivityHelper.feedParams()) as? FeedParams
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        // Stops store updates while paused; the subject keeps its last list, which the next resume
        // can overwrite.
        restrictSubscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncRestrictionAction().start()
        // Null emissions are skipped, so the subject never receives null.
        restrictSubscription = AuthenticationStore.instance.restriction.subscribe({
            it?.let { restrictSubject.onNext(it) }
        }, { LogHelper.error(it) })
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_posting_to
    }

    override fun onInitView(view: View) {
        headerActionView = view.findViewById(R.id.headerActionView)

        val custom = IAction1<PostingToHolder> {
            activity?.apply {
                it?.showSelected(true)
                everyoneHolder.showSelected(false)
                // The request code depends on whether this screen acts as a picker returning a
                // result or as a step before closing.
                val request = if (isResult) ActivityHelper.requestPosting() else ActivityHelper.requestClose()
                RestrictPostingActivity.startActivityForResult(this, this@PostingToFragment.params, hasLocation, hasDivision, hasDepartment, isResult, request)
            }
        }

        customHolder = PostingToHolder(view.findViewById(R.id.customView), true, custom)

        val everyone = IAction1<PostingToHolder> {
            activity?.apply {
                it?.showSelected(true)
                customHolder.showSelected(false)
                // An empty map is what the Everyone choice sends as its posting target.
                val postTo = hashMapOf<PostingType, ArrayList<String>>()

                // In result mode the empty map and the channel id go back to the caller; otherwise
                // CreatePostActivity opens with the params fields and this screen closes with
                // RESULT_OK.
                if (isResult) {
                    val intent = Intent()
                    intent.putExtra(ActivityHelper.postingTo(), postTo)
                    intent.putExtra(ActivityHelper.channelId(), this@PostingToFragment.params?.channelId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    CreatePostActivity.startActivity(this, this@PostingToFragment.params?.channelId, this@PostingToFragment.params?.feedId,
                            null, this@PostingToFragment.params?.shareFeedId, this@PostingToFragment.params?.badgeItem, postTo, this@PostingToFragment.params?.employeeIds,
                            false, true, this@PostingToFragment.params?.isCompanyFeed ?: false)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        everyoneHolder = PostingToHolder(view.findViewById(R.id.everyoneView), false, everyone)

        if (showBack) {
            headerActionView.showBackAction()
        } else {
            headerActionView.showAction()
        }
        headerActionView.enableAction(true)
        headerActionView.setTitle(getString(R.string.Posting_to))
        headerActionView.setActionText(getString(R.string.cancel))

        customHolder.setIcon(R.drawable.ic_people)
        everyoneHolder.setIcon(R.drawable.ic_world)

        // An empty posting checks Everyone and a non-empty one checks Custom; with null params or
        // a null posting, neither option is checked.
        everyoneHolder.showSelected(params?.posting?.isEmpty() ?: false)
        customHolder.showSelected(params?.posting?.isEmpty()?.not() ?: false)
        customHolder.setText(getString(R.string.Custom))
        everyoneHolder.setText(getString(R.string.Everyone))

        headerActionView.setCancelAction({ closeAction?.call() })
        headerActionView.setExecuteAction({
            activity?.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<List<RestrictModel>>() {
            override fun source(): Observable<List<RestrictModel>>? {
                // combineLatest emits only after both the subject and the ghost-writer observable
                // have emitted, and it re-merges on every later emission. If obsGWRestriction
                // returns null, the whole source is null.
                return if (EmployeeHelper.hasGhostWriter(params?.authorId)) {
                    Observable.combineLatest(restrictSubject.hide(),
                            EmployeeHelper.obsGWRestriction(params?.authorId) ?: return null,
                            { t1, t2 ->
                                EmployeeHelper.andRestriction(t1, t2.restrictions)
                            })
                } else {
                    restrictSubject.hide()
                }
            }

            override fun onData(data: List<RestrictModel>) {
                // An empty restriction list hides both options and leaves the flags and
                // openRestrict untouched.
                if (data.isEmpty()) {
                    customHolder.visible(false)
                    everyoneHolder.visible(false)
                } else {
                    for(item in data) {
                        // The when stops at the first matching check, so an entity matching
                        // several checks sets only the earlier flag. For example, a list holding
                        // one location entry and one post-to-everyone entry sets hasLocation and
                        // hasEveryOne, and both rows become visible.
                        when {
                            SocialUIHelper.isLocation(item.entityName) -> hasLocation = true
                            SocialUIHelper.isDivision(item.entityName) -> hasDivision = true
                            SocialUIHelper.isDepartment(item.entityName) -> hasDepartment = true
                            SocialUIHelper.isPostToEveryone(item.entityName) -> hasEveryOne = true
                        }
                    }

                    everyoneHolder.visible(hasEveryOne)
                    customHolder.visible(hasLocation || hasDivision || hasDepartment)

                    // Reopen the custom restriction screen once when a custom selection already exists
                    if (!openRestrict) {
                        activity?.apply {
                            if (this@PostingToFragment.params?.posting?.isEmpty()?.not() == true && isResult) {
                                RestrictPostingActivity.startActivityForResult(this, this@PostingToFragment.params, hasLocation, hasDivision, hasDepartment, true, ActivityHelper.requestPosting())
                            }
                        }
                    }
                    // This is set after the first non-empty list whether or not the activity was
                    // started, so the automatic reopen can happen only on that first list.
                    openRestrict = true
                }
            }
        })
    }

    fun removeSelected() {
        // Both checkmarks are cleared only when hasEveryone is null, which includes the case where
        // params itself is null.
        if (params?.hasEveryone == null) {
            customHolder.showSelected(false)
            everyoneHolder.showSelected(false)
        }
    }

    /**
     * Wraps one option row: showDetail shows or hides the forward arrow, and a click anywhere on
     * the row passes this holder to the action so the handler can mark it selected.
     */
    class PostingToHolder(private val view: View, showDetail: Boolean, private val action: IAction1<in PostingToHolder>) {
        private val txtText: TextView = view.findViewById(R.id.txtText)
        private val imgIcon: ImageView = view.findViewById(R.id.imgIcon)
        private val imgForward: ImageView = view.findViewById(R.id.imgForward)
        private val imgChecked: ImageView = view.findViewById(R.id.imgChecked)
        private val imgUnChecked: ImageView = view.findViewById(R.id.imgUnChecked)

        init {
            ShareHelper.visibleView(imgForward, showDetail)

            view.setOnClickListener {
                action.call(this)
            }
        }

        fun setIcon(res: Int) {
            imgIcon.setImageResource(res)
        }

        fun setText(text: String) {
            txtText.text = text
        }

        fun visible(isShow: Boolean) {
            ShareHelper.visibleView(view, isShow)
        }

        /**
         * The checked and unchecked icons are toggled as a pair, so exactly one of them is
         * visible.
         */
        fun showSelected(value: Boolean) {
            ShareHelper.visibleView(imgChecked, value)
            ShareHelper.visibleView(imgUnChecked, !value)
        }
    }
}
