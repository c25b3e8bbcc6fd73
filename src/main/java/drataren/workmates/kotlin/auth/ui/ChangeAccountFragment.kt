/*
 * Lets the user add or replace the email or phone account they sign in with, confirmed by the
 * current password. onInitArguments reads the account type and the existing account. onInitView
 * then sets the titles, hints, input types and description for that type, and for add versus
 * change. It also wires the three inputs to checkValid, which enables the done action only when
 * all of them are filled. Pressing done checks the input in order and stops at the first failure;
 * otherwise it posts JSON to the change-account URL and shows a verification prompt.
 */
package drataren.workmates.kotlin.auth.ui

import android.text.InputType
import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.model.AccountType
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.auth.ui.view.InputAccountView
import drataren.workmates.kotlin.auth.ui.view.InputPasswordView
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

class ChangeAccountFragment : FragmentBase() {
    private lateinit var txtAccount: TextView
    private lateinit var txtDescription: TextView
    private lateinit var headerActionView: HeaderActionView
    private lateinit var accountView: InputAccountView
    private lateinit var confirmView: InputAccountView
    private lateinit var passwordView: InputPasswordView
    /**
     * These defaults stay in place when the arguments carry no DataParams or leave these fields
     * null. An empty account puts the screen in add mode rather than change mode.
     */
    private var accountType: AccountType = AccountType.EMAIL
    private var account: String = ""

    override fun onInitArguments() {
        super.onInitArguments()
        // A missing argument, or one that is not a DataParams, falls back to a new DataParams, so
        // both fields below always end up with a value.
        val params = arguments?.getSerializable(ActivityHelper.dataParams()) as? DataParams ?: DataParams()
        accountType = params.accountType ?: AccountType.EMAIL
        account = params.account ?: ""
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_change_account
    }

