/*
 * Lists the people who reacted to a post, one row per ReactionUIModel, sorted by full name
 * ascending through onSort. Each holder shows the person's name (greyed out for inactive users),
 * their avatar and the icon of their reaction, and forwards row clicks to an Action2 set by
 * whoever creates the holder. The class is abstract, leaving view-holder creation to subclasses
 * such as the one in ReactionListFragment.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Pair;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.ReactionUIModel;

import rx.functions.Action2;

public abstract class ReactionListAdapter extends DetectChangesRecyclerAdapter<ReactionUIModel, ReactionListAdapter.ReactionItemViewHolder> {

    @Override
    protected int onSort(ReactionUIModel item1, ReactionUIModel item2) {
        // ReactionListFragment only builds models that carry a person, so both items compared here
        // have one.
        return PeopleHelper.sortByFullNameASC(item1.people, item2.people);
    }

    public static class ReactionItemViewHolder extends RecyclerViewHolder<ReactionUIModel> {
        private TextView _txtFullName;
        private RoundImageView _imgAvatar;
        private ImageView _imgReaction;
        private int _inactiveColor;
        private int _darkTextColor;
        private Action2<People, ImageView> _onItemViewClick;

        public ReactionItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitialize() {
            _txtFullName = findViewById(R.id.txtFullName);
            _imgAvatar = findViewById(R.id.imgAvatar);
            _imgReaction = findViewById(R.id.imgReaction);
            // Colours are resolved once per holder and reused on every bind: primary text for
            // active users, secondary for inactive ones.
            _darkTextColor = itemView.getResources().getColor(R.color.text_primary_color);
            _inactiveColor = itemView.getResources().getColor(R.color.text_second_color);
        }

        @Override
        public void onBindData(ReactionUIModel data) {
            // Name and avatar are set only when a person is attached; the reaction icon below is
            // set in every case.
            if (data.people != null) {
                _txtFullName.setText(data.people.fullName);
                _txtFullName.setTextColor(data.people.isActiveUser() ? _darkTextColor : _inactiveColor);
                UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(data.people));
            }

            Pair<String, Integer> reactInfo = FeedHelper.INSTANCE.getReactInfo(itemView.getContext(), data.reaction.reactionType);
            _imgReaction.setImageResource(reactInfo.getSecond());
            // The same listener instance is set on every bind; it reads the inherited model at
            // click time, so it follows whatever item the holder currently shows.
            itemView.setOnClickListener(_onItemViewClickListener);
        }

        private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click reaches the callback only for an attached, active person and only after
                // setOnItemClickListener has been called; the avatar view is passed along with the
                // person.
                if (model.people != null && model.people.isActiveUser() && _onItemViewClick != null) {
                    _onItemViewClick.call(model.people, _imgAvatar);
                }
            }
        };

        public void setOnItemClickListener(Action2<People, ImageView> onItemClick) {
            this._onItemViewClick = onItemClick;
        }
    }
}
