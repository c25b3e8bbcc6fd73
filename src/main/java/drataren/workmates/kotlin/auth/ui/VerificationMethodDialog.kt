/*
 * Shows a bottom sheet listing the verification methods the user can switch to, and reports the
 * picked one through a stored callback. The constructor inflates the layout, labels the two method
 * rows and wires their clicks to call methodAction with Email or AuthenticationApp, then dismiss.
 * setVerifyMethods decides which rows are visible. Without setMethodAction, a tap only closes the
 * sheet.
 */
package drataren.workmates.kotlin.auth.ui

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetDialog

import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.account.model.VerificationType
import drataren.workmates.kotlin.auth.ui.view.VerificationMethodView
import drataren.workmates.kotlin.share.helper.ShareHelper

class VerificationMethodDialog(context: Context) :
    BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme) {
    private var verifyEmailView: VerificationMethodView? = null
    private var verifyAppView: VerificationMethodView? = null
    private var imgClose: ImageView? = null
    /**
     * Declared with in so that a callback taking VerificationType?, as the fragment passes, is
     * accepted too.
     */
    private var methodAction: IAction1<in VerificationType>? = null

    init {
        setContentView(R.layout.dialog_verification_method)
        verifyEmailView = findViewById(R.id.verifyEmailView)
        verifyAppView = findViewById(R.id.verifyAppView)
        imgClose = findViewById(R.id.imgClose)

        verifyEmailView?.setText(
            context.getString(R.string.By_Email),
            context.getString(R.string.An_OTP_will_be_sent_via_email)
        )
        verifyAppView?.setText(
            context.getString(R.string.By_Authenticator_App),
            context.getString(R.string.Connect_with_an_authenticator_app_to_get_OTP)
        )

        verifyAppView?.setOnClickListener { v: View? ->
            ShareHelper.click(
                v,
                object : IAction0 {
                    override fun call() {
                        methodAction?.call(VerificationType.AuthenticationApp)
                        dismiss()
                    }
                })
        }
        verifyEmailView?.setOnClickListener { v: View? ->
            ShareHelper.click(
                v,
                object : IAction0 {
                    override fun call() {
                        methodAction?.call(VerificationType.Email)
                        dismiss()
                    }
                })
        }
        // Close dismisses without calling methodAction, so the caller's method stays as it was.
        imgClose?.setOnClickListener { this.dismiss() }
    }

    /**
     * Both rows are hidden first, and only methods in types other than the current one are shown
     * again. For example, with Email current and types [Email, AuthenticationApp], only the app
     * row is visible. Any other type shows no row.
     */
    fun setVerifyMethods(verifyType: VerificationType, types: List<VerificationType>) {
        ShareHelper.visibleView(verifyAppView, false)
        ShareHelper.visibleView(verifyEmailView, false)
        types.forEach { verificationType ->
            if (verificationType != verifyType) {
                when (verificationType) {
                    VerificationType.Email -> {
                        ShareHelper.visibleView(verifyEmailView, true)
                    }

                    VerificationType.AuthenticationApp -> {
                        ShareHelper.visibleView(verifyAppView, true)
                    }

                    else -> {}
                }
            }
        }
    }

    fun setMethodAction(action: IAction1<in VerificationType>) {
        methodAction = action
    }
}
