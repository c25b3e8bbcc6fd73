/*
 * Fills a thanks or congrats post layout, inflated into the parent, from a feed model. bindData
 * reads the first hashtag and changes the view only for #thanks or #congrats, matched
 * case-insensitively. setThanksCongratsFrame then walks the feed's mentions. It shows up to three
 * avatars, joins the first names into one line and summarises any remaining people as a count. A
 * single person is shown instead on a ribbon-styled label in the tag's colour.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class SubThankCongratsHolder(private val parent: ViewGroup) {
    private val imgMentionOne: ImageView
    private val imgMentionTwo: ImageView
    private val txtMentionType: TextView
    private val imgMentionThree: ImageView
    private val thanksCongratsFrame: LinearLayout
    private val txtMentionedPersonName: TextView
    private val txtMentionedPersonNameWithRibbon: TextView

    init {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.thanks_congrats_post_view, parent)
        imgMentionOne = view.findViewById(R.id.imgMentionOne)
        imgMentionTwo = view.findViewById(R.id.imgMentionTwo)
        txtMentionType = view.findViewById(R.id.txtMentionType)
        imgMentionThree = view.findViewById(R.id.imgMentionThree)
        thanksCongratsFrame = view.findViewById(R.id.thanksCongratsFrame)
        txtMentionedPersonName = view.findViewById(R.id.txtMentionedPersonName)
        txtMentionedPersonNameWithRibbon = view.findViewById(R.id.txtMentionedPersonNameWithRibbon)
    }

    fun bindData(model: FeedUIModel) {
        // A missing hashtag becomes empty and matches neither branch, so the views keep whatever
        // an earlier bind set.
        val mention = StringHelper.getFirstLegalHashtag(model.feedContent) ?: ""
        val checkLowerCase = StringHelper.toLowerCase(mention)
        when (checkLowerCase) {
            "#thanks" -> {
                thanksCongratsFrame.setBackgroundResource(R.drawable.thanks_bg)
                setThanksCongratsFrame(model.feed, mention, R.drawable.thanks_ribbon, ShareHelper.getColor(parent.context, R.color.thanks_tag_color))
            }
            "#congrats" -> {
                thanksCongratsFrame.setBackgroundResource(R.drawable.congrats_bg)
                setThanksCongratsFrame(model.feed, mention, R.drawable.congrats_ribbon, ShareHelper.getColor(parent.context, R.color.congrats_tag_color))
            }
        }
    }

    /**
     * bg is the ribbon drawable and textColor its text colour, both used only when exactly one
     * person is shown.
     */
    private fun setThanksCongratsFrame(feed: FeedItem, mention: String, @DrawableRes bg: Int, @ColorInt textColor: Int) {
        val mentions = feed.mentions
        var count = 0
        var multiMentions = 0

        var multiMentionsName = StringBuilder()

        // Employee ids already shown, so each person is listed once
        val mentionList = ArrayList<String?>()
        if (mentions != null) for (mention1 in mentions) {
            // A mention whose employee is set is skipped if its id was already seen. A mention
            // with a null employee always passes, even for a repeated id.
            if (mention1.employee == null || !mentionList.contains(mention1.employeeId)) {
                val view: ImageView?
                mentionList.add(mention1.employeeId)
                // Slots fill in order one, two, three. Each later unique mention only raises
                // multiMentions, so count never exceeds 3.
                if (count > 2) {
                    multiMentions++
                    continue
                }
                count++
                view = if (count == 2) {
                    imgMentionTwo
                } else if (count == 3) {
                    imgMentionThree
                } else {
                    imgMentionOne
                }
                if (count > 1) multiMentionsName.append(", ")
                multiMentionsName.append(EmployeeHelper.getFirstName(parent.context, mention1.employee))
                UIHelper.setPeopleImageView(view, EmployeeHelper.getEmployeeImageUrl(mention1.employee))
            }
        }

        txtMentionType.text = mention
        // Avatars beyond count are hidden. The plain name line appears for two or more people, and
        // the ribbon label only for exactly one.
        imgMentionOne.visibility = if (count > 0) View.VISIBLE else View.GONE
        imgMentionTwo.visibility = if (count > 1) View.VISIBLE else View.GONE
        imgMentionThree.visibility = if (count > 2) View.VISIBLE else View.GONE
        txtMentionedPersonName.visibility = if (count > 1) View.VISIBLE else View.GONE
        txtMentionedPersonNameWithRibbon.visibility = if (count == 1) View.VISIBLE else View.GONE

        // multiMentions is non-zero only once three slots are full. For example, five people give
        // "A, B, C, and 2 others".
        if (multiMentions > 0) {
            multiMentionsName.append(", and ").append(multiMentions).append(if (multiMentions == 1) " other" else " others")
            txtMentionedPersonName.text = multiMentionsName.toString()
        } else if (count == 1) {
            txtMentionedPersonNameWithRibbon.background = ContextCompat.getDrawable(parent.context, bg)
            txtMentionedPersonNameWithRibbon.setTextColor(textColor)
            // The single name is upper-cased and shown on the ribbon label. The plain name line
            // stays hidden.
            txtMentionedPersonNameWithRibbon.text = StringHelper.toUpperCase(multiMentionsName.toString())
        } else if (count == 2) {
            // Swaps the only comma for " and", so "A, B" becomes "A and B".
            multiMentionsName =
                multiMentionsName.replace(multiMentionsName.lastIndexOf(","), multiMentionsName.lastIndexOf(",") + 1, " and")
            txtMentionedPersonName.text = multiMentionsName
        } else if (count == 3) {
            // Swaps the last comma for ", and", so "A, B, C" becomes "A, B, and C".
            multiMentionsName =
                multiMentionsName.replace(multiMentionsName.lastIndexOf(","), multiMentionsName.lastIndexOf(",") + 1, ", and")
            txtMentionedPersonName.text = multiMentionsName
        } else {
            // Reached only when count is 0, which sets empty text on a line that is already
            // hidden.
            txtMentionedPersonName.text = multiMentionsName
        }

    }

}
