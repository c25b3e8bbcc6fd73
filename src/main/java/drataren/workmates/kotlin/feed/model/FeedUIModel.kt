/*
 * Builds the display state for one feed item. updateEmployee looks up each employee the item
 * refers to in the given map, applies a cached translation when its timestamp matches the item,
 * and collects the people from bundled posts. While it does this it raises lastChanged to the
 * newest timestamp of every employee it resolves. It returns false once a required employee is
 * missing, and most later lookups are then skipped. A shared post gets its own nested model, built
 * by the same method, and equality and hashing use only the wrapped feed item.
 */
package drataren.workmates.kotlin.feed.model

import kotlin.math.abs

import drataren.android.framework.database.store.IChanged
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer

class FeedUIModel(val feed: FeedItem, val search: String?, val online: Boolean = true) : IChanged {

    var reactions: List<String>? = null
    var spotlights: List<SpotlightQuestionAndAnswer>? = null
    var pollAnswers: List<String>? = null

    var positionName: String? = null
    var locationName: String? = null
    var feedTitle: String? = null
    var feedContent: String? = null
    var author: Employee? = null
    var newHireEmployee: Employee? = null
    var promotedEmployee: Employee? = null
    var promotePositionName: String? = null
    var ghostWriter: Employee? = null
    var pageAuthor: Employee? = null
    var hasThankCongrats = false
    var hasPinPost: Boolean? = null
    var hasTranslate: Boolean? = null

    var isInGroup: Boolean? = null

    /**
     * Starts at the feed item's own value and only grows, through updateLastChanged.
     */
    override var lastChanged: Long = feed.lastChanged

    // Employees
    var tagEmployees: ArrayList<Employee> = ArrayList()
    var hireEmployees: ArrayList<Employee> = ArrayList()
    var bundleEmployees: ArrayList<Employee> = ArrayList()
    var givenToEmployees: ArrayList<Employee> = ArrayList()

    var bundleSize: Int = 0
    var postBackground: PostBackgroundModel? = null
    var pinCount: Int = 0

    var showRequest: Boolean = false
    var emptySharePost: Boolean = false
    var canSharePost = true
    var canShareKudos = true
    var sortPinPost: Boolean = false
    var canPinPost: Boolean = false
    var isEmpty: Boolean = false
    var isStaticStyle = true
    var canPostComment = true
    var commentEnabled = true
    var showBundle: Boolean = true

    var share: FeedUIModel? = null
    var bundleIds: ArrayList<String> = ArrayList()

    /**
     * Two models for the same feed item are equal and hash alike, whatever fields they have
     * resolved.
     */
    override fun hashCode(): Int = feed.hashCode()

    override fun equals(other: Any?): Boolean = feed == (other as? FeedUIModel)?.feed

    /**
     * Puts the original text back and drops translated spotlights and poll answers; for company
     * event posts the event's title and description replace the item's own.
     */
    private fun clearTranslate() {
        hasTranslate = null
        feedTitle = feed.title
        feedContent = feed.content
        spotlights = null
        pollAnswers = null

        if (feed.contentType == ContentType.CompanyEventPost) {
            feedTitle = feed.eventDetails?.title
            feedContent = feed.eventDetails?.description
        }
    }

    //region Utils
    private fun updateLastChanged(value: Long?) {
        value ?: return
        // Keeps the larger value: with lastChanged 100, a value of 80 leaves 100 and a value of
        // 150 gives 150.
        lastChanged = lastChanged.coerceAtLeast(value)
    }

    /**
     * Stops at the first id that does not resolve and returns false, keeping the employees already
     * added; an empty id list returns true.
     */
    private fun addEmployees(map: Map<String, Employee>, result: ArrayList<Employee>, ids: List<String>): Boolean {
        for (employeeId in ids) {
            val employee = EmployeeHelper.getEmployee(employeeId, map) ?: return false
            result.add(employee)
            updateLastChanged(employee.lastChanged)
        }

        return true
    }
    //endregion

    fun hasBundles(): Boolean = !hireEmployees.isEmpty() || !bundleEmployees.isEmpty()

