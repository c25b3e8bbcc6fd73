/*
 * Edits the settings of a post or announcement and hands the chosen values back to its host.
 * onInitView needs onInitArguments to have already read the incoming DataParams and set
 * isAnnouncement, because it uses them to set the toggles' starting states and which rows are
 * visible, and to wire the listeners. Each time the settings store emits, the SMS row, its text
 * label and the SMS length limit are adjusted again. Pressing Done reads the toggles back into a
 * new DataParams sent through resultAction, cancel calls closeAction, and updateNotifyMessage
 * replaces the SMS text from outside.
 */
package drataren.workmates.kotlin.feed.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.setting.store.SettingState
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.activity.TextMessageActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SettingItemView
import drataren.workmates.setting.store.actions.GetSettingsAction

class PostSettingFragment : FragmentBase() {
    private var notifyAudienceView: View? = null
    private var mandatoryReadView: View? = null
    private var notifyMessageView: SettingItemView? = null
    private var headerActionView: HeaderActionView? = null
    private var txtMandatoryRead: TextView? = null
    private var txtNotifyMessage: TextView? = null
    private var commentView: SettingItemView? = null
    private var signatureView: SettingItemView? = null
    private var notifyPushView: SettingItemView? = null
    private var notifyEmailView: SettingItemView? = null
    private var txtCommentDesc: TextView? = null
    private var txtNotifyDesc: TextView? = null
    private var mandatoryView: SettingItemView? = null
    /**
     * Set only when the settings store emits, so it stays 0 until the first state arrives; it is
     * passed to TextMessageActivity as the maximum SMS length.
     */
    private var maxSmsLength = 0

    private var params: DataParams? = null
    /**
     * True only for ANNOUNCE_POST_SETTING; it gates the mandatory-read and signature rows and, in
     * onData, the SMS row.
     */
    private var isAnnouncement = false

    override fun onInitArguments() {
        // If no params come in, every `?: false` fallback in onInitView applies, so all toggles
        // start unchecked.
        params = ActivityHelper.getSerializable<DataParams?>(arguments)
        isAnnouncement = params?.type === DataParamType.ANNOUNCE_POST_SETTING
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Asks for the settings again on every resume; the result reaches this fragment through
        // the store observed in setupDataInfo.
        GetSettingsAction().start()
    }

    override fun getViewResId() = R.layout.fragment_post_setting

    override fun onInitView(view: View) {
        notifyAudienceView = view.findViewById(R.id.notifyAudienceView)
        mandatoryReadView = view.findViewById(R.id.mandatoryReadView)
        notifyMessageView = view.findViewById(R.id.notifyMessageView)
        headerActionView = view.findViewById(R.id.headerActionView)
        txtMandatoryRead = view.findViewById(R.id.txtMandatoryRead)
        txtNotifyMessage = view.findViewById(R.id.txtNotifyMessage)
        notifyEmailView = view.findViewById(R.id.notifyEmailView)
        notifyPushView = view.findViewById(R.id.notifyPushView)
        txtCommentDesc = view.findViewById(R.id.txtCommentDesc)
        signatureView = view.findViewById(R.id.signatureView)
        txtNotifyDesc = view.findViewById(R.id.txtNotifyDesc)
        mandatoryView = view.findViewById(R.id.mandatoryView)
        commentView = view.findViewById(R.id.commentView)

        val isNotifySms = params?.notifyAudienceUsingSms ?: false
        val isMustReadPost = params?.isMandatoryReadPost ?: false
        val isEnableNotifySms = SettingHelper.isSmsNotificationEnabled()
        val isSignatureRequired = params?.isSignatureRequired ?: false
        var isHasComment = params?.isCommentingEnabled ?: false
        // The comment row is shown when commenting is enabled or the post already has a comment,
        // so either flag alone is enough.
        isHasComment = isHasComment || params?.hasComment ?: false
        val strTitle = if (isAnnouncement) R.string.Announcement_Settings else R.string.post_settings

        headerActionView?.showAction()
        headerActionView?.enableAction(true)
        headerActionView?.setActionText(getString(R.string.done))
        headerActionView?.setTitle(getString(strTitle))

        commentView?.enableChecked(params?.isCommentingEnabled ?: false)
        // Push, e-mail and SMS all take the same isNotifyAudienceEnabled flag, while their checked
        // states come from separate fields below.
        notifyPushView?.enableChecked(params?.isNotifyAudienceEnabled ?: false)
        notifyEmailView?.enableChecked(params?.isNotifyAudienceEnabled ?: false)
        notifyMessageView?.enableChecked(params?.isNotifyAudienceEnabled ?: false)

        ShareHelper.visibleView(commentView, isHasComment)
        ShareHelper.visibleView(txtCommentDesc, isHasComment)
        ShareHelper.enableView(commentView, params?.isCommentingEnabled ?: false)
        ShareHelper.enableView(notifyAudienceView, params?.isNotifyAudienceEnabled ?: false)

        notifyMessageView?.setChecked(isNotifySms)
        commentView?.setChecked(params?.areCommentsEnabled ?: false)
        // Mandatory-read and signature start checked only for announcements, even if the params
        // carry true for a normal post.
        mandatoryView?.setChecked(isAnnouncement && isMustReadPost)
        signatureView?.setChecked(isAnnouncement && isSignatureRequired)
        notifyPushView?.setChecked(params?.notifyAudienceUsingPush ?: false)
        notifyEmailView?.setChecked(params?.notifyAudienceUsingEmail ?: false)

        if (params?.notificationSmsText != null) {
            txtNotifyMessage?.text = params?.notificationSmsText
        }

        // The description is replaced only when neither showRequest nor isNotifyAudienceEnabled is
        // true; a null value counts as not true.
        if (params?.showRequest != true) {
            if (params?.isNotifyAudienceEnabled != true) {
                txtNotifyDesc?.text = getString(R.string.You_can_not_modify_this_setting)
            }
        }

        mandatoryView?.showSeparateLine(isMustReadPost)
        // The push row shows a separator only when the SMS row below it is visible in an
        // announcement.
        notifyPushView?.showSeparateLine(isAnnouncement && isEnableNotifySms)

        ShareHelper.visibleView(signatureView, isMustReadPost)
        // This shows the SMS row from the setting alone; onData later also hides it for
        // non-announcements.
        ShareHelper.visibleView(notifyMessageView, isEnableNotifySms)
        ShareHelper.visibleView(txtMandatoryRead, isAnnouncement)
        ShareHelper.visibleView(mandatoryReadView, isAnnouncement)
        ShareHelper.visibleView(txtNotifyMessage, isEnableNotifySms && isNotifySms)

        // Opens the editor with the current label text and maxSmsLength; in this class the label
        // changes afterwards only through updateNotifyMessage.
        txtNotifyMessage?.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            val dataParams = DataParams()
            dataParams.maxLength = maxSmsLength
            dataParams.notificationSmsText = txtNotifyMessage?.text.toString()
            ActivityHelper.startActivityForResult(activity, TextMessageActivity::class.java, dataParams)
        }

