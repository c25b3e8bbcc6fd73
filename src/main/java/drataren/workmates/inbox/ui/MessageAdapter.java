/*
 * Shows a chat thread as a list with three row kinds: system notices, other people's messages and
 * the user's own. Rows are sorted with unsent messages after sent ones and then by send time.
 * Unsent system messages and empty items are dropped. A pass over the shown list sets grouping
 * flags on each row: whether to show the sender name, a time header, and whether the next row
 * continues the same sender's run. Subclasses attach listeners through onCreateViewHolderEvent.
 * The pin and favorite callbacks set here run from the options dialog that a long press opens.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.Typeface;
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

import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.inbox.action.SoftDeleteMessageAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageStatus;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.task.store.TaskHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.dialog.BottomOptionDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

/**
 * Subclasses must implement onCreateViewHolderEvent, which runs once for every holder this adapter
 * creates.
 */
public abstract class MessageAdapter extends HeaderAndFooterRecyclerAdapter<MessageUIModel, MessageAdapter.MessageItemViewHolder> {
    /**
     * Largest gap that can pass without a new time header: 3,600,000 ms, measured from the time of
     * the last header, not from the previous row.
     */
    private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;
    /**
     * The three row kinds returned by onGetItemViewType; onCreateDataViewHolder inflates a
     * different layout and holder class for each.
     */
    private static final int SYSTEM_VIEW_TYPE = 0;
    private static final int GUEST_VIEW_TYPE = 1;
    private static final int MY_VIEW_TYPE = 2;
    /**
     * Delay in milliseconds before the hand-made long press fires; it is posted on ACTION_DOWN on
     * the message text.
     */
    private static final long LONG_CLICK_DURATION = 600L;
    /**
     * Distance in event coordinates, on either axis, that a finger may move after ACTION_DOWN
     * before the pending long press is cancelled.
     */
    private static final float TOUCH_MOVE_SIZE = 8.0F;

    /**
     * Compared with each message's sentBy.id to decide whether the row is the user's own or a
     * guest's.
     */
    protected final String userId;
    /**
     * Upper width bound for message text, images and attachment rows.
     */
    protected final int maxImgWidth;
    /**
     * Lower width bound used by _setImageSize, and the fallback side length when an image has no
     * known size.
     */
    protected final int minImgWidth;
    protected boolean _allowPin;
    protected IAction1<MessageUIModel> _pinAction;
    protected IAction1<MessageUIModel> _favoriteAction;

    public MessageAdapter(Context context, String userId) {
        this.userId = userId;
        // Example: in a 1080 px window where 100 dp is 300 px and 180 dp is 540 px, the maximum is
        // 780 and the minimum is 540.
        this.maxImgWidth = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(context.getResources(), 100);
        this.minImgWidth = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(context.getResources(), 180);
    }

    @Override
    protected int onGetItemViewType(MessageUIModel model) {
        if (model.isSystemMessage())
            return SYSTEM_VIEW_TYPE;
        return model.isGuestMessage ? GUEST_VIEW_TYPE : MY_VIEW_TYPE;
    }

    @Override
    protected int onSort(final MessageUIModel model1, final MessageUIModel model2) {
        final MessageItem e1 = model1.item;
        final MessageItem e2 = model2.item;
        if (!e1.isSynchronized() && e2.isSynchronized())
            return 1;
        if (e1.isSynchronized() && !e2.isSynchronized())
            return -1;
        return DateTimeHelper.compareDate(e1.sentAt, e2.sentAt);
    }

    @Override
    protected boolean isMatchedFilter(final MessageUIModel itemModel, final String filter) {
        return (!itemModel.isSystemMessage() || itemModel.item.isSynchronized())
                && !itemModel.item.isEmpty();
    }