    /**
     * Must run before the model is shown; calling it again refills the tag, given-to and bundle
     * lists because they are cleared first.
     */
    fun updateEmployee(map: Map<String, Employee>, feedState: FeedState, orgState: OrganizationState): Boolean {
        this.reactions = feedState.reactions
        this.feedTitle = feed.title
        this.feedContent = feed.content
        this.author = EmployeeHelper.getEmployee(feed.authorId, map)

        when (feed.contentType) {
            ContentType.WorkAnniversaryPost -> {
                this.isStaticStyle = SettingHelper.isStaticAnniversaryPostStyle()
                this.postBackground = SettingHelper.workmatesAnniversaryPostCustomBackground()
            }
            ContentType.BirthdayPost -> {
                this.isStaticStyle = SettingHelper.isStaticBirthdayPostStyle()
                this.postBackground = SettingHelper.workmatesBirthdayPostCustomBackground()
            }
            ContentType.CompanyEventPost -> {
                this.feedTitle = feed.eventDetails?.title
                this.feedContent = feed.eventDetails?.description
            }
            else -> {}
        }

        // Every later required lookup is guarded by success, so one missing employee skips the
        // rest.
        var success = this.author != null
        val updatedOn = feed.updatedOn?.time ?: 0L
        updateLastChanged(this.author?.lastChanged)

        val translateItem = feedState.translateFeedItems[feed.id]
        if (translateItem != null) {
            // A translation applies only if its time is within 1000 ms of the item's updatedOn.
            // For example, updatedOn 5000 with time 5800 applies, and time 6200 is ignored;
            // missing times count as 0.
            if (abs(updatedOn - (translateItem.time ?: 0L)) < 1000) {
                // check the modified on date
                if (translateItem.hasTranslate) {
                    this.feedTitle = translateItem.title
                    this.feedContent = translateItem.content
                    this.spotlights = translateItem.spotlights
                    this.pollAnswers = translateItem.pollAnswers
                }

                // Set even when false, so the UI can tell that a matching translation exists but
                // has no translated text.
                this.hasTranslate = translateItem.hasTranslate
            }
        }

        // Mentions
        val mentions = FeedHelper.extractMentions(this.feedContent)
        for (it in mentions.orEmpty()) {
            val mentionEmployee = EmployeeHelper.getEmployee(it.employeeId, map)
            // Employees resolved before the failure keep their mention link.
            if (mentionEmployee == null) {
                success = false
                break
            }

            it.employee = mentionEmployee
            updateLastChanged(mentionEmployee.lastChanged)
        }

        // The mention loop runs whatever success was, but this check stops here if it failed.
        if (success && feed.newHireId != null) {
            this.newHireEmployee = EmployeeHelper.getEmployee(feed.newHireId, map)
            newHireEmployee?.let { hireEmployee ->
                if (feed.isSynced) {
                    this.positionName = feed.newHireEmployeePositionName
                    this.locationName = feed.newHireEmployeeLocationName
                } else {
                    this.positionName = orgState.positions[hireEmployee.positionId]?.title
                    this.locationName = orgState.locations[hireEmployee.locationId]?.title
                }
            }

            success = newHireEmployee != null
            updateLastChanged(newHireEmployee?.lastChanged)
        }

        // Resolved whatever success is, and has no effect on it.
        if (feed.localCreateInfo?.positionId != null) {
            val promotePosition = orgState.positions[feed.localCreateInfo?.positionId]
            this.promotePositionName = promotePosition?.title
        }

        if (feed.contentType == ContentType.TextPost) {
            val hashtag = SocialItemHelper.getFirstLegalHashtag(feedContent)
            // Because && binds tighter than ||, a #thanks hashtag sets the flag on its own, while
            // #congrats also needs at least one mention.
            hasThankCongrats = (StringHelper.equals(hashtag, "#thanks", true) || StringHelper.equals(hashtag,
                "#congrats", true) && !CollectionHelper.isEmpty(mentions))
        }

        if (success && feed.ghostwriterId != null) {
            this.ghostWriter = EmployeeHelper.getEmployee(feed.ghostwriterId, map)
            success = ghostWriter != null
            updateLastChanged(ghostWriter?.lastChanged)
        }

        if (success && feed.taggedEmployees != null) {
            this.tagEmployees.clear()
            // Cleared first so that repeated calls do not add duplicates.
            success = addEmployees(map, this.tagEmployees, feed.taggedEmployees!!)
        }

        if (success && feed.promotedEmployeeId != null) {
            this.promotedEmployee = EmployeeHelper.getEmployee(feed.promotedEmployeeId, map)
            success = promotedEmployee != null
            updateLastChanged(promotedEmployee?.lastChanged)
        }

        if (success && feed.givenToEmployeeIds != null) {
            this.givenToEmployees.clear()
            success = addEmployees(map, this.givenToEmployees, feed.givenToEmployeeIds!!)
        }

        if (success && feed.socialPageInfo?.authorId != null) {
            this.pageAuthor = EmployeeHelper.getEmployee(feed.socialPageInfo?.authorId, map)
            success = pageAuthor != null
            updateLastChanged(pageAuthor?.lastChanged)
        }

        // Spotlight posts show the author's position and location, looked up in the organization
        // state.
        if (success && feed.contentType == ContentType.SpotlightPost) {
            this.author?.let {
                this.positionName = orgState.positions[it.positionId]?.title
                this.locationName = orgState.locations[it.locationId]?.title
            }
        }

        // Bundle
        val engaged: HashMap<String?, Any?> = HashMap()
        val newHires: HashMap<String?, Any?> = HashMap()

        val bundleFeeds = feed.relatedBundlePosts
        if (success && bundleFeeds != null && !bundleFeeds.isEmpty()) {
            this.hireEmployees.clear()
            this.bundleEmployees.clear()
            bundleIds.clear()
            // The main item comes first; a null id is stored as an empty string.
            bundleIds.add(feed.id ?: "")

            val bundleAuthor = EmployeeHelper.getEmployee(feed.authorId, map)
            val bundleNewHire = EmployeeHelper.getEmployee(feed.newHireId, map)
            // The main item's author and new hire are added before those of the related posts, so
            // the lists keep that order.
            if (bundleAuthor != null && !engaged.containsKey(bundleAuthor.id)) {
                bundleEmployees.add(bundleAuthor)
                engaged[bundleAuthor.id] = null
            }
            if (bundleNewHire != null && !newHires.containsKey(bundleNewHire.id)) {
                hireEmployees.add(bundleNewHire)
                newHires[bundleNewHire.id] = null
            }

            for (it in bundleFeeds) {
                bundleIds.add(it.id ?: "")
                val author = EmployeeHelper.getEmployee(it.authorId, map)
                val newHire = EmployeeHelper.getEmployee(it.newHireId, map)

                if (author != null && !engaged.containsKey(author.id)) {
                    bundleEmployees.add(author)
                    engaged[author.id] = null
                }

                if (newHire != null && !newHires.containsKey(newHire.id)) {
                    hireEmployees.add(newHire)
                    newHires[newHire.id] = null
                }

                updateLastChanged(author?.lastChanged)
                updateLastChanged(newHire?.lastChanged)
            }

            // Counts the main item too: three related posts give a bundle size of 4.
            bundleSize = bundleIds.size
        }

        feed.sharedPost?.let {
            // A shared post the current employee cannot see, or one without an id, is flagged as
            // empty and not resolved.
            emptySharePost = !it.isCurrentEmployeeAudience || StringHelper.isEmpty(it.id)
            if (!emptySharePost) {
                val shareModel = FeedUIModel(it, search, online)
                // The nested model is attached only if its own resolution succeeds; a failure
                // there does not change this model's success.
                if (shareModel.updateEmployee(map, feedState, orgState)) {
                    share = shareModel
                    // Clearing share on the nested model keeps nesting to one level, and
                    // clearTranslate makes it show its original text.
                    shareModel.share = null
                    shareModel.clearTranslate()
                }
            }
        }

        // Writes the mentions, with their resolved employees, back onto the feed item itself.
        feed.mentions = mentions
        return success
    }
}
