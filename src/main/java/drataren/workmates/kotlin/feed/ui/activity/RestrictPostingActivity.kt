/*
 * Lets the user pick which locations, departments and divisions a post is limited to. Intent flags
 * decide which of the three group headers exist, and those headers are pushed into orgSubject. The
 * list's data source combines the headers with the people store's organizations, the account
 * restrictions and any ghost-writer restriction, then expands each header into the active
 * organizations its restriction allows. Tapping a header publishes a rebuilt header list, which
 * re-runs that combination. Apply either returns the selection to the caller or opens
 * CreatePostActivity with it, and the subscriptions start on resume and stop on pause.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.redux.actions.ActionBase
import drataren.android.utils.structure.ImmutableSet
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.people.models.TempOrgData
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.people.store.TempPeopleStore
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.shared.ui.activity.ProcessActivity
import drataren.workmates.social.business.SocialUIHelper
import drataren.workmates.social.models.Organization
import drataren.workmates.social.models.PostingType
import drataren.workmates.social.models.RestrictModel
import drataren.workmates.social.models.RestrictOrgUIModel
import drataren.workmates.social.socialPost.ui.CreatePostActivity
import drataren.workmates.social.ui.RestrictOrgAdapter
import rx.subjects.BehaviorSubject

class RestrictPostingActivity : ProcessActivity() {

    private var adapter: RestrictOrgAdapter? = null
    private var isResult = false
    private var authorId: String? = null
    private var dataView: ListDataView<RestrictOrgUIModel>? = null
    private var gwDisposable: Disposable? = null
    private lateinit var txtApply: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerActionView: HeaderActionView
    /**
     * Maps each posting type to chosen ids; seeded from feedParams.posting and handed to the
     * adapter, which then owns the live selection read by Apply.
     */
    private var selectedItems: HashMap<PostingType, ArrayList<String>> = HashMap()
    /**
     * -1 means no scroll is pending; a header tap sets it to index + 1, and onDataChanged consumes
     * it by scrolling to top and resetting it to -1.
     */
    internal var selectedPosition: Int = -1
    /**
     * Starts with a default restriction so combineLatest can emit before any ghost-writer data
     * arrives, since combineLatest waits for every source to emit once.
     */
    internal val gwSubject = BehaviorSubject.create(GhostWriterRestriction())
    /**
     * Holds only the header rows; organization rows are inserted under them in createDataSource.
     */
    internal val orgSubject: BehaviorSubject<List<RestrictOrgUIModel>> = BehaviorSubject.create()

    @SuppressLint("CheckResult")
    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)
        setContentView(R.layout.activity_restrict_posting)
        isResult = intent.getBooleanExtra(ActivityHelper.isResult(), false)
        val hasLocation = intent.getBooleanExtra(ActivityHelper.hasLocation(), false)
        val hasDivision = intent.getBooleanExtra(ActivityHelper.hasDivision(), false)
        val hasDepartment = intent.getBooleanExtra(ActivityHelper.hasDepartment(), false)
        val feedParams = intent.getSerializableExtra(ActivityHelper.feedParams()) as? FeedParams
        authorId = feedParams?.authorId
        // A preselected posting map makes the Apply button start enabled.
        if (feedParams?.posting != null) {
            selectedItems.putAll(feedParams.posting!!)
        }
        // Headers keep the fixed order location, department, division, and each type keeps its own
        // order number (0, 1 or 2) even when other headers are absent.
        val restrictOrgUIModels = ArrayList<RestrictOrgUIModel>()
        if (hasLocation) {
            restrictOrgUIModels.add(RestrictOrgUIModel(getString(R.string.location), null, PostingType.LOCATION, 0, true, true))
        }
        if (hasDepartment) {
            restrictOrgUIModels.add(RestrictOrgUIModel(getString(R.string.department), null, PostingType.DEPARTMENT, 1, true, true))
        }
        if (hasDivision) {
            restrictOrgUIModels.add(RestrictOrgUIModel(getString(R.string.division), null, PostingType.DIVISION, 2, true, true))
        }
        orgSubject.onNext(restrictOrgUIModels)
        txtApply = findViewById(R.id.txtApply)
        recyclerView = findViewById(R.id.recyclerView)
        headerActionView = findViewById(R.id.headerActionView)
        headerActionView.showBackAction()
        headerActionView.enableAction(true)
        headerActionView.setTitle(getString(R.string.Custom))
        headerActionView.setActionText(getString(R.string.cancel))
        ShareHelper.enableView(txtApply, !selectedItems.isEmpty())
        // Header tap handler: every header is cloned collapsed, and only the tapped type flips its
        // previous expansion. Example: [Location expanded, Department collapsed], tap Department,
        // gives Location collapsed, Department expanded, selectedPosition 2.
        adapter = RestrictOrgAdapter { entity ->
            if (entity == null) return@RestrictOrgAdapter
            val tmp = ArrayList<RestrictOrgUIModel>()
            val orgs = orgSubject.value ?: return@RestrictOrgAdapter

            for ((index, org) in orgs.withIndex()) {
                val clone = RestrictOrgUIModel(org.text, org.organization, org.type, org.order, org.isShow)
                clone.isExpand = false
                if (clone.type == entity.type) {
                    selectedPosition = index + 1
                    clone.isExpand = !org.isExpand
                }
                tmp.add(clone)
            }
            // Emitting the new list triggers combineLatest, which rebuilds all rows with the new
            // expansion states.
            orgSubject.onNext(tmp)

        }
        adapter?.updateSelectedItems(selectedItems)
        // Runs when the adapter's selection changes, so Apply is enabled exactly while the adapter
        // holds a non-empty selection.
        adapter?.setSelectedAction(object : IAction0 {
            override fun call() {
                ShareHelper.enableView(txtApply, !adapter?.selectedItems.isNullOrEmpty())
            }
        })

        dataView = object : ListDataView<RestrictOrgUIModel>(recyclerView, adapter) {
            // No sync action; rows come only from the combined streams below.
            override fun onSyncData(): ActionBase<*>? = null

            override fun createDataSource(): rx.Observable<Collection<RestrictOrgUIModel>>? {
                // Without a TempPeopleStore the data view gets no source and the list stays
                // unfilled.
                val store = StoreFactory.get(TempPeopleStore::class.java)
                        ?: return null
                // Emits again whenever any of the four sources changes, once all four have emitted
                // at least once.
                return rx.Observable.combineLatest(store.obsOrganization, orgSubject.asObservable(), AuthenticationStore.instance.restriction, gwSubject.asObservable()) { t1, t2, t3, t4 ->
                    val tempOrgData = t1 as TempOrgData
                    val restrictOrgUIModels = t2 as List<RestrictOrgUIModel>
                    // A null account restriction list is treated as empty, which leaves every
                    // header without organization rows.
                    val accountRestrictions = t3 as List<RestrictModel>? ?: ArrayList()
                    val restriction = t4 as GhostWriterRestriction

                    val locations = SocialUIHelper.getOldOrg(tempOrgData.locations)
                    val divisions = SocialUIHelper.getOldOrg(tempOrgData.divisions)
                    val departments = SocialUIHelper.getOldOrg(tempOrgData.departments)
                    var andRestrictions = accountRestrictions
                    // Only a ghost-writer restriction with restrictions set is merged in through
                    // andEntityRestriction; otherwise the account restrictions are used alone.
                    if (restriction.restrictions != null)
                        andRestrictions = EmployeeHelper.andEntityRestriction(accountRestrictions, restriction.restrictions)

                    val	resultModels = ArrayList<RestrictOrgUIModel>()
                    // Each header is followed by its organization rows. Rows are added for
                    // collapsed headers too, with the header's isExpand passed as their show flag.
                    for (item in restrictOrgUIModels) {
                        resultModels.add(item)
                        if (item.type == PostingType.LOCATION) {
                            addOrganization(locations, resultModels, item.type, item.order, item.isExpand, andRestrictions)
                        }
                        if (item.type == PostingType.DEPARTMENT) {
                            addOrganization(departments, resultModels, item.type, item.order, item.isExpand, andRestrictions)
                        }
                        if (item.type == PostingType.DIVISION) {
                            addOrganization(divisions, resultModels, item.type, item.order, item.isExpand, andRestrictions)
                        }
                    }
                    resultModels
                }
            }

            override fun onDataChanged(data: Collection<RestrictOrgUIModel>) {
                super.onDataChanged(data)
                // Scrolls to top only after a header tap, not on every store or restriction
                // update.
                if (selectedPosition > -1){
                    selectedPosition = -1
                    scrollToTop()
                }
            }
        }

        txtApply.setOnClickListener {
            if (!ShareHelper.validClick())
                return@setOnClickListener

            // Takes the selection from the adapter, not from selectedItems, so changes made in the
            // list are what gets applied.
            val items = adapter?.selectedItems ?: return@setOnClickListener
            // In result mode the channel id and selection go back to the caller. Otherwise the
            // selection and feed parameters go to a new CreatePostActivity.
            if (isResult) {
                val intent = Intent()
                intent.putExtra(ActivityHelper.channelId(), feedParams?.channelId)
                intent.putExtra(ActivityHelper.postingTo(), items)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                CreatePostActivity.startActivity(this@RestrictPostingActivity, feedParams?.channelId,
                        feedParams?.feedId, null,
                        feedParams?.shareFeedId, feedParams?.badgeItem,
                        items, feedParams?.employeeIds, false, true, feedParams?.isCompanyFeed?:false)

                // Here intent is the activity's own launch intent, so the caller gets RESULT_OK
                // with its original extras.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // The header action also finishes with RESULT_OK and the launch intent, without any
        // selection.
        headerActionView.setExecuteAction(object : IAction0 {
            override fun call() {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Cancel sets no result, so the caller receives Android's default RESULT_CANCELED.
        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                finish()
            }
        })
    }

    @SuppressLint("CheckResult")
    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)
        // Each resume subscribes the list again and, for an author with a ghost writer, feeds that
        // author's restriction updates into gwSubject.
        lifeCycle?.addOnResume {
            dataView?.subscribe()

            if (EmployeeHelper.hasGhostWriter(authorId)) {
                val obsGWRes = EmployeeHelper.obsGWRestriction(authorId)
                if (obsGWRes != null)
                    // If obsGWRestriction gives null, gwSubject keeps its last value and nothing
                    // is subscribed.
                    gwDisposable = ShareHelper.obsBGStore<GhostWriterRestriction>(obsGWRes, IAction1<GhostWriterRestriction> { restriction ->
                        gwSubject.onNext(restriction)
                    })
            }
        }

        // Undoes both resume subscriptions, so no list or restriction updates are handled while
        // paused.
        lifeCycle?.addOnPause {
            dataView?.unsubscribe()
            gwDisposable?.dispose()
        }
    }

    // Adds the active organizations listed by the first restriction that matches the given type
    internal fun addOrganization(organizations: ImmutableSet<Organization>?, result: MutableList<RestrictOrgUIModel>?,
                                 type: PostingType?, order: Int, show: Boolean, andRestrictions: List<RestrictModel>?) {
        // Adds nothing when either list is null.
        if (organizations == null || result == null) return
        var restricts: RestrictModel? = null
        // Only the first restriction whose entity name matches the type is used; with no match, no
        // organization rows are added for that type.
        if (!andRestrictions.isNullOrEmpty()) {
            for (model in andRestrictions) {
                if (SocialUIHelper.isLocation(model.entityName) && type == PostingType.LOCATION
                        || SocialUIHelper.isDivision(model.entityName) && type == PostingType.DIVISION
                        || SocialUIHelper.isDepartment(model.entityName) && type == PostingType.DEPARTMENT) {
                    restricts = model
                    break
                }
            }
        }

        // An organization is listed only if it is active and its id is in the matching
        // restriction's entityIds. Example: ids {a, b}, organizations a active, b inactive, c
        // active, gives only a.
        for (organization in organizations) {
            if (organization.isActive &&
                    restricts != null && restricts.entityIds != null && restricts.entityIds.contains(organization.id))
                result.add(RestrictOrgUIModel(null, organization, type, order, show))
        }
    }

    companion object {
        /**
         * The three flags choose which headers appear, and isResult decides whether Apply returns
         * a result or opens CreatePostActivity.
         */
        fun startActivityForResult(activity: Activity, feedParams: FeedParams?, hasLocation: Boolean, hasDivision: Boolean, hasDepartment: Boolean, isResult: Boolean, requestCode: Int) {
            val intent = Intent(activity, RestrictPostingActivity::class.java)
            intent.putExtra(ActivityHelper.hasDepartment(), hasDepartment)
            intent.putExtra(ActivityHelper.hasLocation(), hasLocation)
            intent.putExtra(ActivityHelper.hasDivision(), hasDivision)
            intent.putExtra(ActivityHelper.feedParams(), feedParams)
            intent.putExtra(ActivityHelper.isResult(), isResult)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
