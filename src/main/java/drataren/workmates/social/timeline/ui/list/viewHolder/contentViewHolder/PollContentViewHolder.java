/*
 * Shows a poll attached to a post as two parallel lists built from the same answers: tappable vote
 * rows in the general view and result rows with vote counts and percentage bars in the detail
 * view. The poll layout is inflated in init only when the constructor flag is set; otherwise
 * bindPollData returns without doing anything. The bound item is kept in a field so the shared
 * vote click listener knows which post and group to vote in. A user who has already voted sees the
 * results first. The action text switches between the two lists.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.view.PercentTextView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PollDetails;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.store.actions.VotePollAction;

public class PollContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {

    protected ViewGroup _generalView;
    protected ViewGroup _detailView;
    protected boolean hasPoll;
    protected View _pollView;
    protected ViewGroup _pollResultView;
    protected TextView _txtAction;
    protected TextView _txtVote;
    protected SocialItem socialItem;

    /**
     * Row spacing in pixels, converted once from 4dp for vote rows and 16dp for result rows, and
     * used as the top margin of every row after the first.
     */
    protected final int itemMargin;
    protected final int detailMargin;

    public PollContentViewHolder(ViewGroup parent, boolean hasPoll) {
        super(parent);
        this.hasPoll = hasPoll;
        this.itemMargin = UIHelper.convertDpToPx(parent, 4);
        this.detailMargin = UIHelper.convertDpToPx(parent, 16);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);

        if (hasPoll) {
            _pollView = LayoutInflater.from(this.context).inflate(R.layout.poll_post_view, parent, false);
            _pollResultView = (ViewGroup) _pollView.findViewById(R.id.pollResultView);
            _generalView = (ViewGroup) _pollView.findViewById(R.id.generalView);
            _detailView = (ViewGroup) _pollView.findViewById(R.id.detailView);
            _txtAction = (TextView) _pollView.findViewById(R.id.txtAction);
            _txtVote = (TextView) _pollView.findViewById(R.id.txtVote);
            parent.addView(_pollView);

            _txtAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between lists: when results are showing, the vote rows come back and
                    // the total-vote text is hidden; otherwise the reverse happens. The action
                    // label always names the view the user can switch to.
                    boolean isShowingResults = _detailView.getVisibility() == View.VISIBLE;
                    _generalView.setVisibility(isShowingResults ? View.VISIBLE : View.GONE);
                    _detailView.setVisibility(isShowingResults ? View.GONE : View.VISIBLE);
                    _txtVote.setVisibility(isShowingResults ? View.GONE : View.VISIBLE);
                    _txtAction.setText(PollContentViewHolder.this.context.getString(isShowingResults ? R.string.View_results : R.string.Go_back));
                }
            });
        }
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        SocialItem post = model.socialItem;
        bindPollData(post);
    }

    /**
     * Sums numberOfVotes over all answers; for answers with 3, 5 and 4 votes it returns 12, and
     * for an empty list it returns 0.
     */
    private int _getTotalVote(List<PollAnswerItem> answers) {
        int total = 0;

        for (PollAnswerItem answer : answers) {
            total += answer.numberOfVotes;
        }

        return total;
    }

    private void _bindPollItem(View itemView, PollAnswerItem answer) {
        final ImageView imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
        final TextView txtAnswer = (TextView) itemView.findViewById(R.id.txtAnswer);
        final ImageView imgUnCheck = (ImageView) itemView.findViewById(R.id.imgUnCheck);

        // The answer is kept as the row's tag so the shared _onVoteClick listener can tell which
        // answer was tapped.
        itemView.setTag(answer);
        itemView.setOnClickListener(_onVoteClick);

        txtAnswer.setText(answer.content);
        imgCheck.setVisibility(answer.isLoggedInUserVoted ? View.VISIBLE : View.GONE);
        imgUnCheck.setVisibility(answer.isLoggedInUserVoted ? View.GONE : View.VISIBLE);
    }

    private void _bindPollDetailItem(View itemView, PollAnswerItem answer,  int totalVote) {
        final TextView txtVote = (TextView) itemView.findViewById(R.id.txtVote);
        final TextView txtAnswer = (TextView) itemView.findViewById(R.id.txtAnswer);
        final PercentTextView percentView = (PercentTextView) itemView.findViewById(R.id.percentView);

        txtAnswer.setText(answer.content);
        txtVote.setText(StringHelper.getNumberPluralText(answer.numberOfVotes, "vote", "votes"));

        // The percentage is a fraction from 0 to 1: 3 votes out of 12 gives 0.25. The zero-total
        // guard avoids dividing by zero when nobody has voted.
        percentView.setPercentValue(totalVote > 0 ? (float) answer.numberOfVotes / totalVote : 0f);
        percentView.setPercentColor(this.context.getResources().getColor(answer.isLoggedInUserVoted ? R.color.notifyBackground :R.color.colorPrimary));
    }

    protected void bindPollData(SocialItem item) {
        // Stored before the early returns, so the vote listener always sees the item most recently
        // bound.
        this.socialItem = item;
        PollDetails pollDetails = item.pollDetails;
        // This local shadows the hasPoll field; it says whether this item has answers, while the
        // field says whether the poll layout was inflated.
        boolean hasPoll = pollDetails != null && !CollectionHelper.isEmpty(pollDetails.answers);

        if (_pollView == null) return;

        // Rows from the previous bind are cleared because the holder is reused across posts.
        _detailView.removeAllViews();
        _generalView.removeAllViews();

        _pollResultView.setVisibility(hasPoll ? View.VISIBLE : View.GONE);
        if (!hasPoll) return;

        int totalVote = _getTotalVote(pollDetails.answers) ;
        boolean isVoted = false;
        int count = 0;
        for (PollAnswerItem answer : pollDetails.answers) {
            // True if the user voted for any answer; this decides which list is shown first and
            // whether the total-vote text appears.
            isVoted = isVoted || answer.isLoggedInUserVoted;

            View itemView = LayoutInflater.from(this.context).inflate(R.layout.poll_item_view, _generalView, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The first row keeps its layout margin, so three answers get top margins of 0, 4dp
            // and 4dp in the vote list and 0, 16dp and 16dp in the result list. Inflating with the
            // parent and false yields margin-capable params without attaching the row.
            if (count > 0 && params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = this.itemMargin;
            }

            _generalView.addView(itemView);
            _bindPollItem(itemView, answer);

            View detailView = LayoutInflater.from(this.context).inflate(R.layout.poll_detail_item_view, _detailView, false);
            ViewGroup.LayoutParams detailParams = detailView.getLayoutParams();
            if (count > 0 && detailParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) detailParams).topMargin = this.detailMargin;
            }

            _detailView.addView(detailView);
            _bindPollDetailItem(detailView, answer, totalVote);

            count++;
        }

        _txtVote.setText(StringHelper.getBoldPluralText(totalVote, "total vote", "total votes"));
        _txtAction.setText(this.context.getString(isVoted ? R.string.Go_back : R.string.View_results));

        // The total shows only with the results list, matching what the toggle in init does.
        _txtVote.setVisibility(isVoted ? View.VISIBLE : View.GONE);

        _detailView.setVisibility(isVoted ? View.VISIBLE : View.GONE);
        _generalView.setVisibility(isVoted ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener _onVoteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = (v != null) ? v.getTag() : null;

            // Votes are ignored until the bound item is synchronized, or if nothing has been bound
            // yet.
            if ((socialItem == null) || !socialItem.isSynchronized()) return;

            PollAnswerItem pollAnswer = (tag instanceof PollAnswerItem) ? (PollAnswerItem) tag : null;
            // Tapping an answer the user already chose does nothing, so a vote is not sent twice
            // for the same answer.
            if ((pollAnswer == null) || pollAnswer.isLoggedInUserVoted) return;

            // The vote is sent as an action carrying the group, post and answer ids; this holder
            // does not update the rows itself.
            new VotePollAction(socialItem.groupId, socialItem.getId(), pollAnswer.id).start();
        }
    };
}
