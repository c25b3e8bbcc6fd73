/*
 * Renders one inbox thread row in a RecyclerView and turns taps, long presses and swipe actions on
 * it into thread actions. onInitialize looks up the views and attaches every listener once.
 * onBindData and its private helpers refresh those views for each bound ThreadUIModel, and the
 * listeners read the currently bound `model` when they fire, so a reused holder always acts on its
 * latest item. A thread that is favorited and has a last message switches to a favorite layout:
 * the group avatars, time and preview line are hidden, and a single sender avatar and a bubble
 * show the message text, an image or video preview, or an attachment list. Tap versus long press
 * on the bubble text is worked out by hand in a touch listener, which shares `point` and
 * `isLongClick` with `longClickRunnable` and `onMessageClickListener`.
 */
package drataren.workmates.inbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.FavoriteMessageAction;
import drataren.workmates.inbox.action.MuteThreadAction;
import drataren.workmates.inbox.action.PinThreadAction;
import drataren.workmates.inbox.action.RemoveFavoriteThreadAction;
import drataren.workmates.inbox.action.UnarchiveThreadAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.EntityType;
import drataren.workmates.inbox.model.MatchedInfo;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.task.store.TaskHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ActionDialog;
import drataren.workmates.shared.ui.dialog.BottomOptionDialog;
import drataren.workmates.shared.ui.media.AnimateImageView;
import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.timeline.ui.gallery.VideoActivity;

import rx.functions.Action2;

public class ThreadViewHolder extends RecyclerViewHolder<ThreadUIModel> {
    /**
     * Where the last ACTION_DOWN landed on _txtMsgDetail, in that view's own coordinates.
     * onMessageClickListener turns it into a character offset to find a link under the finger.
     */
    private PointF point = new PointF();
    /**
     * Becomes true once the current gesture on _txtMsgDetail is settled and must no longer count
     * as a tap: the long press fired, the finger moved too far, or the tap was already handled.
     * Every ACTION_DOWN resets it to false.
     */
    private boolean isLongClick;
    /**
     * Posted 600 ms after ACTION_DOWN. If the gesture is still unsettled by then, it marks it a
     * long press and opens the favorite dialog, so the ACTION_UP that follows does not also open
     * the message.
     */
    private final Runnable longClickRunnable = () -> {
        if (isLongClick) {
            return;
        }
        isLongClick = true;
        showFavoriteDialog();
    };

    private AnimateImageView _imgMessageView;
    private TextView _txtMute,
            _txtPin,
            _txtSurvey,
            _txtEmpty,
            _txtMsgDetail,
            _txtTime,
            _txtMember,
            _txtMessage,
            _txtName,
            _txtDuration,
            _txtArchive;
    private ImageView _imgThird,
            _imgFirst,
            _imgSecond,
            _imgDetail,
            _imgUnread,
            _imgInboxBubble,
            _imgMute,
            _imgUnmute,
            _imgPin,
            _imgPinned,
            _imgArchive;
    private SwipeLayout _swipeLayout;
    private LoadingIndicator _loadingIndicator;
    private View _archiveView,
            _deleteView,
            _favoriteView,
            _detailView,
            _messageView,
            _moreView,
            _pinView,
            _muteView,
            _separatorView,
            _threadContentView;
    private ViewGroup _attachmentView;

    /**
     * Receives this holder and whether the swipe actions were revealed. When it is null, swiping
     * is switched off both here and in onBindData.
     */
    private final Action2<ThreadViewHolder, Boolean> _onSwipeAction;

    /**
     * Both colors are read from resources in onInitialize. _inactiveColor styles member text and
     * _searchColor highlights search matches.
     */
    private int _inactiveColor, _searchColor;

    /**
     * Lower and upper bounds for the preview image width in _setImageSize, taken as the window
     * width minus 180 dp and minus 100 dp.
     */
    private final int minImgWidth;
    private final int maxImgWidth;
    /**
     * Right padding of 24 dp that _bindMute puts on _txtMember only while the thread shows as
     * muted.
     */
    private final int _paddingRight;

    public ThreadViewHolder(View itemView, Action2<ThreadViewHolder, Boolean> onSwipeAction) {
        super(itemView);

        _onSwipeAction = onSwipeAction;
        Context context = itemView.getContext();
        // _swipeLayout is only assigned in onInitialize, so this call needs onInitialize to have
        // run before super(itemView) returns. Otherwise it throws.
        _swipeLayout.toggleSwipe(_onSwipeAction != null);
        _paddingRight = UIHelper.convertDpToPx(itemView, 24);

        // For example, a 1080 px wide window at a density of 3 gives max = 1080 - 300 = 780 px and
        // min = 1080 - 540 = 540 px.
        maxImgWidth = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(context.getResources(), 100);
        minImgWidth = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(context.getResources(), 180);
    }

