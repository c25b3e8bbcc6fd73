/*
 * Derives channel-related state for the UI from the app's stores: per-user posting permissions,
 * sorted channel lists, channel file listings and widget data. The permission path runs from
 * getCurrentPostRestriction or getGroupPostRestriction into getChannelPostRestriction, which edits
 * one GroupPostRestriction in place. The two mergePostRestriction overloads then OR many such
 * results into a single permission set. The obs* methods look up ChannelStore, and where needed
 * EmployeeStore, OrganizationStore, PresenceStore or FeedStore, through StoreFactory, then map or
 * combineLatest their state streams so each store change re-emits a freshly built model. Each of
 * these methods returns null when any store it needs cannot be obtained.
 */
package drataren.workmates.kotlin.channel.store

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import java.io.Serializable
import drataren.android.framework.StoreConfig
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.FileHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.group.action.UpdateGroupAction
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.model.Group
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.GroupSetting
import drataren.workmates.group.model.constants.GroupRestriction
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.model.ChannelFileDetailUIModel
import drataren.workmates.kotlin.channel.model.ChannelFileFilter
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.model.ChannelLinkItem
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.GhostWriterChannel
import drataren.workmates.kotlin.employee.model.SecurityRoleType
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteChannelAction
import drataren.workmates.kotlin.favorite.activity.FavoriteActivity
import drataren.workmates.kotlin.favorite.model.FavoriteType
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.home.store.HomeHelper
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.kotlin.share.model.SortModel
import drataren.workmates.kotlin.share.model.SortType
import drataren.workmates.kotlin.share.store.PresenceStore
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.social.models.constants.ContentType

object ChannelHelper {
    /**
     * Nullable markers shared through this singleton; resetChannel sets both back to null.
     */
    var lastSyncDiscoverGroup: Long? = null
    var lastSyncGroup: Long? = null

    /**
     * Sorts the list in place: the company channel first, then the other channels by
     * lastVisitedOn, then by name with the locale collator when the dates compare equal.
     */
    internal fun sortChannels(list: java.util.ArrayList<ChannelUIModel>) {
        val collator = LocalizeUtil.getCollator()
        list.sortWith { o1, o2 ->
            val isCompany1 = isCompanyChannel(o1.channel.id)
            val isCompany2 = isCompanyChannel(o2.channel.id)
            when {
                // When either side is the company channel, that side is placed first, so the
                // company channel always heads the list.
                isCompany1 || isCompany2 -> if (isCompany1) -1 else 1
                else -> {
                    // The arguments are passed as (o2, o1), which reverses DateHelper.compare's
                    // order on lastVisitedOn.
                    var result = DateHelper.compare(o2.channel.lastVisitedOn, o1.channel.lastVisitedOn)
                    if (result == 0) {
                        result = LocalizeUtil.compare(collator, o1.channel.name, o2.channel.name)
                    }
                    result
                }
            }
        }
    }

    /**
     * Checks whether a member type satisfies a channel-level GroupRestriction. A null restriction,
     * Custom, or any other value not listed here yields false.
     */
    private fun validMemberWithRestriction(type: MemberType?, restrict: GroupRestriction?): Boolean {
        when (restrict) {
            GroupRestriction.Anyone ->// all of members
                return type != null
            GroupRestriction.AdministratorOrModerator ->// Admin or Moderator
                return (type == MemberType.Admin || type == MemberType.Moderator)
            GroupRestriction.Moderator ->// Moderator only
                return type == MemberType.Moderator
            GroupRestriction.Admin ->// Admin Only
                return type == MemberType.Admin
            else ->
                return false
        }
    }

    /**
     * Grants every post kind in place, except announcements, which follow hasAnnounce;
     * getChannelPostRestriction passes its admin or moderator test here.
     */
    private fun updateAllPostRestriction(restriction: GroupPostRestriction, hasAnnounce: Boolean) {
        restriction.canPostKudos = true
        restriction.canPostPolls = true
        restriction.canPostPages = true
        restriction.canPostEvents = true
        restriction.canPostTimeOff = true
        restriction.canPostNewHires = true
        restriction.canPostComments = true
        restriction.canPostAdvocacies = true
        restriction.canPostPromotions = true
        restriction.canPostSimplePosts = true
        restriction.canPostAnnouncements = hasAnnounce
    }

