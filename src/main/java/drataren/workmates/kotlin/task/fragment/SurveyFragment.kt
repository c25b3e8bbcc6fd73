/*
 * Shows one survey as a sequence of pages. Index -1 is an intro page, and each later index is one
 * entry of a flattened list of sections and questions; the user moves with Next, Previous and a
 * jump dialog. Arguments are turned into a survey key, onInitView wires the buttons and starts
 * SyncSurveyAction, and the TaskStore state stream, filtered by that key, is flattened into fields
 * plus answer and required counts. currentIndex is the shared position every handler moves:
 * updateUI redraws the page for it and updateActionView sets the buttons. Submitting posts the
 * collected answers as JSON, and on success it clears the state and sets isCompleted so later
 * store emissions are ignored.
 */
package drataren.workmates.kotlin.task.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.reactivex.Observable

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.RatingHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.ErrorModel
import drataren.workmates.kotlin.share.view.EmptyDataView
import drataren.workmates.kotlin.task.action.CompleteSurveyAction
import drataren.workmates.kotlin.task.action.SyncSurveyAction
import drataren.workmates.kotlin.task.action.UpdateAnswerIndexAction
import drataren.workmates.kotlin.task.model.FieldType
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyDetailModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel
import drataren.workmates.kotlin.task.model.SurveyModel
import drataren.workmates.kotlin.task.model.SurveySubmitFieldModel
import drataren.workmates.kotlin.task.model.SurveySubmitModel
import drataren.workmates.kotlin.task.model.SurveyUIModel
import drataren.workmates.kotlin.task.store.TaskStore
import drataren.workmates.kotlin.task.view.EmojiRatingView
import drataren.workmates.kotlin.task.view.MultiSelectionView
import drataren.workmates.kotlin.task.view.ScaleRatingView
import drataren.workmates.kotlin.task.view.SelectionView
import drataren.workmates.kotlin.task.view.StarRatingView
import drataren.workmates.kotlin.task.view.SurveyDialog
import drataren.workmates.kotlin.task.view.TextSurveyView
import drataren.workmates.kotlin.task.view.ToggleView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.NetworkMessageHelper

/**
 * Navigation and the button state live in this fragment. Each answer is read from
 * SurveyFieldUIModel.answer, which the per-type input views receive through bindData.
 */
class SurveyFragment : FragmentBase() {

    /**
     * Copied from the DataParams argument in onInitArguments. objectId and objectName default to
     * empty and the rest stay null when absent; all of them feed getSurveyKey, and several are
     * sent again to SyncSurveyAction and in the submit body.
     */
    private var objectId: String = ""
    private var objectName: String = ""
    private var cycleTime: String? = null
    private var tenantCode: String? = null
    private var cycleNumber: String? = null
    private var taskId: String? = null
    /**
     * Used only when the survey has an unsupported question, to hand it to ShareHelper.processURL.
     */
    private var url: String? = null
    private lateinit var loadingIndicator: LoadingIndicator

    /**
     * Field
     */
    private var currentIndex: Int = -1
    /**
     * Set only when a saved answerIndex is actually applied. Later store emissions then cannot
     * pull the user back to the saved page after they have navigated.
     */
    private var hasRestoredAnswerIndex = false
    private lateinit var contentView: LinearLayout
    private lateinit var progressView: ProgressBar
    private lateinit var titleView: View
    private lateinit var actionView: ViewGroup
    private lateinit var txtPrevious: TextView
    private lateinit var txtClose: TextView
    private lateinit var imgDropDown: View
    private lateinit var emptyView: EmptyDataView
    private lateinit var spinnerBGView: View
    private lateinit var txtNext: TextView
    /**
     * Becomes true only after a successful submit. onData then returns at once, so further store
     * emissions cannot redraw the finished survey.
     */
    private var isCompleted = false
    /**
     * Number of answerable questions, with section headers excluded. It is the total in each "n of
     * total" label, the progress bar maximum and the threshold for the jump dialog.
     */
    private var totalField: Int = 0
    /**
     * Required questions that have no answer yet. On the last page Submit is enabled only when
     * this is zero.
     */
    private var requiredField: Int = 0