    @Override
    protected void onInitialize() {
        _inactiveColor = ContextCompat.getColor(itemView.getContext(), R.color.text_second_color);
        _searchColor = ContextCompat.getColor(itemView.getContext(), R.color.text_search_bg_color);

        _imgPin = itemView.findViewById(R.id.imgPin);
        _imgMute = itemView.findViewById(R.id.imgMute);
        _imgThird = itemView.findViewById(R.id.imgThird);
        _imgFirst = itemView.findViewById(R.id.imgFirst);
        _imgDetail = itemView.findViewById(R.id.imgDetail);
        _imgSecond = itemView.findViewById(R.id.imgSecond);
        _imgUnread = itemView.findViewById(R.id.imgUnread);
        _imgUnmute = itemView.findViewById(R.id.imgUnmute);
        _imgPinned = itemView.findViewById(R.id.imgPinned);
        _imgArchive = itemView.findViewById(R.id.imgArchive);

        _detailView = itemView.findViewById(R.id.detailView);
        _messageView = itemView.findViewById(R.id.messageView);
        _swipeLayout = itemView.findViewById(R.id.swipeLayout);
        _favoriteView = itemView.findViewById(R.id.favoriteView);
        _imgMessageView = itemView.findViewById(R.id.imgMessageView);
        _attachmentView = itemView.findViewById(R.id.attachmentView);
        _imgInboxBubble = itemView.findViewById(R.id.imgInboxBubble);

        _txtPin = itemView.findViewById(R.id.txtPin);
        _txtMute = itemView.findViewById(R.id.txtMute);
        _txtTime = itemView.findViewById(R.id.txtTime);
        _txtName = itemView.findViewById(R.id.txtName);
        _txtEmpty = itemView.findViewById(R.id.txtEmpty);
        _txtSurvey = itemView.findViewById(R.id.txtSurvey);
        _txtMember = itemView.findViewById(R.id.txtMember);
        _txtMessage = itemView.findViewById(R.id.txtMessage);
        _txtArchive = itemView.findViewById(R.id.txtArchive);
        _txtDuration = itemView.findViewById(R.id.txtDuration);
        _txtMsgDetail = itemView.findViewById(R.id.txtMsgDetail);

        _pinView = itemView.findViewById(R.id.pinView);
        _muteView = itemView.findViewById(R.id.muteView);
        _moreView = itemView.findViewById(R.id.moreView);
        _deleteView = itemView.findViewById(R.id.deleteView);
        _archiveView = itemView.findViewById(R.id.archiveView);

        _separatorView = itemView.findViewById(R.id.separatorView);
        _loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
        _threadContentView = itemView.findViewById(R.id.threadContentView);

        // If the swipe actions are revealed, a tap on the row only closes them. The thread opens
        // only when nothing is revealed and an item is bound.
        itemView.setOnClickListener(v -> {
            if (_swipeLayout.hasShow()) {
                _swipeLayout.toggleAction(false);
                return;
            }

            if (model != null && model.item != null) {
                _openMessage();
            }
        });

        // Forwards each reveal or hide of the swipe actions to the owner, with this holder
        // attached.
        _swipeLayout.setSwipeAction(show -> {
            if (_onSwipeAction != null) {
                _onSwipeAction.call(ThreadViewHolder.this, show);
            }
        });

        // A tap on the favorite bubble reads model.model.item and picks a viewer by its content. A
        // file or a message with media opens the video player when InboxHelper finds a video
        // resource id, and otherwise a full-screen photo of the resource. A survey opens the
        // thread. Anything else shows the article image or the message URL as a photo, or opens
        // the thread when neither is set.
        _messageView.setOnClickListener(v -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            Activity activity = ApplicationState.getCurrentActivity();

            if (activity == null) {
                return;
            }

            MessageItem message = model != null && model.model != null ? model.model.item : null;
            // A missing MessageInfo becomes an empty one, so the type and media checks below need
            // no null tests.
            MessageInfo messageInfo = message != null && message.messageInfo != null ?
                    message.messageInfo : new MessageInfo();

            if (messageInfo.type == MessageType.FILE ||
                    !CollectionHelper.isEmpty(messageInfo.media)) {
                String resourceId = InboxHelper.getVideoResId(messageInfo);

                if (!StringHelper.isEmpty(resourceId)) {
                    VideoActivity.startActivity(activity, resourceId);
                } else {
                    PhotoViewHelper.show(activity, WebApiUrl.getResourceUrl(messageInfo.resource), null, messageInfo.resource);
                }
            } else if (messageInfo.type == MessageType.SURVEY) {
                _openMessage();
            } else {
                String url = messageInfo.article != null ?
                        messageInfo.article.imageUrl : messageInfo.url;

                if (!StringHelper.isEmpty(url)) {
                    PhotoViewHelper.show(activity, url, null);
                } else {
                    _openMessage();
                }
            }
        });

