/*
 * Routes incoming app links and drives the account flows they start: password reset, email or
 * phone verification, activation, surveys and tasks. processAppLink picks the server region for
 * signed-out users, then processLink matches the link's host, path or text after '#' and sends it
 * to one private handler. Handlers that need the server run the request in the background part of
 * NetworkHelper.executeNetwork and act on the result in its second block. Each result is first
 * offered to handleAction as an AppLinkModel, and the built-in screen or message follows only when
 * that call does not return true. Unmatched links go to cancel. resendVerificationCode is a
 * separate flow for the verification-code screen.
 */
package drataren.workmates.kotlin.auth.store

import android.content.Context
import android.net.Uri
import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.account.action.EmailLoginAction
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.auth.model.AccountType
import drataren.workmates.kotlin.auth.model.ActivationModel
import drataren.workmates.kotlin.auth.model.AppLinkModel
import drataren.workmates.kotlin.auth.model.AppLinkType
import drataren.workmates.kotlin.auth.model.LoginModel
import drataren.workmates.kotlin.auth.model.UserInfoModel
import drataren.workmates.kotlin.auth.ui.SetPasswordActivity
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.ConfigHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ProcessLinkModelLogOutAction
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

object AuthHelper {

    /**
     * Posts userId and token to request a new code. On success with no error, action receives the
     * new token from the reply and a "code sent" notice is shown. A "TwoFactorIsNotAvailable"
     * error starts a fresh email login with the given credentials. Any other error, or a failed
     * call, shows the generic error. A reply that deserializes to null shows nothing.
     */
    fun resendVerificationCode(context: Context, userId: String, token: String, email: String, password: String, action: IAction1<String?>) {

        val obs = NetworkHelper.obsPost(UrlHelper.resendVerificationCodeUrl(), JsonHelper.jsonString("userId", "token", userId, token))
        ShareHelper.executeAction(context, obs, {
            when {
                it?.isSuccess == true -> {
                    val loginModel = JsonHelper.deSerialize<LoginModel>(LoginModel::class.java, it.data)
                    when {
                        loginModel != null -> {
                            if (loginModel.error.isNullOrEmpty()) {
                                action.call(loginModel.token)
                                SnackBarMessage.show(context.getString(R.string.Code_Sent), SnackBarMessage.MessageType.Notification)
                            } else {
                                when (loginModel.error) {
                                    "TwoFactorIsNotAvailable" -> {
                                        //Try to recover auth by requesting login again
                                        UIHelper.showProgress(context)
                                        EmailLoginAction(email, password, null).start()
                                    }
                                    else -> SnackBarMessage.showGenericError()
                                }
                            }
                        }
                    }
                }
                else -> SnackBarMessage.showGenericError()
            }
        })
    }

    //region ================= Process App Links ======================
    fun processAppLink(context: Context, url: String, cancel: IAction1<String>?, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        // Host and path fall back to empty strings so the matching below never deals with null.
        val uri = Uri.parse(url)

        //Check Host
        val host = uri?.host ?: ""

        //Check Path
        val path = uri?.path ?: ""

        //Switch Region
        if (!AuthenticationStore.isAuthenticated()) {
            // The region is switched only while signed out. The non-US config is chosen only when
            // the host is an EU server and the app type is HR_CLOUD. Every other signed-out link
            // selects the US server, and the setting store is kept in step with the config.
            if (ConfigHelper.checkEUServer(host) && UIHelper.getCurrentAppType() == UIHelper.AppType.HR_CLOUD) {
                ConfigHelper.updateConfigServer(false)
                SettingStore.instance.updateIsUSServer(false)
            } else {
                ConfigHelper.updateConfigServer(true)
                SettingStore.instance.updateIsUSServer(true)
            }
        }

        processLink(context, host, path, url, cancel, handleAction)
    }

