/*
 * Shows a post's comments in a recycler list that has header and footer support, with the post's
 * holder stored as the header. onSort puts comments that are not synchronized ahead of
 * synchronized ones, then orders each group newest first. Each row holder looks up its views once
 * in onInitialize and attaches listeners that read the holder's current model at click time.
 * onBindData then refreshes the name, content with mentions and links, media, GIF preview and like
 * state for whichever comment is bound. Item, like and attachment callbacks come from outside
 * through setters and run only when set.
 */
package drataren.workmates.social.comment.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.auth.store.AuthHelper;
import drataren.workmates.kotlin.feed.action.DeleteCommentAction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.timeline.ui.list.SocialGifView;
import drataren.workmates.social.timeline.ui.list.SocialPhotoView;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity;

import rx.functions.Action1;

public abstract class CommentListAdapter extends HeaderAndFooterRecyclerAdapter<SocialCommentUIModel, CommentListAdapter.SocialCommentViewHolder> {

    @Override
    protected int onSort(SocialCommentUIModel first, SocialCommentUIModel second) {
        // Example: a synchronized comment at 10:00 and one that is not synchronized at 09:00 sort
        // as 09:00 first. Two synchronized comments at 10:00 and 10:05 sort as 10:05 first,
        // because second is compared to first, which gives descending order.
        SocialComment f = first.comment;
        SocialComment s = second.comment;
        if (!f.isSynchronized() && s.isSynchronized()) {
            return -1;
        }

        if (f.isSynchronized() && !s.isSynchronized()) {
            return 1;
        }

        return second.comment.createdOn.compareTo(first.comment.createdOn);
    }


    public void setHeaderViewHolder(SocialItemViewHolder headerViewHolder) {
        // Assigns the inherited headerViewHolder field.
        this.headerViewHolder = headerViewHolder;
    }

    @Override
    protected void onBindDataViewHolder(SocialCommentViewHolder viewHolder, int position) {
        // The holder gets the position together with the whole displayedData list, not only its
        // own item.
        viewHolder.bindData(position, displayedData);
        // The divider line is hidden only on the final data row. With 3 comments, only position 2
        // hides it.
        viewHolder.hideEmptyLineView(position == getDataCount() - 1);
    }

    public static class SocialCommentViewHolder extends RecyclerViewHolder<SocialCommentUIModel> {
        protected TextView txtName;
        protected TextView txtContent;
        protected TextView txtElapsedTime;
        protected ImageView imgMain;
        protected ImageView imgLike;
        protected ImageView imgAction;
        protected TextView txtEdited;
        protected View emptyLineView;
        /**
         * Name colour for active authors; inActiveText is used when the author is not active.
         */
        protected int activeText;
        protected int inActiveText;
        protected SocialPhotoView socialPhotoView;
        protected View imageContentView;
        protected SocialGifView _socialGifView;
        protected LoadingIndicator _indLoadGif;
        protected ResizeGifImageView _viewGifPlayer;
        /**
         * Called with the bound comment when either the GIF player or the photo view asks to show
         * detail.
         */
        protected Action1<SocialComment> _attachAction;
        private Delegate<SocialCommentUIModel> _itemClickListener;

        //LIKE
        protected TextView txtLike;
        protected TextView txtCount;
        protected View likeView;
        /**
         * lightText and primaryText colour the Like label for the unliked and liked states.
         */
        protected int lightText;
        protected int primaryText;

        protected LinearLayout likeContainer;

        public SocialCommentViewHolder(View inflater) {
            super(inflater);
        }

