/*
 * Runs the second sign-in step, where the user types a six-digit code sent by email or read from
 * an authenticator app. onInitView reads the VerificationParam arguments and fills the list of
 * offered methods, then binds the views and wires the listeners. After that, changeText and
 * showResend keep the title, description and resend controls in step with verifyType and
 * resendTimer. Entering a code starts an EmailLoginAction whose outcome is relayed as an
 * EmptyAction, which onFilterAction lets through to onSubscribeAction. A single Timer counts down
 * resendSeconds before the resend link reappears, and it has to be cancelled through
 * finishResendTime, as onDestroyView does.
 */
package drataren.workmates.kotlin.auth.ui

import android.view.View
import android.widget.TextView

import java.util.Timer
import java.util.TimerTask

import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.android.redux.eventStore.ActionEvent as RxActionEvent
import drataren.android.redux.eventStore.OnErrorActionEvent
import drataren.workmates.R
import drataren.workmates.account.action.EmailLoginAction
import drataren.workmates.account.model.VerificationType
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.auth.model.VerificationParam
import drataren.workmates.kotlin.auth.store.AuthHelper
import drataren.workmates.kotlin.share.action.EmptyAction
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.VerificationInputView
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable
import drataren.workmates.shared.ui.activity.WebRequestActivity
import drataren.workmates.shared.utilities.UIHelper

class VerificationEmailFragment : FragmentBase() {
    private var param: VerificationParam? = null
    private var accessVerificationUrl: String? = null

    internal lateinit var verificationInputView: VerificationInputView
    private lateinit var headerActionView: HeaderActionView
    private lateinit var txtResendVerify: TextView
    private lateinit var txtVerifyTitle: TextView
    private lateinit var txtVerifyDesc: TextView
    private lateinit var txtResend: TextView
    private lateinit var txtMethod: TextView
    /**
     * Seconds left before resending is offered again; each timer tick lowers it by one, and
     * finishResendTime puts it back to 30.
     */
    private var resendSeconds = 30
    /**
     * Non-null exactly while a countdown runs; startResendTime, changeText and autoResendCode all
     * test it to decide whether to show the resend link or send a code.
     */
    private var resendTimer: Timer? = null
    /**
     * Stays Email when no entry in the parameters is marked default; if several are marked, the
     * last one read wins.
     */
    internal var verifyType = VerificationType.Email
    private val verifyTypes: ArrayList<VerificationType> = ArrayList<VerificationType>()

    override fun getViewResId(): Int {
        return R.layout.fragment_verification_email
    }