    /**
     * Cases are checked in order and the first match wins, so the fixed paths are tested before
     * the catch-all root path and other-host branches. Most path checks pass true to
     * StringHelper.equals, and the survey check ignores case directly.
     */
    fun processLink(context: Context, host: String, path: String, url: String, cancel: IAction1<String>?, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        when {
            //Reset Password
            (StringHelper.equals(host, "password") && StringHelper.equals(path, "/reset", true)) ||
                    StringHelper.equals(path, "/workmates/password/reset", true) ->
                processResetPassword(context, url, true, handleAction)
            //Mercator
            StringHelper.equals(path, "/mercator/mobile-app", true)
                    || StringHelper.equals(path, "/mercator/mobile-app/", true) ->
                handleAction?.call(AppLinkModel(AppLinkType.MERCATOR, url))
            //Activate Email
            StringHelper.equals(path, "/workmates/account/verification", true) ->
                processResetPassword(context, url, false, handleAction)
            //Activation
            StringHelper.equals(path, "/Authentication/VerifyCloudId", true) -> processVerifyLink(context, url, handleAction)
            //Activate
            StringHelper.equals(path, "/Start/", true) -> processActivateLink(context, url, cancel, handleAction)
            //Survey
            path.startsWith("/Surveys/", ignoreCase = true) -> processSurveyLink(url, handleAction)
            //Root Path
            StringHelper.equals(path, "/") -> {
                // The route after '#' is the last piece of the split. It exists only when the URL
                // holds at least one '#'. Without one, absolutePath is null and the link falls
                // through to cancel.
                val components = url?.split("#")
                val absolutePath = if (components?.size ?: 0 > 1) components?.last() else null
                when {
                    //Survey
                    absolutePath?.startsWith("/Surveys/", ignoreCase = true) == true -> processSurveyLink(url, handleAction)
                    //Tasks
                    absolutePath?.startsWith("/Checklists/ChecklistItem/", ignoreCase = true) == true
                            || absolutePath?.startsWith("/LeaveRequest/Detail/", ignoreCase = true) == true
                            || absolutePath?.startsWith("/Approval/xKudos/", ignoreCase = true) == true
                            || absolutePath?.startsWith("/Tasks", ignoreCase = true) == true -> {
                        // "/Tasks" opens the task list, while the other three prefixes open one
                        // task and need an id.
                        if (absolutePath?.startsWith("/Tasks", ignoreCase = true) == true) {
                            handleAction?.call(AppLinkModel(AppLinkType.TASK_LIST, url))
                        } else {
                            val isLeaveRequest = absolutePath?.startsWith("/LeaveRequest/Detail/", ignoreCase = true) == true
                            // Each known prefix is stripped, leaving the id segments. For example,
                            // "/LeaveRequest/Detail/123/456" becomes "123/456" and the first piece
                            // "123" is used. "/Checklists/ChecklistItem/7/9" becomes "7/9" and the
                            // last piece "9" is used.
                            val taskID = absolutePath?.replace("/LeaveRequest/Detail/", "")?.replace("/Checklists/ChecklistItem/", "")
                                    ?.replace("/Approval/xKudos/", "")

                            val longIds = taskID?.split("/")
                            val taskId = if (isLeaveRequest) longIds?.firstOrNull() else longIds?.lastOrNull()

                            processTaskLink(url, taskId, isLeaveRequest, cancel, handleAction)
                        }
                    }
                    else -> cancel?.call(url)
                }
            }
            //Other Host
            else -> {
                when {
                    //Short Link
                    path.startsWith("/m/") -> {
                        // Any other host whose path starts with "/m/" is treated as a short link.
                        // The full URL is fetched in the background, and missing data becomes an
                        // empty string.
                        NetworkHelper.executeNetwork(context, {
                            //Getting url
                            NetworkHelper.get(UrlHelper.getLinkFromShortLink(url), NetworkHelper.header(null))?.data ?: ""
                        }, {
                            if (it != null) {
                                // Every double quote is removed, so a quoted string body becomes a
                                // bare URL. That URL goes back through processAppLink, so the
                                // region check runs again before routing.
                                val returnUrl = it.replace("\"", "")
                                processAppLink(context, returnUrl, cancel, handleAction)
                            }
                        })
                    }
                    //Go To Main App
                    else -> cancel?.call(url)
                }
            }
        }
    }