    /**
     * ORs the localPostRestriction of every channel in the map, except ignoreId, into one fresh
     * GroupPostRestriction, so a kind allowed in any one channel is allowed in the result. Also
     * returns the company channel item, if present, and the non-ignored keys in idMap, whose
     * values are always null.
     */
    internal fun mergePostRestriction(channelMap: HashMap<String, ChannelItem>, ignoreId: String? = null)
            : Triple<ChannelItem?, HashMap<String, Any?>, GroupPostRestriction> {

        var company : ChannelItem? = null

        val restriction = GroupPostRestriction()
        val idMap = HashMap<String, Any?>()
        val enableCompanyAnnounce = SettingHelper.isCompanyAnnouncementEnabled()
        for ((key, channel) in channelMap) {
            if (key == ignoreId) {
                continue
            }
            // This runs before the null-restriction skip below, so idMap and the company lookup
            // include channels without a localPostRestriction.
            idMap[key] = null
            if (isCompanyChannel(key)) {
                company = channel
            }
            val localRestrict = channel.localPostRestriction ?: continue
            // The company channel grants announcements on its own when the company-announcement
            // setting is on and its restriction is not Custom, even if its local flags deny them.
            val isAnnounceCompany = isCompanyChannel(key) && enableCompanyAnnounce
                    && channel.settings?.postRestriction != GroupRestriction.Custom

            restriction.canPostKudos = (restriction.canPostKudos || localRestrict.canPostKudos)
            restriction.canPostPolls = (restriction.canPostPolls || localRestrict.canPostPolls)
            restriction.canPostPages = (restriction.canPostPages || localRestrict.canPostPages)
            restriction.canPostEvents = (restriction.canPostEvents || localRestrict.canPostEvents)
            restriction.canPostTimeOff = (restriction.canPostTimeOff || localRestrict.canPostTimeOff)
            restriction.canPostNewHires = (restriction.canPostNewHires || localRestrict.canPostNewHires)
            restriction.canPostComments = (restriction.canPostComments || localRestrict.canPostComments)
            restriction.canPostAdvocacies = (restriction.canPostAdvocacies || localRestrict.canPostAdvocacies)
            restriction.canPostPromotions = (restriction.canPostPromotions || localRestrict.canPostPromotions)
            restriction.canPostSimplePosts = (restriction.canPostSimplePosts || localRestrict.canPostSimplePosts)
            restriction.canPostAnnouncements = (restriction.canPostAnnouncements || localRestrict.canPostAnnouncements
                    || isAnnounceCompany)

        }
        return Triple(company, idMap, restriction)
    }

    /**
     * Clears both sync markers so the next check treats the channel data as never synced.
     */
    fun resetChannel() {
        lastSyncGroup = null
        lastSyncDiscoverGroup = null
    }

    // Company Channel is 1
    fun getCompanyChannelId(): String {
        return "1"
    }

    /**
     * Maps a null id to the company channel id, so null and "1" refer to the same channel.
     */
    fun getChannelId(id: String?): String {
        return if (id == null) getCompanyChannelId() else id
    }

    /**
     * True only when SettingHelper.extraChannelVisibleDateToHrAdmin() returns a value and the
     * signed-in employee's security role is HrAdmin; false in every other case.
     */
    fun canViewCloseSecretChannel(): Boolean {
        if (SettingHelper.extraChannelVisibleDateToHrAdmin() != null) {
            return (AuthStore.instance.employee?.securityRole == SecurityRoleType.HrAdmin)
        }
        return false
    }

    fun isCompanyChannel(id: String?): Boolean {
        return id == getCompanyChannelId()
    }

    /**
     * Reports whether a local copy exists at FileHelper's per-fileId directory under StoreConfig's
     * file dir, using the name after FileHelper.getValidFileName. Returns false when there is no
     * file dir, when either argument is null, or when getFile yields null.
     */
    fun isExistFile(fileId: String?, name: String?): Boolean {
        val parenPath = StoreConfig.getFileDir() ?: return false
        if (fileId == null || name == null) return false

        val dir = FileHelper.createDir(parenPath, fileId)
        val file = FileHelper.getFile(dir, FileHelper.getValidFileName(name));
        return file?.exists() ?: false
    }

