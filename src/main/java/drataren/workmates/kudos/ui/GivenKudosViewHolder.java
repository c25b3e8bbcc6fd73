/*
 * Shows one given kudos as a list row: the badge name as the title, a "to" line naming the
 * recipients, a relative time and the badge image. Tapping the row opens the kudos post.
 * onBindData stores model, and the click handler set in onInitialize reads it at tap time. Entries
 * whose kudos is null are skipped without touching model, so the row keeps what it showed before.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kudos.business.KudosHelper;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.business.SocialItemHelper;

public class GivenKudosViewHolder extends RecyclerViewHolder<GivenKudosUIModel> {

    private final ImageView _imgKudos;
    private final TextView _txtTitle;
    private final TextView _txtTime;
    private final TextView _txtSub;

    public GivenKudosViewHolder(View itemView) {
        super(itemView);
        _imgKudos = (ImageView) findViewById(R.id.imgKudos);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtTime = (TextView) findViewById(R.id.txtTime);
        _txtSub = (TextView) findViewById(R.id.txtSub);
    }

    @Override
    protected void onInitialize() {

        itemView.setOnClickListener(view -> {
            // Guards taps that come before any bind, or on a model without kudos.
            if(view == null || model == null || model.kudos == null){
                return;
            }

            // Opens the post using the group id and post id carried on the kudos.
            FeedDetailActivity.Companion.startActivity(view.getContext(), model.kudos.groupId, model.kudos.postId, false);
        });

    }

    @Override
    public void onBindData(GivenKudosUIModel kudosUIModel) {
        // Returns before storing the model, so a recycled row keeps its previous data and click
        // target.
        if(kudosUIModel.kudos == null){
            return;
        }

        model = kudosUIModel;

        String memberText = KudosHelper.getMemberText(itemView.getContext(), kudosUIModel.list);
        // A null member text becomes an empty string, because String.format would otherwise print
        // "null".
        _txtSub.setText(String.format(itemView.getContext().getString(R.string.To_name), memberText == null ? "" : memberText));

        // createdOn is in UTC and is converted to local time before it is formatted.
        String datetime = InboxHelper.getThreadTimeText(itemView.getContext(), DateTimeHelper.utcToLocal(kudosUIModel.kudos.createdOn));

        _txtTime.setText(datetime);
        _txtTitle.setText(kudosUIModel.kudos.badge != null ? kudosUIModel.kudos.badge.name : null);

        // Clears the old image first, so a recycled row never shows the previous badge while the
        // new one loads or when there is no badge.
        _imgKudos.setImageDrawable(null);
        if(kudosUIModel.kudos != null && kudosUIModel.kudos.badge != null) {
            // load badge image
            SocialItemHelper.loadKudosBadgeImage(_imgKudos, kudosUIModel.kudos.badge, null);
        }

    }

    /**
     * Selected rows get a bottom-border drawable. Unselected rows have their background removed
     * entirely.
     */
    public void updateBackground(boolean isSelected) {
        if(isSelected) {
            this.itemView.setBackgroundResource(R.drawable.status_action_border_bottom);
        }
        else {
            this.itemView.setBackground(null);
        }
    }
}
