/*
 * A FrameLayout compose bar with a writer photo, a prompt text and up to three action icons, which
 * turns a post restriction into an ordered list of post-type actions and starts the matching
 * create screen on tap. bindData fills that list through postRestriction and maps its slots to the
 * views: slot 0 to a tap on the whole bar or the photo, slots 1 and 2 to the first and second
 * icons, and slot 3 to the third icon, or to an overflow popup when there are more than four.
 * Every tap goes to onPostTypeClickListener, which compares the action code with the private code
 * functions and opens CreatePostActivity, CreateStatusActivity or KudosRecipientActivity. The flag
 * setters and setPostingInfo should run before bindData and before any tap, because both read
 * those fields. When ghost writers are loaded, the photo opens a chooser that replaces writer and
 * notifies writerChangedAction.
 */
package drataren.workmates.kotlin.feed.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.Collections
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.ui.menu.PostTypePopupMenu
import drataren.workmates.kotlin.kudos.ui.KudosRecipientActivity
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.dialog.GhostWriterDialog
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.utilities.CollectionHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity
import drataren.workmates.social.models.PostingType
import drataren.workmates.social.models.constants.ContentType
import drataren.workmates.social.socialPost.ui.CreatePostActivity

class PostTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var isCompany: Boolean = false
    private var channelId: String? = null
    private var timeOffEnabled: Boolean = false
    private var kudosOnlyTenant: Boolean = false
    private var postingInfo: PostingInfo? = null
    /**
     * An ordered list where the index decides the view: 0 is the bar tap, 1 to 3 are the icons; it
     * is rebuilt on each bindData.
     */
    private val actions = ArrayList<PostTypeAction>()
    /**
     * Filled only when bindData finds more than four actions, with entries from index 3 onward for
     * the overflow popup.
     */
    private val subActions = ArrayList<PostTypeAction>()
    private val imgSecondAction: ImageView
    private val imgFirstAction: ImageView
    private val imgThirdAction: ImageView
    private val imgProfile: ImageView
    private val imgSwitch: ImageView
    private val txtAction: TextView
    private var ghostWriters = ArrayList<GhostWriterModel>()
    /**
     * Starts as the signed-in employee; its id goes to every create screen, and a ghost-writer
     * pick replaces it.
     */
    internal var writer: Employee? = AuthStore.getInstance().employee
    private var writerChangedAction: IAction1<in Employee?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_post_type, this)
        imgSecondAction = findViewById(R.id.imgSecondAction)
        imgFirstAction = findViewById(R.id.imgFirstAction)
        imgThirdAction = findViewById(R.id.imgThirdAction)
        imgProfile = findViewById(R.id.imgProfile)
        imgSwitch = findViewById(R.id.imgSwitch)
        txtAction = findViewById(R.id.txtAction)

        // Runs after all views are found, because updateProfile writes into imgProfile.
        updateProfile()
        initEvents()
    }

    fun getWriterId(): String? = writer?.id

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    fun setKudosOnlyTenant(kudosOnlyTenant: Boolean) {
        this.kudosOnlyTenant = kudosOnlyTenant
    }

    fun setTimeOffEnabled(allow: Boolean) {
        timeOffEnabled = allow
    }

    fun setWriterChangedAction(action: IAction1<in Employee?>) {
        writerChangedAction = action
    }

    private fun initEvents() {

        setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener

            if (actions.size >= 1)
                onPostTypeClickListener(actions[0].action)
        }

        imgProfile.setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener
            // With ghost writers loaded, the photo opens the writer chooser; otherwise it acts
            // like a tap on the bar.
            if (ghostWriters.isNotEmpty()) {
                val dialog = GhostWriterDialog(context)
                dialog.bindData(writer?.id, ghostWriters)
                dialog.setSelectAction(object : IAction1<Employee?> {
                    override fun call(data: Employee?) {
                        // writer is set before updateProfile and the callback, so the photo and
                        // any getWriterId call inside the callback already reflect the new choice.
                        writer = data
                        updateProfile()
                        writerChangedAction?.call(data)
                    }
                })
                dialog.show()
            } else {
                if (actions.size > 0)
                    onPostTypeClickListener(actions[0].action)
            }
        }
        imgFirstAction.setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener

            if (actions.size >= 2)
                onPostTypeClickListener(actions[1].action)
        }
        imgThirdAction.setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener

            // With exactly four actions, subActions stays empty and index 3 starts at once; with
            // five or more, the popup lists subActions.
            if (actions.size >= 4) {
                if (subActions.isEmpty()) {
                    onPostTypeClickListener(actions[3].action)
                } else {
                    val menu = PostTypePopupMenu(context, it)
                    menu.setPostTypeAction(object : IAction1<Int?> {
                        override fun call(data: Int?) {
                            // A null selection falls back to 0, the simplePost code.
                            onPostTypeClickListener(data ?: 0)
                        }
                    })
                    // The menu's result comes back through onPostTypeClickListener, so the codes
                    // given here must match the private code functions.
                    menu.updateMenu(subActions, leaveStatusPost(), pollPost(), newHire(), promotion(), announcement())
                    menu.show()
                }
            }
        }
        imgSecondAction.setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener

            if (actions.size >= 3)
                onPostTypeClickListener(actions[2].action)
        }
    }

    internal fun updateProfile() {
        UIHelper.setPeopleImageView(imgProfile, EmployeeHelper.getEmployeeImageUrl(writer))
    }

    private fun updateVisible() {
        // The bar stays visible while it has ghost writers even with no actions; the switch marker
        // shows only when ghost writers exist.
        val empty = actions.isEmpty()
        val ghostEmpty = ghostWriters.isEmpty()
        ShareHelper.visibleView(imgSwitch, !ghostEmpty)
        ShareHelper.visibleView(this, !empty || !ghostEmpty)
    }

    fun updateGhostWriters(data: List<GhostWriterModel>) {
        val collator = LocalizeUtil.getCollator()
        // Sorts the caller's list in place by collator-compared full names, so the list passed in
        // must be mutable; the chooser then receives the sorted copy.
        Collections.sort(data) { lhs, rhs -> LocalizeUtil.compare(collator, lhs.employee.fullName, rhs.employee.fullName) }
        ghostWriters.clear()
        ghostWriters.addAll(data)
        updateVisible()
    }

    private fun hasPostingInfo(): Boolean {
        // Posting info counts only when it carries a channel id.
        return postingInfo?.channelId != null
    }

    private fun openCreateStatus(postingInfo: PostingInfo) {
        // In company mode outside the company feed, the status targets the company id with no
        // postings; otherwise it targets the info's channel with its location, division and
        // department map.
        if (isCompany && !GroupHelper.isCompanyFeed(channelId)) {
            CreateStatusActivity.startActivity(context, GroupHelper.getCompanyId(), true, true, null)
        } else
            CreateStatusActivity.startActivity(context, postingInfo.channelId, isCompany, true, getPosting(postingInfo))
    }

    internal fun onPostTypeClickListener(action: Int) {
        var hasPosting = hasPostingInfo()
        var channel: String? = if (this.isCompany) ChannelHelper.getCompanyChannelId() else this.channelId
        // In company mode, posting info for a channel other than the company channel is ignored,
        // so the fallback start gets a null channel; for example, isCompany true with a group
        // channel gives hasPosting false and channel null.
        if (this.isCompany && !ChannelHelper.isCompanyChannel(postingInfo?.channelId)) {
            hasPosting = false
            channel = null
        }

        if (action == newHire()) {
            val type = ContentType.AnnounceHirePost
            if (hasPosting)
                openCreatePost(this.postingInfo!!, false, false, type, false)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, type, false, null)
        } else if (action == pollPost()) {
            if (hasPosting)
                openCreatePost(this.postingInfo!!, false, true, null, false)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, isCompany, false, true)
        } else if (action == kudosPost()) {
            // Kudos ignores posting info and the company override and always uses the raw
            // channelId.
            KudosRecipientActivity.startActivity(context, channelId, writer?.id)
        } else if (action == promotion()) {
            val type = ContentType.PromotionPost
            if (hasPosting)
                openCreatePost(this.postingInfo!!, false, false, type, false)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, type, false, null)
        } else if (action == simplePost()) {
            if (hasPosting)
                openCreatePost(this.postingInfo!!, false, false, null, false)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, isCompany, false, false)
        } else if (action == announcement()) {
            // This branch and the two after it call hasPostingInfo() again, so the company
            // override above does not apply to them.
            if (hasPostingInfo())
                openCreatePost(this.postingInfo!!, false, false, null, true)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, null, true, null)
        } else if (action == leaveStatusPost()) {
            if (hasPostingInfo())
                openCreateStatus(this.postingInfo!!)
            else
                CreateStatusActivity.startActivity(context, channel, isCompany, channel == null || GroupHelper.isCompanyFeed(channel), null)
        } else if (action == simplePhotoPost()) {
            if (hasPostingInfo())
                openCreatePost(this.postingInfo!!, true, false, null, false)
            else
                CreatePostActivity.startActivity(context, channel, writer?.id, isCompany, true, false)
        }
    }

    /**
     * Actions are appended in a fixed order (simple, kudos, photo, leave, poll, announcement, new
     * hire, promotion), and that order decides which slot each one takes. Leave is added only
     * while timeOffEnabled is false. In company mode, announcement is added when the company
     * setting is on, whatever isAnnouncement is. A null restriction yields only kudos, and only
     * for a kudos-only tenant.
     */
    private fun postRestriction(restrict: GroupPostRestriction?, actions: ArrayList<PostTypeAction>, isAnnouncement: Boolean, isNewHire: Boolean, isPromotion: Boolean) {
        restrict?.let {
            if (it.canPostSimplePosts) actions.add(PostTypeAction(simplePost(), R.drawable.ic_note))
            if (it.canPostKudos && SettingHelper.isKudosEnabled()) actions.add(PostTypeAction(kudosPost(), R.drawable.icn_kudos))
            if (it.canPostSimplePosts) actions.add(PostTypeAction(simplePhotoPost(), R.drawable.ic_camera))
            if (!timeOffEnabled && it.canPostTimeOff) actions.add(PostTypeAction(leaveStatusPost(), R.drawable.icn_leave))
            if (it.canPostPolls) actions.add(PostTypeAction(pollPost(), R.drawable.icn_poll))
            if ((isCompany && SettingHelper.isCompanyAnnouncementEnabled()) || it.canPostAnnouncements && isAnnouncement)
                actions.add(PostTypeAction(announcement(), R.drawable.icn_announcement))
            if (it.canPostNewHires && isNewHire) actions.add(PostTypeAction(newHire(), R.drawable.icn_newhires))
            if (it.canPostPromotions && isPromotion) actions.add(PostTypeAction(promotion(), R.drawable.ic_promotion))
        } ?: run {
            if (kudosOnlyTenant) actions.add(PostTypeAction(kudosPost(), R.drawable.icn_kudos))
        }
    }

    private fun getPosting(postingInfo: PostingInfo): HashMap<PostingType, ArrayList<String>> {
        // The id lists are copied into new lists, and empty categories are left out of the map;
        // for example, one location and no divisions or departments gives a map with only
        // LOCATION.
        val locations = ArrayList(postingInfo.locationIds)
        val divisions = ArrayList(postingInfo.divisionIds)
        val departments = ArrayList(postingInfo.departmentIds)

        val postings = HashMap<PostingType, ArrayList<String>>()
        if (!CollectionHelper.isEmpty(locations)) {
            postings[PostingType.LOCATION] = locations
        }
        if (!CollectionHelper.isEmpty(divisions)) {
            postings[PostingType.DIVISION] = divisions
        }
        if (!CollectionHelper.isEmpty(departments)) {
            postings[PostingType.DEPARTMENT] = departments
        }

        return postings
    }

    private fun openCreatePost(info: PostingInfo, isPhotoAction: Boolean, isPollAction: Boolean, contentType: ContentType?, enableAnnouncement: Boolean) {
        val singlePost = info.channelId
        val isCompanyFeed = isCompany
        // There are three targets: company mode outside the company feed posts to the company id;
        // an announcement from a non-company channel by someone who is not a channel admin or
        // moderator also goes to the company id, with empty postings and announcement forced on;
        // every other case posts to the info's channel with its posting map.
        if (isCompanyFeed && !GroupHelper.isCompanyFeed(singlePost)) {
            val cId = GroupHelper.getCompanyId()
            CreatePostActivity.startActivity(context, cId, null, writer?.id, null,
                    null, null, null, false, true,
                    true, isPhotoAction, isPollAction, contentType, enableAnnouncement, null)
        } else if (singlePost != null && !GroupHelper.isCompanyFeed(singlePost) && enableAnnouncement && !info.isChannelAdminOrModerator) {
            val cId = GroupHelper.getCompanyId()
            CreatePostActivity.startActivity(context, cId, null, writer?.id, null,
                    null, HashMap(), null, false, true,
                    isCompany, isPhotoAction, isPollAction, contentType, true, null)
        } else {
            CreatePostActivity.startActivity(context, singlePost, null, writer?.id, null,
                    null, getPosting(info), null, false, true,
                    isCompany, isPhotoAction, isPollAction, contentType, enableAnnouncement, null)
        }
    }

    /**
     * Stores state only; call bindData afterwards to rebuild the actions.
     */
    fun setPostingInfo(postingInfo: PostingInfo, isCompany: Boolean) {
        this.isCompany = isCompany
        this.postingInfo = postingInfo
    }

    fun bindData(restrict: GroupPostRestriction?, isAnnouncement: Boolean, isNewHire: Boolean, isPromotion: Boolean) {
        actions.clear()
        subActions.clear()
        txtAction.text = context.getString(R.string.what_on_your_mind)
        postRestriction(restrict, actions, isAnnouncement, isNewHire, isPromotion)
        // A single action is duplicated so it also shows as the first action icon
        if (actions.size == 1) {
            val action = actions[0]
            actions.add(PostTypeAction(action.action, action.iconId))
        }
        // After duplication a size of 1 never occurs; for example, a lone kudos becomes two
        // entries, so the bar tap and the first icon start the same action.
        val size = actions.size

        updateVisible()
        // When kudos leads the list, the prompt changes to the kudos text.
        if (size > 0 && actions[0].action == kudosPost()) {
            txtAction.text = context.getString(R.string.Give_kudos_to_a_colleague)
        }
        if (size > 1) imgFirstAction.setImageResource(actions[1].iconId)
        if (size > 2) imgSecondAction.setImageResource(actions[2].iconId)

        if (size > 3) {
            if (size == 4) {
                imgThirdAction.setImageResource(actions[3].iconId)
            } else {
                // For example, six actions put indices 3, 4 and 5 into subActions, and the third
                // icon shows the more icon.
                subActions.addAll(actions.subList(3, size))
                imgThirdAction.setImageResource(R.drawable.icn_more)
            }
        }
        // An empty list shows the no-permission prompt; the bar may still be visible if ghost
        // writers exist.
        if (size == 0) {
            txtAction.text = context.getString(R.string.No_permissions_Please_try_another_author)
        }

        ShareHelper.visibleView(imgThirdAction, size > 3)
        ShareHelper.visibleView(imgFirstAction, size > 1)
        ShareHelper.visibleView(imgSecondAction, size > 2)

    }

    fun canCreatePost(restrict: GroupPostRestriction?, isAnnouncement: Boolean, isNewHire: Boolean, isPromotion: Boolean): Boolean {
        // Uses a local list so the shown actions stay untouched; it returns true exactly when
        // bindData, called with the same arguments, would produce at least one action.
        val actions = ArrayList<PostTypeAction>()
        postRestriction(restrict, actions, isAnnouncement, isNewHire, isPromotion)
        return actions.isNotEmpty()
    }

    /**
     * These functions supply the integer codes stored in PostTypeAction and compared in
     * onPostTypeClickListener; each must stay distinct.
     */
    private fun simplePost(): Int {
        return 0
    }

    private fun simplePhotoPost(): Int {
        return 3
    }

    private fun kudosPost(): Int {
        return 1
    }

    private fun leaveStatusPost(): Int {
        return 4
    }

    private fun pollPost(): Int {
        return 5
    }

    private fun newHire(): Int {
        return 7
    }

    private fun promotion(): Int {
        return 8
    }

    private fun announcement(): Int {
        return 6
    }

    /**
     * Pairs an action code with the drawable shown for it.
     */
    class PostTypeAction(val action: Int, val iconId: Int)
}