    /**
     * Builds a placeholder entry, flagged isExtra with the fixed id "discover_id" and the See More
     * label, of the kind obsMyChannels appends through its moreItem parameter.
     */
    fun getMoreChannelItem(resources: Resources): ChannelUIModel {
        val item = ChannelUIModel(ChannelItem())
        item.isExtra = true
        item.channel.id = "discover_id"
        item.channel.name = resources.getString(R.string.See_More)
        return item
    }

    /**
     * Copies the membership, role and comment settings of a ChannelItem into a new
     * ChannelInfoModel. A null item gives a default model, and the pending and scheduled counts
     * are copied only when a feed-side info model is also given.
     */
    fun updateChannelInfoModel(item: ChannelItem?, infoModel: drataren.workmates.kotlin.feed.model.ChannelInfoModel? = null): ChannelInfoModel {
        val info = ChannelInfoModel()
        if (item == null) return info

        info.type = item.privacyType
        info.isMember = item.isMember
        info.postRestriction = item.localPostRestriction

        info.isAdmin = item.memberType == MemberType.Admin
        info.isModerator = item.memberType == MemberType.Moderator
        // Commenting counts as disabled when the channel has no settings.
        info.isCommentingEnabled = item.settings?.isCommentingEnabled ?: false

        infoModel?.let {
            info.pendingCount = it.pendingCount
            info.scheduleCount = it.scheduleCount
            info.pendingCommentCount = it.pendingCommentCount
        }

        return info
    }

    /**
     * Tells whether a content type may be posted under the given restriction. With a null
     * restriction or type, no check applies and the result is true.
     */
    fun validChannelWithPostType(isCompany: Boolean, restrict: GroupPostRestriction?, isAnnounce: Boolean, type: ContentType?) : Boolean {
        var valid = false
        if (restrict != null && type != null) {
            when (type) {
                ContentType.MandatoryReadPost,
                ContentType.TextPost -> {
                    // Text and mandatory-read posts check canPostAnnouncements when sent as
                    // announcements, otherwise canPostSimplePosts. For example, isAnnounce true
                    // with canPostAnnouncements false still passes when isCompany is true and the
                    // company-announcement setting is on.
                    valid = if (isAnnounce) {
                        restrict.canPostAnnouncements || (isCompany && SettingHelper.isCompanyAnnouncementEnabled())
                    } else {
                        restrict.canPostSimplePosts
                    }
                }

                ContentType.PromotionPost -> valid = restrict.canPostPromotions
                ContentType.AnnounceHirePost -> valid = restrict.canPostNewHires
                ContentType.AvailabilityStatusPost -> valid = restrict.canPostTimeOff
                ContentType.CompanyEventPost -> valid = restrict.canPostEvents
                ContentType.KudosPost -> valid = restrict.canPostKudos
                ContentType.PollPost -> valid = restrict.canPostPolls
                else -> valid = false
            }
        } else {
            valid = true
        }
        return valid
    }

    /**
     * Finds the employee's member type by a linear scan of group.memberList, stopping at the first
     * match, then derives the permissions. Returns null only when employeeId or group is null; a
     * non-member gets a null type, which getGroupPostRestriction treats as Member.
     */
    fun getCurrentPostRestriction(employeeId: String?, group: Group?): Pair<GroupPostRestriction, MemberType>? {
        if (employeeId != null && group != null) {
            var memberType: MemberType? = null
            val memberList = group.memberList
            if (memberList != null) {
                for (member in memberList) {
                    if (employeeId == member.memberId) {
                        memberType = member.memberType
                        break
                    }
                }
            }
            return getGroupPostRestriction(group.id, group.settings, memberType)
        }
        return null
    }

    /**
     * Admins and moderators never need comment approval. Other members follow the channel's
     * isCommentApproval setting, and a null group or missing settings gives false.
     */
    fun mustApproveComment(group: ChannelItem?): Boolean {
        if (isAdminOrModerator(group?.memberType)) return false
        return group?.settings?.isCommentApproval ?: false
    }