    @Override
    protected List<MessageUIModel> onBuildDisplayedData(Collection<MessageUIModel> filterData) {
        final List<MessageUIModel> displayedData = super.onBuildDisplayedData(filterData);
        if (!CollectionHelper.isEmpty(displayedData)) {
            MessageUIModel prevItem = null;
            // prevDate starts at 0, so the first row always gets a time header.
            long prevDate = 0, currentDate;
            boolean showTime, showInfo, match;
            for (MessageUIModel item : displayedData) {
                final People people = item.people;
                currentDate = item.getLocalSentDate().getTime();
                // A row with no People record counts as an active user.
                item.isActiveUser = (people == null || people.isActiveUser());
                item.isGuestMessage = !StringHelper.equals(userId, item.item.sentBy.id);
                // The sender name shows only on guest rows that start a new sender run. Example:
                // guest rows from A, A, B give true, false, true. The user's own rows always get
                // false.
                showInfo = item.isGuestMessage && (prevItem == null || !prevItem.item.sentBy.id.equals(item.item.sentBy.id));
                showTime = false;
                // The previous row is marked in range when this row has the same sender. A system
                // row does not change the previous row's flag, so its own flag decides grouping.
                // The flag is written, and lastChanged stamped, only when it actually changes.
                if (prevItem != null && !item.isSystemMessage()) {
                    match = prevItem.item.sentBy.id.equals(item.item.sentBy.id);
                    if (prevItem.item.isInRange != match) {
                        prevItem.lastChanged = new Date();
                        prevItem.item.isInRange = match;
                    }
                }
                // A header is added only when this row is more than an hour after the last header.
                // Example: with a header at 10:00, a row at 10:59 gets none and a row at 11:01
                // gets one. That row then becomes the new reference point.
                if (prevDate + HOUR_IN_MILLIS < currentDate) {
                    // A time header always ends the previous run, so the previous row is forced
                    // out of range even if the sender is the same.
                    if (prevItem != null) {
                        prevItem.item.isInRange = false;
                        prevItem.lastChanged = new Date();
                    }
                    prevDate = currentDate;
                    showTime = true;
                }
                // The old flags are compared before they are overwritten, so lastChanged moves
                // only when showInfo or showTime really flips.
                if (item.item.showInfo != showInfo || item.item.showTime != showTime)
                    item.lastChanged = new Date();

                item.item.showInfo = showInfo;
                item.item.showTime = showTime;
                prevItem = item;
            }
        }
        return displayedData;
    }

    @Override
    protected void onBindDataViewHolder(MessageAdapter.MessageItemViewHolder holder, int position) {
        // The holder gets the position and the whole shown list, not a single model.
        holder.bindData(position, displayedData);
    }