        // Both long presses go to showFavoriteDialog. It returns false when the bound message is
        // not favorited, which leaves the long press unconsumed.
        itemView.setOnLongClickListener(v -> showFavoriteDialog());

        _messageView.setOnLongClickListener(v -> showFavoriteDialog());

        // Pin toggles against the current state: a non-null pinnedAt means pinned, so the action
        // asks for the opposite. No views change here. The swipe actions are closed before the
        // action starts.
        _pinView.setOnClickListener(v -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            if (model == null || model.item == null) {
                return;
            }

            _swipeLayout.toggleAction(false, 0);

            boolean isPinned = model.item.pinnedAt != null;

            new PinThreadAction(model.item.id, !isPinned).start();
        });

        // The "more" menu is a bottom dialog. Option 0 archives or unarchives, with its label
        // chosen by the archive state when the menu opens. Option 1 deletes after a confirmation
        // and is tinted with the error color.
        _moreView.setOnClickListener(v -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            if (model == null || model.item == null) {
                return;
            }

            _swipeLayout.toggleAction(false);

            Context context = itemView.getContext();
            BottomOptionDialog dialog = new BottomOptionDialog(context, R.layout.bottom_select_option_dialog);

            // The option's handler checks model.item.archived again when tapped and runs
            // ArchiveThreadAction or UnarchiveThreadAction to match, each with a snackbar.
            dialog.setOption(0, context.getString(model.item.archived ? R.string.Unarchive : R.string.Archive), v1 -> {
                dialog.dismiss();

                if (!model.item.archived) {
                    new ArchiveThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_archived));
                }
                else {
                    new UnarchiveThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_unarchived));
                }
            });

            dialog.setOption(1, context.getString(R.string.delete), v1 -> {
                dialog.dismiss();

                ActionDialog actionDialog = new ActionDialog(itemView.getContext());

                actionDialog.setText(context.getString(R.string.Are_you_sure_you_want_to_delete_this_conversation),
                        context.getString(R.string.delete),
                        context.getString(R.string.take_me_back));

                // The delete and its snackbar run only if the user confirms in the second dialog.
                // "Take me back" leaves the thread untouched.
                actionDialog.setExecuteAction(() -> {
                    new DeleteThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_deleted));
                });

                actionDialog.show();
            });

            dialog.setOptionColor(1, ShareHelper.INSTANCE.getColor(context, R.color.errorBackground));

            dialog.show();
        });

        // Mute flips the current state and updates the bell, label and badge at once through
        // _bindMute, then sends the new state. isMuted holds the value after the toggle.
        _muteView.setOnClickListener(v -> {
            boolean isMuted = !model.item.muted;

            _bindMute(isMuted);

            new MuteThreadAction(model.item.id, isMuted).start();
        });

        // The survey button needs a non-empty URL in model.model.info. It hands the URL to
        // TaskHelper.processSurvey along with a callback that opens it through processURL.
        _txtSurvey.setOnClickListener(v -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            Context context = itemView.getContext();
            String url = model != null && model.model != null && model.model.info != null ?
                    model.model.info.url : null;

            if (context != null && !StringHelper.isEmpty(url)) {
                TaskHelper.INSTANCE.processSurvey(context, url,
                        () -> ShareHelper.INSTANCE.processURL(context, url));
            }
        });

        // Only visible for archived threads (see onBindData). The thread is deleted only after the
        // user confirms.
        _deleteView.setOnClickListener(v -> {
            if (model != null && model.item != null) {
                ActionDialog dialog = new ActionDialog(itemView.getContext());
                dialog.setText(itemView.getContext().getString(R.string.Are_you_sure_you_want_to_delete_this_conversation),
                        itemView.getContext().getString(R.string.delete),
                        itemView.getContext().getString(R.string.take_me_back));

                dialog.setExecuteAction(() -> {
                    new DeleteThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_deleted));
                });

                dialog.show();
            }
        });

        // Only visible for archived threads. It archives or unarchives according to the current
        // flag and shows the matching snackbar.
        _archiveView.setOnClickListener(v -> {
            if (model != null) {
                if (!model.item.archived) {
                    new ArchiveThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_archived));
                }
                else {
                    new UnarchiveThreadAction(model.item.id).start();
                    SnackBarMessage.showNotification(itemView.getContext().getString(R.string.Conversation_unarchived));
                }
            }
        });

        // Tap and long press are detected by hand so link spans and the favorite dialog both work
        _txtMsgDetail.setOnTouchListener((v, event) -> {
            // A press starts the 600 ms long-press timer and records where it landed, for the
            // movement check and for link lookup on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isLongClick = false;
                v.postDelayed(longClickRunnable, 600);
                point = new PointF(event.getX(), event.getY());
            }
            // Moving more than 8 px on either axis cancels both the tap and the long press. For
            // example, a press at (100, 50) that moves to (105, 59) has a y distance of 9 and is
            // dropped.
            if (event.getAction() == MotionEvent.ACTION_MOVE && !isLongClick) {
                float x = Math.abs(event.getX() - point.x);
                float y = Math.abs(event.getY() - point.y);
                if (x > 8 || y > 8) {
                    isLongClick = true;
                    v.removeCallbacks(longClickRunnable);
                }
            }
            // If nothing settled the gesture first, ACTION_UP counts as a tap and is routed to
            // onMessageClickListener, while ACTION_CANCEL only stops the timer. Setting
            // isLongClick first keeps the gesture from being handled twice.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (!isLongClick) {
                    isLongClick = true;
                    if (event.getAction() == MotionEvent.ACTION_UP) onMessageClickListener();
                    v.removeCallbacks(longClickRunnable);
                }
            }
            // Returning true consumes every event. The TextView's own touch handling therefore
            // never sees these touches, and the manual logic above does all click and long-press
            // work on this view.
            return true;
        });
    }

    @Override
    public void onBindData(ThreadUIModel item) {
        // The search term goes to at most one target, chosen by matchedInfo.entityType: the thread
        // name, the message text or the member list. With no matchedInfo, nothing is highlighted.
        String search = null, messageSearch = null, memberSearch = null;
        if (item.item.matchedInfo != null) {
            if (item.item.matchedInfo.entityType == EntityType.Message.getValue()) {
                messageSearch = item.search;
            } else if (item.item.matchedInfo.entityType == EntityType.Member.getValue()) {
                memberSearch = item.search;
            } else if (item.item.matchedInfo.entityType == EntityType.Thread.getValue()) {
                search = item.search;
            }
        }

        List<People> peopleList = item.realMembers;
        MessageItem lastMessage = item.item.lastMessage;
        int memberSize = peopleList != null ? peopleList.size() : 0;
        boolean isEmpty = StringHelper.isEmpty(item.item.name);
        boolean isOne = InboxHelper.isOneToOneThread(item.item);
        // The favorite layout needs both the favorited flag and a last message to show. A
        // favorited thread with no last message is bound as a normal row.
        boolean isFavoriteThread = item.item.isFavorited && lastMessage != null;
        // The time comes from the last message's sentAt, or from the thread's updatedAt when there
        // is no last message. It is converted from UTC before formatting.
        Date lastUpdatedAt = lastMessage != null ? lastMessage.sentAt : item.item.updatedAt;

        if (isEmpty) {
            _txtName.setText(itemView.getContext().getString(R.string.No_Subject));
        }
        else {
            Spannable spannable = ShareHelper.INSTANCE.searchSpan(item.item.name, search,
                    _searchColor, true);
            _txtName.setText(spannable);
        }
        // Holders are reused, so any swipe actions left revealed by the previous item are closed
        // first.
        _swipeLayout.toggleAction(false);
        // Favorite rows never show the muted or pinned state.
        _bindMute(item.item.muted && !isFavoriteThread);
        _bindPinned(item.item.pinnedAt != null && !isFavoriteThread);
        // With a message search term, the preview shows the matched content with the term
        // highlighted, and the time comes from the match's sortingDate rather than from the last
        // message.
        if (StringHelper.isEmpty(messageSearch)) {
            _txtMessage.setText(item.getLastMessageText(itemView.getContext()));
            _txtTime.setText(InboxHelper.getThreadTimeText(itemView.getContext(), DateTimeHelper.utcToLocal(lastUpdatedAt)));
        }
        else {
            Spannable spannable = ShareHelper.INSTANCE.searchSpan(item.item.matchedInfo.content, messageSearch,
                    _searchColor, true);
            _txtMessage.setText(spannable);
            _txtTime.setText(InboxHelper.getThreadTimeText(itemView.getContext(), DateTimeHelper.utcToLocal(item.item.matchedInfo.sortingDate)));
        }
        // The name is hidden for one-to-one threads and for favorite rows. Swiping is off for
        // favorite rows as well.
        UIHelper.setVisibility(_txtName, !isOne && !isFavoriteThread);
        _swipeLayout.toggleSwipe(_onSwipeAction != null && !isFavoriteThread);
        _txtArchive.setText(itemView.getContext().getString(item.item.archived ? R.string.Unarchive : R.string.Archive));

        // A survey thread shows the bot placeholder in the first avatar. The non-favorite branch
        // below then skips _imgFirst so this image stays.
        if (item.isSurvey) {
            _imgFirst.setVisibility(View.VISIBLE);
            _imgFirst.setImageResource(R.drawable.bot_place_holder);
        }

        if (isFavoriteThread) {
            People people = item.model != null ? item.model.people : null;
            List<People> peopleList1 = new ArrayList<>();
            // isMe compares the favorited message's sender with the bound model's loginUserId. It
            // decides the bubble colors in _bindFavorite.
            boolean isMe = people != null && StringHelper.equals(people.employeeId, model.loginUserId);

            peopleList1.add(people);
            _bindImageAvatar(_imgDetail, people);
            UIHelper.setVisibility(_imgFirst, false);
            UIHelper.setVisibility(_imgThird, false);
            UIHelper.setVisibility(_imgSecond, false);
            _bindFavorite(isFavoriteThread, item, lastMessage, isMe, messageSearch);
            // In the favorite layout the member line lists only the message's sender, and
            // item.loginUserId is passed to getMemberText.
            _txtMember.setText(InboxHelper.getMemberText(itemView.getContext(), peopleList1, memberSearch, _inactiveColor, _searchColor, item.loginUserId));
        }
        else {
            UIHelper.setVisibility(_imgDetail, false);
            // The first three members fill the first, second and third avatars. Empty slots turn
            // INVISIBLE and keep their space, so with 2 members only _imgThird is blank.
            _bindImageAvatar(_imgThird, memberSize > 2 ? peopleList.get(2) : null);
            if (!item.isSurvey) {
                _bindImageAvatar(_imgFirst, memberSize > 0 ? peopleList.get(0) : null);
            }
            _bindImageAvatar(_imgSecond, memberSize > 1 ? peopleList.get(1) : null);
            _txtMember.setText(InboxHelper.getMemberText(itemView.getContext(), peopleList, memberSearch, _inactiveColor, _searchColor, null));
        }
        _imgArchive.setBackgroundResource(item.item.archived ? R.drawable.ic_unarchive : R.drawable.ic_archive);

        // The "No Subject" placeholder is shown at half opacity, and real names are reset to full
        // opacity because holders are reused.
        if (isEmpty) {
            _txtName.setAlpha(0.5f);
        }
        else {
            _txtName.setAlpha(1f);
        }
        UIHelper.setVisibility(_txtTime, !isFavoriteThread);
        UIHelper.setVisibility(_txtMessage, !isFavoriteThread);
        UIHelper.setVisibility(_favoriteView, isFavoriteThread);

        // Unarchived threads offer pin and more as swipe actions. Archived threads offer delete
        // and archive instead, and the archive button then unarchives.
        _pinView.setVisibility(item.item.archived ? View.GONE : View.VISIBLE);
        _moreView.setVisibility(item.item.archived ? View.GONE : View.VISIBLE);
        // The last pinned row shows a separator instead of the gray bottom border.
        _separatorView.setVisibility(item.isLastPin ? View.VISIBLE : View.GONE);
        _deleteView.setVisibility(item.item.archived ? View.VISIBLE : View.GONE);
        _archiveView.setVisibility(item.item.archived ? View.VISIBLE : View.GONE);
        _threadContentView.setBackgroundResource(item.isLastPin ? 0 : R.drawable.gray_border_bottom);
        // The unread dot shows only when unreadCount is not 0, and never on favorite rows.
        _imgUnread.setVisibility(item.item.unreadCount == 0 || isFavoriteThread ? View.GONE : View.VISIBLE);
    }

    /**
     * The label, bell icon, unmute badge and member padding all follow isMuted. The label and icon
     * offer the opposite action, so a muted thread reads "Unmute".
     */
    private void _bindMute(boolean isMuted) {
        _txtMute.setText(itemView.getContext().getString(isMuted ? R.string.Unmute : R.string.mute));
        _txtMember.setPadding(0, 0, isMuted ? _paddingRight : 0, 0);

        _imgUnmute.setVisibility(isMuted ? View.VISIBLE : View.GONE);
        _imgMute.setImageResource(isMuted ? R.drawable.icn_fill_notification : R.drawable.icn_fill_notification_off);
    }

    /**
     * The pinned badge shows the state. The swipe label and icon offer the opposite action, unpin
     * or pin.
     */
    private void _bindPinned(boolean isPinned) {
        _imgPinned.setVisibility(isPinned ? View.VISIBLE : View.GONE);
        _txtPin.setText(itemView.getContext().getString(isPinned ? R.string.unpin : R.string.pin));
        _imgPin.setImageResource(isPinned ? R.drawable.icn_fill_keep_off : R.drawable.icn_fill_keep);
    }

    /**
     * The old image is cleared first so a reused view never shows the previous avatar while a new
     * one loads. A null person leaves the slot INVISIBLE, not GONE, so the layout does not shift.
     */
    private void _bindImageAvatar(ImageView imageView, People people) {
        imageView.setImageDrawable(null);
        imageView.setVisibility(people != null ? View.VISIBLE : View.INVISIBLE);

        if (people != null) {
            // Bot members get the local bot placeholder, and everyone else gets their profile
            // image loaded from a resource URL.
            if (InboxHelper.isBotUser(people.getId())) {
                imageView.setImageResource(R.drawable.bot_place_holder);
            }
            else {
                UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(people));
            }
        }
    }

    /**
     * Fills the favorite bubble from the last message and does nothing outside the favorite
     * layout. Views are shown and cleared first, then the preview and attachments are loaded, then
     * the text is set, and finally the bubble colors follow the sender.
     */
    private void _bindFavorite(boolean isFavoriteThread, ThreadUIModel item, MessageItem lastMessage, boolean isMe, String search) {
        if (!isFavoriteThread || lastMessage == null) {
            return;
        }
        MessageInfo messageInfo = lastMessage.messageInfo != null ? lastMessage.messageInfo : new MessageInfo();


        // noMedia and noAttachments are true when their lists are empty. showContent is therefore
        // true when there is media, attachments, an article, a file or a GIF.
        boolean isArticle = messageInfo.article != null,
                isFile = messageInfo.type == MessageType.FILE,
                isSurvey = messageInfo.type == MessageType.SURVEY,
                isGif = messageInfo.type == MessageType.GIF,
                noMedia = CollectionHelper.isEmpty(messageInfo.media),
                isMessage = !StringHelper.isEmpty(lastMessage.content),
                noAttachments = CollectionHelper.isEmpty(messageInfo.attachments),
                showContent = !noMedia || !noAttachments || isArticle || isFile || isGif;

        // Attachment rows are rebuilt from scratch on every bind, so rows from a previous item
        // never pile up.
        _attachmentView.removeAllViews();
        UIHelper.setVisibility(_detailView, isMessage);
        UIHelper.setVisibility(_attachmentView, !noAttachments);
        // The spinner applies only to image previews, meaning content without attachments. Each
        // load callback below hides it.
        UIHelper.setVisibility(_loadingIndicator, showContent && noAttachments);
        _messageView.setBackgroundResource(showContent ? R.drawable.guest_message_bg : 0);
        // Survey messages show both the empty-state text and the survey button.
        _txtEmpty.setVisibility(isSurvey ? View.VISIBLE : View.GONE);
        _txtSurvey.setVisibility(isSurvey ? View.VISIBLE : View.GONE);
        // Clears the previous image and duration first, with or without content, so a recycled row
        // never shows the last bound message's preview.
        _imgMessageView.setImageDrawable(null);
        ShareHelper.INSTANCE.visibleView(_txtDuration, false);

        if (showContent) {
            // Only the first media item is previewed. Its thumbnail resource is preferred over the
            // full resource, and with no media the message's own resource, width and height are
            // used.
            MessageMedia messageMedia = !noMedia ? messageInfo.media.get(0) : null;
            Double durationSecond = InboxHelper.getDurationInSeconds(messageInfo);
            // The text width is measured so that _setImageSize can keep the preview at least as
            // wide as the caption, clamped to the width bounds.
            int messageWidth = UIHelper.measureTextWidth(lastMessage.content,
                    _txtMsgDetail.getTextSize(), _txtMsgDetail.getTypeface());
            Integer broadcastingWidth = messageMedia != null ? messageMedia.width : messageInfo.width;
            Integer broadcastingHeight = messageMedia != null ? messageMedia.height : messageInfo.height;
            String resourceId = messageMedia != null ? (messageMedia.thumbnailResourceId != null ?
                    messageMedia.thumbnailResourceId : messageMedia.resourceId) : messageInfo.resource;

            _loadingIndicator.showIndicator();
            ShareHelper.INSTANCE.visibleView(_attachmentView, !noAttachments);
            _setImageSize(_imgMessageView, broadcastingWidth, broadcastingHeight, messageWidth);

            if (!noAttachments) {
                int margin = UIHelper.convertDpToPx(_attachmentView, 1);
                // Each attachment gets one inflated row, with an icon picked from the file
                // extension, a 1 dp top margin and a click handler that opens the file through
                // _onAttachmentClick.
                for (MessageAttachment attachment : messageInfo.attachments) {
                    View attachmentView = LayoutInflater.from(_attachmentView.getContext())
                            .inflate(R.layout.attachment_list_item, _attachmentView, false);

                    if (attachmentView instanceof TextView) {
                        Context context = _attachmentView.getContext();
                        TextView fileNameTxt = ((TextView) attachmentView);
                        ViewGroup.LayoutParams layoutParams = fileNameTxt.getLayoutParams();
                        String fileExtension = ShareHelper.INSTANCE.getFileExtension(attachment.name);
                        int fileIcon = ShareHelper.INSTANCE.getFileIconItem(null, fileExtension);
                        fileNameTxt.setBackgroundColor(ShareHelper.INSTANCE.getColor(context, R.color.background_sub_color));
                        fileNameTxt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, fileIcon), null, null, null);
                        fileNameTxt.setOnClickListener(v -> _onAttachmentClick.call(attachment));

                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, margin, 0, 0);
                        }
                        fileNameTxt.setText(attachment.name);
                    }
                    _attachmentView.addView(attachmentView);
                }
            }

            // With neither a file nor media, the preview is the article image, or else the message
            // URL. Otherwise the resource is loaded through the API and a duration label appears
            // once loading finishes, only when the duration is above 0.
            if (!isFile && noMedia) {
                String url = isArticle ? messageInfo.article.imageUrl : messageInfo.url;
                ImageHelper.loadImage(_imgMessageView, url, 0, (result, error) ->
                _loadingIndicator.hideIndicator());
            }
            else {
                ImageHelper.loadImageFromApi(_imgMessageView, WebApiUrl.getResourceUrl(resourceId), (result, error) -> {
                    _loadingIndicator.hideIndicator();

                    ShareHelper.INSTANCE.visibleView(_txtDuration, durationSecond != null && durationSecond > 0);
                    _txtDuration.setText(drataren.workmates.shared.business.ShareHelper.getDurationText(durationSecond));
                });
            }
        }

        // With a search term, the bubble highlights matchedInfo.content, not the last message's
        // content. Without one, the text is built by InboxHelper.getMessageText.
        if (isMessage) {
            UIHelper.setVisibility(_detailView, true);

            if (StringHelper.isEmpty(search)) {
                _txtMsgDetail.setText(InboxHelper.getMessageText(itemView.getContext(),
                        model.model, model.loginUserId, lastMessage.content, true));
            }
            else {
                Spannable spannable = ShareHelper.INSTANCE.searchSpan(item.item.matchedInfo.content,
                        search, _searchColor, false);
                _txtMsgDetail.setText(spannable);
            }
        }

        // Messages sent by the logged-in user get the "mine" tint and backgrounds, and all others
        // get the "guest" ones. This block sets _messageView's background last, so its choice is
        // the one that shows.
        if (isMe) {
            ColorStateList iconColor = ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                    R.color.bg_inbox_message_mine_color));

            _imgInboxBubble.setImageTintList(iconColor);
            _detailView.setBackgroundResource(R.drawable.mine_message_bg);
            _messageView.setBackgroundResource(showContent ? R.drawable.mine_message_bg : 0);
        }
        else {
            ColorStateList iconColor = ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                    R.color.bg_inbox_message_guest_color));

            _imgInboxBubble.setImageTintList(iconColor);
            _detailView.setBackgroundResource(R.drawable.guest_message_bg);
            _messageView.setBackgroundResource(showContent ? R.drawable.guest_message_bg : 0);
        }
    }

    /**
     * Maps the recorded touch point to a character in the laid-out text. It removes the total
     * padding, adds the scroll offset, finds the line from y and the offset from x, then looks for
     * a ClickableSpan at that offset. For example, a touch at (120, 40) with left and top padding
     * of 16 and 8 and no scroll checks (104, 32). A URLSpan goes to processURL, any other span
     * gets its own onClick, and no span opens the thread.
     */
    private void onMessageClickListener() {
        TextView widget = _txtMsgDetail;
        // newSpannable gives a Spannable view of the text, so getSpans can find the link spans of
        // the current text.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(widget.getText());
        int x = (int) point.x;
        int y = (int) point.y;
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        if (link.length != 0) {
            // When spans overlap at the offset, only the first one found is used.
            ClickableSpan span = link[0];
            if (span instanceof URLSpan) {
                URLSpan urlSpan = (URLSpan) span;
                ShareHelper.INSTANCE.processURL(itemView.getContext(), urlSpan.getURL());
            }
            else {
                span.onClick(widget);
            }
        }
        else {
            _openMessage();
        }
    }

    /**
     * Returns false, leaving the long press unconsumed, unless the bound model.model.item is
     * favorited. The dialog hides option 0 and offers only removal. Removal clears the thread's
     * favorite flag in memory, then starts both the message-level and the thread-level removal
     * actions.
     */
    private boolean showFavoriteDialog() {
        MessageItem favoriteMessage = model != null && model.model != null ? model.model.item :  null;
        if (favoriteMessage == null || !favoriteMessage.isFavorited) {
            return false;
        }

        Context context = itemView.getContext();
        BottomOptionDialog dialog = new BottomOptionDialog(itemView.getContext(), R.layout.bottom_select_option_dialog);

        dialog.hideOption(0);
        dialog.setOption(1, context.getString(R.string.remove_from_favorite), v -> {
            model.item.isFavorited = false;
            new FavoriteMessageAction(model.item.id, favoriteMessage, false)
                    .start();
            new RemoveFavoriteThreadAction(model.item.id, favoriteMessage.id).start();
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }

    /**
     * Ignores taps that come too soon after the last accepted one. A message search match is
     * forwarded as it is. For a favorited thread, a MatchedInfo of Message type is built from the
     * favorited message's id, content, sentAt and sender, so MessageActivity gets that message as
     * the match.
     */
    private void _openMessage() {
        if (model == null || model.item == null || !UIHelper.validClickTime()) {
            return;
        }

        MatchedInfo matchedInfo = null;

        if (model.item.matchedInfo != null && model.item.matchedInfo.entityType == EntityType.Message.getValue()) {
            matchedInfo = model.item.matchedInfo;
        }
        else if (model.item.isFavorited && model.model != null && model.model.item != null) {
            MessageItem messageItem = model.model.item;

            matchedInfo = new MatchedInfo();
            matchedInfo.id = messageItem.id;
            matchedInfo.content = messageItem.content;
            matchedInfo.sortingDate = messageItem.sentAt;
            matchedInfo.entityType = EntityType.Message.getValue();
            matchedInfo.sentBy = messageItem.sentBy != null ? messageItem.sentBy.id : null;
        }

        MessageActivity.startActivity(itemView.getContext(),
                model.item.id, model.item.archived, matchedInfo, model.search, null);
    }

    /**
     * Sizes the preview while keeping the image's aspect ratio. A missing or 0 width or height
     * falls back to minImgWidth. The caption width is clamped into [min, max]. Wider images shrink
     * to max, and images narrower than the clamped caption width grow to it. With min 540 and max
     * 780, a 1560x1040 image becomes 780x520, and a 270x180 image with a 300 px caption grows to
     * 540x360.
     */
    private void _setImageSize(ImageView imageView, Integer width, Integer height, int messageWidth) {
        if (width == null || width == 0) {
            width = minImgWidth;
        }
        if (height == null || height == 0) {
            height = minImgWidth;
        }

        int minWidth = minImgWidth;
        int maxWidth = maxImgWidth;
        int widthTextContent = messageWidth >= maxWidth ? maxWidth :
                messageWidth < minWidth ? minWidth : messageWidth;

        if (width > maxWidth) {
            double value = (width * 1.0) / maxWidth;
            width = (int) (width / value);
            height = (int) (height / value);
        } else if (width < widthTextContent) {
            double value = (width * 1.0) / (widthTextContent);
            width = (int) (width / value);
            height = (int) (height / value);
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        params.width = width;
    }

    /**
     * Lets the owner reveal or hide this row's swipe actions. It does nothing if the swipe layout
     * was never found.
     */
    public void toggle(boolean show) {
        if (_swipeLayout != null) {
            _swipeLayout.toggleAction(show);
        }
    }
    
    /**
     * Handles taps on attachment rows and ignores taps too soon after the last accepted one. The
     * attachment's resource id and name go to ShareHelper.processFile, and the path handed to its
     * callback is opened with openFile.
     */
    private final IAction1<MessageAttachment> _onAttachmentClick = model -> {
        if (!ShareHelper.INSTANCE.validClick())  return; 
        if (model == null) return;
        ShareHelper.INSTANCE.processFile(itemView.getContext(), model.resourceId, model.name, path ->
                ShareHelper.INSTANCE.openFile(itemView.getContext(), path));
    };

}