    /**
     * This path needs both the token and the userId query values; if either is missing, nothing
     * happens. isReset tells a password reset apart from the email-activation link, which also
     * uses this path.
     */
    private fun processResetPassword(context: Context, url: String, isReset: Boolean, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        val uri = Uri.parse(url)
        val resetPasswordToken = uri.getQueryParameter("token")
        val userId = uri.getQueryParameter("userId")
        val accountType = getAccountType(uri.getQueryParameter("cloudIdType"))

        if (resetPasswordToken != null && userId != null) {
            // The same var is reused: it holds the validation payload here and is replaced with
            // the user-info payload once the token is accepted.
            var data = JsonHelper.jsonString("userId", "token", "androidAppId", userId, resetPasswordToken, "drataren.workmates")
            NetworkHelper.executeNetwork(context, {
                // User info is requested only after the token validates. Otherwise the background
                // block returns null and the UI block does nothing.
                val validateTokenResult = NetworkHelper.post(WebApiUrl.getValidateUpdatePasswordUrl(), data, NetworkHelper.header(null))
                if (validateTokenResult.isSuccess) {
                    data = JsonHelper.jsonString("userId", "resetPasswordToken", userId, resetPasswordToken)
                    NetworkHelper.post<UserInfoModel>(UrlHelper.accountUserInfo(), UserInfoModel::class.java, data, NetworkHelper.header(null))
                } else null
            }, {
                if (it != null && it is UserInfoModel) {
                    val returnModel = AppLinkModel(AppLinkType.RESET_PASSWORD, url, it.employeeId).apply {
                        this.isResetPassword = isReset
                    }
                    // A handler that returns false or null, or no handler at all, falls through to
                    // the set-password screen.
                    if (handleAction?.call(returnModel) != true) {
                        val params = DataParams()
                        params.isResetPassword = isReset
                        params.accountType = accountType
                        params.token = resetPasswordToken
                        params.accountId = userId
                        // The account shown is the email or the phone, chosen by cloudIdType. A
                        // missing cloudIdType counts as email.
                        params.account = if (accountType == AccountType.EMAIL) it.email else it.accountPhone
                        SetPasswordActivity.startActivity(context, params)
                    }
                }
            })
        }
    }

    /**
     * The query values are read inside the background block. If the user, token or cloudIdType
     * value is missing, it returns null and the UI block skips everything.
     */
    private fun processVerifyLink(context: Context, url: String, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        NetworkHelper.executeNetwork(context, {
            val uri = Uri.parse(url)
            val token = uri.getQueryParameter("user")
            val userToken = uri.getQueryParameter("token")
            val cloudIdType = uri.getQueryParameter("cloudIdType")

            if (token != null && userToken != null && cloudIdType != null) {
                val data = JsonHelper.jsonString("userId", "userVerificationToken", token, userToken)
                val userInfo = NetworkHelper.post<UserInfoModel>(UrlHelper.accountUserInfo(), UserInfoModel::class.java, data, NetworkHelper.header(null))
                // The parsed Uri travels with the user info so verifyAccount can reread the same
                // query values. The user info may be null, which leaves employeeId null in the
                // model below.
                Pair(uri, userInfo)
            } else null

        }, {
            @Suppress("UNCHECKED_CAST")
            val result = it as Pair<Uri, UserInfoModel?>?
            result?.let {
                val returnModel = AppLinkModel(AppLinkType.VERIFICATION, url, result.second?.employeeId)
                if (handleAction?.call(returnModel) != true) {
                    // Verification of the account runs only when no handler has taken the link.
                    verifyAccount(context, result.first)
                }
            }
        })
    }