    /**
     * Pinning is allowed only when the user's member type meets the channel's
     * pinningPostRestriction; a null channel or setting gives false.
     */
    fun checkPinPostRestriction(channel: ChannelItem?): Boolean {
        return validMemberWithRestriction(channel?.memberType, channel?.settings?.pinningPostRestriction)
    }

    /**
     * Edits the given restriction in place and returns it with the member type. When the user's
     * role meets the channel-wide rule, all kinds are opened up. Otherwise the passed flags stay
     * as they are; for example, a plain Member in a Moderator-only channel with no custom setting
     * keeps only canPostComments from getGroupPostRestriction.
     */
    fun getChannelPostRestriction(channelId: String?, mType: MemberType, restriction: GroupPostRestriction, type: GroupRestriction?)
            : Pair<GroupPostRestriction, MemberType> {
        val isAdmin = mType == MemberType.Admin
        val isModerator = mType == MemberType.Moderator
        when (type) {
            GroupRestriction.Anyone -> {// Anyone
                // Under Anyone every member gets all kinds, but announcements only for admins and
                // moderators.
                updateAllPostRestriction(restriction, isAdmin || isModerator)
            }
            GroupRestriction.AdministratorOrModerator -> {// Moderator & Admin
                if (isAdmin || isModerator) {
                    updateAllPostRestriction(restriction, true)
                }
            }
            GroupRestriction.Moderator -> {// Moderator Only
                if (isModerator) {
                    updateAllPostRestriction(restriction, true)
                }
            }
            GroupRestriction.Admin -> {// Admin only
                if (isAdmin) {
                    updateAllPostRestriction(restriction, true)
                }
            }
            GroupRestriction.Custom -> {// Custom Group
                if (!isCompanyChannel(channelId)) {
                    // Custom keeps the per-user flags, except that outside the company channel
                    // announcements also require admin or moderator.
                    restriction.canPostAnnouncements = (isAdmin || isModerator) && restriction.canPostAnnouncements

                }
            }
            else -> {
            }
        }
        return Pair(restriction, mType)
    }

    /**
     * Ghost-writer variant of the merge: ORs each channel's localPostRestriction, skipping
     * ignoreId and channels without one. A null id marks the company channel here, and it grants
     * announcements when announcementEnabled is true and its restriction is not Custom. Returns
     * null only for a null list.
     */
    fun mergePostRestriction(groups: List<GhostWriterChannel>?, announcementEnabled: Boolean, ignoreId: String? = null): GroupPostRestriction? {
        if (groups == null) return null

        val restriction = GroupPostRestriction()
        for (group in groups) {
            if (group.id == ignoreId) {
                continue
            }
            val localRestrict = group.localPostRestriction ?: continue
            val isCompany = group.id == null && announcementEnabled && group.postRestriction != GroupRestriction.Custom
            restriction.canPostKudos = (restriction.canPostKudos || localRestrict.canPostKudos)
            restriction.canPostPolls = (restriction.canPostPolls || localRestrict.canPostPolls)
            restriction.canPostPages = (restriction.canPostPages || localRestrict.canPostPages)
            restriction.canPostEvents = (restriction.canPostEvents || localRestrict.canPostEvents)
            restriction.canPostTimeOff = (restriction.canPostTimeOff || localRestrict.canPostTimeOff)
            restriction.canPostNewHires = (restriction.canPostNewHires || localRestrict.canPostNewHires)
            restriction.canPostComments = (restriction.canPostComments || localRestrict.canPostComments)
            restriction.canPostAdvocacies = (restriction.canPostAdvocacies || localRestrict.canPostAdvocacies)
            restriction.canPostPromotions = (restriction.canPostPromotions || localRestrict.canPostPromotions)
            restriction.canPostSimplePosts = (restriction.canPostSimplePosts || localRestrict.canPostSimplePosts)
            restriction.canPostAnnouncements = isCompany || (restriction.canPostAnnouncements || localRestrict.canPostAnnouncements)
        }
        return restriction
    }

