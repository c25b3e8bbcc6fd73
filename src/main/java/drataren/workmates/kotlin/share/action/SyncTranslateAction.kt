/*
 * Sends a list of text to the translate endpoint and yields the translated strings as an
 * Observable. Subclasses supply the text through getContents and may adjust the request options
 * through updateOption. The request body is a TranslateModel that carries the device's country
 * language as its target and is serialized to JSON.
 */
package drataren.workmates.kotlin.share.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.IState
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.TranslateModel
import drataren.workmates.kotlin.share.model.TranslateOptionModel

abstract class SyncTranslateAction<S : IState>(isChanged: Boolean = false) : AsyncAction<S, List<String>>(isChanged) {
    override fun executeAsync(): Observable<List<String>>? {
        val contents: List<String> = getContents()
        // With nothing to translate, no request is sent and the observable is null.
        if (contents.isEmpty()) {
            return null
        }
        val model = TranslateModel()
        // A TypeToken is needed because List<String> loses its element type at runtime, so Gson
        // needs the full type to parse the reply.
        val type = object : TypeToken<List<String>>() {}.type

        model.targetLanguage = ShareHelper.getCountryLanguage()
        model.contents.addAll(contents)

        // The hook runs after contents are added and before serialization, so changes made to the
        // options reach the request.
        updateOption(model.options)

        val url = UrlHelper.translateUrl()
        val json = JsonHelper.serialize(model)
        return NetworkHelper.obsPost<List<String>>(url, json, type!!)
    }

    protected abstract fun getContents(): List<String>

    /**
     * The default leaves the options untouched.
     */
    protected open fun updateOption(option: TranslateOptionModel) {
    }
}
