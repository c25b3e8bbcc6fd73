/*
 * Kudos row variant that inflates the attached kudos layout into the header in place of the plain
 * one and restyles its kudos view, while binding and text come unchanged from the parent kudos
 * holder.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.ui.KudosPostItemView;

class KudosAttachedViewHolder extends KudosViewHolder {
    public KudosAttachedViewHolder(ViewGroup parent, ContentViewHolderBase<KudosSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    @Override
    protected void onCreateHeaderChildView(ViewGroup parent) {
        LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_attached_post_view, parent, true);
        kudosView = (KudosPostItemView) findViewById(R.id.kudosItemView);
        // The border, dot line and play icon drawables and three resource colors replace the
        // view's default style, and kudosView is assigned just above so it is ready when
        // onBindData uses it.
        kudosView.changeStyle(R.drawable.kudos_border_shape, R.drawable.kudos_blue_dot_line, R.drawable.ic_play_blue,
                itemView.getResources().getColor(R.color.kudos_post_color),
                itemView.getResources().getColor(R.color.text_primary_color),
                itemView.getResources().getColor(R.color.background_sub_color));
    }
}