        @Override
        protected void onInitialize() {
            // Views are looked up once per holder and reused on every bind.
            txtName = this.findViewById(R.id.txtMain);
            txtLike = this.findViewById(R.id.txtLike);
            txtContent = this.findViewById(R.id.txtSub);
            txtEdited = this.findViewById(R.id.txtEdited);
            txtElapsedTime = this.findViewById(R.id.txtElapsedTime);
            likeView = this.findViewById(R.id.likeView);
            // The count label is found inside likeView, not from the row root.
            txtCount = likeView.findViewById(R.id.txtCount);
            imgMain = this.findViewById(R.id.imgMain);
            imgLike = this.findViewById(R.id.imgLike);
            imgAction = this.findViewById(R.id.imgAction);
            likeContainer = this.findViewById(R.id.likeContainer);
            emptyLineView = this.findViewById(R.id.emptyLineView);
            imageContentView = this.findViewById(R.id.imageContentView);
            socialPhotoView = (SocialPhotoView) this.findViewById(R.id.socialPhotoView);
            _indLoadGif = this.findViewById(R.id.indLoadGif);
            _socialGifView = this.findViewById(R.id.socialGifView);
            _viewGifPlayer = this.findViewById(R.id.viewGifPlayer);
            // The action sheet is built fresh on every tap. Translate is always shown in it; edit
            // and delete depend on authorship and permissions. Whether the button itself is
            // visible is decided in onBindData.
            imgAction.setOnClickListener(v -> {
                // Guards against a tap that comes before any comment was bound.
                if (model == null) return;
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(itemView.getContext(), R.style.WmBottomSheetDialogTheme);
                bottomSheetDialog.setContentView(R.layout.social_item_action_dlg_layout);

                View translateSeparator = bottomSheetDialog.findViewById(R.id.translateSeparator);
                View editSeparator = bottomSheetDialog.findViewById(R.id.editSeparator);
                View translate = bottomSheetDialog.findViewById(R.id.btnTranslate);
                View delete = bottomSheetDialog.findViewById(R.id.btnDelete);
                View cancel = bottomSheetDialog.findViewById(R.id.btnCancel);
                View edit = bottomSheetDialog.findViewById(R.id.btnEdit);

                ShareHelper.INSTANCE.visibleView(translateSeparator, true);
                ShareHelper.INSTANCE.visibleView(translate, true);
                // Edit is offered only to the author. Delete is offered to the author or when
                // permissions.canDelete is set, and null permissions count as no delete.
                boolean isAuthor = AuthHelper.INSTANCE.isLoginUser(model.comment.authorId);
                boolean canDelete = model.comment.permissions != null && model.comment.permissions.canDelete;
                ShareHelper.INSTANCE.visibleView(editSeparator, isAuthor);
                ShareHelper.INSTANCE.visibleView(edit, isAuthor);
                ShareHelper.INSTANCE.visibleView(delete, isAuthor || canDelete);

                delete.setOnClickListener(item -> {
                    // The sheet is dismissed before the delete action starts. The comment is
                    // converted through FeedHelper for that action.
                    bottomSheetDialog.dismiss();
                    new DeleteCommentAction(model.comment.groupId, model.comment.postId, FeedHelper.INSTANCE.createComment(model.comment)).start();
                });

                cancel.setOnClickListener(a -> bottomSheetDialog.dismiss());

                edit.setOnClickListener(a -> {
                    bottomSheetDialog.dismiss();
                    // Edit opens the feed detail screen for the post and passes this comment's id.
                    Intent intent = FeedDetailActivity.Companion.getIntent(itemView.getContext(), model.comment.groupId, model.comment.postId, model.comment.getId(), false);
                    itemView.getContext().startActivity(intent);
                });

                bottomSheetDialog.show();
            });
            _viewGifPlayer.setOnClickListener(v -> {
                // The GIF player and the photo view both forward to the same attach action.
                // Nothing happens if none was set or no comment is bound.
                if (model == null || model.comment == null) return;
                if (_attachAction != null) {
                    _attachAction.call(model.comment);
                }
            });

            socialPhotoView.setShowDetailAction(() -> {
                if (model == null || model.comment == null) return;
                if (_attachAction != null) {
                    _attachAction.call(model.comment);
                }
            });

            // Colours are resolved once here, so binds do no resource lookups.
            activeText = this.itemView.getResources().getColor(R.color.text_primary_color);
            inActiveText = this.itemView.getResources().getColor(R.color.inactive_text);

            lightText = this.itemView.getResources().getColor(R.color.text_second_color);
            primaryText = this.itemView.getResources().getColor(R.color.colorPrimary);
            likeView.setOnClickListener(v -> {
                // Tapping the like count opens the like details for this comment's id.
                if (v != null && model != null && model.comment != null) {
                    LikeDetailsActivity.startActivity(v.getContext(), model.comment.getId());
                }
            });
        }

