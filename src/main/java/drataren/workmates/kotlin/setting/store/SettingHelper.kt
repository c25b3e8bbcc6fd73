/*
 * Reads tenant feature flags and values from the settingModel held by the SettingStore singleton.
 * Any missing link in the setting, tenant or settings-group chain becomes false, 0 or null, so
 * callers never receive a null Boolean. A few checks take a SettingModel argument instead of
 * reading the store, and return false when it is null. The two obsPortals builders turn the
 * store's state stream into lists of PortalUIModel for display. They fill in three placeholder
 * items flagged isEmpty while there are no portals to show.
 */
package drataren.workmates.kotlin.setting.store

import io.reactivex.Observable
import io.reactivex.functions.Function3
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.PostBackgroundModel
import drataren.workmates.kotlin.portal.model.PortalModel
import drataren.workmates.kotlin.portal.model.PortalUIModel
import drataren.workmates.kotlin.setting.model.PostStyleType
import drataren.workmates.kotlin.setting.model.SettingModel
import java.util.Date

object SettingHelper {
    //static show hide
    fun showFeed(): Boolean = hasWorkmates() || hasKudos()

    fun hasKudos(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        val subscription_plan = setting?.tenant?.subscriptionPlan
        // Either test is enough. For example, a tenant on the "Workmates" plan with isKudosEnabled
        // true still counts as having Kudos.
        return StringHelper.equals(subscription_plan, "Kudos") ||
                (setting?.tenant?.applicationSettings?.isKudosEnabled ?: false)
    }

    fun kudosTenant(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        val subscription_plan = setting?.tenant?.subscriptionPlan
        // Unlike hasKudos, this ignores isKudosEnabled and is true only when the plan name itself
        // matches.
        return StringHelper.equals(subscription_plan, "Kudos")
    }

    fun hasWorkmates(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        val subscription_plan = setting?.tenant?.subscriptionPlan
        // Same pattern as hasKudos: a plan-name match or the application flag.
        return StringHelper.equals(subscription_plan, "Workmates") ||
                (setting?.tenant?.applicationSettings?.isWorkmatesEnabled ?: false)
    }

