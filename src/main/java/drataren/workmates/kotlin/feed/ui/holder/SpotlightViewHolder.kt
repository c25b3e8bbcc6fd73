/*
 * Shows a spotlight feed post inside the footer of a text feed holder. The constructor inflates
 * the spotlight layout into footerView, looks up its views once and wires the see-spotlight button
 * to open a detail screen. bindData runs after the superclass binding for each model: it sizes the
 * large avatar, picks the question and answer to show, lays out the uppercase location and
 * position line, and toggles the button and translation views. employeeText replaces the header
 * text with a message whose wording depends on the anniversary year count.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.ui.recyclerView.GeneralRoundedButton
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.CollectionHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer
import drataren.workmates.social.ui.widget.SpotlightDetailActivity

class SpotlightViewHolder(itemView: View, extra: ExtraFeedHolder): TextViewHolder(itemView, extra) {
    private val DOT = "\u2022"

    private var isExternalSource: Boolean = false

    private val viewBody: FrameLayout
    private val txtFullName: TextView
    private val imgBackground: RoundImageView
    private val imgLargeAvatar: ImageView
    private val txtFirstAnswer: TextView
    private val txtFirstQuestion: TextView
    private val spotlightTranslateView: TranslationView
    private val btnSeeSpotlight: GeneralRoundedButton
    private val btnEmployee: GeneralRoundedButton
    private val txtLocationPositionTitle: TextView
    private val txtLocationPositionTitleExtra: TextView

    init {
        val context = itemView.context
        // The layout is inflated without attaching, then added at index 0, so the spotlight body
        // sits before any views already in footerView.
        val body = LayoutInflater.from(context).inflate(R.layout.spotlight_post_view, footerView, false)
        footerView.addView(body, 0)

        txtFullName = body.findViewById(R.id.txtFullName)
        txtFirstAnswer = body.findViewById(R.id.txtFirstAnswer)
        txtFirstQuestion = body.findViewById(R.id.txtFirstQuestion)
        spotlightTranslateView = body.findViewById(R.id.spotlightTranslateView)
        txtLocationPositionTitle = body.findViewById(R.id.txtLocationPositionTitle)
        txtLocationPositionTitleExtra = body.findViewById(R.id.txtLocationPositionTitleExtra)
        btnEmployee = body.findViewById(R.id.btnEmployee)

        viewBody = body.findViewById(R.id.viewSpotlightBody)
        imgBackground = body.findViewById(R.id.imgBackground)
        imgLargeAvatar = body.findViewById(R.id.imgLargeAvatar)

        btnSeeSpotlight = body.findViewById(R.id.btnSeeSpotlight)
        btnSeeSpotlight.setOnClickListener {
            // The model is read at click time, so a recycled holder opens the feed it is bound to
            // now; nothing happens if the model or feed is null.
            model?.feed?.run {
                val groupId = this.groupId
                val spotlightId = this.id

                SpotlightDetailActivity.startActivity(itemView.context, groupId, spotlightId, isExternalSource)
            }
        }
        spotlightTranslateView.setOnClickListener { removeTranslation() }

        btnEmployee.setText(EmployeeHelper.employeeSpotlightText(context))
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val feed = model.feed

        // Layout
        val layoutParams = imgLargeAvatar.layoutParams
        // Height is three fifths of the window width; a 1080 px wide window gives 648 px.
        layoutParams.height = UIHelper.getWindowSize(itemView.context).x * 3 / 5
        imgLargeAvatar.layoutParams = layoutParams

        // Data
        val questions = feed.spotlightQuestionsAndAnswers
        // Falls back to the feed's first question and answer, or null when that list is null or
        // empty.
        var spotlight: SpotlightQuestionAndAnswer? =if (CollectionHelper.isEmpty(questions) || (questions == null))
            null
        else
            questions[0]

        val isLocationEmpty = StringHelper.isEmpty(model.locationName)
        val isPositionEmpty = StringHelper.isEmpty(model.positionName)
        val srtWhatDoYouDoHere = itemView.context.getString(R.string.spotlight_question_what_do_you_do_here)
        // A non-empty model.spotlights list takes priority over the feed's own questions.
        if (!model.spotlights.isNullOrEmpty()) {
            val spotlights = model.spotlights
            spotlight = spotlights?.get(0)
        }

        // Binding
        txtFullName.text = EmployeeHelper.getFullName(itemView.context, model.author)
        txtFirstAnswer.text = StringHelper.trim(spotlight?.answer)
        // The question label is always this fixed string, shown only when there is an answer to go
        // with it.
        txtFirstQuestion.text = if (spotlight == null) null else srtWhatDoYouDoHere

        // Reset on every bind because holders are recycled; only the too-wide case below shows it
        // again.
        txtLocationPositionTitleExtra.visibility = View.GONE
        if (!isPositionEmpty && !isLocationEmpty) {
            val positionName = StringHelper.toUpperCase(model.positionName)
            val locationName = StringHelper.toUpperCase(model.locationName)
            val positionAndLocationName = "$locationName $DOT $positionName"
            // The space left is the window width minus 71 dp. If the combined text, measured with
            // the title's paint, is wider, location and position go on two lines. On a 1080 px
            // window at 3x density, 71 dp is 213 px, which leaves 867 px.
            val maxWidth = (UIHelper.getWindowSize(itemView.context).x - drataren.android.utils.ui.UIHelper.dp2Px(71).toInt())
            val width: Int = UIHelper.getTextWidth(positionAndLocationName, txtLocationPositionTitle.paint)

            if (width > maxWidth) {
                txtLocationPositionTitle.text = locationName
                txtLocationPositionTitleExtra.text = positionName
                txtLocationPositionTitleExtra.visibility = View.VISIBLE
            } else {
                txtLocationPositionTitle.text = positionAndLocationName
            }
        } else if (!isPositionEmpty) {
            txtLocationPositionTitle.text = StringHelper.toUpperCase(model.positionName)
        } else if (!isLocationEmpty) {
            txtLocationPositionTitle.text = StringHelper.toUpperCase(model.locationName)
        }

        //Show Image
        imgLargeAvatar.setImageDrawable(null)
        spotlightTranslateView.showText(model.hasTranslate == true)

        UIHelper.setPeopleImageView(imgLargeAvatar, EmployeeHelper.getEmployeeImageUrl(model.author))
        // The see-spotlight button appears only when pinCount is exactly 0.
        ShareHelper.visibleView(btnSeeSpotlight, model.pinCount == 0)
        ShareHelper.visibleView(txtLocationPositionTitle, !isLocationEmpty || !isPositionEmpty)
        // The translation bar shows whenever hasTranslate is non-null, either true or false, and a
        // spotlight is shown; showText above gets whether it is true.
        ShareHelper.visibleView(spotlightTranslateView, model.hasTranslate != null && spotlight != null)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val localize = LocalizeFunc()
        val actionText = SpannableStringBuilder()
        val nofYear = model.feed.numberOfAnniversaryYears
        val action = LocalizeHelper.employeeAction(itemView.context, model.author)
        // More than one year uses the plural string; 0 or 1 use the singular. The formatted string
        // gets the action text, the action value and the year count.
        val body = LocalizeHelper.strFormat(ShareHelper.getString(itemView, if (nofYear > 1) R.string.it_is_name_a_spotlight_thank_you_for_number_years_of_hard_work else R.string.it_is_name_a_spotlight_thank_you_for_number_year_of_hard_work), action.text, action.value, nofYear)
        // The detail part is rendered by FeedHelper with employeeClick1, and becomes an empty
        // string when that returns null.
        localize.detail = IFunction1 { FeedHelper.employeeText(itemView.context, it, employeeClick1) ?: "" }
        // Fills actionText in place from the formatted body; the same builder is returned.
        LocalizeHelper.format(body, actionText, localize)
        return actionText
    }
}