        @Override
        public void onBindData(SocialCommentUIModel commentUIModel) {
            // The model is stored first, because every listener set up in onInitialize reads it
            // when clicked.
            this.model = commentUIModel;
            People people = commentUIModel.people;
            SocialComment comment = commentUIModel.comment;
            boolean isSyncUp = commentUIModel.comment.isSynchronized();
            boolean mediaIsEmpty = CollectionHelper.isEmpty(commentUIModel.comment.media);
            boolean isGif = SocialItemHelper.isArticleGif(commentUIModel.comment.articleDetails);
            boolean canDelete = commentUIModel.comment.permissions != null && commentUIModel.comment.permissions.canDelete;

            txtName.setText(people.fullName);
            txtName.setTextColor(people.isActiveUser() ? activeText : inActiveText);
            txtContent.setText(comment.content);
            // Mention spans are built only when tagged employees exist, from a map keyed by People
            // id. Tapping a mention opens a profile only for an active person.
            if (!CollectionHelper.isEmpty(commentUIModel.taggedEmployees)) {
                Map<String, People> mapEmployees = CollectionHelper.toMap(commentUIModel.taggedEmployees, People::getId);
                SocialItemUIHelper.createMentionSpan(txtContent, mapEmployees, (people1 -> {
                    if (people1 != null && people1.isActive) {
                        PeopleDetailActivity.startActivity(itemView.getContext(), people1.getId(), null);
                    }
                }));
            }
            // Links are tagged after the mention spans have been applied to the same text.
            UIHelper.createLinkTag(txtContent);
            UIHelper.setVisibility(txtEdited, comment.isCommentEdited);
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
            // The action button shows when the user is the author, may delete the comment, or
            // localization is enabled, since the sheet's translate entry needs no authorship.
            boolean visibilityImgAction = AuthHelper.INSTANCE.isLoginUser(comment.authorId) || canDelete || SettingHelper.INSTANCE.isLocalizationEnabled();
            ShareHelper.INSTANCE.visibleView(imgAction, visibilityImgAction);

            // Elapsed time is computed from createdOn in epoch milliseconds.
            txtElapsedTime.setText(DateTimeHelper.getElapsedTime(itemView.getResources(), comment.createdOn.getTime()));
            _changeStatusLike(comment);

            socialPhotoView.setIsResourceUrl(isSyncUp);
            socialPhotoView.bindMedia(commentUIModel.comment.media);
            // When allowAction is false, the like area is faded to 40% opacity; only its alpha
            // changes here.
            likeContainer.setAlpha(this.model.allowAction ? 1 : 0.4F);

            // The GIF view shows only for GIF articles. The image area is hidden when media
            // is null or empty.
            _socialGifView.setVisibility(isGif ? View.VISIBLE : View.GONE);
            imageContentView.setVisibility(mediaIsEmpty ? View.GONE : View.VISIBLE);
            if (isGif) {
                // An empty imageUrl falls back to articleUrl as the GIF source.
                String imageUrl = StringHelper.isEmpty(commentUIModel.comment.articleDetails.imageUrl) ? commentUIModel.comment.articleDetails.articleUrl : commentUIModel.comment.articleDetails.imageUrl;
                _indLoadGif.showIndicator();

                // Clearing the drawable stops a recycled row from showing the previous comment's
                // GIF while the new one loads.
                _viewGifPlayer.setImageDrawable(null);
                _socialGifView.setFixedSize(commentUIModel.comment.articleDetails.imageWidth, commentUIModel.comment.articleDetails.imageHeight);
                ImageHelper.loadImageFromApi(_viewGifPlayer, imageUrl, (isSuccessful, isCache) -> {
                    // The indicator is hidden whatever the value of isSuccessful.
                    _indLoadGif.hideIndicator();
                });

            }
            // Listeners are reattached on every bind; each reads the model stored above.
            itemView.setOnClickListener(_onClickListener);
            imgMain.setOnClickListener(_onImageMainClickListener);
            likeContainer.setOnClickListener(_onLikeClickListener);
        }

        public void hideEmptyLineView(boolean isLastItem) {
            emptyLineView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        }

        public void setOnClickListener(Delegate<SocialCommentUIModel> itemClickListener) {
            this._itemClickListener = itemClickListener;
        }

        public void setOnLikeClickListener(Delegate<SocialCommentUIModel> likeClickListener) {
            this._likeClickListener = likeClickListener;
        }

        private Delegate<SocialCommentUIModel> _likeClickListener;

        public void setAttachAction(Action1<SocialComment> attachAction) {
            this._attachAction = attachAction;
        }

        private View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_itemClickListener != null) {
                    _itemClickListener.execute(v, model);
                }
            }
        };

        private View.OnClickListener _onImageMainClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps open a profile only for an active author.
                if (model != null && model.people != null && model.people.isActiveUser()) {
                    PeopleHelper.navigateToPeopleDetail(model.people, imgMain);
                }
            }
        };

        private View.OnClickListener _onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_likeClickListener != null) {
                    _likeClickListener.execute(v, model);
                }
            }
        };

        private void _changeStatusLike(SocialComment comment) {
            // Liked comments get the primary colour and the like icon; others get the secondary
            // colour and the unselected icon.
            if (comment.isLikedByLoggedInUser) {
                txtLike.setTextColor(primaryText);
                imgLike.setImageResource(R.drawable.reaction_like);
            } else {
                txtLike.setTextColor(lightText);
                imgLike.setImageResource(R.drawable.reaction_unselected);
            }
            txtCount.setText(String.valueOf(comment.likeCount));
            // The count row hides at zero likes. With likeCount 3, it shows "3".
            this.likeView.setVisibility(comment.likeCount == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
