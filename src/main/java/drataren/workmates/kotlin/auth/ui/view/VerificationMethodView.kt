/*
 * Shows a verification method label and its description from view_verification_method. After
 * inflation, setText is the only code that fills the two text views, and every call overwrites
 * both.
 */
package drataren.workmates.kotlin.auth.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import drataren.workmates.R

class VerificationMethodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val txtDescription: TextView
    private val txtMethod: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_verification_method, this)

        txtDescription = findViewById(R.id.txtDescription)
        txtMethod = findViewById(R.id.txtMethod)
    }

    fun setText(method: String, description: String) {
        txtMethod.text = method
        txtDescription.text = description
    }
}
