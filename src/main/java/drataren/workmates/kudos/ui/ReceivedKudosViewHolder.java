/*
 * Binds one received-kudos item into a list row. The constructor looks up the image and three text
 * views once. onBindData fills them from a ReceivedKudosUIModel and stores that model. The click
 * listener set up in onInitialize reads the stored model to open the feed detail screen for the
 * kudos post. Rows are reused for other items, so each bind clears the badge image before it loads
 * a new one.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.business.SocialItemHelper;

public class ReceivedKudosViewHolder extends RecyclerViewHolder<ReceivedKudosUIModel> {
    private final ImageView _imgKudos;
    private final TextView _txtTitle;
    private final TextView _txtTime;
    private final TextView _txtSub;

    public ReceivedKudosViewHolder(View itemView) {
        super(itemView);
        this._imgKudos = (ImageView)findViewById(R.id.imgKudos);
        this._txtTitle = (TextView)findViewById(R.id.txtTitle);
        this._txtTime = (TextView)findViewById(R.id.txtTime);
        this._txtSub = (TextView)findViewById(R.id.txtSub);
    }

    @Override
    protected void onInitialize() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model field is only set by a bind whose kudos is not null, so a click before
                // such a bind does nothing.
                if (view == null || model == null || model.kudos == null)
                    return;

                FeedDetailActivity.Companion.startActivity(view.getContext(), model.kudos.groupId, model.kudos.postId, false);
            }
        });
    }

    @Override
    public void onBindData(ReceivedKudosUIModel model) {
        // A model without kudos leaves the row showing what the previous bind put there, and does
        // not replace the stored model.
        if (model.kudos == null)
            return;

        this.model = model;

        // A missing sender still formats the "From" string, with an empty name, so no old sender
        // stays on screen.
        _txtSub.setText(String.format(itemView.getContext().getString(R.string.From_name), model.people != null ? model.people.fullName : ""));
        // DateTimeHelper.utcToLocal converts createdOn to local time before InboxHelper turns it
        // into the displayed time text.
        _txtTime.setText(InboxHelper.getThreadTimeText(itemView.getContext(), DateTimeHelper.utcToLocal(model.kudos.createdOn)));
        _txtTitle.setText(model.kudos.badge != null ? model.kudos.badge.name : null);
        // Clearing first stops a reused row from showing the previous item's badge while the new
        // image loads, or when the new item has no badge.
        _imgKudos.setImageDrawable(null);
        if (model.kudos != null && model.kudos.badge != null)
            SocialItemHelper.loadKudosBadgeImage(_imgKudos, model.kudos.badge, null);
    }

    /**
     * Sets the bottom-border background when true and removes any background when false.
     */
    public void updateBackground(boolean showBackground) {
        if (showBackground)
            itemView.setBackgroundResource(R.drawable.status_action_border_bottom);
        else
            itemView.setBackground(null);
    }
}
