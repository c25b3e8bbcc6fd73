package drataren.workmates.chat.chatDetail.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Message store for one channel, with its oldest and newest timestamps. Every change to the set is
 * pushed to subscribers.
 */
public class ChatHistory implements Serializable {
    private String _channelUrl;

    /**
     * The bounds start inverted, so the first real timestamp replaces each through min/max.
     */
    private long _maxMessageTimestamp = Long.MIN_VALUE;

    private long _minMessageTimestamp = Long.MAX_VALUE;

    private ImmutableSet<ChatItem> _messages;

    /**
     * The field initializer also sets _messages to an empty set, so the set is never null.
     */
    private transient BehaviorSubject<ImmutableSet<ChatItem>> _messagesSource = BehaviorSubject.create(_messages = new ImmutableSet<>(new ChatItem[0]));

    //region Properties
    /**
     * Occurs immediately after the {@link #getMessages()} property value has changed.
     */
    public Observable<ImmutableSet<ChatItem>> messagesChanged() {
        return _messagesSource.asObservable();
    }

    /**
     * Gets the channel url of this conversation.
     */
    public String getChannelUrl() {
        return _channelUrl;
    }
    //endregion

    //region Ctor
    public ChatHistory(String channelUrl) {
        _channelUrl = channelUrl;
    }
    //endregion

    //region Public methods

    /**
     * Adds the items into this conversation.
     * Will updates the latest and oldest timestamp.
     *
     * @param items The items to be added.
     */
    public void addItems(List<ChatItem> items) {
        // Null or empty lists change nothing and emit nothing.
        if (CollectionHelper.isEmpty(items)) return;

        // The list must be ordered oldest first. Only its first item can lower the minimum and
        // only its last can raise the maximum. Unsorted input can leave the bounds wrong.
        updateMinMessageTimestamp(items.get(0));
        updateMaxMessageTimestamp(items.get(items.size() - 1));
        // addOrUpdate returns a new set, which is reassigned before emitting so subscribers get
        // the updated instance.
        _messages = _messages.addOrUpdate(items);
        _messagesSource.onNext(_messages);
    }

    /**
     * Adds the item into this conversation.
     * Will updates the latest and oldest timestamp.
     *
     * @param item The item to be added.
     */
    public void addItem(ChatItem item) {
        if (item == null) return;
        addItems(_getList(item));
    }

    /**
     * Removes the message from this conversation.
     *
     * @param message The message to be removed.
     */
    public void removeItem(ChatItem message) {
        if (message == null) return;
        // The timestamp bounds are left as they are, even if the removed item set one of them.
        _messages = _messages.remove(message);
        _messagesSource.onNext(_messages);
    }

    /**
     * Removes all messages from this conversation.
     * Will refresh the latest and oldest timestamp.
     */
    public void removeAllItems() {
        // Resetting to the inverted sentinels lets the next addItems set both bounds again.
        _maxMessageTimestamp = Long.MIN_VALUE;
        _minMessageTimestamp = Long.MAX_VALUE;
        _messages = new ImmutableSet<>(new ChatItem[0]);
        _messagesSource.onNext(_messages);
    }

    /**
     * Compare the specified message timestamp with the latest timestamp currently have
     * Updates the latest timestamp if the specified message contains newer timestamp than current
     *
     * @param message Message used to retrieve the latest timestamp.
     */
    public void updateMaxMessageTimestamp(ChatItem message) {
        if (message == null) return;
        _maxMessageTimestamp = Math.max(message.messageTimestamp, _maxMessageTimestamp);
    }

    /**
     * Compare the specified message timestamp with the oldest timestamp currently have
     * Updates the oldest timestamp if the specified message contains the older timestamp than current
     *
     * @param message Message used to retrieve the oldest timestamp.
     */
    public void updateMinMessageTimestamp(ChatItem message) {
        if (message == null) return;
        _minMessageTimestamp = Math.min(message.messageTimestamp, _minMessageTimestamp);
    }

    /**
     * Gets the number of the messages within this conversation.
     */
    public int getMessageSize() {
        return _messages.size();
    }

    /**
     * Gets the oldest timestamp according to timestamp.
     */
    public long getMinMessageTimestamp() {
        return _minMessageTimestamp;
    }

    /**
     * Gets the latest timestamp according to timestamp.
     */
    public long getMaxMessageTimestamp() {
        return _maxMessageTimestamp;
    }

    /**
     * Gets messages of this history
     */
    public ImmutableSet<ChatItem> getMessages() {
        return _messages;
    }

    /**
     * Updates the parameters of this conversation from other conversation.
     *
     * @param model The conversation which will be used to updates parameters of this object.
     */
    public void updateChatHistory(ChatHistory model) {
        // The other history's bounds overwrite ours outright rather than being merged with
        // min/max. Messages are merged but not emitted here; call nextItems to notify subscribers.
        _channelUrl = model.getChannelUrl();
        _maxMessageTimestamp = model.getMaxMessageTimestamp();
        _minMessageTimestamp = model.getMinMessageTimestamp();
        _messages = _messages.addOrUpdate(model.getMessages());
    }

    /**
     * Emits the current messages to the subscribers again.
     */
    public void nextItems() {
        _messagesSource.onNext(_messages);
    }

    //endregion

    //region Private methods
    private List<ChatItem> _getList(ChatItem item) {
        List<ChatItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        _messagesSource = BehaviorSubject.create(_messages);
    }
    //endregion
}