    /**
     * Starts from the user's custom setting, or from a new restriction with only canPostComments
     * set when no settings exist, and a null member type counts as Member. Because the custom
     * setting object is passed on by reference, getChannelPostRestriction changes the object held
     * in settings.
     */
    fun getGroupPostRestriction(channelId: String?, settings: GroupSetting?, mType: MemberType?): Pair<GroupPostRestriction, MemberType> {
        val restriction = settings?.currentUserPostRestrictionCustomSetting
                ?: GroupPostRestriction().apply {
                    canPostComments = true
                }
        return getChannelPostRestriction(channelId, mType ?: MemberType.Member, restriction, settings?.postRestriction)
    }

    fun isAdminOrModerator(memberType: MemberType?): Boolean {
        return memberType == MemberType.Admin || memberType == MemberType.Moderator
    }

    /**
     * Adding members needs an admin or moderator role and is never allowed in the company channel;
     * a null channel or id counts as the company channel through getChannelId.
     */
    fun allowAddMember(channel: ChannelItem?): Boolean {
        return (!isCompanyChannel(getChannelId(channel?.id))) && isAdminOrModerator(channel?.memberType)
    }

    /**
     * Toggles the group's favorite flag and starts UpdateGroupAction with the changed group and
     * UpdateFavoriteChannelAction with the new state. The favorite action receives a null channel
     * id when GroupHelper.isCompanyFeed accepts the group id. With showToast, adding shows a
     * snackbar whose View All action opens FavoriteActivity filtered to channels, and removing
     * shows a plain snackbar.
     */
    fun updateFavorite(context: Context?, group: Group?, showToast: Boolean) {
        if (context == null || group == null) return

        val groupId = group.id
        val isFavorite = !group.isFavorite
        var channelId = if (GroupHelper.isCompanyFeed(groupId)) null else groupId

        group.isFavorite = isFavorite
        UpdateGroupAction(group).start()
        UpdateFavoriteChannelAction(channelId, isFavorite).start()

        if (showToast) {
            if (isFavorite) {
                SnackBarMessage.showNotification(context.getString(R.string.Added_to_Favorites),
                        context.getString(R.string.View_All), IAction0 {
                    ActivityHelper.startActivity(context, FavoriteActivity::class.java, IAction1<Intent> { intent ->
                        val data = DataParams()
                        data.favoriteType = FavoriteType.CHANNEL
                        intent?.putExtra(ActivityHelper.dataParams(), data as Serializable)
                    })
                })
            } else {
                SnackBarMessage.showNotification(context.getString(R.string.Removed_from_Favorites))
            }
        }
    }

    /**
     * Emits the detail model of one file whenever the channel or employee state changes, resolving
     * uploader and last editor through the employee map.
     */
    fun obsChannelFileDetail(channelId: String?, fileId: String?): Observable<ChannelFileDetailUIModel>? {
        val channelStore = StoreFactory.getStore(ChannelStore::class.java) ?: return null
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        return Observable.combineLatest(channelStore.obsState(), employeeStore.obsState(), BiFunction { channelState, employeeState ->
            var item: ChannelFileItem? = null
            // Files are keyed by channel id and then by folder id; a null channel id looks up the
            // "" key, and every folder is searched until the first file with a matching id.
            channelState.files[channelId ?: ""]?.apply {
                for ((_, files) in this) {
                    for (f in files) {
                        if (f.id == fileId) {
                            item = f
                            break
                        }
                    }
                    if (item != null) break
                }
            }

            if (item != null) {
                val fileUI = ChannelFileDetailUIModel(item!!)
                fileUI.updatedBy = EmployeeHelper.getEmployee(item?.updatedByEmployeeId, employeeState.employeeMap)
                fileUI.uploadedBy = EmployeeHelper.getEmployee(item?.uploadedByEmployeeId, employeeState.employeeMap)
                return@BiFunction fileUI
            }
            // If the file is missing, a model around an empty ChannelFileItem is emitted, so the
            // stream keeps running instead of erroring.
            ChannelFileDetailUIModel(ChannelFileItem())
        })
    }