    override fun onInitView(view: View) {
        param = arguments?.getSerializable(ActivityHelper.verificationParam()) as? VerificationParam
        accessVerificationUrl = param?.accessVerificationUrl
        // With no parameters, verifyTypes stays empty, the method switcher is hidden and
        // verifyType keeps Email.
        param?.verificationTypes?.let { verificationTypes ->
            verificationTypes.forEach { type ->
                verifyTypes.add(type.type)
                if (type.isDefault) verifyType = type.type
            }
        }

        verificationInputView = view.findViewById(R.id.verificationInputView)
        headerActionView = view.findViewById(R.id.headerActionView)
        txtResendVerify = view.findViewById(R.id.txtResendVerify)
        txtVerifyTitle = view.findViewById(R.id.txtVerifyTitle)
        txtVerifyDesc = view.findViewById(R.id.txtVerifyDesc)
        txtResend = view.findViewById(R.id.txtResend)
        txtMethod = view.findViewById(R.id.txtMethod)

        verificationInputView.setNumberCode(6)
        // The switcher only has something to offer when there is a second method, so it needs at
        // least two entries.
        ShareHelper.visibleView(txtMethod, verifyTypes.size > 1)

        headerActionView.setActionText(getString(R.string.Lost_access))
        // Without a recovery URL the header offers only Back, since the Lost access action would
        // have nothing to open.
        if (StringHelper.isEmpty(accessVerificationUrl)) {
            headerActionView.showBack()
        } else {
            headerActionView.showBackAction()
            headerActionView.enableAction(true)
        }

        // changeText runs before the countdown starts, so it first shows the resend link; the
        // timer's first tick, scheduled with no delay, swaps it for the countdown.
        changeText()
        if (verifyType == VerificationType.Email) {
            startResendTime()
        }

        txtResend.setOnClickListener {
            resendEmailCode()
        }

        txtMethod.setOnClickListener {
            context?.let {
                val dialog = VerificationMethodDialog(it)
                dialog.setVerifyMethods(verifyType, verifyTypes)
                dialog.setMethodAction(object : IAction1<VerificationType?> {
                    override fun call(t: VerificationType?) {
                        t?.let {
                            verificationInputView.clear()
                            verifyType = t
                            // Switching to Email sends a fresh code only if no countdown is
                            // running; changeText afterwards redraws the texts for the new method.
                            autoResendCode()
                            changeText()
                        }
                    }
                })

                dialog.show()
            }
        }

        headerActionView.setExecuteAction(object : IAction0 {
            override fun call() {
                context?.let { WebRequestActivity.startActivity(it, accessVerificationUrl, null, true) }
            }
        })

        verificationInputView.setVerifyAction(object : IAction1<String?> {
            override fun call(t: String?) {
                val code = t
                val email = param?.email
                val password = param?.password
                // Without both credentials from the parameters nothing is sent and no progress
                // indicator appears.
                if (null != email && null != password) {
                    UIHelper.showProgress(context)
                    // verifyType.name passes the chosen method as a string alongside the entered
                    // code.
                    val login = EmailLoginAction(email, password, null, code, verifyType.name)
                    // The sign-in is a Java action: its result reaches onSubscribeAction as an
                    // EmptyAction event.
                    RxActionEvent.actionLifecycle.first { it.action === login }
                        .subscribe({ Dispatcher.sendEvent(EmptyAction(), (it as? OnErrorActionEvent)?.error) }, { LogHelper.error(it) })
                    // The subscription above is made before start, so the lifecycle event for this
                    // login cannot pass before anyone listens.
                    login.start()
                }
            }
        })

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    override fun onSubscribeAction(action: ActionEvent) {
        // Every relayed result ends the progress shown when the code was submitted.
        UIHelper.hideProgress()
        val throwable = action.throwable
        // Signed in: the screen closes, and the introduction beneath opens home.
        if (throwable == null) closeAction?.call()
        // A wrong code empties the input so the user can type again; other errors leave the
        // entered code in place.
        if (throwable is ActionThrowable &&
            throwable.errorCode == "InvalidVerificationCode"
        ) {
            verificationInputView.clear()
        }
    }

    override fun onFilterAction(action: ActionBase<*>, throwable: Throwable?): Boolean {
        // Only EmptyAction events reach onSubscribeAction, which is how the relayed login result
        // is singled out.
        return action is EmptyAction
    }

    /**
     * For Email the description is filled with param.verificationEmail, or an empty string without
     * one, and the resend views follow showResend. For AuthenticationApp both resend views are
     * hidden directly, because showResend ignores every method but Email.
     */
    internal fun changeText() {
        when (verifyType) {
            VerificationType.Email -> {
                showResend(resendTimer == null)
                txtVerifyTitle.setText(getString(R.string.Check_Your_Email))

                val desc = String.format(
                    getString(R.string.To_access_your_account),
                    param?.verificationEmail ?: ""
                )
                txtVerifyDesc.setText(desc)
            }
            VerificationType.AuthenticationApp -> {
                ShareHelper.visibleView(txtResend, false)
                ShareHelper.visibleView(txtResendVerify, false)
                txtVerifyTitle.setText(getString(R.string.Enter_Code))
                txtVerifyDesc.setText(getString(R.string.To_access_your_account_app))
            }

            else -> {}
        }
    }

    internal fun autoResendCode() {
        // A running countdown still blocks a new send, and nothing is sent for other methods.
        if (resendTimer == null && verifyType == VerificationType.Email) {
            resendEmailCode()
        }
    }

    private fun resendEmailCode() {
        context?.let {
            // A missing email, user id or password, and a missing stored token, are all passed on
            // as empty strings rather than stopping the request.
            val email = param?.email ?: ""
            val userId = param?.userId ?: ""
            val password = param?.password ?: ""
            val verificationToken = AuthenticationStore.instance.tempResendToken ?: ""
            AuthHelper.resendVerificationCode(
                it,
                userId,
                verificationToken,
                email,
                password,
                object : IAction1<String?> {
                    // The callback hides the link, starts a new countdown and keeps the returned
                    // token in AuthenticationStore for the next resend request.
                    override fun call(t: String?) {
                        val token = t
                        showResend(false)
                        startResendTime()
                        AuthenticationStore.instance.tempResendToken = token
                    }
                })
        }
    }

    private fun startResendTime() {
        if (null != resendTimer) return

        resendTimer = Timer()
        // Ticks arrive on the Timer's own thread and are posted to the main thread before touching
        // state and views. With delay 0 and period 1000 ms, the first tick turns 30 into 29 at
        // once, so the countdown shows 29 down to 1. On the 30th tick, about 29 seconds in,
        // resendSeconds reaches 0, the link returns and the timer is stopped.
        resendTimer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadHelper.runMain {
                    resendSeconds--
                    if (resendSeconds <= 0) {
                        showResend(true)
                        finishResendTime()
                    } else {
                        showResend(false)
                        txtResendVerify.setText(
                            ShareHelper.getResendString(
                                context,
                                resendSeconds
                            )
                        )
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onDestroyView() {
        // Cancelling here stops ticks from writing to txtResendVerify once the view is gone.
        finishResendTime()
        super.onDestroyView()
    }

    private fun finishResendTime() {
        // A second call does nothing, because the first one clears resendTimer.
        val timer = resendTimer ?: return

        timer.cancel()
        resendTimer = null
        resendSeconds = 30
    }

    private fun showResend(value: Boolean) {
        // Only Email has resend controls to toggle; true shows the link and hides the countdown
        // text, and false does the reverse.
        if (verifyType != VerificationType.Email) return

        ShareHelper.visibleView(txtResend, value)
        ShareHelper.visibleView(txtResendVerify, !value)
    }
}
