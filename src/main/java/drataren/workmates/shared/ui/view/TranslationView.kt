/*
 * Inflates a layout holding the original text and a progress spinner, and showText switches the
 * two in opposite directions.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class TranslationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val progressLoading: ProgressBar
    private val txtOriginal: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_translation, this)
        progressLoading = findViewById(R.id.progressLoading)
        txtOriginal = findViewById(R.id.txtOriginal)
    }

    fun showText(value: Boolean) {
        // The two views always receive opposite flags, so each call flips the text and the spinner
        // in opposite directions.
        ShareHelper.invisibleView(txtOriginal, value)
        ShareHelper.invisibleView(progressLoading, !value)
    }
}