    /**
     * Emits the visible contents of one folder whenever the channel state or the filter changes:
     * filtered by search text, sorted by the channel's SortModel, then laid out as list rows or
     * three-item grid rows.
     */
    fun obsChannelFiles(channelId: String?, obsFilter: Observable<ChannelFileFilter>): Observable<Collection<ChannelFileUIModel>>? {
        val store = StoreFactory.getStore(ChannelStore::class.java) ?: return null
        return Observable.combineLatest(store.obsState(), obsFilter, BiFunction { state, filter ->
            val list = ArrayList<ChannelFileUIModel>()
            val sortModel = state.sortFiles[channelId ?: ""] ?: SortModel()
            // A null folderId selects the "" folder. If the channel or folder has no files, an
            // empty list is emitted with no header.
            val fileList = state.files[channelId ?: ""]?.get(filter.folderId ?: "") ?: return@BiFunction list

            // With a blank search all files are kept; otherwise only items whose name
            // StringHelper.contains matches.
            val allItems = if (StringHelper.isEmpty(filter.search)) ArrayList(fileList) else ArrayList<ChannelFileItem>().apply {
                for (item in fileList) {
                    if (StringHelper.contains(item.name, filter.search)) {
                        add(item)
                    }
                }
            }

            val collator = LocalizeUtil.getCollator()
            allItems.sortWith { obj1, obj2 ->
                val isFolder1 = obj1.resourceType == ResourceType.Folder
                val isFolder2 = obj2.resourceType == ResourceType.Folder

                var result = 1
                when (sortModel.type) {
                    SortType.SIZE -> {
                        // Ascending versus descending works by swapping which object's value is
                        // compared first, here and in the other sort branches.
                        val size1 = if (sortModel.ascSort) obj1.sizeInBytes else obj2.sizeInBytes
                        val size2 = if (sortModel.ascSort) obj2.sizeInBytes else obj1.sizeInBytes
                        result = when {
                            // In every sort type folders come before files.
                            isFolder1 != isFolder2 -> if (isFolder1) -1 else 1
                            // Folders among themselves are ordered by name with the collator,
                            // whatever the direction of the size sort.
                            isFolder1 -> LocalizeUtil.compare(collator, obj1.name, obj2.name)
                            size1 < size2 -> -1
                            size1 > size2 -> 1
                            else -> 0
                        }
                    }
                    SortType.DATE -> {
                        val date1 = if (sortModel.ascSort) obj1.uploadedOn else obj2.uploadedOn
                        val date2 = if (sortModel.ascSort) obj2.uploadedOn else obj1.uploadedOn
                        result = when {
                            isFolder1 != isFolder2 -> if (isFolder1) -1 else 1
                            else -> DateHelper.compare(date1, date2)
                        }
                    }
                    else -> {
                        val name1 = if (sortModel.ascSort) obj1.name else obj2.name
                        val name2 = if (sortModel.ascSort) obj2.name else obj1.name
                        result = when {
                            isFolder1 != isFolder2 -> if (isFolder1) -1 else 1
                            else -> LocalizeUtil.compare(collator, name1, name2)
                        }
                    }
                }

                if (result == 0) {
                    // Ties fall back to comparing ids, so items with equal keys still get a fixed
                    // order on every emission.
                    result = StringHelper.compare(obj1.id, obj2.id) // Make sure order is correct
                }
                return@sortWith result
            }

            if (sortModel.showAsList) {
                for (file in allItems) {
                    list.add(ChannelFileUIModel(file).apply {
                        showAsList = sortModel.showAsList
                    })
                }
            } else {
                // Grid mode packs three files per row into item, item1 and item2, and fills short
                // rows with empty ChannelFileItems. For example, five files give rows [0,1,2] and
                // [3,4,empty].
                var index = 0
                while (index < allItems.size) {
                    allItems.let {
                        val item1 = it[index++]
                        val item = ChannelFileUIModel(item1).apply {
                            showAsList = sortModel.showAsList
                        }
                        item.item1 = if (index < it.size) it[index++] else ChannelFileItem()
                        item.item2 = if (index < it.size) it[index++] else ChannelFileItem()
                        list.add(item)
                    }
                }
            }

            // A header row carrying the SortModel is put at index 0, but only when there is at
            // least one row.
            if (list.isNotEmpty()) {
                list.add(0, ChannelFileUIModel(ChannelFileItem()).apply {
                    this.header = sortModel
                })
            }
            return@BiFunction list
        })
    }