    /**
     * Data
     */
    private var surveyKey : String = ""
    /**
     * The survey record from the store. Cleared after a successful submit.
     */
    private var detail :SurveyDetailModel? = null
    /**
     * Flattened pages in display order, with sections followed by their child questions. A model's
     * index equals its position here, so currentIndex can index this list directly.
     */
    private var fields : List<SurveyFieldUIModel>? = null

    /**
     * Runs before onInitView, so surveyKey is ready when the sync action and the store filter use
     * it.
     */
    override fun onInitArguments() {
        val params: DataParams? = ActivityHelper.getSerializable(arguments)
        cycleTime = params?.cycleTime
        objectName = params?.objectName ?: ""
        objectId = params?.objectId ?: ""
        tenantCode = params?.tenantCode
        cycleNumber = params?.cycleNumber
        taskId = params?.taskId
        url = params?.url

        // Must come after the assignments above, because getSurveyKey reads those fields.
        surveyKey = getSurveyKey()
    }

    override fun getViewResId() = R.layout.fragment_survey

    /**
     * Binds the views and wires navigation before starting the sync. Data reaches the screen later
     * through the stream from setupDataInfo, not through this method.
     */
    override fun onInitView(view: View) {
        txtNext = view.findViewById(R.id.txtNext)
        txtClose = view.findViewById(R.id.txtClose)
        emptyView = view.findViewById(R.id.emptyView)
        titleView = view.findViewById(R.id.titleView)
        actionView = view.findViewById(R.id.actionView)
        imgDropDown = view.findViewById(R.id.imgDropDown)
        contentView = view.findViewById(R.id.contentView)
        txtPrevious = view.findViewById(R.id.txtPrevious)
        progressView = view.findViewById(R.id.progressView)
        spinnerBGView = view.findViewById(R.id.spinnerBGView)

        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        // Stays visible until the first onData call hides it.
        loadingIndicator.showIndicator()

        // Next only advances while a later page exists; on the last page it submits instead. For
        // example, with 5 fields maxIndex is 4, so from index 3 it moves to 4 and from index 4 it
        // submits.
        txtNext.setOnClickListener {
            val maxIndex = (fields?.size ?: 0) - 1
            if (currentIndex < maxIndex) {
                currentIndex++
                updateUI()
                updateActionView()
                return@setOnClickListener
            }

            // The click throttle guards only the submit path, so plain page turns are never
            // blocked by it.
            if (!ShareHelper.validClick())
                return@setOnClickListener

            //final submit
            submitSurvey()
            // submitSurvey only opens a confirmation dialog and the post happens later. This
            // refresh reflects the current page, not the submit result.
            updateActionView()
        }

        txtClose.setOnClickListener {
            if (!ShareHelper.validClick())
                return@setOnClickListener
            // Saves the current page under surveyKey before closing, so a later open can restore
            // it through detail.answerIndex in onData.
            UpdateAnswerIndexAction(surveyKey, currentIndex).start()
            closeAction?.call()
        }

        titleView.setOnClickListener {
            // The jump list opens only for surveys with at least 3 questions, the same threshold
            // that shows imgDropDown (totalField > 2).
            if (isCompleted || totalField < 3 || !ShareHelper.validClick())
                return@setOnClickListener

            val dialog = SurveyDialog(titleView.context)
            dialog.setDataSource(fields ?: ArrayList())
            dialog.setSelectAction(object : IAction1<SurveyFieldUIModel?> {
                override fun call(t: SurveyFieldUIModel?) {
                    // A selected model's index is its position in fields, so it can be used as
                    // currentIndex as is. A null selection falls back to the intro page.
                    currentIndex = t?.index ?: -1
                    updateUI()
                    updateActionView()

                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        // Steps back one page at a time down to the intro at -1. The button state is refreshed
        // even when nothing moved.
        txtPrevious.setOnClickListener {
            if (currentIndex > -1) {
                currentIndex--
                updateUI()
            }

            updateActionView()
        }

        NetworkMessageHelper.isShowOffline()

        // Starts loading the survey under surveyKey. The result is not returned here; it shows up
        // as a TaskStore state change picked up in setupDataInfo.
        SyncSurveyAction(
            surveyKey,
            objectName,
            objectId,
            taskId,
            cycleNumber,
            tenantCode,
            cycleTime
        ).start()
    }

    /**
     * Supplies the single data source for this fragment. Each mapped emission is delivered to
     * onData.
     */
    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<SurveyUIModel>() {

            override fun source(): Observable<SurveyUIModel>? {
                return StoreFactory.getStore(TaskStore::class.java)?.obsState()
                    ?.filter {
                        // Only states that already hold this survey's entry pass, so onData never
                        // sees a state without it.
                        it.surveyMap.containsKey(surveyKey)
                    }
                    ?.map {
                        // Flattens sections into one list. Input [Q1, Section S(A, B), Q2] gives
                        // Q1 index0/fieldIndex1, S index1 with no fieldIndex, A
                        // index2/fieldIndex2, B index3/fieldIndex3 and Q2 index4/fieldIndex4, so
                        // fieldCount is 4.
                        var answerCount = 0
                        var fieldIndex = 0
                        var requiredCount = 0
                        // Position of each item in the flattened list, sections included
                        var index = 0
                        val item = it.surveyMap[surveyKey]
                        val data: ArrayList<SurveyFieldUIModel> = ArrayList()
                        // With no answer map every question counts as unanswered, so each required
                        // one adds to requiredCount.
                        val answerMap = item?.answerMap ?: HashMap()
                        item?.fields?.forEach { field ->
                            val modelUI = SurveyFieldUIModel(surveyKey, field, index++)
                            data.add(modelUI)

                            val sectionFields = field.fields
                            // A field with no child fields is a plain question. One with children
                            // is treated as a section whose children follow it in the list.
                            if (sectionFields.isNullOrEmpty()) {
                                fieldIndex++
                                modelUI.fieldIndex = fieldIndex

                                // Answers are matched by fieldName. An answered question raises
                                // answerCount; an unanswered required one raises requiredCount
                                // instead.
                                if (answerMap.containsKey(field.fieldName)) {
                                    modelUI.answer = answerMap[field.fieldName]
                                    answerCount++
                                } else {
                                    if (field.isRequired)
                                        requiredCount++
                                }
                            } else {
                                var sectionFieldCount = 0
                                sectionFields.forEach { sectionField ->
                                    val sectionFieldUI =
                                        SurveyFieldUIModel(surveyKey, sectionField, index++)
                                    sectionFieldUI.isInSection = true
                                    // Each child keeps its parent's id, so the child can be tied
                                    // back to its section header.
                                    sectionFieldUI.sectionId = field.id
                                    fieldIndex++
                                    sectionFieldUI.fieldIndex = fieldIndex
                                    data.add(sectionFieldUI)

                                    if (answerMap.containsKey(sectionField.fieldName)) {
                                        sectionFieldCount++
                                        sectionFieldUI.answer =
                                            answerMap[sectionField.fieldName]
                                        answerCount++
                                    } else {
                                        if (sectionField.isRequired)
                                            requiredCount++
                                    }
                                }

                                // The section header gets an empty answer only when every child
                                // has one. For example, 2 of 3 answered leaves the header's answer
                                // null.
                                if (sectionFieldCount == sectionFields.size) {
                                    modelUI.answer = SurveyAnswerModel()
                                }
                            }
                        }

                        // The final fieldIndex equals the number of questions, so it becomes the
                        // field count.
                        SurveyUIModel(fieldIndex, answerCount, requiredCount, item, data)
                    }
            }

            // Runs on every matching store emission, not just the first. The early return on
            // isCompleted keeps a submitted survey from being redrawn.
            override fun onData(data: SurveyUIModel) {
                if (isCompleted)
                    return

                detail = data.survey
                totalField = data.fieldCount
                fields = data.fields
                requiredField = data.requiredCount

                // Surveys with unsupported questions are handed over to the survey URL
                if (detail?.survey?.hasUnsupportedQuestion == true
                ) {
                    // Returning here skips every view update below, including hiding the loading
                    // indicator.
                    ShareHelper.processURL(contentView.context, url)
                    return
                }

                var isAutoJumpForFirstTime = false
                // If the user is on the intro page, the saved position is restored once. A
                // restored jump forces a full rebuild through updateUI(true).
                if (currentIndex == -1 && !hasRestoredAnswerIndex) {
                    // hasRestoredAnswerIndex is set only when an index is present. If the first
                    // emission has none, a later one can still restore while the user is on the
                    // intro page.
                    if (detail?.answerIndex != null) {
                        isAutoJumpForFirstTime = true
                        hasRestoredAnswerIndex = true
                        currentIndex = detail?.answerIndex ?: -1
                    }
                }

                val isLoaded = detail?.survey != null
                val isExpired = detail?.survey?.isExpired ?: false
                // This local shadows the isCompleted field. It only drives the views below and
                // never sets the field, so onData keeps running on later emissions.
                val isCompleted = detail?.survey?.isCompletedByCurrentEmployee ?: false
                // Branch order sets precedence: a missing survey wins over completed, which wins
                // over expired. When none applies, no branch runs and emptyView is hidden below.
                when {
                    //Survey does not exist
                    !isLoaded -> {
                        emptyView.apply {
                            setEmptyTitle(null)
                            setEmptyIcon(R.drawable.ic_outline_cancel)
                            setEmptyText(ShareHelper.getString(this, R.string.The_survey_does_not_exist))
                        }
                    }

                    //Already completed the survey
                    isCompleted -> {
                        emptyView.apply {
                            setEmptyTitle(null)
                            setEmptyIcon(R.drawable.ic_check_circle_outline)
                            setEmptyText(ShareHelper.getString(this, R.string.You_have_already_completed_the_survey))
                        }
                    }

                    //The survey has expired
                    isExpired -> {
                        emptyView.apply {
                            setEmptyTitle(null)
                            setEmptyIcon(R.drawable.gray_attention)
                            setEmptyText(ShareHelper.getString(this, R.string.The_survey_has_expired))
                        }
                    }
                }

                // The action bar and content are hidden only for a completed survey. An expired or
                // missing one still shows them alongside emptyView.
                ShareHelper.visibleView(actionView, !isCompleted)
                ShareHelper.visibleView(contentView, !isCompleted)
                ShareHelper.visibleView(imgDropDown, totalField > 2)
                ShareHelper.visibleView(emptyView, !isLoaded || isCompleted || isExpired)
                loadingIndicator.hideIndicator()

                // isAutoJumpForFirstTime is false on ordinary emissions, so an open question page
                // keeps its existing views instead of being rebuilt. A restored jump and the intro
                // page are always redrawn.
                updateUI(isAutoJumpForFirstTime)
                updateActionView()

                ShareHelper.invisibleView(progressView, isLoaded && !isCompleted && !isExpired)
                progressView.max = totalField
                // Progress counts answered questions against all questions; for example, 3
                // answered of 8 fills 3/8 of the bar.
                progressView.setProgress(data.answerCount, true)
            }
        })
    }

    /**
     * Returns without a dialog if no fields are loaded. Otherwise the post runs only after the
     * user confirms.
     */
    private fun submitSurvey() {
        val fields = fields ?: return
        val ctx = contentView.context
        ConfirmDialog(ctx).apply {
            setActionText(ShareHelper.getString(ctx, R.string.Submit))
            setCancelText(ShareHelper.getString(ctx, R.string.take_me_back))
            setText(ShareHelper.getString(ctx, R.string.Submit_your_survey))
            setConfirmAction(object : IAction0 {
                override fun call() {

                    //Collect answers and submit
                    val dic: HashMap<String, Any?> = HashMap()
                    // The submit endpoint depends only on objectName.
                    val appUrl = UrlHelper.getSubmitSurveyUrl(objectName)
                    fields.forEach { field ->
                        val fieldAnswer =
                            field.answer ?: return@forEach
                        val fieldName =
                            field.field.fieldName ?: return@forEach

                        // Each answer contributes one value, checked in order star, text, emoji,
                        // scale, toggle, value, values. The first non-null one wins; unanswered
                        // fields and fields without a fieldName are left out of the map.
                        if (fieldAnswer.star != null) {
                            dic[fieldName] = fieldAnswer.star
                            return@forEach
                        }

                        if (fieldAnswer.text != null) {
                            dic[fieldName] = fieldAnswer.text
                            return@forEach
                        }

                        if (fieldAnswer.emoji != null) {
                            dic[fieldName] = fieldAnswer.emoji
                            return@forEach
                        }

                        if (fieldAnswer.scale != null) {
                            dic[fieldName] = fieldAnswer.scale
                            return@forEach
                        }

                        if (fieldAnswer.toggle != null) {
                            dic[fieldName] = fieldAnswer.toggle
                            return@forEach
                        }

                        if (fieldAnswer.value != null) {
                            // Single and multiple selections are wrapped in
                            // SurveySubmitFieldModel, while the other answer kinds are sent as raw
                            // values.
                            dic[fieldName] = SurveySubmitFieldModel(fieldAnswer.value)
                            return@forEach
                        }

                        if (fieldAnswer.values != null) {
                            dic[fieldName] = SurveySubmitFieldModel(fieldAnswer.values)
                            return@forEach
                        }
                    }

                    // The answers map is sent together with taskId, objectId and tenantCode,
                    // serialized to JSON for the post.
                    val param = SurveySubmitModel(
                        dic,
                        taskId,
                        objectId,
                        tenantCode
                    )
                    val jsonString = JsonHelper.serialize(param)
                    ShareHelper.executeAction(
                        ctx,
                        NetworkHelper.obsPost(
                            appUrl,
                            jsonString
                        ), object : IAction1<HttpResult<String>?> {
                            override fun call(result: HttpResult<String>?) {
                                // On failure the server body is parsed as ErrorModel for its
                                // message, falling back to a generic one. Nothing is reset, so the
                                // user stays on the last page and can submit again.
                                if (result == null || !result.isSuccess) {
                                    val data = result?.data
                                    val model: ErrorModel? =
                                        JsonHelper.deSerialize(ErrorModel::class.java, data)
                                    val msg = model?.errorMessage
                                        ?: ShareHelper.getString(ctx, R.string.generic_error_msg)
                                    SnackBarMessage.showError(msg)
                                    return
                                }

                                // On success the screen switches to the completion view, with
                                // every survey control hidden.
                                ShareHelper.visibleView(emptyView, true)
                                ShareHelper.visibleView(actionView, false)
                                ShareHelper.visibleView(contentView, false)
                                ShareHelper.visibleView(imgDropDown, false)
                                ShareHelper.invisibleView(progressView, false)

                                // Setting isCompleted stops onData from redrawing. Clearing fields
                                // and counts makes any later updateActionView see no pages.
                                isCompleted = true
                                detail = null
                                this@SurveyFragment.fields = null
                                totalField = 0
                                requiredField = 0
                                currentIndex = -1
                                emptyView.apply {
                                    setEmptyImage(R.drawable.img_survey_completed)
                                    setEmptyTitle(ShareHelper.getString(this, R.string.Well_Done))
                                    setEmptyText(ShareHelper.getString(this, R.string.your_responses_have_been_submit))
                                }

                                // Marks the survey under surveyKey as completed for the rest of
                                // the app through the action system.
                                CompleteSurveyAction(surveyKey).start()

                                //Update app rating
                                RatingHelper.updateRating()
                            }
                        })
                }
            })
        }.show()
    }

    /**
     * Previous shows only past the intro page. Next reads "Submit" on the last page and is enabled
     * there only when requiredField is 0; for example, with 3 fields at index 2 and one required
     * question unanswered, Submit stays disabled.
     */
    private fun updateActionView() {
        val maxIndex = (fields?.size ?: 0) - 1
        ShareHelper.visibleView(txtPrevious, currentIndex > -1)

        txtNext.apply {
            text = ShareHelper.getString(this, if (currentIndex < maxIndex) R.string.Next else R.string.Submit)
            ShareHelper.enableView(this, currentIndex < maxIndex || requiredField == 0)
        }
    }


    /**
     * Joins objectId and objectName with "_" and then appends tenantCode, taskId, cycleNumber and
     * cycleTime in that fixed order, skipping null ones. For example, objectId "7", objectName "s"
     * and only taskId "t" give "7_s_t".
     */
    private fun getSurveyKey(): String {
        val sb = StringBuilder("$objectId").append("_").append("$objectName")
        if (tenantCode != null)
            sb.append("_").append("$tenantCode")
        if (taskId != null)
            sb.append("_").append("$taskId")
        if (cycleNumber != null)
            sb.append("_").append("$cycleNumber")
        if (cycleTime != null)
            sb.append("_").append("$cycleTime")
        return sb.toString()
    }


    /**
     * isClear defaults to true, so navigation always rebuilds the page. With false, the intro page
     * is still rebuilt, but a question page already on screen is left as it is, keeping its input
     * views.
     */
    private fun updateUI(isClear: Boolean = true) {
        val fields = fields
        val survey = detail
        val emoji = survey?.emojiMap
        if (isClear || currentIndex < 0)
            contentView.removeAllViews()

        if (!isClear && currentIndex > -1)
            return

        if (currentIndex < 0) {
            addSurveyView(contentView, survey?.survey)
        } else {
            // Guards against a store emission that shrank the list below the current index; the
            // page is then left empty.
            if (fields.isNullOrEmpty()) return
            if (currentIndex >= fields.size) return

            //Field view
            val model = fields[currentIndex]
            // Each question type gets its own input view inside the shared field frame. A null
            // type draws nothing.
            when (model.field.fieldType) {
                FieldType.Section -> {
                    addSectionView(contentView, model)
                }
                FieldType.StarRating -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup) {
                                // The rating rows are full width (-1 is MATCH_PARENT) with a fixed
                                // height from size_48; the text and selection views use -2,
                                // WRAP_CONTENT.
                                val height: Int = ShareHelper.getDimension(t.context, R.dimen.size_48)
                                val params = LinearLayout.LayoutParams(-1, height)
                                val view = StarRatingView(t.context)
                                view.bindData(model)
                                view.layoutParams = params
                                t.addView(view)
                            }
                        }
                    })
                }
                FieldType.ScaleRating -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup) {
                                // The min/max label row is added before the rating bar, so the
                                // labels sit above it.
                                val view = LayoutInflater.from(t.context)
                                    .inflate(R.layout.view_survey_scale_rating, t, false)
                                view.findViewById<TextView?>(R.id.txtMinText)?.text =
                                    model.field.minValueText
                                view.findViewById<TextView?>(R.id.txtMaxText)?.text =
                                    model.field.maxValueText

                                val height: Int =
                                    ShareHelper.getDimension(t.context, R.dimen.size_48)
                                val params = LinearLayout.LayoutParams(-1, height)
                                val scaleView = ScaleRatingView(t.context)
                                scaleView.setBackgroundResource(R.drawable.bg_unselected)
                                scaleView.bindData(model)
                                scaleView.layoutParams = params

                                t.addView(view)
                                t.addView(scaleView)
                            }
                        }
                    })
                }
                FieldType.EmojiRating -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup) {
                                val height: Int = ShareHelper.getDimension(t.context, R.dimen.size_48)
                                val params = LinearLayout.LayoutParams(-1, height)
                                val emojiView = EmojiRatingView(t.context)
                                // Emoji rating is the only type that also gets the survey-level
                                // emoji map.
                                emojiView.bindData(model, emoji)
                                emojiView.layoutParams = params
                                t.addView(emojiView)
                            }
                        }
                    })
                }
                FieldType.SingleText -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup?) {
                                val container: ViewGroup? = t
                                val params = LinearLayout.LayoutParams(-1, -2)
                                val view = container?.context?.let { TextSurveyView(it) }
                                // The boolean passed here is the only difference between
                                // SingleText and ParagraphText, which pass false.
                                view?.bindData(model, true)
                                view?.layoutParams = params

                                container?.addView(view)
                            }
                        }
                    })
                }
                FieldType.ParagraphText -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup?) {
                                val container: ViewGroup? = t
                                val params = LinearLayout.LayoutParams(-1, -2)
                                val view = container?.context?.let { TextSurveyView(it) }
                                view?.bindData(model, false)
                                view?.layoutParams = params

                                container?.addView(view)
                            }
                        }
                    })
                }
                FieldType.Selection -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup?) {
                                val container: ViewGroup? = t
                                val params = LinearLayout.LayoutParams(-1, -2)
                                val view = container?.context?.let { SelectionView(it) }
                                view?.bindData(model)
                                view?.layoutParams = params

                                container?.addView(view)
                            }
                        }
                    })
                }
                FieldType.MultipleSelection -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup?) {
                                val container: ViewGroup? = t
                                val params = LinearLayout.LayoutParams(-1, -2)
                                val view = container?.context?.let { MultiSelectionView(it) }
                                view?.bindData(model)
                                view?.layoutParams = params

                                container?.addView(view)
                            }
                        }
                    })
                }
                FieldType.Toggle -> {
                    addFieldView(contentView, model, object : IAction1<View?> {
                        override fun call(t: View?) {
                            if (t is ViewGroup?) {
                                t?.let { container ->
                                    val view = container.context?.let { ToggleView(it) }
                                    view?.bindData(model)
                                    // Unlike the other types, the toggle is added without explicit
                                    // layout params.
                                    container.addView(view)
                                }
                            }
                        }
                    })
                }
                null -> {}
            }
        }
    }

    /**
     * Inflating with attachToRoot true returns the parent itself, so the lookups below search the
     * whole container. That works because updateUI cleared it first.
     */
    private fun addSurveyView(parent: ViewGroup, survey: SurveyModel?) {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_survey_info, parent, true)

        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtRecord = view.findViewById<TextView>(R.id.txtRecord)
        val txtAnonymous = view.findViewById<TextView>(R.id.txtAnonymous)
        val txtDescription = view.findViewById<TextView>(R.id.txtDescription)

        survey?.apply {
            txtTitle.text = this.name
            txtDescription.text = this.description
            // The record and anonymous notices both show only for anonymous surveys. A null survey
            // leaves the layout's defaults.
            ShareHelper.visibleView(txtRecord, this.isAnonymousSurvey)
            ShareHelper.visibleView(txtAnonymous, this.isAnonymousSurvey)
        }
    }

    /**
     * A section page shows only the section's label, with no input and no question number.
     */
    private fun addSectionView(parent: ViewGroup, item: SurveyFieldUIModel) {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_survey_section, parent, true)

        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = item.field.fieldLabel
    }

    /**
     * Builds the common question frame: a title with a "(required)" suffix when needed and an "n
     * of total" label. It then passes the frame's inner contentView to action, which adds the
     * type-specific input there.
     */
    private fun addFieldView(
        parent: ViewGroup,
        item: SurveyFieldUIModel,
        action: IAction1<in View?>
    ) {
        // Inflated without attaching so the titles can be set first. The frame is added explicitly
        // below, before the action runs.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_survey_field, parent, false)

        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtProgress = view.findViewById<TextView>(R.id.txtProgress)
        txtTitle.text = when {
            !item.field.isRequired -> {
                item.field.fieldLabel
            }
            else -> {
                LocalizeHelper.strFormat(
                    "%s (%s)",
                    item.field.fieldLabel,
                    ShareHelper.getString(view, R.string.required)
                )
            }
        }

        // fieldIndex counts only questions, not sections. For example, the first question inside a
        // section that follows one plain question shows 2 of totalField.
        txtProgress.text = LocalizeHelper.strFormat(
            ShareHelper.getString(view, R.string.question_number_of_total),
            item.fieldIndex, totalField
        )
        parent.addView(view)

        // Looked up inside the frame, so this finds the frame's own container, not the fragment's
        // contentView. The callers add their input only if it is a ViewGroup.
        val container = view.findViewById<View?>(R.id.contentView)
        action.call(container)
    }
}