    /**
     * The route after the last '#' must start with "/Activation/" and, unlike the other checks,
     * this one is case-sensitive. A link without it goes to cancelAction.
     */
    private fun processActivateLink(context: Context, url: String, cancelAction: IAction1<String>?, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        val components = url?.split("#")
        val absolutePath = if (components?.size ?: 0 > 1) components?.last() else null
        if (absolutePath?.startsWith("/Activation/") == true) {
            // Splitting "/Activation/u1/t1" on '/' gives "", "Activation", "u1" and "t1", so index
            // 2 is the user id and index 3 the token. Fewer than four pieces returns without
            // calling cancel.
            var accessURL = absolutePath?.split("/")
            if (accessURL == null || accessURL.size < 4) return
            val userId = accessURL[2]
            val token = accessURL[3]

            NetworkHelper.executeNetwork(context, {
                // The activation status supplies the user name and account type for the
                // set-password screen. A null model ends the flow silently.
                NetworkHelper.get<ActivationModel>(UrlHelper.activationStatusUrl(userId, token), ActivationModel::class.java, NetworkHelper.header(null))
            }, {
                it?.let { model ->
                    val returnModel = AppLinkModel(AppLinkType.ACTIVATION, url)
                    if (handleAction?.call(returnModel) != true) {
                        //Launch Activate Page
                        val params = DataParams()
                        params.token = token
                        params.accountId = userId
                        params.account = model.userName
                        params.accountType = getAccountType(model.cloudIdType)
                        SetPasswordActivity.startActivity(context, params)
                    }
                }
            })
        } else {
            cancelAction?.call(url)
        }
    }

    /**
     * Surveys have no built-in screen; without a handler the link is dropped.
     */
    private fun processSurveyLink(url: String, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        handleAction?.call(AppLinkModel(AppLinkType.SURVEY, url))
    }

    private fun processTaskLink(url: String, id: String?, isTimeOff: Boolean, cancelAction: IAction1<String>?, handleAction: IFunction1<AppLinkModel, out Boolean?>?) {
        // A null id cancels the link. Otherwise the handler receives a TASK_DETAIL model, and its
        // return value is ignored because there is no fallback screen.
        if (id == null) cancelAction?.call(url)
        else {
            val returnModel = AppLinkModel(AppLinkType.TASK_DETAIL, url).apply {
                taskId = id
                this.isTimeOff = isTimeOff
            }
            handleAction?.call(returnModel)
        }
    }

    /**
     * Posts the user, token and cloudIdType query values to the verify endpoint. A failed call
     * shows no message.
     */
    private fun verifyAccount(context: Context, uri: Uri) {
        val token = uri.getQueryParameter("user")
        val userToken = uri.getQueryParameter("token")
        val cloudIdType = uri.getQueryParameter("cloudIdType")

        if (token != null && userToken != null && cloudIdType != null) {
            val accountType = getAccountType(cloudIdType)
            val data = JsonHelper.jsonString("userId", "token", "cloudIdType", token, userToken, cloudIdType)
            NetworkHelper.executeNetwork(context, {
                NetworkHelper.post(UrlHelper.verifyAccountUrl(), data, NetworkHelper.header(null))
            }, {
                if (it?.isSuccess == true) {
                    // The text depends on the account type, so a missing or unknown cloudIdType
                    // gets the email wording.
                    val activateValue = context.getString(
                            if (accountType == AccountType.EMAIL) R.string.Account_email_verified
                            else R.string.Account_phone_verified)

                    //Show Message
                    if (context is ActivityBase)
                        // An ActivityBase context shows the message on that activity; any other
                        // context uses the shared notification.
                        SnackBarMessage.show(context, activateValue, SnackBarMessage.MessageType.Notification)
                    else
                        SnackBarMessage.showNotification(activateValue)
                }
            })
        }
    }
    //endregion

    /**
     * Signs out, keeping the link to open once signed out (the confirm action of the link prompts).
     */
    fun signOut(model: AppLinkModel) {
        ProcessLinkModelLogOutAction(model).call()
    }

    fun isLoginUser(employeeId: String?): Boolean {
        // Compares with the signed-in employee id. A null argument matches when the stored id is
        // also null.
        return employeeId == AuthStore.instance.employeeId
    }

    fun getAccountType(value: String?): AccountType {
        // Only "PhoneNumber" maps to PHONE. Null or any other value maps to EMAIL.
        return if (StringHelper.equals(value, "PhoneNumber")) AccountType.PHONE else AccountType.EMAIL
    }

    fun getAccountTypeValue(type: AccountType): String {
        // This is the reverse of getAccountType, so EMAIL gives "Email" and PHONE gives
        // "PhoneNumber".
        return if (type == AccountType.EMAIL) "Email" else "PhoneNumber"
    }

}
