/*
 * Lets the user choose a new password, either to activate an account or to reset one, using values
 * from the fragment arguments. The values read in onInitArguments drive onInitView. The
 * three-state isResetPassword picks the screen texts, whether the privacy dialog appears, and
 * which request the header action posts. Both password fields call checkValid, which gates the
 * action. A successful response shows a confirmation dialog; its OK button stores a temporary
 * token when no user is signed in, then calls closeAction.
 */
package drataren.workmates.kotlin.auth.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.account.ui.PasswordValidation
import drataren.workmates.kotlin.auth.model.AccountType
import drataren.workmates.kotlin.auth.model.LoginModel
import drataren.workmates.kotlin.auth.store.AuthHelper
import drataren.workmates.kotlin.auth.ui.view.InputPasswordView
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.setting.ui.PrivacyPolicyDialog
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.model.TokenModel

class SetPasswordFragment : FragmentBase() {
    private lateinit var txtAccount: TextView
    private lateinit var passwordView: InputPasswordView
    private lateinit var validationView: PasswordValidation
    private lateinit var txtAccountTitle: TextView
    private lateinit var headerActionView: HeaderActionView
    private lateinit var confirmPasswordView: InputPasswordView

    /**
     * token, account and accountId default to empty strings when the params omit them.
     */
    private var token = ""
    private var account = ""
    private var accountId = ""
    /**
     * null means account activation, true a password reset, and false a forgot-password set;
     * finalTexts and the action lambda both branch on it.
     */
    private var isResetPassword: Boolean? = null
    private var accountType = AccountType.EMAIL

    override fun onInitArguments() {
        super.onInitArguments()

        // A missing argument, or one that is not a DataParams, falls back to an empty DataParams,
        // so every field below takes its default.
        val params =
            arguments?.getSerializable(ActivityHelper.dataParams()) as? DataParams
                ?: DataParams()

        accountType = params.accountType ?: AccountType.EMAIL
        account = params.account ?: ""
        token = params.token ?: ""
        isResetPassword = params.isResetPassword
        accountId = params.accountId ?: ""
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_set_password
    }