    override fun onInitView(view: View) {
        txtAccount = view.findViewById(R.id.txtAccount)
        accountView = view.findViewById(R.id.accountView)
        confirmView = view.findViewById(R.id.confirmView)
        passwordView = view.findViewById(R.id.passwordView)
        txtDescription = view.findViewById(R.id.txtDescription)
        headerActionView = view.findViewById(R.id.headerActionView)

        view.run {
            // Add mode depends only on the existing account being empty. For example, "" hides
            // txtAccount and picks the Add titles, while a stored account shows it with the Change
            // titles.
            val isAdd = StringHelper.isEmpty(account)
            ShareHelper.visibleView(txtAccount, !isAdd)
            // A phone account is passed through getPhoneNumber from the shared utilities
            // StringHelper, which is a different class from the framework StringHelper imported
            // above. An email is shown as stored.
            txtAccount.text =
                if (accountType == AccountType.EMAIL) account
                else drataren.workmates.shared.utilities.StringHelper.getPhoneNumber(account)
            headerActionView.setActionText(getString(R.string.done))
            passwordView.setHint(getString(R.string.Enter_Password))

            if (accountType == AccountType.EMAIL) {
                accountView.showPhoneCode(false)
                confirmView.showPhoneCode(false)
                accountView.setHint(getString(R.string.New_Email))
                confirmView.setHint(getString(R.string.Confirm_Email))
                headerActionView.setTitle(
                    getString(
                        if (isAdd) R.string.Add_Account_Email
                        else R.string.Change_Email
                    )
                )
                txtDescription.text = getString(
                    if (isAdd) R.string.Create_a_new_account_email_to_log_into_the_system_with_the_current_password
                    else R.string.Account_Email
                )
            } else {
                accountView.showPhoneCode(true)
                confirmView.showPhoneCode(true)
                accountView.setHint(getString(R.string.New_Phone))
                confirmView.setHint(getString(R.string.Confirm_Phone))
                headerActionView.setTitle(
                    getString(
                        if (isAdd) R.string.Add_Account_Phone
                        else R.string.Change_Phone
                    )
                )
                txtDescription.text = getString(
                    if (isAdd) R.string.Create_a_new_account_phone_to_log_into_the_system_with_the_current_password
                    else R.string.Account_Phone
                )
                // Only the phone branch switches both entry fields to TYPE_CLASS_PHONE; the email
                // branch leaves their input type unchanged.
                accountView.setInputType(InputType.TYPE_CLASS_PHONE)
                confirmView.setInputType(InputType.TYPE_CLASS_PHONE)
            }

            // Any edit in any of the three fields re-runs checkValid, so the done action keeps
            // following whether all of them are non-empty.
            accountView.setTextChangedAction { checkValid() }
            confirmView.setTextChangedAction { checkValid() }
            passwordView.setTextChangedAction { checkValid() }

            // Cancel and the okay button of the success dialog both close the screen through
            // closeAction, and each does nothing when closeAction is null.
            headerActionView.setCancelAction { closeAction?.call() }
            headerActionView.setExecuteAction {
                UIHelper.hideKeyboard(confirmView)

                // The submit runs only while the fragment has a context. Inside this block, this
                // and getString refer to that context, and each return@run ends the submit without
                // posting.
                this@ChangeAccountFragment.context?.run {
                    val changeAccount = accountView.account
                    val confirmAccount = confirmView.account
                    val isEmail = accountType == AccountType.EMAIL
                    // Error marks from the previous attempt are cleared first, so only the field
                    // that fails this attempt is highlighted.
                    accountView.showError(false)
                    confirmView.showError(false)

                    // The checks run in this order: the format of the new account, then that it
                    // differs from the old one, then that it matches the confirmation. Each
                    // failure shows a snack bar, marks one field and stops the submit.
                    if (isEmail && !StringHelper.isEmailValid(changeAccount)) {
                        SnackBarMessage.showError(getString(R.string.Invalid_email))
                        accountView.showError(true)
                        return@run
                    }
                    if (!isEmail && !StringHelper.isValidPhone(changeAccount)) {
                        SnackBarMessage.showError(getString(R.string.Invalid_phone))
                        accountView.showError(true)
                        return@run
                    }
                    // This compares the stored account with accountView.fullAccount, whereas the
                    // format and match checks use accountView.account.
                    if (StringHelper.equals(account, accountView.fullAccount)) {
                        SnackBarMessage.showError(
                            getString(
                                if (isEmail) R.string.Your_new_email_must_be_different_from_the_old_one
                                else R.string.Your_new_phone_must_be_different_from_the_old_one
                            )
                        )
                        accountView.showError(true)
                        return@run
                    }
                    // A mismatch marks the confirm field, not the account field.
                    if (!StringHelper.equals(changeAccount, confirmAccount)) {
                        SnackBarMessage.showError(
                            getString(
                                if (isEmail) R.string.Email_address_mismatch
                                else R.string.Phone_number_mismatch
                            )
                        )
                        confirmView.showError(true)
                        return@run
                    }

                    // Each call lists four keys followed by four values in the same order. Only
                    // the third key differs: newEmail for email and newAccountPhone for phone. The
                    // value sent for it is accountView.account.
                    val json = if (isEmail) JsonHelper.jsonString(
                        "employeeId",
                        "password",
                        "newEmail",
                        "androidAppId",
                        AuthStore.instance.employeeId,
                        passwordView.password,
                        accountView.account,
                        "drataren.workmates"
                    ) else JsonHelper.jsonString(
                        "employeeId",
                        "password",
                        "newAccountPhone",
                        "androidAppId",
                        AuthStore.instance.employeeId,
                        passwordView.password,
                        accountView.account,
                        "drataren.workmates"
                    )
                    // The callback acts only when model is null. It then shows a one-button dialog
                    // asking the user to complete verification and closes the screen on okay. For
                    // a non-null model this callback does nothing.
                    ShareHelper.executePost(
                        this,
                        UrlHelper.changeAccountUrl(),
                        json
                    ) { model ->
                        if (model == null) {
                            ConfirmDialog(this).apply {
                                showCancel(false)
                                setActionText(getString(R.string.okay))
                                setConfirmAction { closeAction?.call() }
                                setText(
                                    getString(
                                        if (isEmail) R.string.Please_check_your_account_email_to_complete_verification_It_would_require_you_to_sign_in_again
                                        else R.string.Please_check_your_account_phone_to_complete_verification_It_would_require_you_to_sign_in_again
                                    )
                                )
                            }.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only emptiness is checked here; format, difference and match are left to the done action.
     * For example, a filled account and confirmation with an empty password keep done disabled.
     */
    private fun checkValid() {
        val isEmptyAccountNumber = StringHelper.isEmpty(accountView.account)
        val isEmptyConfirmAccount = StringHelper.isEmpty(confirmView.account)
        val isEmptyPassword = StringHelper.isEmpty(passwordView.password)
        headerActionView.enableAction(
            !isEmptyPassword && !isEmptyAccountNumber && !isEmptyConfirmAccount
        )
    }
}
