/*
 * Loads a survey over the network and, when it can still be answered, also loads its field
 * definitions and emoji map. It then stores the combined SurveyDetailModel in the TaskStore state
 * under surveyKey. executeAsync runs the requests and emits one result, and applyAsyncChanged
 * merges that result into the state.
 */
package drataren.workmates.kotlin.task.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.task.model.SurveyDetailModel
import drataren.workmates.kotlin.task.model.SurveyFieldModel
import drataren.workmates.kotlin.task.model.SurveyModel
import drataren.workmates.kotlin.task.store.TaskState
import drataren.workmates.kotlin.task.store.TaskStore

class SyncSurveyAction(
        private val surveyKey: String,
        private val objectName: String,
        private val objectId: String,
        private val taskId: String?,
        private val cycleNumber: String?,
        private val tenantCode: String?,
        private val cycleTime: String?) : AsyncAction<TaskState, SurveyDetailModel>() {

    override fun getStore(): StoreBase<TaskState> {
        return StoreFactory.getStore(TaskStore::class.java)
    }

    override fun executeAsync(): Observable<SurveyDetailModel>? {
        // With no object name, no request is made and no observable is returned.
        if(StringHelper.isEmpty(objectName)) {
            return null
        }

        return Observable.create {
            try {
                val survey: SurveyModel? = NetworkHelper.get(UrlHelper.getSurveyInfoUrl(objectName, objectId, taskId, cycleNumber, tenantCode, cycleTime), SurveyModel::class.java)
                // A survey that is missing, already completed by the current employee, expired or
                // holding an unsupported question is emitted without fields, so nothing further is
                // fetched.
                if(survey == null || survey.isCompletedByCurrentEmployee || survey.isExpired || survey.hasUnsupportedQuestion) {
                    it.onNext(SurveyDetailModel(survey, null))
                } else {
                    val fields: List<SurveyFieldModel>? = NetworkHelper.get(UrlHelper.getSurveyFieldUrl(objectName, tenantCode), object: TypeToken<ArrayList<SurveyFieldModel>>() {}.type)
                    // Emojis are fetched only when fields exist; otherwise, and whenever that
                    // request yields null, an empty map is passed instead.
                    var emojis: HashMap<String, String>? = HashMap()
                    if(!fields.isNullOrEmpty()) {
                        emojis = NetworkHelper.get(UrlHelper.getSurveyEmojiUrl(objectName, tenantCode), object: TypeToken<HashMap<String, String>>() {}.type)
                        if(emojis == null) {
                            emojis = HashMap()
                        }
                    }
                    it.onNext(SurveyDetailModel(survey, fields, emojis))
                }
            } catch (exception: Throwable) {
                when(exception) {
                    is PermissionException -> {
                        // A 404 is emitted as a detail with neither survey nor fields, so the
                        // store records it instead of receiving an error; every other failure goes
                        // to onError.
                        if(exception.code == 404) {
                            it.onNext(SurveyDetailModel(null, null))
                        } else {
                            it.onError(exception)
                        }
                    }
                    else -> it.onError(exception)
                }
            } finally {
                it.onComplete()
            }
        }
    }

    override fun applyAsyncChanged(state: TaskState?, updated: SurveyDetailModel?): TaskState? {
        // A null result leaves the state as it was.
        if(updated != null) {
            return state?.updateSurvey(surveyKey, updated)
        }
        return state
    }
}
