/*
 * Renders an anniversary post in the feed, in one of two layouts chosen when the holder is built:
 * a bundle layout that groups several employees, or a single-post layout for one author. The init
 * block inflates the chosen layout into footerView and looks up only that layout's views, so the
 * other layout's fields stay null and every use goes through safe calls. bindData runs the
 * superclass binding first and then the bundle or normal binder, each of which also branches on
 * isStatic. employeeText builds the headline sentence from localized patterns and wires its name
 * parts to click handlers through LocalizeFunc.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IFunction1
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

/**
 * Reuses the TextViewHolder machinery and adds the anniversary block on top of it.
 */
class AnniversaryViewHolder(itemView: View,extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    /**
     * Fields from here through txtTitle are assigned only in bundle mode and stay null otherwise.
     */
    private var employeeHolder: GivenPeopleHolder? = null

    private var imgBackground: ImageView? = null

    private var anniversaryView: RatioFrameView? = null

    private var bundleGifView: ImageView? = null

    private var overlayView: ViewGroup? = null

    private var txtSubTitle: TextView? = null

    private var txtTitle: TextView? = null

    /**
     * Fields from here down are assigned only in non-bundle mode.
     */
    private var txtNumberYear: TextView? = null

    private var employeeTagView: EmployeeTagView? = null

    private var normalGifView: ResizeGifImageView? = null

    init {

        // The layout is chosen once, so this holder keeps the same layout for every later bind,
        // whatever model it receives.
        val layoutId = if (hasBundle) R.layout.anniversary_bundle_view else R.layout.anniversary_post_view

        // Passing footerView as parent with attachToRoot false gives the view proper layout
        // params, and addView at index 0 then puts it before footerView's existing children.
        val view = LayoutInflater.from(itemView.context).inflate(layoutId, this.footerView, false)

        this.footerView.addView(view, 0)

        if (hasBundle) {

            // The non-null assertion makes construction fail at once if the bundle layout lacks
            // this group.
            val groupView = view.findViewById<ViewGroup>(R.id.givenGroupView)!!

            val recognized = ShareHelper.getString(itemView, R.string.Happy_Anniversary)!!

            employeeHolder = GivenPeopleHolder(groupView, Color.BLACK)

            imgBackground = view.findViewById<ImageView>(R.id.imgBackground)

            anniversaryView = view.findViewById<RatioFrameView>(R.id.anniversaryView)

            bundleGifView = view.findViewById<ImageView>(R.id.gifAnniversary)

            overlayView = view.findViewById<ViewGroup>(R.id.overlayView)

            txtSubTitle = view.findViewById<TextView>(R.id.txtSubTitle)

            txtTitle = view.findViewById<TextView>(R.id.txtTitle)

            // In static mode the card loses its margins, the animated gif is hidden and a fixed
            // drawable serves as background.
            if (isStatic) {

                val params = anniversaryView?.layoutParams

                if (params is ViewGroup.MarginLayoutParams) {

                    params.setMargins(0, 0, 0, 0)
                }

                ShareHelper.visibleView(bundleGifView, false)

                anniversaryView?.setBackgroundResource(R.drawable.anniversary_bg)
            }

            employeeHolder?.setOpenTitle(recognized)

        } else {

            txtNumberYear = view.findViewById<TextView>(R.id.txtNumberAnniversary)

            employeeTagView = view.findViewById<EmployeeTagView>(R.id.employeeTagView)

            normalGifView = view.findViewById<ResizeGifImageView>(R.id.imgAnniversary)

            // Static posts show the tag view instead of the gif and the year counter, so these
            // three visibilities are always opposite.
            ShareHelper.visibleView(employeeTagView, isStatic)

            ShareHelper.visibleView(normalGifView, !isStatic)

            ShareHelper.visibleView(txtNumberYear, !isStatic)
        }

    }

    /**
     * Records reach for every post in the bundle; with no model, null is passed on.
     */
    override fun updateReach() {

        val ids = model?.bundleIds

        AnalyticHelper.addReachPost(ids)
    }

    /**
     * Does nothing unless there is a model with bundled employees that yield at least one id; the
     * ids are copied into an ArrayList for openEmployeeByIds.
     */
    override fun openOtherEmployees() {

        if (model != null) {

            val givenEmployees = model!!.bundleEmployees

            if (givenEmployees != null) {

                val ids = EmployeeHelper.getEmployeeIds(givenEmployees)

                if (ids.size > 0) {

                    val context = itemView.context

                    val employeeIds = ArrayList(ids)

                    EmployeeHelper.openEmployeeByIds(context, employeeIds, ShareHelper.getString(itemView, R.string.Happy_Anniversary))
                }
            }
        }
    }

    override fun bundleTitle(): String {

        return ShareHelper.getString(itemView, R.string.Happy_Anniversary)!!
    }

    /**
     * The superclass binds first, then the mode-specific parts are filled in.
     */
    override fun bindData(model: FeedUIModel) {

        super.bindData(model)

        if (hasBundle) {

            bindBundleAnniversary(model)

        } else {

            bindNormalAnniversary(model)
        }
    }

    /**
     * The multi-name sentence is used only for a bundle with more than one post; anything else
     * falls to the single-author sentence below.
     */
    override fun employeeText(model: FeedUIModel): CharSequence {

        val localizeFunc = LocalizeFunc()

        var span = ""

        val context = itemView.context

        val spannable = SpannableStringBuilder()

        if (hasBundle && model.bundleSize > 1) {

            val members = model.bundleEmployees

            val total = members.size

            val modelA = LocalizeHelper.employeeAction(context, members[0])

            // Picks the pattern by the count of bundled employees: for 5 employees the first is
            // named and total - 1 = 4 is passed as the count of others.
            when (total) {

                1 -> {
                    val pattern = context.resources!!.getString(R.string.It_is_name_anniversary)

                    span = LocalizeHelper.strFormat(pattern, modelA.text, modelA.value)!!
                }

                2 -> {
                    val modelB = LocalizeHelper.employeeAction(context, members[1])

                    val pattern = context.resources!!.getString(R.string.It_is_name_and_name_anniversary)

                    span = LocalizeHelper.strFormat(pattern, modelA.text, modelA.value, modelB.text, modelB.value)!!
                }

                else -> {
                    val pattern = context.resources!!.getString(R.string.It_is_name_and_others_anniversary)

                    val others = LocalizeHelper.employeeOtherAction()

                    span = LocalizeHelper.strFormat(pattern, modelA.text, modelA.value, total - 1, others)!!
                }

            }

            // The detail function renders the name parts with employeeClick1, and other1 renders
            // the "others" part with otherEmployeeClick.
            localizeFunc.detail = IFunction1 { arg ->

                FeedHelper.employeeText(context, arg, employeeClick1) ?: ""
            }

            localizeFunc.other1 = IFunction1 { arg ->

                FeedHelper.otherText(context, arg, otherEmployeeClick) ?: ""
            }

        } else {

            val pattern: String

            val created = model.author?.startDate

            val anniversaryYears = model.feed.numberOfAnniversaryYears

            val modelA = LocalizeHelper.employeeAction(context, model.author)

            // A null author or null isActive counts as inactive; that pattern leaves out the start
            // date.
            if (model.author?.isActive != true) {

                pattern = itemView.resources!!.getString(R.string.inactive_name_work_anniversary)

                span = LocalizeHelper.strFormat(pattern, modelA.text, modelA.value, ShareHelper.toOrdinal(anniversaryYears))!!

            } else {

                pattern = itemView.resources!!.getString(R.string.name_work_anniversary)

                span = LocalizeHelper.strFormat(pattern, modelA.text, modelA.value, ShareHelper.toOrdinal(anniversaryYears), DateHelper.normalFormat(created))!!
            }

            localizeFunc.detail = IFunction1 { arg ->

                FeedHelper.employeeText(context, arg, employeeClick1) ?: ""
            }
        }

        // Fills the spannable from the formatted pattern, applying the functions set above.
        LocalizeHelper.format(span, spannable, localizeFunc)

        return spannable
    }

    /**
     * Only bundle-mode views are touched, so in normal mode every call here is a no-op.
     */
    private fun updateTextColor(color: Int) {

        txtTitle?.setTextColor(color)

        txtSubTitle?.setTextColor(color)

        employeeHolder?.changeTextColor(color)
    }

    private fun bindNormalAnniversary(model: FeedUIModel) {

        val year = model.feed.numberOfAnniversaryYears

        // The plural check picks the resource: a year count of 3 selects Number_years and formats
        // it into the string.
        val isMany = ShareHelper.isPlural(year)

        val resString = itemView.context.getString(if (isMany) R.string.Number_years else R.string.Number_year)!!

        val strYear = String.format(resString, year)

        // Static posts hand everything, including the post background, to the tag view; animated
        // posts set the counter and gif directly.
        if (isStatic) {

            employeeTagView?.update(R.drawable.anniversary_bg, R.drawable.bg_anniversary_text, itemView.resources!!.getString(R.string.Happy_Anniversary),
                    itemView.resources!!.getString(R.string.Thank_you_for_your_great_work),
                    model.author, strYear, model.postBackground)

        } else {

            txtNumberYear?.text = strYear

            val resources = itemView.resources

            val scale = resources!!.displayMetrics.density

            if (model.feed.animation == AnimationType.Lion) {

                // Converts 42 dp to pixels with rounding: at density 2.0 this is 84.5, truncated
                // to 84 px.
                val padding = (42 * scale + 0.5f).toInt()

                normalGifView?.setImageDrawable(ShareHelper.getGifDrawable(resources, R.drawable.anniversary_lion))

                txtNumberYear?.setPadding(0, padding, 0, 0)

                txtNumberYear?.setTextColor(ShareHelper.getColor(itemView.context, R.color.blue100))

            } else {

                // Every animation other than Lion falls to the quokka gif with a 25 dp top padding
                // and a different blue.
                val padding = (25 * scale + 0.5f).toInt()

                normalGifView?.setImageDrawable(ShareHelper.getGifDrawable(resources, R.drawable.anniversary_quokka))

                txtNumberYear?.setPadding(0, padding, 0, 0)

                txtNumberYear?.setTextColor(ShareHelper.getColor(itemView.context, R.color.blue300))
            }
        }
    }

    private fun bindBundleAnniversary(model: FeedUIModel) {

        // Animated bundles pick the Lion gif or fall back to the panda gif; the static branch
        // below draws a background instead.
        if (!isStatic) {

            val resourceId = if (model.feed.animation == AnimationType.Lion) R.drawable.anniversary_bundle_lion else R.drawable.anniversary_bundle_panda

            bundleGifView?.setImageDrawable(ShareHelper.getGifDrawable(itemView.getResources(), resourceId))

        } else {

            val background = model.postBackground

            // The old picture is cleared first so a recycled holder does not show the previous
            // post's image while the new one loads.
            imgBackground?.setImageDrawable(null)

            // The frame's width scale is set to 0.8 for static bundles.
            anniversaryView?.setScaleWidth(0.8f)

            if (background != null) {

                anniversaryView?.setBackground(null)

                // The URL is built from the original picture id and its crop parameters.
                val imgUrl = WebApiUrl.getCropResourceUrl(background.originalPictureResourceId, background.cropParametersCsv)

                ShareHelper.visibleView(overlayView, true)

                ShareHelper.visibleView(imgBackground, true)

                ImageHelper.loadImageFromApi(imgBackground, imgUrl, null)

                // A missing or unparsable text colour falls back to black, and the overlay colour
                // falls back to transparent.
                val textColor = ShareHelper.getColorHex(background.textColor, Color.BLACK)

                updateTextColor(textColor)

                overlayView?.setBackgroundColor(ShareHelper.getColorHex(background.overlayColor, Color.TRANSPARENT))

            } else {

                // Each setting from the image branch is reset here, because a recycled holder may
                // still carry a previous post's colours, overlay and image.
                updateTextColor(Color.BLACK)

                overlayView?.setBackground(null)

                ShareHelper.visibleView(overlayView, false)

                ShareHelper.visibleView(imgBackground, false)

                anniversaryView?.setBackgroundResource(R.drawable.anniversary_bg)

            }

        }

        // Names are rebound on every bind, in both static and animated modes.
        employeeHolder?.bindNewGivenPeople(model.bundleEmployees)
    }
}