    override fun onInitView(view: View) {
        txtAccount = view.findViewById(R.id.txtAccount)
        passwordView = view.findViewById(R.id.passwordView)
        validationView = view.findViewById(R.id.validationView)
        txtAccountTitle = view.findViewById(R.id.txtAccountTitle)
        headerActionView = view.findViewById(R.id.headerActionView)
        confirmPasswordView = view.findViewById(R.id.confirmPasswordView)

        // Each Triple holds the header title, the account label and the action text in that order,
        // read back below as first, second and third.
        val texts = when (accountType) {
            AccountType.EMAIL -> Triple(
                getString(R.string.Setup_Your_Account),
                getString(R.string.Account_Email),
                getString(R.string.Sign_Up)
            )
            AccountType.PHONE -> Triple(
                getString(R.string.Setup_Your_Account),
                getString(R.string.Account_Phone),
                getString(R.string.Sign_Up)
            )
        }
        val textsResetPassword = Triple(
            getString(R.string.Reset_Your_Password),
            getString(R.string.Reset_the_password_for),
            getString(R.string.reset)
        )
        // Used when isResetPassword is false: the label still follows the account type, but the
        // action text differs from sign-up.
        val textsForgotPassword = Triple(
            getString(R.string.Set_Password),
            if (accountType == AccountType.EMAIL) {
                getString(R.string.Account_Email)
            } else {
                getString(R.string.Account_Phone)
            },
            getString(R.string.Set)
        )
        // Example: isResetPassword = true picks textsResetPassword, while null falls through to
        // the sign-up texts chosen by account type.
        val finalTexts = when (isResetPassword) {
            true -> textsResetPassword
            false -> textsForgotPassword
            else -> texts
        }

        txtAccount.text = account
        txtAccountTitle.text = finalTexts.second
        headerActionView.setTitle(finalTexts.first)
        headerActionView.setActionText(finalTexts.third)
        confirmPasswordView.setHint(getString(R.string.Confirm_Password))

        // Both request helpers are local to this action lambda and read accountId, token and
        // accountType when the action runs.
        headerActionView.setExecuteAction {
            fun updatePassword(context: Context, password: String) {
                // The five keys come first and their five values follow in the same order;
                // cloudIdType comes from the account type and androidAppId is a fixed value.
                val params = JsonHelper.jsonString(
                    "userId",
                    "token",
                    "newPassword",
                    "cloudIdType",
                    "androidAppId",
                    accountId,
                    token,
                    password,
                    AuthHelper.getAccountTypeValue(accountType),
                    "drataren.workmates"
                )

                // The callback acts only when there is no error and a model was parsed; in any
                // other case nothing is shown here.
                ShareHelper.executePost(
                    context,
                    WebApiUrl.getUpdatePasswordUrl(),
                    params,
                    TokenModel::class.java
                ) { model: TokenModel?, error: ErrorModel? ->
                    if (error == null && model != null) {
                        val dialog = ConfirmDialog(context)
                        dialog.showIcon(false)
                        dialog.showBigIcon(true)
                        dialog.setBigIcon(R.drawable.check_circle_outline)
                        // The dialog cannot be cancelled and has no cancel button, leaving the
                        // confirm button as the way to dismiss it, which always ends with
                        // closeAction.
                        dialog.setCancelable(false)
                        dialog.showCancel(false)
                        dialog.setConfirmAction {
                            // Tokens are stored only when no user is signed in. A model with an
                            // empty error yields a temporary access token; one carrying an error
                            // is kept whole, together with the typed password.
                            if (!AuthenticationStore.isAuthenticated()) {
                                if (StringHelper.isEmpty(model.error)) {
                                    AuthenticationStore.instance.tempAccessToken = model.token
                                } else {
                                    model.password = password
                                    AuthenticationStore.instance.tempTokenModel = model
                                }
                            }

                            closeAction?.call()
                        }
                        dialog.setActionText(getString(R.string.okay))
                        dialog.setBigIconTint(ShareHelper.getColor(context, R.color.colorPrimary))
                        dialog.setText(context.getString(R.string.Your_password_has_been_reset_successfully))
                        dialog.show()
                    }
                }
            }

            fun activateAccount(context: Context, password: String) {
                val params = JsonHelper.jsonString(
                    "userId",
                    "activationToken",
                    "newPassword",
                    "androidAppId",
                    accountId,
                    token,
                    password,
                    "drataren.workmates"
                )

                // Unlike updatePassword, this callback ignores error and shows success whenever a
                // model came back.
                ShareHelper.executePost(
                    context,
                    UrlHelper.activateAccountUrl(),
                    params,
                    LoginModel::class.java
                ) { model: LoginModel?, error: ErrorModel? ->
                    if (model != null) {
                        val dialog = ConfirmDialog(context)
                        dialog.showIcon(false)
                        dialog.showBigIcon(true)
                        dialog.setBigIcon(R.drawable.check_circle_outline)
                        dialog.setCancelable(false)
                        dialog.showCancel(false)
                        dialog.setConfirmAction {
                            // An unauthenticated user gets the returned token as the temporary
                            // access token before the screen closes.
                            if (!AuthenticationStore.isAuthenticated()) {
                                AuthenticationStore.instance.tempAccessToken = model.token
                            }

                            closeAction?.call()
                        }
                        dialog.setActionText(getString(R.string.okay))
                        dialog.setBigIconTint(ShareHelper.getColor(context, R.color.colorPrimary))
                        dialog.setText(context.getString(R.string.Your_account_has_been_set_up_successfully))
                        dialog.show()
                    }
                }
            }

            // When the fragment has no context, tapping the action does nothing.
            context?.apply {
                // Only the first field is sent; checkValid already required the confirmation to
                // match it.
                val password = passwordView.password

                // Without a reset flag the screen activates a new account
                if (isResetPassword == null)
                    activateAccount(this, password)
                else
                    updatePassword(this, password)
            }
        }

        // Enables the action only when the validator accepts the password and both fields are
        // equal. For example, a valid password with a mismatched confirmation keeps the action
        // disabled.
        fun checkValid() {
            val password = passwordView.password
            val confirmPassword = confirmPasswordView.password
            val isEqual = StringHelper.equals(password, confirmPassword)

            validationView.updateValidation(password)
            headerActionView.enableAction(validationView.isValid && isEqual)
        }

        // Every edit in either field re-runs checkValid, so the action state tracks both fields.
        passwordView.setTextChangedAction {
            checkValid()
        }

        headerActionView.setCancelAction {
            closeAction?.call()
        }

        confirmPasswordView.setTextChangedAction {
            checkValid()
        }

        // Only the activation flow shows the privacy policy on entry; declining it closes the
        // screen.
        if (isResetPassword == null) {
            val dialog = PrivacyPolicyDialog(view.context, true)
            dialog.setDeclineTestAction {
                closeAction?.call()
            }
            dialog.setTest(true)
            dialog.show()
        }
    }
}
