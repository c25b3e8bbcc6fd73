/*
 * Recycler adapter for the people who liked a comment. It orders items through `PeopleHelper` by
 * full name ascending. The nested holder shows each person's avatar and name, colours inactive
 * users with the secondary text colour, and forwards taps on active users to a callback set by
 * whoever creates the holder. The adapter is abstract; the subclass in `LikeDetailsActivity`
 * supplies `onCreateViewHolder` and registers that callback.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.CommentLikeUIModel;

import rx.functions.Action2;

public abstract class CommentLikeAdapter extends DetectChangesRecyclerAdapter<CommentLikeUIModel, CommentLikeAdapter.LikeItemViewHolder> {

    @Override
    protected int onSort(CommentLikeUIModel o1, CommentLikeUIModel o2) {
        return PeopleHelper.sortByFullNameASC(o1.people, o2.people);
    }

    public static class LikeItemViewHolder extends RecyclerViewHolder<CommentLikeUIModel> {

        private RoundImageView _imgAvatar;
        private TextView _txtFullName;
        private ImageView _imgReaction;
        private int _darkTextColor;
        private int _inactiveColor;

        private Action2<People, ImageView> _onItemViewClick;

        public LikeItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitialize() {
            _imgAvatar = (RoundImageView) findViewById(R.id.imgAvatar);
            _txtFullName = (TextView) findViewById(R.id.txtFullName);
            _imgReaction = (ImageView) findViewById(R.id.imgReaction);
            // The reaction icon is always hidden in this list.
            _imgReaction.setVisibility(View.GONE);
            // Both colours are resolved once per holder and reused on every bind.
            _darkTextColor = itemView.getResources().getColor(R.color.text_primary_color);
            _inactiveColor = itemView.getResources().getColor(R.color.text_second_color);
        }

        @Override
        public void onBindData(CommentLikeUIModel data) {
            if (data.people != null) {
                _txtFullName.setText(data.people.fullName);
                _txtFullName.setTextColor(data.people.isActiveUser() ? _darkTextColor : _inactiveColor);

                String imageUrl = PeopleHelper.getPeopleImageResourceUrl(data.people);
                UIHelper.setPeopleImageView(_imgAvatar, imageUrl);
            }

            // The same listener instance is set on each bind. It reads `model` when clicked, so it
            // acts on whatever data is bound at that moment.
            itemView.setOnClickListener(_onItemViewClickListener);
        }

        private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a missing or inactive person are ignored. The avatar view is handed to
                // the callback along with the person.
                if (model.people != null && model.people.isActiveUser()) {
                    if (_onItemViewClick != null) {
                        _onItemViewClick.call(model.people, _imgAvatar);
                    }
                }
            }
        };

        /**
         * Without this call the listener finds no callback and clicks do nothing.
         */
        public void setOnItemClickListener(Action2<People, ImageView> onItemViewClick) {
            _onItemViewClick = onItemViewClick;
        }
    }
}