    fun isPageEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.isPageEnabled ?: false)
    }

    fun isGiphyEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.isGiphyEnabled ?: false)
    }

    fun isKudosEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isKudosEnabled ?: false)
    }

    fun isPortalEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isPortalEnabled ?: false)
    }

    fun isSurveyEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isSurveysEnabled ?: false)
    }

    fun isFeelingEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.isFeelingEnabled ?: false)
    }

    fun isTimeOffEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isTimeOffEnabled ?: false)
    }

    fun getCustomHostName(): String? {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.customCoreHrHostName)
    }

    fun isTimeClockEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isTimeClockEnabled ?: false)
    }

    fun isWorkmatesEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isWorkmatesEnabled ?: false)
    }

    fun isPhoneLoginEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.isPhoneLoginEnabled ?: false)
    }

    fun canCreateNewHirePost(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.canCreateNewHirePost ?: false)
    }

    fun maxLengthSmsNotification(): Int {
        val setting = SettingStore.getInstance().settingModel
        // Falls back to 0 when the setting or tenant is absent.
        return (setting?.tenant?.maxLengthOfShortLinkInSmsNotification ?: 0)
    }

    fun isLocalizationEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.isLocalizationEnabled ?: false)
    }

    fun canCreatePromotionPost(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.canCreatePromotionPost ?: false)
    }

    fun isSpendingLimitEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isSpendingLimitEnabled ?: false)
    }

    fun isPostCensoringEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.isPostCensoringEnabled ?: false)
    }

    fun isSmsNotificationEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.isSmsNotificationEnabled ?: false)
    }

    fun isKudosWithRewardsEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.applicationSettings?.isKudosWithRewardsEnabled ?: false)
    }

    fun isStaticBirthdayPostStyle(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        // A null setting, tenant or style makes the comparison true, so static is the default and
        // only PostStyleType.Animated returns false.
        return (setting?.tenant?.workmatesBirthdayPostStyle != PostStyleType.Animated)
    }

    fun isStaticAnniversaryPostStyle(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        // Same default as the birthday check: anything other than Animated, including null, counts
        // as static.
        return (setting?.tenant?.workmatesAnniversaryPostStyle != PostStyleType.Animated)
    }

    fun isCompanyAnnouncementEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.administratorSettings?.isCompanyAnnouncementEnabled ?: false)
    }

    fun isUploadImageSignatureEnabled(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.isUploadImageSignatureEnabled ?: false)
    }

    fun extraChannelVisibleDateToHrAdmin(): Date? {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.extraChannelVisibleDateToHrAdmin)
    }

    fun shouldHideOtherCalendarProfiles(): Boolean {
        val setting = SettingStore.getInstance().settingModel
        return (setting?.tenant?.shouldHideOtherCalendarProfiles ?: false)
    }

    fun isGiftCardEnabled(setting: SettingModel?): Boolean {
        // Returns false before the tenant lookup when no setting is supplied.
        setting ?: return false
        return (setting.tenant?.applicationSettings?.isGiftCardEnabled ?: false)
    }

    fun isCustomRewardEnabled(setting: SettingModel?): Boolean {
        setting ?: return false
        return (setting.tenant?.applicationSettings?.isCustomRewardEnabled ?: false)
    }

    fun isTransferPointEnabled(setting: SettingModel?): Boolean {
        setting ?: return false
        return (setting.tenant?.applicationSettings?.isTransferPointEnabled ?: false)
    }

    fun workmatesBirthdayPostCustomBackground(): PostBackgroundModel? {
        val setting = SettingStore.getInstance().settingModel
        return setting?.tenant?.workmatesBirthdayPostCustomBackground
    }

    fun workmatesAnniversaryPostCustomBackground(): PostBackgroundModel? {
        val setting = SettingStore.getInstance().settingModel
        return setting?.tenant?.workmatesAnniversaryPostCustomBackground
    }

    fun isWorkmatesStaticPostStyleEnabled(setting: SettingModel?): Boolean {
        setting ?: return false
        return setting.tenant?.isWorkmatesStaticPostStyleEnabled ?: false
    }

    //dynamic setting
    fun obsPortals(
        obsSearch: Observable<String>, obsSync: Observable<Boolean>
    ): Observable<Collection<PortalUIModel>> {
        // combineLatest emits only after the store state, the search and the sync flag have each
        // emitted once. After that, any new value from one of them rebuilds the whole list.
        return Observable
            .combineLatest(
                SettingStore.getInstance().obsState(),
                obsSearch,
                obsSync,
                Function3<SettingState, String, Boolean, Collection<PortalUIModel>> { setting: SettingState, search: String, sync: Boolean ->
                    val results: MutableList<PortalUIModel> = ArrayList()
                    // An empty search keeps every portal, so no name filtering is applied.
                    val isEmpty = StringHelper.isEmpty(search)
                    for (model in setting.portals) {
                        if (isEmpty || StringHelper.contains(model.name, search)) {
                            results.add(PortalUIModel(model))
                        }
                    }

                    //generate temporary data
                    if (results.isEmpty() && !sync) {
                        // Three placeholder items named "1", "2" and "3", each flagged isEmpty.
                        for (i in 1..3) {
                            val m = PortalModel()
                            m.name = i.toString()
                            val ui = PortalUIModel(m)
                            ui.isEmpty = true
                            results.add(ui)
                        }
                    }

                    // The lambda's last expression is the emitted collection.
                    results
                })
    }

    fun obsPortals(maxItem: Int): Observable<List<PortalUIModel>> {
        return SettingStore.getInstance().obsState().map {
            val results: MutableList<PortalUIModel> = ArrayList()
            for (model in it.portals) {
                results.add(PortalUIModel(model))
            }

            //generate temporary data
            if (results.isEmpty() && !it.portalLoaded) {
                for (i in 1..3) {
                    val m = PortalModel()
                    m.name = i.toString()
                    val ui = PortalUIModel(m)
                    ui.isEmpty = true
                    results.add(ui)
                }
            }

            //check size
            val size = results.size
            // For example, with maxItem 5, three results are returned whole, while eight results
            // give subList(0, 5), a view over the first five.
            if (size < maxItem) {
                return@map results
            } else {
                return@map results.subList(0, maxItem)
            }
        }
    }
}