    @Override
    protected MessageAdapter.MessageItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        MessageItemViewHolder itemViewHolder;
        View itemView;
        if (viewType == SYSTEM_VIEW_TYPE) {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.message_system_item, parent, false);
            itemViewHolder = new MessageItemViewHolder(itemView);
        } else {
            if (viewType == GUEST_VIEW_TYPE) {
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.message_guest_item, parent, false);
                itemViewHolder = new MessageGuestItemViewHolder(itemView);
            } else {

                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.message_my_item, parent, false);
                itemViewHolder = new MessageMyItemViewHolder(itemView);
            }
        }
        onCreateViewHolderEvent(itemViewHolder);
        return itemViewHolder;
    }

    //Pin functions
    public void setAllowPin(boolean enablePin) {
        this._allowPin = enablePin;
    }

    /**
     * Called with the row's model when Pin or Unpin is tapped. If it is null, the tap only closes
     * the dialog.
     */
    public void setPinAction(IAction1<MessageUIModel> action) {
        this._pinAction = action;
    }

    /**
     * Called with the row's model when the favorite option is tapped. If it is null, the tap only
     * closes the dialog.
     */
    public void setFavoriteAction(IAction1<MessageUIModel> action) {
        this._favoriteAction = action;
    }

    protected abstract void onCreateViewHolderEvent(final MessageItemViewHolder holder);

    /* ---------------------------------------------------------------------------------------------
    ||                                   Classes
    ||--------------------------------------------------------------------------------------------*/
    public class MessageItemViewHolder extends RecyclerViewHolder<MessageUIModel> {
        protected ImageView imgInboxBubble;
        protected ViewGroup messageView;
        protected TextView txtMessage;
        protected TextView txtDate;
        /**
         * Shared by the touch listener and longClickRunnable. True means the current gesture is
         * already used up, because the long press fired, the finger moved, the gesture was
         * cancelled or a tap was handled.
         */
        protected boolean isLongClick;

        protected Delegate<MessageUIModel> _itemClickListener;
        /**
         * Where the last ACTION_DOWN landed inside txtMessage. onMessageClickListener uses it to
         * find the touched character.
         */
        protected PointF point = new PointF();
        /**
         * The guard makes the long press fire at most once per gesture. In this base holder
         * showDeleteDialog does nothing.
         */
        protected Runnable longClickRunnable = () -> {
            if (isLongClick) return;
            isLongClick = true;
            showDeleteDialog();
        };
        /**
         * Sends the tap to the delegate only when both a bound model and a listener are present.
         */
        private final View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (model != null && _itemClickListener != null)
                    _itemClickListener.execute(view, model);
            }
        };

        public MessageItemViewHolder(View itemView) {
            super(itemView);
        }

        /************************************************************
         * PROTECTED METHODS
         ************************************************************/
        @Override
        protected void onInitialize() {
            imgInboxBubble = (ImageView) itemView.findViewById(R.id.imgInboxBubble);
            messageView = (ViewGroup) itemView.findViewById(R.id.messageView);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            // Text is capped at the same width as the largest image, so bubbles share one width
            // limit.
            txtMessage.setMaxWidth(maxImgWidth);
        }

        @Override
        public void onBindData(MessageUIModel item) {
            txtDate.setVisibility(View.GONE);
            txtMessage.setVisibility(View.GONE);
            txtMessage.setTypeface(null, Typeface.NORMAL);
            ShareHelper.INSTANCE.setAlphaView(txtMessage, true);

            if (item.item.isSynchronized()) {
                boolean showText = item.isSystemMessage() || item.isLinkMessage();
                txtMessage.setVisibility(showText ? View.VISIBLE : View.GONE);
                txtDate.setVisibility(item.item.showTime && showText ? View.VISIBLE : View.GONE);
                txtDate.setText(DateTimeHelper.getRelativeDate(item.getLocalSentDate()).toUpperCase());
                txtMessage.setText(item.getMessageText(itemView.getContext(), userId, item.nickName));
            }

            // Set again on every bind, so the tap always reaches the current delegate and model.
            itemView.setOnClickListener(_onItemViewClickListener);
        }

        public void setOnItemClickListener(final Delegate<MessageUIModel> itemClickListener) {
            _itemClickListener = itemClickListener;
        }

        /**
         * Turns the stored touch point into a character offset. It subtracts the total padding,
         * adds the scroll offset, then asks the layout for the line and the horizontal offset.
         * Only the first clickable span at that offset is used. URL spans go through
         * ShareHelper.processURL, and any other span gets its own onClick.
         */
        protected void onMessageClickListener() {
            TextView widget = txtMessage;
            CharSequence text = widget.getText();
            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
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
                ClickableSpan span = link[0];
                if (span instanceof URLSpan) {
                    URLSpan links = (URLSpan) span;
                    String s = links.getURL();
                    ShareHelper.INSTANCE.processURL(itemView.getContext(), s);
                } else
                    span.onClick(widget);
            }
        }

        /**
         * Does nothing here, so long presses on system rows do nothing; the holders for guest and
         * own messages override it.
         */
        protected void showDeleteDialog() {

        }
    }

    /**
     * Shared holder for guest and own messages: media, attachments, deleted state, pin and
     * favorite icons, a hand-made long press and the options dialog. isMine decides which delete
     * options the dialog offers.
     */
    public class MessageAdditionItemViewHolder extends MessageAdapter.MessageItemViewHolder {
        /**
         * Stops a second options dialog from opening while one is showing; the dialog's dismiss
         * listener clears it.
         */
        public boolean showDialog;
        public final boolean isMine;
        public final ImageView imgPin;
        public final ImageView imgFavorite;
        public final TextView txtAdditionInfo;
        public final TextView txtDuration;
        public final ViewGroup gifImageContainer;
        public final ImageView gifImageView;
        public final ViewGroup attachmentView;
        public final LoadingIndicator indFileLink;
        /**
         * Fetches the attachment by resource id and name through processFile, then opens the
         * resulting file. A null attachment is ignored.
         */
        private final IAction1<MessageAttachment> _onAttachmentClick = attachment -> {
            if (attachment == null) return;
            ShareHelper.INSTANCE.processFile(itemView.getContext(), attachment.resourceId, attachment.name, file -> ShareHelper.INSTANCE.openFile(itemView.getContext(), file));
        };

        public MessageAdditionItemViewHolder(View itemView, boolean isMine) {
            super(itemView);
            this.isMine = isMine;
            imgPin = (ImageView) findViewById(R.id.imgPin);
            imgFavorite = (ImageView) findViewById(R.id.imgFavorite);
            txtDuration = (TextView) findViewById(R.id.txtDuration);
            attachmentView = (ViewGroup) findViewById(R.id.attachmentView);

            indFileLink = (LoadingIndicator) itemView.findViewById(R.id.indFileLink);
            gifImageView = (ImageView) itemView.findViewById(R.id.gifImageView);
            txtAdditionInfo = (TextView) itemView.findViewById(R.id.txtAdditionInfo);
            gifImageContainer = (ViewGroup) itemView.findViewById(R.id.gifImageContainer);

            //Long click
            itemView.setOnLongClickListener(view -> {
                showDeleteDialog();
                return true;
            });
            // Returning true uses up every event, so the text view's own touch handling never
            // runs. Taps and long presses on the text are both worked out here.
            txtMessage.setOnTouchListener((view, event) -> {
                //Long click
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongClick = false;
                    view.postDelayed(longClickRunnable, LONG_CLICK_DURATION);
                    point = new PointF(event.getX(), event.getY());
                }
                //cancel if moving
                if (event.getAction() == MotionEvent.ACTION_MOVE && !isLongClick) {
                    final float x = Math.abs(event.getX() - point.x);
                    final float y = Math.abs(event.getY() - point.y);
                    if (x > TOUCH_MOVE_SIZE || y > TOUCH_MOVE_SIZE) {
                        isLongClick = true;
                        view.removeCallbacks(longClickRunnable);
                    }
                }
                //Click listener
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongClick = true;
                    view.removeCallbacks(longClickRunnable);
                }
                // A finger lifted before the long press fired counts as a tap and goes to link
                // hit-testing. If the long press already fired, the flag is true and the lift is
                // ignored.
                if (event.getAction() == MotionEvent.ACTION_UP && !isLongClick) {
                    isLongClick = true;
                    onMessageClickListener();
                    view.removeCallbacks(longClickRunnable);
                }
                return true;
            });
        }

        @Override
        public void onBindData(MessageUIModel item) {
            super.onBindData(item);
            Context context = itemView.getContext();
            boolean hasContent;
            boolean hasArticle = item.info.article != null;
            // Any status other than Active counts as deleted.
            boolean isDelete = _isDeleteMessage(item.item.status);
            boolean hasMedia = !CollectionHelper.isEmpty(item.info.media);
            boolean hasAttachments = !CollectionHelper.isEmpty(item.info.attachments);

            hasContent = item.isFile || item.isGif || hasMedia || hasAttachments || hasArticle;
            // The loading spinner shows for content that loads an image: not for messages with
            // only attachments, and never for deleted ones.
            indFileLink.setVisibility(hasContent && !hasAttachments && !isDelete ? View.VISIBLE : View.GONE);
            // The image box, with its fixed size and duration label, shows only for content, so a
            // recycled holder shows no earlier image on a plain text or deleted message.
            gifImageContainer.setVisibility(hasContent && !isDelete ? View.VISIBLE : View.GONE);

            // Resets the size because the single-emoji case below sets 40 on a holder that may be
            // reused.
            txtMessage.setTextSize(14);
            attachmentView.removeAllViews();
            if (isDelete) {
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setTypeface(null, Typeface.ITALIC);
                ShareHelper.INSTANCE.setAlphaView(txtMessage, false);
                txtMessage.setText(context.getString(R.string.This_message_was_deleted));
            } else if (hasContent) {
                // Size comes from the message info, unless the first media entry is present, in
                // which case its size wins.
                Integer width = item.info.width;
                Integer height = item.info.height;

                // The caption's drawn width becomes the container's minimum width, so an image is
                // never narrower than its text, within the min and max bounds.
                final int textSize = UIHelper.measureTextWidth(item.item.content, txtMessage.getTextSize(), txtMessage.getTypeface());
                Double duration = InboxHelper.getDurationInSeconds(item.info);

                if (hasMedia) {
                    MessageMedia fileMedia = item.info.media.get(0);
                    if (fileMedia != null) {
                        width = fileMedia.width;
                        height = fileMedia.height;
                    }
                }

                // The old image and duration label are cleared before the async load, so a reused
                // holder does not flash a previous picture.
                indFileLink.showIndicator();
                attachmentView.removeAllViews();
                gifImageView.setImageDrawable(null);
                ShareHelper.INSTANCE.visibleView(txtDuration, false);
                ShareHelper.INSTANCE.visibleView(attachmentView, hasAttachments);
                _setImageSize(gifImageContainer, gifImageView, width, height, textSize);

                if (hasAttachments) {
                    final ViewGroup parent = attachmentView;
                    final int margin = UIHelper.convertDpToPx(parent, 1);
                    // One row is inflated per attachment, and each row opens the options dialog on
                    // long press. A TextView row gets an icon chosen by file extension, a 1 dp top
                    // margin, the message's width cap, and a tap handler that opens the file.
                    for (MessageAttachment attachment : item.info.attachments) {
                        final Context attachmentContext = attachmentView.getContext();
                        final View view = LayoutInflater.from(attachmentView.getContext())
                                .inflate(R.layout.attachment_list_item, parent, false);
                        view.setOnLongClickListener(view2 -> {
                            showDeleteDialog();
                            return true;
                        });
                        if (view instanceof TextView) {
                            TextView fileIcon = (TextView) view;
                            ViewGroup.LayoutParams layoutParams = fileIcon.getLayoutParams();
                            String extension = ShareHelper.INSTANCE.getFileExtension(attachment.name);
                            int filterIcon = ShareHelper.INSTANCE.getFileIconItem(null, extension);
                            fileIcon.setBackgroundColor(ShareHelper.INSTANCE.getColor(attachmentContext, R.color.background_sub_color));
                            fileIcon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(attachmentContext, filterIcon), null, null, null);
                            fileIcon.setOnClickListener(clickView -> _onAttachmentClick.call(attachment));
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
                                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, margin, 0, 0);
                            fileIcon.setMaxWidth(txtMessage.getMaxWidth());
                            fileIcon.setText(attachment.name);
                        }
                        parent.addView(view);
                    }
                }

                // Media prefers the first entry's thumbnail path or resource over the full one.
                // Unsent messages load from the local file path; sent ones load from the API URL
                // for the resource id. Either load hides the spinner and shows the duration only
                // when it is above zero.
                if (item.isFile || hasMedia) {
                    String filePath = item.item.filePath;
                    String resource = item.info.resource;
                    final MessageMedia fileMedia = hasMedia ? item.info.media.get(0) : null;
                    if (fileMedia != null) {
                        filePath = (fileMedia.thumbnail != null ? fileMedia.thumbnail : fileMedia.path);
                        resource = (fileMedia.thumbnailResourceId != null ? fileMedia.thumbnailResourceId : fileMedia.resourceId);
                    }

                    if (!item.item.isSynchronized()) {
                        String finalFilePath = filePath;
                        ImageHelper.loadImageFromFile(gifImageView, finalFilePath, (item1, view) -> {
                            indFileLink.hideIndicator();
                            ShareHelper.INSTANCE.visibleView(txtDuration, duration != null && duration > 0);
                            txtDuration.setText(drataren.workmates.shared.business.ShareHelper.getDurationText(duration));
                        });
                    } else {
                        String download = WebApiUrl.getResourceUrl(resource);
                        ImageHelper.loadImageFromApi(gifImageView, download, (item1, view) -> {
                            indFileLink.hideIndicator();
                            ShareHelper.INSTANCE.visibleView(txtDuration, (duration != null && duration > 0));
                            txtDuration.setText(drataren.workmates.shared.business.ShareHelper.getDurationText(duration));
                        });
                    }

                } else {
                    // Articles show their image; other content shows the image at info.url.
                    String imageUrl = hasArticle ? item.info.article.imageUrl : item.info.url;
                    ImageHelper.loadImage(gifImageView, imageUrl, 0, (item1, view) -> indFileLink.hideIndicator());
                }

                // The caption shows under the image only when the message has text.
                if (!StringHelper.isEmpty(item.item.content)) {
                    txtMessage.setVisibility(View.VISIBLE);
                    txtMessage.setText(item.item.content);
                }

            } else {
                // Link messages keep the text set by the base bind. Other messages are highlighted
                // with the search term only when this row is the matched search result.
                if (!item.isLinkMessage()) {
                    if (StringHelper.equals(item.matchedId, item.item.id)) {
                        int color = ContextCompat.getColor(itemView.getContext(), R.color.text_search_bg_color);
                        txtMessage.setText(ShareHelper.INSTANCE.searchSpan(item.item.content, item.search, color, false));
                    } else
                        txtMessage.setText(item.item.content);
                }

                txtMessage.setVisibility(View.VISIBLE);
                // A message made of one emoji is drawn at size 40 instead of 14.
                if (MessageHelper.isOneEmojiIcon(item.item.content))
                    txtMessage.setTextSize(40);
            }
            // The date follows showTime alone here, even for unsent messages, which overrides the
            // base bind.
            txtDate.setVisibility(item.item.showTime ? View.VISIBLE : View.GONE);
            txtDate.setText(item.item.showTime ? DateTimeHelper.getRelativeDate(item.getLocalSentDate()).toUpperCase() : null);
            bindAdditionInfo(item);
        }

        private boolean _isDeleteMessage(int value) {
            MessageStatus messageStatus = MessageStatus.getStatus(value);
            return messageStatus != MessageStatus.Active;
        }

        /**
         * Missing or zero sizes default to minImgWidth. The container floor is the text width
         * clamped to [minImgWidth, maxImgWidth]. Wider images scale down to the max and narrower
         * ones scale up to the floor, keeping the aspect ratio with truncation. Example: min 540,
         * max 780, text 300 gives a floor of 540; a 270x200 image becomes 540x400, and a 1560x1000
         * image becomes 780x500.
         */
        private void _setImageSize(ViewGroup gifImageContainer, ImageView gifImageView, Integer width, Integer height, int textSize) {
            int widthTemp;
            int heightTemp;
            //size
            if (width == null || width == 0)
                width = minImgWidth;
            if (height == null || height == 0)
                height = minImgWidth;
            int maxContainer = textSize, max = maxImgWidth;
            if (textSize >= maxImgWidth) maxContainer = maxImgWidth;
            else if (textSize < minImgWidth)
                maxContainer = minImgWidth;

            if (width > max) {
                double ratio = width * 1.0 / max;
                height = (int) (height / ratio);
                width = (int) (width / ratio);

            } else if (width < maxContainer) {
                double ratio = width * 1.0 / maxContainer;
                height = (int) (height / ratio);
                width = (int) (width / ratio);
            }

            //Update to container
            widthTemp = width;
            heightTemp = height;
            // The container and the image view get the same size.
            ViewGroup.LayoutParams params = gifImageContainer.getLayoutParams();
            params.height = heightTemp;
            params.width = widthTemp;

            //Update to image view
            params = gifImageView.getLayoutParams();
            params.height = heightTemp;
            params.width = widthTemp;
        }

        @Override
        protected void showDeleteDialog() {
            if (showDialog || model == null || model.item.status != MessageStatus.Active.getValue())
                return;

            final Context context = itemView.getContext();
            BottomOptionDialog dialog = new BottomOptionDialog(context, R.layout.bottom_select_option_dialog);
            dialog.setOnDismissListener(dialog1 -> showDialog = false);
            if (_allowPin)
                dialog.setPrevOption(0, !model.item.isPinned ? context.getString(R.string.pin) : context.getString(R.string.unpin), view -> {
                    if (_pinAction != null)
                        _pinAction.call(model);
                    dialog.dismiss();
                });

            dialog.setPrevOption(1, !model.item.isFavorited ? context.getString(R.string.add_to_favorite) : context.getString(R.string.remove_from_favorite), view -> {
                if (_favoriteAction != null)
                    _favoriteAction.call(model);
                dialog.dismiss();
            });
            if (isMine) {
                dialog.setOption(0, context.getString(R.string.delete_for_everyone), view -> {
                    dialog.dismiss();
                    showDeleteDialog(context, false);
                });
                dialog.setOptionColor(0, ShareHelper.INSTANCE.getColor(context, R.color.errorBackground));
                dialog.setOptionColor(1, ShareHelper.INSTANCE.getColor(context, R.color.errorBackground));
                dialog.setOption(1, itemView.getContext().getString(R.string.delete_for_me), (view) -> {
                    dialog.dismiss();
                    showDeleteDialog(context, true);
                });
            } else {
                dialog.setOption(1, context.getString(R.string.delete_for_me), (view) -> {
                    dialog.dismiss();
                    final int message = R.string.delete_this_message_for_yourseft;
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setText(String.format(ShareHelper.INSTANCE.getString(context, message)));
                    confirmDialog.setActionText(ShareHelper.INSTANCE.getString(context, R.string.delete));
                    confirmDialog.setConfirmAction(() -> {
                        // A guest message can only be soft-deleted for the current user, so the
                        // flag is always true here.
                        new SoftDeleteMessageAction(model.threadId, model.item, true).start();
                        confirmDialog.dismiss();
                    });
                    confirmDialog.show();
                });
                dialog.setOptionColor(1, ShareHelper.INSTANCE.getColor(context, R.color.errorBackground));
                dialog.hideOption(0);
            }
            dialog.show();
            // Set after show; the dismiss listener clears it whichever option closes the dialog.
            showDialog = true;
        }

        /**
         * Bot senders are labelled with the System_Bot string; everyone else gets the full name
         * from the People record.
         */
        protected void bindAdditionText() {
            Member member = model.item.sentBy;
            boolean isBot = InboxHelper.isBotUser(member != null ? member.id : null);
            String name = isBot ? itemView.getContext().getString(R.string.System_Bot) : PeopleHelper.getFullName(itemView.getContext(), model.people);
            txtAdditionInfo.setText(name);
        }

        protected void bindAdditionInfo(MessageUIModel item) {
            imgPin.setVisibility(item.item.isPinned ? View.VISIBLE : View.GONE);
            imgFavorite.setVisibility(item.item.isFavorited ? View.VISIBLE : View.GONE);
            // The name label shows when the row starts a sender run, or when it is pinned or
            // favorited so the icons have a line to sit on.
            txtAdditionInfo.setVisibility(item.item.showInfo || item.item.isPinned || item.item.isFavorited ? View.VISIBLE : View.GONE);
            bindAdditionText();
        }

        /**
         * deleteForMe picks both the confirmation text and the scope passed to
         * SoftDeleteMessageAction.
         */
        protected void showDeleteDialog(Context context, boolean deleteForMe) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            int message = deleteForMe ? R.string.delete_this_message_for_yourseft :
                    R.string.delete_this_message_for_everyone;
            dialog.setText(String.format(ShareHelper.INSTANCE.getString(context, message)));
            dialog.setActionText(ShareHelper.INSTANCE.getString(context, R.string.delete));
            dialog.setConfirmAction(() ->
                    new SoftDeleteMessageAction(model.threadId, model.item, deleteForMe).start());
            dialog.show();
        }
    }

    /**
     * Guest row: adds the avatar, which shows only on the last row of a sender run, and a survey
     * button for survey messages.
     */
    public class MessageGuestItemViewHolder extends MessageAdditionItemViewHolder {
        private final ImageView imgAvatar;
        private final TextView txtSurvey;
        /**
         * validClick debounces repeated taps. Without a context or URL nothing happens. Otherwise
         * the survey is processed, with opening the URL as the fallback.
         */
        private final View.OnClickListener _onSurveyClickListener = clickView -> {
            if (!ShareHelper.INSTANCE.validClick()) return;
            Context context = itemView.getContext();
            final String url = this.model != null && model.info != null ? model.info.url : null;
            if (context == null || StringHelper.isEmpty(url)) return;
            TaskHelper.INSTANCE.processSurvey(context, url, () -> ShareHelper.INSTANCE.processURL(context, url));
        };
        /**
         * Tapping the avatar only binds the sender name, icons and label again for the current
         * model.
         */
        private final View.OnClickListener _onImageAvatarClickListener = clickView -> bindAdditionInfo(this.model);

        public MessageGuestItemViewHolder(final View itemView) {
            super(itemView, false);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgMain);
            txtSurvey = (TextView) itemView.findViewById(R.id.txtSurvey);
            txtSurvey.setOnClickListener(_onSurveyClickListener);
            imgAvatar.setOnClickListener(_onImageAvatarClickListener);
        }

        public void onBindData(final MessageUIModel model) {
            super.onBindData(model);
            // True when a search is active or the message is favorited or pinned. Together with
            // the matched id, it decides whether the search tint replaces the guest bubble color.
            boolean invisibleBG = !StringHelper.isEmpty(model.search) || model.item.isFavorited || model.item.isPinned;

            // The bubble image follows isInRange, so it differs on the last row of a run.
            ShareHelper.INSTANCE.invisibleView(imgInboxBubble, !model.item.isInRange);
            if (model.matchedId != null && StringHelper.equals(model.matchedId, model.item.id) && invisibleBG) {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.search_bg_color);
                ColorStateList list = ColorStateList.valueOf(color);
                messageView.setBackgroundTintList(list);
                imgInboxBubble.setImageTintList(list);
            } else {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.bg_inbox_message_guest_color);
                imgInboxBubble.setImageTintList(ColorStateList.valueOf(color));
                messageView.setBackgroundTintList(null);
            }
            // The placeholder is set first so a reused holder never shows another sender's avatar.
            // It is INVISIBLE rather than GONE inside a run, so grouped rows stay aligned.
            imgAvatar.setImageResource(R.drawable.profile_place_holder);
            imgAvatar.setVisibility(!model.item.isInRange ? View.VISIBLE : View.INVISIBLE);
            txtSurvey.setVisibility(model.info.type == MessageType.SURVEY ? View.VISIBLE : View.GONE);
            if (!model.item.isInRange) {
                if (model.people != null) {
                    String avatarUrl = PeopleHelper.getPeopleImageResourceUrl(model.people);
                    UIHelper.setPeopleImageView(imgAvatar, avatarUrl);
                } else {
                    String id = model.item != null && model.item.sentBy != null ? model.item.sentBy.id : null;
                    if (InboxHelper.isBotUser(id))
                        imgAvatar.setImageResource(R.drawable.bot_place_holder);
                }
            }
        }
    }

    /**
     * Row for the user's own messages: the label always reads "you", a spinner shows until the
     * message is synchronized, and a sent icon shows on the last row of a run.
     */
    public class MessageMyItemViewHolder extends MessageAdditionItemViewHolder {
        public final ImageView imgSent;
        public final LoadingIndicator indLoading;

        public MessageMyItemViewHolder(View itemView) {
            super(itemView, true);
            imgSent = (ImageView) itemView.findViewById(R.id.imgSent);
            indLoading = (LoadingIndicator) itemView.findViewById(R.id.loadingIndicator);
        }

        @Override
        protected void bindAdditionText() {
            txtAdditionInfo.setText(itemView.getContext().getString(R.string.you));
        }

        @Override
        public void onBindData(final MessageUIModel model) {
            super.onBindData(model);

            boolean isSynchronized = model.item.isSynchronized();
            boolean invisibleBG = !StringHelper.isEmpty(model.search) || model.item.isFavorited || model.item.isPinned;

            ShareHelper.INSTANCE.invisibleView(imgInboxBubble, !model.item.isInRange);
            if (model.matchedId != null && StringHelper.equals(model.matchedId, model.item.id) && invisibleBG) {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.search_bg_color);
                ColorStateList list = ColorStateList.valueOf(color);
                messageView.setBackgroundTintList(list);
                imgInboxBubble.setImageTintList(list);
            } else {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.bg_inbox_message_mine_color);
                imgInboxBubble.setImageTintList(ColorStateList.valueOf(color));
                messageView.setBackgroundTintList(null);
            }

            // The spinner and the sent icon never show together, since one needs unsynchronized
            // and the other synchronized.
            indLoading.setVisibility(!isSynchronized ? View.VISIBLE : View.GONE);
            imgSent.setVisibility(isSynchronized && !model.item.isInRange ? View.VISIBLE : View.GONE);
        }
    }
}
