/*
 * Serializable translation request: target language, texts to translate, and options starting at
 * text format.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

class TranslateModel : Serializable {
    var targetLanguage: String? = null
    var contents = ArrayList<String>()
    var options = TranslateOptionModel()
}