        mandatoryView?.setCheckedAction(object : IAction1<Boolean?> {
            override fun call(obj: Boolean?) {
                // Unchecking does not turn push or e-mail back off; only checking forces them on.
                val value = obj ?: false
                // A mandatory-read post always notifies by push and e-mail
                if (value) {
                    notifyPushView?.setChecked(true)
                    notifyEmailView?.setChecked(true)
                }
                mandatoryView?.showSeparateLine(value)
                ShareHelper.visibleView(signatureView, value)
            }
        })

        headerActionView?.setExecuteAction(object : IAction0 {
            override fun call() {
                val intent = Intent()
                // Starts from a new DataParams that carries only the type, so fields not set here
                // are not copied from the incoming params; a missing view yields null instead of
                // false.
                val dataParams = DataParams(params?.type)

                val isNotifySms = notifyMessageView?.isChecked()
                dataParams.notifyAudienceUsingSms = isNotifySms
                dataParams.areCommentsEnabled = commentView?.isChecked()
                dataParams.isMandatoryReadPost = mandatoryView?.isChecked()
                dataParams.isSignatureRequired = signatureView?.isChecked()
                dataParams.notifyAudienceUsingPush = notifyPushView?.isChecked()
                dataParams.notifyAudienceUsingEmail = notifyEmailView?.isChecked()

                // SMS text is attached only when the SMS box is checked, otherwise the field is
                // left unset.
                if (isNotifySms == true) {
                    dataParams.notificationSmsText = txtNotifyMessage?.text.toString()
                }

                intent.putExtra(ActivityHelper.dataParams(), dataParams)
                // If the host set no resultAction, Done delivers nothing.
                resultAction?.call(intent)
            }
        })

        notifyMessageView?.setCheckedAction(object : IAction1<Boolean?> {
            override fun call(obj: Boolean?) {
                val isCheck = obj ?: false
                ShareHelper.visibleView(txtNotifyMessage, isCheck)
            }
        })

        headerActionView?.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    override fun setupDataInfo() = arrayListOf<DataInfo<*>>(
            object : DataInfo<SettingState>() {
                override fun source() = SettingStore.getInstance().obsState()

                override fun onData(data: SettingState) {
                    val enableSmsNotify = SettingHelper.isSmsNotificationEnabled()
                    // The limit is 140 minus the configured value, e.g. 140 − 40 = 100 characters.
                    maxSmsLength = 140 - SettingHelper.maxLengthSmsNotification()

                    // Clearing the box when SMS is disabled keeps Done from sending an SMS
                    // request.
                    if (!enableSmsNotify) {
                        notifyMessageView?.setChecked(false)
                    }

                    // Read after the possible uncheck above, so a disabled setting also hides the
                    // text label.
                    val isHaveSms = notifyMessageView?.isChecked() ?: false
                    ShareHelper.visibleView(notifyMessageView, enableSmsNotify && isAnnouncement)
                    ShareHelper.visibleView(txtNotifyMessage, enableSmsNotify && isHaveSms && isAnnouncement)
                }
            }
    )
    /**
     * Done reads this label, so the value set here becomes the submitted SMS text when the SMS box
     * is checked.
     */
    fun updateNotifyMessage(value: String?) {
        txtNotifyMessage?.text = value
    }
}
