/*
 * Renders a birthday feed item by inflating one of two layouts into the inherited footer view and
 * filling it from a FeedUIModel. The constructor picks either the bundle layout, with a background
 * image or GIF and a GivenPeopleHolder list, or the single-post layout, with an EmployeeTagView or
 * a GIF. In both layouts isStatic chooses a static card over an animation. Only the views of the
 * chosen layout are looked up, so the rest stay null and the safe calls skip them. bindData runs
 * the parent binding first, then the matching bind method, and employeeText builds the headline
 * from localized templates chosen by employee count.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.analytic.store.AnalyticHelper
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.AnimationType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.EmployeeTagView
import drataren.workmates.kotlin.share.view.RatioFrameView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder

class BirthdayViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    /**
     * Set only for bundle items, together with the six views below; for single posts they all stay
     * null.
     */
    private var employeeHolder: GivenPeopleHolder? = null

    private var imgBackground: ImageView? = null
    private var bundleGifView: ImageView? = null
    private var birthdayView: RatioFrameView? = null
    private var overlayView: ViewGroup? = null
    private var txtSubTitle: TextView? = null
    private var txtTitle: TextView? = null

    /**
     * These two are set only for single (non-bundle) items.
     */
    private var employeeTagView: EmployeeTagView? = null
    private var normalGifView: ResizeGifImageView? = null

    init {
        // hasBundle and isStatic are read once here, so the layout is fixed for the holder's life;
        // bindData must see the same hasBundle to touch the views that were actually found.
        val contentId = if (hasBundle) R.layout.birthday_bundle_view else R.layout.birthday_post_view

        val view = LayoutInflater.from(itemView.context)
                .inflate(contentId, footerView, false)
        // Inflated without attaching so it can be inserted at index 0, ahead of the footer's
        // existing children, while still taking footerView's layout params.
        footerView.addView(view, 0)

        if (hasBundle) {
            val openTitle = ShareHelper.getString(itemView, R.string.Happy_Birthday)
            val groupView = view.findViewById<View>(R.id.givenGroupView) as ViewGroup
            employeeHolder = GivenPeopleHolder(groupView, Color.BLACK)

            imgBackground = view.findViewById<ImageView>(R.id.imgBackground)
            bundleGifView = view.findViewById<ImageView>(R.id.gifBirthday)
            birthdayView = view.findViewById<RatioFrameView>(R.id.birthdayView)
            overlayView = view.findViewById<ViewGroup>(R.id.overlayView)
            txtSubTitle = view.findViewById<TextView>(R.id.txtSubTitle)
            txtTitle = view.findViewById<TextView>(R.id.txtTitle)

            // A static bundle card drops the margins, hides the GIF and uses the birthday_bg
            // drawable in place of an animation.
            if (isStatic) {
                val params = birthdayView?.layoutParams
                if (params is MarginLayoutParams) {
                    params.setMargins(0, 0, 0, 0)
                }
                ShareHelper.visibleView(bundleGifView, false)
                birthdayView?.setBackgroundResource(R.drawable.birthday_bg)
            }

            employeeHolder?.setOpenTitle(openTitle)
        } else {
            employeeTagView = view.findViewById<EmployeeTagView>(R.id.employeeTagView)
            normalGifView = view.findViewById<ResizeGifImageView>(R.id.imgBirthday)

            ShareHelper.visibleView(employeeTagView, isStatic)
            ShareHelper.visibleView(normalGifView, !isStatic)
        }
    }

    private fun updateTextColor(color: Int) {
        txtTitle?.setTextColor(color)
        txtSubTitle?.setTextColor(color)
        employeeHolder?.changeTextColor(color)
    }

    private fun bindNormalBirthday(model: FeedUIModel) {
        if (isStatic) {
            val dateUTC = model.feed.employeeBirthDate
            // The birth date, passed through DateHelper.toUTC, is preferred; when it is null the
            // post's createdOn date supplies the month shown on the tag.
            val date = (if (dateUTC != null) DateHelper.toUTC(dateUTC) else model.feed.createdOn)
            employeeTagView?.update(R.drawable.birthday_bg, R.drawable.bg_birthday_text,
                    itemView.resources.getString(R.string.Happy_Birthday),
                    itemView.resources.getString(R.string.Best_wishes_to_you),
                    model.author, DateHelper.getMonthString(date), model.postBackground)
        } else {
            // Any animation other than Shark, including null, falls back to the red panda GIF.
            val resource = if (model.feed.animation == AnimationType.Shark)
                R.drawable.birthday_shark
            else
                R.drawable.birthday_red_panda
            normalGifView?.setImageDrawable(ShareHelper.getGifDrawable(itemView.resources, resource))
        }
    }

    private fun bindBundleBirthday(model: FeedUIModel) {
        if (isStatic) {
            val background = model.postBackground
            // Cleared first so a recycled holder does not keep the previous item's image while the
            // new one loads.
            imgBackground?.setImageDrawable(null)
            birthdayView?.setScaleWidth(0.8f)

            if (background != null) {
                // Both branches reset every view they touch (background, overlay, image
                // visibility, text colour), because the holder is reused for items with and
                // without a custom background.
                birthdayView?.setBackground(null)

                val imageUrl = WebApiUrl.getCropResourceUrl(background.originalPictureResourceId, background.cropParametersCsv)
                ShareHelper.visibleView(overlayView, true)
                ShareHelper.visibleView(imgBackground, true)
                ImageHelper.loadImageFromApi(imgBackground, imageUrl, null)

                // Colours are parsed from hex strings, with black text and a transparent overlay
                // as fallbacks.
                val textColor = ShareHelper.getColorHex(background.textColor, Color.BLACK)
                updateTextColor(textColor)

                overlayView?.setBackgroundColor(ShareHelper.getColorHex(background.overlayColor, Color.TRANSPARENT))
            } else {
                updateTextColor(Color.BLACK)
                overlayView?.background = null
                ShareHelper.visibleView(overlayView, false)
                ShareHelper.visibleView(imgBackground, false)
                birthdayView?.setBackgroundResource(R.drawable.birthday_bg)
            }
        } else {
            val resource = if (model.feed.animation == AnimationType.Shark)
                R.drawable.birthday_bundle_shark
            else
                R.drawable.birthday_bundle_panda
            bundleGifView?.setImageDrawable(ShareHelper.getGifDrawable(itemView.resources, resource))
        }
        // Runs in both static and animated modes, so the employee list is always refreshed.
        employeeHolder?.bindNewGivenPeople(model.bundleEmployees)
    }

    override fun updateReach() {
        // Reports reach for every post id in the bundle; a null model passes null.
        AnalyticHelper.addReachPost(model?.bundleIds)
    }

    override fun openOtherEmployees() {
        model?.bundleEmployees?.let {
            val ids = EmployeeHelper.getEmployeeIds(it)
            // Opens the employee list only when at least one id was extracted.
            if (!ids.isEmpty()) {
                val title = ShareHelper.getString(itemView, R.string.Happy_Birthday)
                EmployeeHelper.openEmployeeByIds(itemView.context, ArrayList(ids), title)
            }
        }
    }

    override fun bundleTitle(): String {
        return ShareHelper.getString(itemView, R.string.Happy_Birthday)
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        if (hasBundle)
            bindBundleBirthday(model)
        else
            bindNormalBirthday(model)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val context = itemView.context
        val bundleCount = model.bundleEmployees.count()
        val feedString: String
        val spannable = SpannableStringBuilder()

        // Example: a bundle of 2 uses the "name and name" template, and a bundle of 5 uses the
        // first name plus the count 4 for others. A single post, or a bundle of 0 or 1, names
        // model.author instead of the first bundle entry.
        if (!hasBundle || bundleCount <= 1) {
            val firstAction = LocalizeHelper.employeeAction(context, model.author)
            feedString = LocalizeHelper.strFormat(itemView.resources.getString(R.string.It_is_name_birthday), firstAction.text, firstAction.value)
        } else {
            val firstAction = LocalizeHelper.employeeAction(context, model.bundleEmployees[0])
            if (bundleCount == 2) {
                val secondAction = LocalizeHelper.employeeAction(context, model.bundleEmployees[1])
                feedString = LocalizeHelper.strFormat(context.resources.getString(R.string.It_is_name_and_name_birthday), firstAction.text, firstAction.value, secondAction.text, secondAction.value)
            } else {
                feedString = LocalizeHelper.strFormat(context.resources.getString(R.string.It_is_name_and_others_birthday), firstAction.text, firstAction.value, bundleCount - 1, LocalizeHelper.employeeOtherAction())
            }
        }

        // The detail and other1 callbacks render the name and "others" placeholders through
        // FeedHelper, wiring employeeClick1 and otherEmployeeClick; a null result becomes an empty
        // string.
        func.detail = IFunction1 { t ->
            FeedHelper.employeeText(context, t, employeeClick1) ?: ""
        }

        func.other1 = IFunction1 { t ->
            FeedHelper.otherText(context, t, otherEmployeeClick) ?: ""
        }

        LocalizeHelper.format(feedString, spannable, func)
        return spannable
    }
}
