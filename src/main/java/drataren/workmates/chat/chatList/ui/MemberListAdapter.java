/*
 * Shows group members as swipeable rows sorted by full name. The view holder handles three
 * gestures. A swipe is reported to a callback. Tapping the revealed remove view asks for
 * confirmation and then starts RemoveMemberAction for the thread. Tapping the row either closes an
 * open action area or opens the member's detail. Swiping is enabled only when the holder's owner
 * flag is set and the row's model is not the owner. Views and colors are looked up once in
 * onInitialize and then reused on every bind.
 */
package drataren.workmates.chat.chatList.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.action.RemoveMemberAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action2;

public abstract class MemberListAdapter extends HeaderAndFooterRecyclerAdapter<PeopleUIModel, MemberListAdapter.MemberItemViewHolder> {

    @Override
    protected void onBindDataViewHolder(MemberItemViewHolder viewHolder, int position) {
        viewHolder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(PeopleUIModel obj1, PeopleUIModel obj2) {
        // Orders rows by the people's full names, ascending, using no other field of the UI model.
        return PeopleHelper.sortByFullNameASC(obj1.people, obj2.people);
    }

    public static class MemberItemViewHolder extends RecyclerViewHolder<PeopleUIModel> {
        protected ImageView imgMain, imgSub;
        protected TextView txtMain;
        protected SwipeLayout swipeLayout;
        protected View lineView;
        protected View removeView;
        protected TextView txtMemberInfo;

        /**
         * Receives this holder and whether the swipe went right; when it is null, swipes are not
         * reported.
         */
        private final Action2<MemberItemViewHolder, Boolean> _onSwipeAction;
        /**
         * Combined with the row model's isOwner flag in onBindData to decide whether the row can
         * be swiped.
         */
        private final boolean _isOwner;
        /**
         * Passed to RemoveMemberAction to name the thread the member is removed from.
         */
        private final int _threadId;
        protected Action2<People, ImageView> onDetailClick;

        private int _activeTextColor;
        private int _inactiveTextColor;

        public MemberItemViewHolder(View view, int threadId, boolean isOwner, Action2<MemberItemViewHolder, Boolean> onSwipeAction) {
            super(view);
            _isOwner = isOwner;
            _threadId = threadId;
            _onSwipeAction = onSwipeAction;
        }

        @Override
        protected void onInitialize() {
            imgSub = (ImageView) findViewById(R.id.imgSub);
            txtMain = (TextView) findViewById(R.id.txtMain);
            imgMain = (ImageView) findViewById(R.id.imgMain);
            // The row's root view must itself be a SwipeLayout, or this cast fails.
            swipeLayout = (SwipeLayout) itemView;
            lineView = findViewById(R.id.lineView);
            removeView = findViewById(R.id.removeView);
            txtMemberInfo = (TextView) findViewById(R.id.txtMemberInfo);

            removeView.setOnClickListener((view) -> {
                // Ignores the tap when UIHelper.validClickTime() returns false.
                if (!UIHelper.validClickTime()) return;

                if (model != null && model.people != null) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(itemView.getContext());
                    confirmDialog.setText(String.format(ShareHelper.INSTANCE.getString(itemView, R.string.this_action_will_remove_name_from_the_group), model.people.fullName));
                    confirmDialog.setActionText(ShareHelper.INSTANCE.getString(itemView, R.string.Remove));
                    // Captured now so that confirming removes the person shown when the dialog
                    // opened, even if the holder is rebound to another row first.
                    final People tappedPeople = model.people;
                    confirmDialog.setConfirmAction(() -> new RemoveMemberAction(_threadId, tappedPeople.getId()).start());
                    // Closes the revealed action area before the dialog appears.
                    swipeLayout.toggleAction(false);
                    confirmDialog.show();
                }
            });

            swipeLayout.setSwipeAction(isSwipeRight -> {
                if (_onSwipeAction != null) {
                    _onSwipeAction.call(this, isSwipeRight);
                }
            });

            swipeLayout.setOnClickListener(v -> {
                // A tap while the action area is shown only closes it, without opening details.
                if (swipeLayout.hasShow()) {
                    swipeLayout.toggleAction(false);
                } else if (onDetailClick != null && model != null && model.people != null) {
                    if (!UIHelper.validClickTime()) return;
                    // Taps on bot users open nothing.
                    if (InboxHelper.isBotUser(model.people.getId())) return;
                    onDetailClick.call(model.people, imgMain);
                }
            });
            _activeTextColor = itemView.getResources().getColor(R.color.text_primary_color);
            _inactiveTextColor = itemView.getResources().getColor(R.color.text_second_color);
        }

        @Override
        public void onBindData(PeopleUIModel item) {
            People people = item.people;

            // Example: an owner holder with a non-owner row enables swiping, while a non-owner
            // holder, or the owner's own row, disables it.
            swipeLayout.toggleSwipe(_isOwner && !item.isOwner);

            UIHelper.setVisibility(txtMemberInfo, item.isOwner);

            txtMain.setText(PeopleHelper.getFullName(itemView.getContext(), people));
            // A null person is drawn as active; only a known inactive person gets the secondary
            // color.
            txtMain.setTextColor(people == null || people.isActiveUser() ? _activeTextColor : _inactiveTextColor);

            // Bots get a fixed placeholder instead of a loaded avatar.
            if (people != null && InboxHelper.isBotUser(people.getId())) {
                imgMain.setImageResource(R.drawable.bot_place_holder);
            } else {
                UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
            }

            imgSub.setImageResource(item.isOnline ? R.drawable.status_online : R.drawable.status_offline);
        }

        public void toggle(boolean isForce) {
            // swipeLayout is null until onInitialize assigns it, so the call is skipped before
            // then.
            if (swipeLayout != null) {
                swipeLayout.toggleAction(isForce);
            }
        }

        public void hideLineView(boolean isHide) {
            lineView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }

        public void setOnDetailClickListener(Action2<People, ImageView> listener) {
            onDetailClick = listener;
        }
    }
}
