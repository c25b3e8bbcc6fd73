/*
 * Renders a poll inside a feed post. For each answer, bindData inflates one row into generalView,
 * a tappable list, and one row into detailView, which shows vote counts and percentages.
 * Translations are matched to answers by index. Whether the logged-in user has voted decides which
 * container is shown first, and txtAction then toggles between them. Each rebind clears both
 * containers first, so rows never pile up on a recycled holder. Tapping a list row starts
 * VotePollAction for that answer.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PollAnswer
import drataren.workmates.kotlin.feed.model.PollDetail
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.view.PercentTextView
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.store.actions.VotePollAction

class PollViewHolder(
    itemView: View,
    extra: ExtraFeedHolder,
) : TextViewHolder(itemView, extra) {
    private val pollView: View
    private val txtVote: TextView
    private val txtAction: TextView
    private val detailView: ViewGroup
    private val generalView: ViewGroup
    private val pollResultView: ViewGroup
    private val pollTranslateView: TranslationView
    /**
     * itemMargin (4dp) and detailMargin (16dp) are pixel gaps placed above every row except the
     * first in generalView and detailView.
     */
    private val itemMargin: Int
    private val detailMargin: Int


    init {
        val context = itemView.context
        val pollItemView = LayoutInflater.from(context).inflate(R.layout.poll_post_view, footerView, false)
        pollView = pollItemView
        txtVote = pollView.findViewById(R.id.txtVote)
        txtAction = pollView.findViewById(R.id.txtAction)
        detailView = pollView.findViewById(R.id.detailView)
        generalView = pollView.findViewById(R.id.generalView)
        pollResultView = pollView.findViewById(R.id.pollResultView)
        pollTranslateView = pollView.findViewById(R.id.pollTranslateView)
        itemMargin = UIHelper.convertDpToPx(itemView, 4)
        detailMargin =  UIHelper.convertDpToPx(itemView, 16)

        // Inserted at index 0 so the poll sits before any other children already in footerView.
        footerView.addView(pollView, 0)

        // detailView visibility decides the toggle: if results are showing, it switches to the
        // answer list with "View results"; otherwise it shows the results and vote total with "Go
        // back", matching the labels bindData sets.
        txtAction.setOnClickListener {
            val showVote = detailView.visibility == View.VISIBLE
            txtAction.text = itemView.context.getString(if (!showVote)R.string.Go_back else R.string.View_results)

            UIHelper.setVisibility(generalView,showVote)
            UIHelper.setVisibility(detailView,!showVote)
            UIHelper.setVisibility(txtVote,!showVote)
        }

        // Tapping the poll's translation bar drops the translation through the inherited
        // removeTranslation.
        pollTranslateView.setOnClickListener {
            removeTranslation()
        }
    }

    /**
     * Each row's tag holds its PollAnswer, set in bindPollItem. Taps on an unsynced feed, or on
     * the answer the user already voted for, are ignored.
     */
    private val onVoteClick = View.OnClickListener { view ->
        val pollItem = view.tag ?: return@OnClickListener
        val feed = model?.feed ?: return@OnClickListener
        if (!feed.isSynced) return@OnClickListener
        if (pollItem is PollAnswer && !pollItem.isLoggedInUserVoted) {
            VotePollAction(feed.groupId, feed.id, pollItem.id).start()
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val polDetailModel: PollDetail? = model.feed.pollDetails
        val pollAnswers = polDetailModel?.answers
        val isEmptyPolDetail = CollectionHelper.isEmpty(pollAnswers)
        // A null or empty answer list hides the result area; both containers are still emptied
        // before returning.
        UIHelper.setVisibility(pollResultView, !isEmptyPolDetail)

        generalView.removeAllViews()
        detailView.removeAllViews()

        if (isEmptyPolDetail) return
        val context = itemView.context
        var isDidVote = false
        // Sum of all answers' votes, for example 3, 1 and 0 give 4, used for the header count and
        // each row's percentage.
        val totalVote = getTotalVote(pollAnswers ?: return)
        var index = 0
        for (item in pollAnswers) {
            if (item.isLoggedInUserVoted)
                isDidVote = true

            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.poll_item_view, generalView, false)

            val layoutParams : ViewGroup.LayoutParams = itemView.layoutParams
            if (index > 0 && layoutParams is ViewGroup.MarginLayoutParams)
                layoutParams.topMargin = itemMargin

            // The same translation goes to both rows of an answer; if the translation list is null
            // or shorter, the row falls back to item.content.
            val translationText = getTranslate(index, model.pollAnswers)

            generalView.addView(itemView)
            bindPollItem(itemView, item, translationText)

            val detailItem = LayoutInflater.from(context)
                .inflate(R.layout.poll_detail_item_view, detailView, false)

            val detailLayoutParams : ViewGroup.LayoutParams = detailItem.layoutParams
            if (index > 0 && detailLayoutParams is ViewGroup.MarginLayoutParams)
                detailLayoutParams.topMargin = detailMargin

            detailView.addView(detailItem)

            bindPollDetailItem(detailItem, item, totalVote, translationText)
            index++
        }

        // A null hasTranslate is treated as false here.
        pollTranslateView.showText(model.hasTranslate == true)

        txtAction.text = itemView.context.getString(if (isDidVote)R.string.Go_back else R.string.View_results)

        val responseFormat = itemView.context.getString(if (ShareHelper.isPlural(totalVote)) R.string.number_total_votes else R.string.number_total_vote)
        txtVote.text = LocalizeHelper.format(String.format(responseFormat, totalVote))
        // Hides the inherited translateView; the poll's own pollTranslateView is shown instead.
        UIHelper.setVisibility(translateView,false)

        // Users who voted see the results and total; others see the tappable list.
        UIHelper.setVisibility(txtVote,isDidVote)
        UIHelper.setVisibility(detailView,isDidVote)
        UIHelper.setVisibility(generalView,!isDidVote)
        UIHelper.setVisibility(txtAction,model.pinCount == 0)
        // The translation bar needs pinCount 0 and a non-null hasTranslate, whether true or false.
        UIHelper.setVisibility(pollTranslateView,model.pinCount == 0 && model.hasTranslate != null && !pollAnswers.isEmpty())
    }

    private fun bindPollItem(itemView: View, item: PollAnswer, translation: String?) {
        val imgCheck: ImageView = itemView.findViewById(R.id.imgCheck)
        val txtAnswer: TextView = itemView.findViewById(R.id.txtAnswer)
        val imgUnCheck: ImageView = itemView.findViewById(R.id.imgUnCheck)
        itemView.tag = item
        itemView.setOnClickListener(onVoteClick)
        txtAnswer.text = translation?: item.content
        imgCheck.visibility = if (item.isLoggedInUserVoted) View.VISIBLE else View.GONE
        imgUnCheck.visibility = if (item.isLoggedInUserVoted) View.GONE else View.VISIBLE
    }

    private fun getTotalVote(pollItems: List<PollAnswer>): Int {
        return pollItems.sumOf { it.numberOfVotes }
    }

    /**
     * Returns null for a null list or an index past its end, so callers fall back to the original
     * answer text.
     */
    private fun getTranslate(index: Int, pollTranslation: List<String>?): String? {
        if (pollTranslation == null) return null
        return if (index < pollTranslation.size) pollTranslation[index] else null
    }

    private fun bindPollDetailItem(itemView: View, item: PollAnswer, totalVote: Int, translation: String?) {
        val txtVote: TextView = itemView.findViewById(R.id.txtVote)
        val txtAnswer: TextView = itemView.findViewById(R.id.txtAnswer)
        val percentView: PercentTextView = itemView.findViewById(R.id.percentView)
        // The user's own answer is drawn in notifyBackground; every other answer uses
        // colorPrimary.
        val colorId = if (item.isLoggedInUserVoted) R.color.notifyBackground else R.color.colorPrimary
        val responseFormat = itemView.context.getString(if (ShareHelper.isPlural(item.numberOfVotes)) R.string.number_votes else R.string.number_vote)
        txtAnswer.text = translation?: item.content
        txtVote.text = String.format(responseFormat, item.numberOfVotes)
        // The fraction of total votes, for example 3 of 4 gives 0.75; a total of 0 gives 0 instead
        // of dividing by zero.
        percentView.setPercentValue(if (totalVote > 0) item.numberOfVotes.toFloat() / totalVote else 0f)
        percentView.setPercentColor(ShareHelper.getColor(itemView.context, colorId))
    }

    override fun hasTranslateText(): Boolean {
        // Also reports translatable text when the poll has at least one answer, even if the base
        // post text alone does not.
        return super.hasTranslateText() || (model != null && model!!.feed != null && model!!.feed.pollDetails?.answers?.isNotEmpty() == true)
    }
}
