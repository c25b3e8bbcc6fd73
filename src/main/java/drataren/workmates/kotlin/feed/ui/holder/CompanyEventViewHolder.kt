/*
 * Shows a company event as a feed item inside the footer of a text post holder: a date badge, time
 * range, location, attendee count, an RSVP button, and the event description. The description
 * appears either as HTML in a web view when showDetail is set, or as shortened span text with a
 * read-more link otherwise. The init block inflates the event layout, connects the web view's
 * JavaScript bridge named "mobile" and builds the RSVP bottom sheet, and bindData then fills the
 * views from a FeedUIModel. Click handlers read the holder's model when the click happens, so they
 * act on the item bound most recently. An RSVP choice starts a GoingEventAction only when it
 * differs from the user's current attendance.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Date
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.timeline.store.actions.GoingEventAction
import drataren.workmates.social.timeline.ui.detail.GoingEventActivity

/**
 * showDetail picks between the full web description and the collapsed text with read-more, and it
 * also decides which of the two views is made visible.
 */
internal class CompanyEventViewHolder(itemView: View, extra: ExtraFeedHolder, showDetail: Boolean) :
    TextViewHolder(itemView, extra, showDetail) {
    private var txtSub: TextView
    private var txtMain: TextView

    private var txtTime: TextView
    private var txtEvent: TextView
    private var txtGoing: TextView
    private var txtPeople: TextView
    private var txtDetail: TextView
    private var txtLocation: TextView
    private var txtAnotherTime: TextView
    private var eventTranslateView: TranslationView
    private var goingView: View
    private var imgPicture: ImageView
    private var overlayView: View
    private var wvContent: TemplateWebView
    private val dlgGoingActions: BottomSheetDialog

    init {
        // The layout is inflated against footerView for its layout params, then attached by hand
        // at index 0 so the event block comes before any other footer children.
        val v = LayoutInflater.from(itemView.context).inflate(
            R.layout.event_post_view,
            footerView, false
        )
        footerView.addView(v, 0)

        txtSub = v.findViewById(R.id.txtSub)
        txtMain = v.findViewById(R.id.txtMain)

        txtTime = v.findViewById(R.id.txtTime)
        txtEvent = v.findViewById(R.id.txtEvent)
        txtGoing = v.findViewById(R.id.txtGoing)
        txtPeople = v.findViewById(R.id.txtPeople)
        txtDetail = v.findViewById(R.id.txtDetail)
        txtLocation = v.findViewById(R.id.txtLocation)
        txtAnotherTime = v.findViewById(R.id.txtAnotherTime)
        eventTranslateView = v.findViewById(R.id.eventTranslateView)
        goingView = v.findViewById(R.id.goingView)
        imgPicture = v.findViewById(R.id.imgPicture)
        overlayView = v.findViewById(R.id.overlayView)
        wvContent = v.findViewById(R.id.wvContentView)

        wvContent.settings.setDomStorageEnabled(true)
        // JavaScript must be on because the HTML built in bindData calls back through the "mobile"
        // interface registered below.
        wvContent.settings.setJavaScriptEnabled(true)
        wvContent.isVerticalScrollBarEnabled = false
        wvContent.isHorizontalScrollBarEnabled = false
        // bridge for clicks on mentions and hash tags inside the web content
        wvContent.addJavascriptInterface(object {
            // The HTML from FeedHelper.extractLinkHtml uses "mobile.performClick" as its callback,
            // so mention clicks reach this method and open the people detail screen for the given
            // id. JavaScript interface methods run on the WebView's background thread, not the
            // main thread.
            @JavascriptInterface
            fun performClick(id: String?) {
                PeopleDetailActivity.startActivity(itemView.context, id)
            }
            @JavascriptInterface
            fun hashTagClick(value: String?) {
                // If no hashTagEvent handler is set, the click is ignored.
                hashTagEvent?.call(value)
            }
        }, "mobile")
        wvContent.setBackgroundColor(ShareHelper.getColor(itemView.context,R.color.background_sub_color))
        // The minimum height is 100 dp converted to pixels for the current display.
        wvContent.minimumHeight = UIHelper.convertDpToPx(itemView.context.resources, 100)

        //Action
        dlgGoingActions = BottomSheetDialog(itemView.context, R.style.WmBottomSheetDialogTheme)
        // The content view is set once here, because the RSVP buttons below are looked up inside
        // this layout.
        dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout)


        txtPeople.setOnClickListener {
            // The id is read when the click happens; if nothing is bound yet, the click does
            // nothing.
            val eventId = model?.feed?.id
            if (eventId != null) {
                GoingEventActivity.startActivity(itemView.context, eventId)
            }
        }


        goingView.setOnClickListener {
            val eventDetail = model?.feed?.eventDetails
            // The RSVP menu opens only for feeds that carry event details.
            if (eventDetail != null) dlgGoingActions.show()
        }

        eventTranslateView.setOnClickListener { removeTranslation() }

        // The custom touch handler lets the link spans inside these texts react to taps.
        txtDetail.setOnTouchListener(FeedHelper.customTouchForSpan())
        txtLocation.setOnTouchListener(FeedHelper.customTouchForSpan())

        dlgGoingActions.findViewById<View>(R.id.btnCancel)?.setOnClickListener { dlgGoingActions.dismiss() }

        dlgGoingActions.findViewById<View>(R.id.btnGoingItem)?.setOnClickListener {
            val eventInfo = model?.feed
            if (eventInfo != null) {
                val eventDetailItem = eventInfo.eventDetails
                // If the user already attends, choosing "going" again only closes the sheet and no
                // action is sent.
                if (SocialItemHelper.eventAttending(eventDetailItem?.isLoggedInUserAttending)) {
                    dlgGoingActions.dismiss()
                    return@setOnClickListener
                }
                val action = GoingEventAction(
                    eventInfo.groupId,
                    eventInfo.id, GoingEventAction.GoingType.Attending
                )
                // The action gets the feed's group id and event id, so both must be set on the
                // bound feed.
                action.start()
                dlgGoingActions.dismiss()
            }
        }

        dlgGoingActions.findViewById<View>(R.id.btnNotGoingItem)?.setOnClickListener {
            val eventInfo = model?.feed
            if (eventInfo != null) {
                val eventDetailItem = eventInfo.eventDetails
                // Mirrors the "going" handler: an unchanged "not going" answer only closes the
                // sheet.
                if (SocialItemHelper.eventNotAttending(eventDetailItem?.isLoggedInUserAttending)) {
                    dlgGoingActions.dismiss()
                    return@setOnClickListener
                }
                val action = GoingEventAction(
                    eventInfo.groupId,
                    eventInfo.id, GoingEventAction.GoingType.NotAttending
                )
                action.start()
                dlgGoingActions.dismiss()
            }
        }
    }

    /**
     * Binds one event after the base class has bound the shared post parts. The order below
     * matters only for isAutoExpand, which detail mode recomputes before the visibility calls at
     * the end.
     */
    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val feed = model.feed
        val endDate = feed.eventDetails?.ends
        val resourceStyle = itemView.resources

        val startDate = feed.eventDetails?.starts
        // When isInGroup is null the user counts as following; only an explicit false hides the
        // RSVP button.
        val followState = if (model.isInGroup != null) model.isInGroup == true else true
        val isGoing = SocialItemHelper.eventAttending(feed.eventDetails?.isLoggedInUserAttending)
        val isNotGoing =
            SocialItemHelper.eventNotAttending(feed.eventDetails?.isLoggedInUserAttending)
        val peopleCount = feed.eventDetails?.attendeesCount ?: 0
        val stateCollapseEmpty = StringHelper.isEmpty(feed.eventDetails?.description)
        // This starts true when the description is not empty. In detail mode it is recomputed from
        // the extracted HTML.
        var isAutoExpand = !stateCollapseEmpty
        val _context = itemView.context

        //bind location
        val buildLocation = ShareHelper.urlSpan(_context, feed.eventDetails?.location)
        // The first part of the pair decides the layout: when true the location stays on one line
        // with an ellipsis, otherwise it can wrap without limit.
        if (buildLocation.first) {
            txtLocation.maxLines = 1
            txtLocation.ellipsize = TextUtils.TruncateAt.END
        } else {
            txtLocation.ellipsize = null
            txtLocation.maxLines = Integer.MAX_VALUE
        }
        txtLocation.text = buildLocation.second


        //bind Text
        txtSub.setText(DateTimeHelper.getMonthAndYear(startDate))
        txtMain.setText(DateTimeHelper.getNumberDay(startDate).toString())


        //bind people
        val strPeople: String
        // An event whose end is already past uses the "went" strings. A null end date falls
        // through to the "going" strings. ShareHelper.isPlural chooses between the singular and
        // plural forms.
        if (endDate != null && endDate.before(Date()))
            strPeople =
                String.format(
                    itemView.context.getString(
                        if (ShareHelper.isPlural(peopleCount)) R.string.number_people_went
                        else R.string.number_person_went
                    ), peopleCount
                )
        else strPeople = String.format(
            itemView.context.getString(
                if (ShareHelper.isPlural(peopleCount)) R.string.number_people_are_going
                else R.string.number_person_is_going
            ), peopleCount
        )

        txtPeople.setText(strPeople)

        //bind Type going
        val valueHashTag: IAction1<in String?>? = if (feed.isPending) null else hashTagEvent
        txtEvent.text = FeedHelper.buildContentSpan(
            _context,
            null,
            model.feedTitle,
            model.search,
            searchColor,
            employeeClick,
            valueHashTag
        )
        // Attending is checked before not attending. Both answered states use the disabled
        // background; the open question uses a different one.
        if (isGoing) {
            val strGoing = resourceStyle.getString(R.string.going)
            bindGoing(strGoing, R.drawable.bg_btn_disable)
        } else if (isNotGoing) {
            val strNotGoing = resourceStyle.getString(R.string.not_going)
            bindGoing(strNotGoing, R.drawable.bg_btn_disable)
        } else {
            val stGoing = resourceStyle.getString(R.string.going_question)
            bindGoing(stGoing, R.drawable.task_upload_document_btn_bg)
        }

        //bind date or month
        if (DateTimeHelper.compareDate(
                DateTimeHelper.getDateWithoutTime(startDate),
                DateTimeHelper.getDateWithoutTime(endDate)
            ) == 0
        ) {
            txtAnotherTime.visibility = View.GONE
            txtTime.setText(DateTimeHelper.getOneDayString(startDate, endDate))
        } else {
            txtTime.setText(DateTimeHelper.getEventDateString(startDate) + " \u2015")
            txtAnotherTime.visibility = View.VISIBLE
            txtAnotherTime.setText(DateTimeHelper.getEventDateString(endDate))
        }

        // The previous picture is cleared so a recycled holder does not keep showing an old image
        // when this event has none.
        imgPicture.setImageDrawable(null)
        eventTranslateView.showText(model.hasTranslate ?: false)

        // With a picture, the overlay uses the overlay color over the loaded image; without one,
        // the overlay is filled with the primary color.
        if (!StringHelper.isEmpty(feed.eventDetails?.pictureId)) {
            overlayView.setBackgroundColor(resourceStyle.getColor(R.color.color_overlay))
            ImageHelper.loadImageFromApi(
                imgPicture,
                WebApiUrl.getResourceUrl(feed.eventDetails?.pictureId),
                null
            )
        } else {
            overlayView.setBackgroundColor(resourceStyle.getColor(R.color.colorPrimary))
        }

        //bind details
        if (showDetail) {
            // An empty description gives an empty string instead of extracted HTML, so
            // isAutoExpand turns false and the web view stays hidden.
            val strDetail = if (stateCollapseEmpty) "" else
                FeedHelper.extractLinkHtml(
                    _context,
                    model,
                    model.feedContent,
                    "mobile.performClick", ""
                )
            wvContent.setHtml(strDetail)
            isAutoExpand = !StringHelper.isEmpty(strDetail)
        } else {
            //Extract mentions from content
            val htmlContent = model.feedContent
            val lst_mentionsFeed: List<MentionModel>? = model.feed.mentions

            // Mentions are parsed from the HTML, then each one is given the employee object from
            // the feed's mention list that has the same employeeId.
            var lst_MentionView: List<MentionModel>? = FeedHelper.extractMentions(htmlContent)
            val textReadMore =
                if (model.pinCount > 0) null else itemView.context.getString(R.string.readmore)
            val feedContent: String? =
                if (stateCollapseEmpty) null else HtmlHelper.removeHtmlTags(htmlContent)

            //Fill mention employees from feed mentions
            if (lst_MentionView != null && lst_mentionsFeed != null) {
                for (m_mentionsFeed in lst_mentionsFeed) {
                    for (m_mentionView in lst_MentionView) {
                        if (m_mentionView.employeeId == m_mentionsFeed.employeeId)
                            m_mentionView.employee = m_mentionsFeed.employee
                    }
                }
            }

            //bind  feed content
            txtDetail.text =
                FeedHelper.buildContentSpan(
                    _context,
                    lst_MentionView,
                    feedContent,
                    model.search,
                    searchColor,
                    employeeClick,
                    valueHashTag
                )
            // The read-more callback opens the detail screen for the feed id bound when it is
            // tapped, but it passes showRequest from the model captured during this bind.
            FeedHelper.ellipsizeText(txtDetail, textReadMore, object : IAction1<View?> {
                override fun call(t: View?) {
                    FeedDetailActivity.startActivity(
                        itemView.context,
                        null,
                        this@CompanyEventViewHolder.model?.feed?.id,
                        false,
                        model.showRequest
                    )
                }
            })
        }

        //Visible necessary view
        ShareHelper.visibleView(txtText, false)
        // The base holder's text and translate views are hidden, since the event shows its own
        // description and translation views.
        ShareHelper.visibleView(translateView, false)
        // Only one description view shows: the web view in detail mode, the text view otherwise,
        // and each only when there is content.
        ShareHelper.visibleView(wvContent, showDetail && isAutoExpand)
        ShareHelper.visibleView(txtDetail, !showDetail && isAutoExpand)
        // A non-null hasTranslate, true or false, shows the translation view; the value itself
        // only changes its text above.
        ShareHelper.visibleView(eventTranslateView, model.hasTranslate != null)
        val event = model.feed.eventDetails
        // The RSVP button shows only for unpinned items the user follows whose end is in the
        // future. For example, an event that ended an hour ago hides it even if the user never
        // answered.
        ShareHelper.visibleView(
            goingView,
            model.pinCount == 0 && followState && event?.ends != null && event.ends.after(Date())
        )
    }


    //bind going button
    private fun bindGoing(text: String, resId: Int) {
        // This sets the label and background together, so the three RSVP states above stay
        // consistent.
        txtGoing.text = text
        goingView.setBackgroundResource(resId)
    }

    override fun createSubText(model: FeedUIModel): CharSequence {
        // Event posts have no sub text under the author line.
        return ""
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        // This builds the "posted an event" header: the author action is formatted into the
        // localized string, and the detail placeholder is filled through strActions.
        val strActions = LocalizeFunc()
        val builder = SpannableStringBuilder().apply {
            val employeeAction = LocalizeHelper.employeeAction(
                itemView.context,
                model.author
            )
            val stringResource = ShareHelper.getString(itemView, R.string.name_post_an_event)
            val stringFormat = LocalizeHelper.strFormat(
                stringResource,
                employeeAction.text, employeeAction.value
            )
            // The detail placeholder is rendered by FeedHelper.employeeText with the employee
            // click handler, and becomes an empty string when that returns null.
            strActions.detail = IFunction1 { config -> FeedHelper.employeeText(itemView.context, config, employeeClick1) ?: "" }
            LocalizeHelper.format(stringFormat, this, strActions)
        }
        return builder
    }

}
