/*
 * Builds a map from ghost-writer author id to that author's permission info and restriction list,
 * and hands it to the employee store's state through updateGhostWriterModel. The work is one
 * Observable.create block: it fetches the author id list, then for each id makes two more blocking
 * requests in turn. The whole map goes out as a single emission. isValid returns the
 * workmates-enabled setting.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.GhostWriterPermission
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.social.models.RestrictModel

class SyncGhostWriterAction : AsyncAction<EmployeeState, HashMap<String, GhostWriterRestriction>>() {

    override fun getStore(): StoreBase<EmployeeState> = StoreFactory.getStore(EmployeeStore::class.java)

    override fun executeAsync(): Observable<HashMap<String, GhostWriterRestriction>> {

        return Observable.create<HashMap<String, GhostWriterRestriction>> { emitter->

            val data = hashMapOf<String, GhostWriterRestriction>()
            val ghostUrl = UrlHelper.ghostWriterAuthorUrl()
            val typeAuthor = object: TypeToken<ArrayList<String>>() {}.type
            // If the author list comes back null, forEach is skipped and an empty map is still
            // emitted, so the state gets an empty map rather than staying as it was.
            val authorIds = NetworkHelper.get(ghostUrl, typeAuthor) as ArrayList<String>?
            authorIds?.forEach { id ->

                val infoPermission = NetworkHelper.get(UrlHelper.ghostWriterInfoUrl(id), GhostWriterPermission::class.java) as GhostWriterPermission?
                val restrictUrl = UrlHelper.getEmployeeRestrictUrl(id)
                val typeRestriction = object: TypeToken<List<RestrictModel>?>() {}.type
                val restrictions = NetworkHelper.get(restrictUrl, typeRestriction) as List<RestrictModel>?

                val ghostWriter = GhostWriterRestriction(restrictions, infoPermission)
                data[id] = ghostWriter
            }

            // Emits once, after every author id has been processed; two ids therefore cost four
            // requests before anything reaches the store.
            emitter.onNext(data)
            emitter.onComplete()
        }
    }

    override fun applyAsyncChanged(state: EmployeeState?, updated: HashMap<String, GhostWriterRestriction>?): EmployeeState? {
        // A null state stays null and the fetched map is dropped.
        return state?.updateGhostWriterModel(updated)
    }

    override fun isValid(): Boolean = SettingHelper.isWorkmatesEnabled()
}