    /**
     * Emits the user's channels, sorted by sortChannels and each given its color from
     * channelColorMap by colorId. The list is cut to max before moreItem is appended, so it can
     * hold max + 1 entries.
     */
    fun obsMyChannels(moreItem: ChannelUIModel?, max: Int? = null): Observable<Collection<ChannelUIModel>>? {
        return StoreFactory.getStore(ChannelStore::class.java)
                ?.obsState()?.map { state ->
                    var uiList = ArrayList<ChannelUIModel>()
                    for ((_, item) in state.channelMap) {
                        uiList.add(ChannelUIModel(item).apply { color = state.channelColorMap[item.colorId] })
                    }
                    sortChannels(uiList)
                    if (max != null && uiList.size > max) {
                        uiList = ArrayList(uiList.subList(0, max))
                    }
                    moreItem?.let { uiList.add(it) }
                    return@map uiList
                }
    }

    /**
     * Same mapping and sort as obsMyChannels, over discoverChannelMap and with no size cap.
     */
    fun obsDiscoverChannels(): Observable<Collection<ChannelUIModel>>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map { state ->
            val uiList = ArrayList<ChannelUIModel>()
            for ((_, item) in state.discoverChannelMap) {
                uiList.add(ChannelUIModel(item).apply { color = state.channelColorMap[item.colorId] })
            }
            sortChannels(uiList)
            return@map uiList
        }
    }

    /**
     * For a null id, a single empty model is emitted once and no store changes follow; otherwise a
     * missing channel yields a model around an empty ChannelItem with a null color.
     */
    fun obsChannelUIModel(channelId: String?): Observable<ChannelUIModel>? {
        if (channelId == null) {
            return Observable.just(ChannelUIModel(ChannelItem()))
        }
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map { state ->
            val item = state.getChannelById(channelId)
            return@map ChannelUIModel(item ?: ChannelItem()).apply {
                color = state.channelColorMap[item?.colorId]
            }
        }
    }

    /**
     * Emits the recent hires listed in the channel's widget info, in that list's order, keeping
     * only ids that pass EmployeeHelper.filterEmployees for the current filter and skipping ids
     * with no employee record. Re-emits when any of the four stores or the filter changes.
     */
    fun obsRecentHire(hasSkill: Boolean, channelId: String?, obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val channelStore = StoreFactory.getStore(ChannelStore::class.java) ?: return null
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        return Observable.combineLatest(channelStore.obsState(), employeeStore.obsState(), orgStore.obsState(), presenceStore.obsState(),
                obsFilter, Function5 { channelState, empState, orgState, presenceState, filter ->
            val list = java.util.ArrayList<EmployeeUIModel>()
            val widgetInfo = channelState.widgetInfoMap[channelId]
            widgetInfo?.recentHires?.let { hireIds ->
                val allEmployeeIds = EmployeeHelper.filterEmployees(hasSkill, empState, filter)
                for (empId in hireIds) {
                    if (allEmployeeIds.contains(empId)) {
                        EmployeeHelper.getEmployee(empId, empState.employeeMap)?.let {
                            list.add(EmployeeHelper.getEmployeeUIModel(it, orgState, presenceState))
                        }
                    }
                }
            }
            return@Function5 list
        })
    }

    /**
     * Emits the pictures of the widget whose id matches widgetId. If several widgets match, the
     * last one with pictures wins; with no match the list is empty.
     */
    fun obsPicture(channelId: String?, widgetId: String?): Observable<Collection<MediaItem>>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
            var pictureList: ImmutableList<MediaItem> = ImmutableList()
            it.widgetInfoMap[channelId]?.widgets?.let { widgets ->
                for (widget in widgets) {
                    widget.pictures?.let { pictures ->
                        if (widget.id == widgetId) {
                            pictureList = ImmutableList(pictures)
                        }
                    }
                }
            }
            return@map pictureList
        }
    }

    /**
     * Emits the kudos leaders from the channel's widget info, the monthly list when isMonth is
     * true and the all-time list otherwise, built by HomeHelper.addKudosLeaderItem; an unknown id
     * gives an empty list.
     */
    fun obsKudosLeader(id:String?, isMonth: Boolean): Observable<Collection<EmployeeUIModel>>? {
        val channelStore = StoreFactory.getStore(ChannelStore::class.java) ?: return null
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val empStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        return Observable.combineLatest(empStore.obsState(), orgStore.obsState(), presenceStore.obsState(),
                channelStore.obsState(), Function4 { empState, orgState, presenceState, channelState ->
            val uiList = ArrayList<EmployeeUIModel>()
            channelState.widgetInfoMap[id]?.let{
                val list = if (isMonth) it.kudosMonths else it.kudosAllTime
                HomeHelper.addKudosLeaderItem(empState.employeeMap, orgState, presenceState, list, uiList)
            }
            return@Function4 uiList
        })
    }

    /**
     * Emits the links of the widget matching widgetId, chosen the same way as obsPicture, with an
     * empty list when nothing matches.
     */
    fun obsLink(channelId : String?, widgetId: String?) : Observable<Collection<ChannelLinkItem>>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
            var linkList : ImmutableList<ChannelLinkItem> = ImmutableList()
            it.widgetInfoMap[channelId]?.widgets?.let { widgets ->
                for (widget in widgets) {
                    widget.links?.let { links ->
                        if (widget.id == widgetId) {
                            linkList = ImmutableList(links)
                        }
                    }
                }
            }
            return@map linkList
        }
    }

    /**
     * Chooses one of three sources: the company channel with the feed's companyInfo, one channel
     * with its feed info, or, with neither, a merge across all channels.
     */
    fun obsChannelInfoModel(isCompany: Boolean, channelId: String?) : Observable<ChannelInfoModel>? {
        val feedStore = StoreFactory.getStore(FeedStore::class.java) ?: return null
        val channelStore = StoreFactory.getStore(ChannelStore::class.java) ?: return null
        return Observable.combineLatest(feedStore.obsState(), channelStore.obsState(), BiFunction { state1, state2 ->
            when {
                isCompany -> updateChannelInfoModel(state2.channelMap[ChannelHelper.getCompanyChannelId()], state1.companyInfo)
                channelId != null -> updateChannelInfoModel(state2.channelMap[channelId], state1.channelInfos[channelId])
                else -> {
                    // The merged view uses the company channel's info as its base and swaps in the
                    // merged permissions and the id set. Without a company channel in the map it
                    // emits a default model.
                    val (channel, idMap, restrict) = ChannelHelper.mergePostRestriction(state2.channelMap)
                    if (channel != null) {
                        updateChannelInfoModel(channel).apply {
                            this.idMap = idMap
                            this.postRestriction = restrict
                        }
                    } else {
                        ChannelInfoModel()
                    }
                }
            }
        })
    }

    /**
     * Emits the merged permissions together with a shallow copy of channelMap taken at the same
     * state.
     */
    fun obsMergePostRestriction(): Observable<PostRestrictModel>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
            PostRestrictModel().apply {
                channelMap = HashMap(it.channelMap)
                val (_, _, restrict) = mergePostRestriction(it.channelMap)
                mergeRestrict = restrict
            }
        }
    }

    /**
     * Emits only the merged permissions across all channels, recomputed on every channel state
     * change.
     */
    fun obsMergeChannelPostRestriction(): Observable<GroupPostRestriction>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
            val (_, _, restrict) = mergePostRestriction(it.channelMap)
            return@map restrict
        }
    }

    /**
     * Looks up joined channels first, then discover channels, then falls back to an empty
     * ChannelItem; a null id resolves to the company channel.
     */
    fun obsChannel(channelId: String?): Observable<ChannelItem>? {
        return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
            val id = getChannelId(channelId)
            var item = it.channelMap[id]
            if (item == null) {
                item = it.discoverChannelMap[id]
                if (item == null) {
                    item = ChannelItem()
                }
            }
            return@map item
        }
    }
}
