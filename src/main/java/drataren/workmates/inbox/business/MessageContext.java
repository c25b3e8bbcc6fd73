/*
 * Keeps one message thread's local history in step with the server and pushes outgoing changes
 * through a single send queue. History is loaded from MessageStore when the object is built.
 * Latest, older, search and pinned pages are then fetched with blocking InboxApp.get calls and
 * merged into MessageHistory, whose snapshots go out through two BehaviorSubjects that wait on a
 * ready signal. Outgoing items wait in _sendingItems. One loop sends the head item, removes it on
 * success and moves on, or waits five seconds and retries the same head on failure. Shared state
 * changes under _lockObject, while network calls run outside it.
 */
package drataren.workmates.inbox.business;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;
import drataren.workmates.inbox.action.ExitMessageAction;
import drataren.workmates.inbox.model.DeleteType;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageStatus;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.share.exception.PermissionException;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class MessageContext {

    //region Fields

    private final int _threadId;
    /**
     * Stays null until _init gets a MessageStore. Every method that touches history checks for
     * null first, or runs only after sending has started, which needs a loaded history.
     */
    private MessageHistory _history;

    /**
     * _isExit is set by exit() and cleared by resume(). _isSending is true while the send loop
     * owns the queue. _isSyncing lets only one fetch run at a time. _syncLatest turns true after
     * any fetch succeeds, and nothing in this class resets it.
     */
    private boolean _isExit, _isSending, _isSyncing, _syncLatest;

    /**
     * Shared by every sync path: a failed fetch is retried while this is below 5, so one request
     * gets at most six attempts. It is reset to 0 after success or when the retries run out.
     */
    private int _retryCount = 0;

    /**
     * Turns false once an older-history page comes back with fewer than 20 items, so
     * syncPreviousMessage stops fetching.
     */
    private boolean _itemsLeft = true;
    /**
     * The timer for the current five-second retry delay after a failed send.
     */
    private Timer _timer;

    /**
     * Guards _history, _sendingItems and the state flags. Callbacks and background threads take it
     * before they touch any of these.
     */
    private final Object _lockObject = new Object();
    /**
     * The head of this list is the item being sent now. It is removed only after the server
     * accepts it, so a failed send retries the same item.
     */
    private final List<MessageItem> _sendingItems = new ArrayList<>();
    /**
     * Emits once when history has been loaded. The observables below wait for it, so subscribers
     * get no snapshots until then.
     */
    private final BehaviorSubject<Void> _onReady = BehaviorSubject.create();
    /**
     * Being BehaviorSubjects, they replay the latest snapshot to each new subscriber.
     */
    private final BehaviorSubject<ImmutableSet<MessageItem>> _source = BehaviorSubject.create(),
            _pinSource = BehaviorSubject.create();

    //endregion

    //region Constructors

    public MessageContext(int threadId, MessageItem searchItem) {
        // _init runs on the calling thread and calls the sync methods directly, so the first
        // fetches block the constructor unless it is called off the main thread.
        _threadId = threadId;
        _init(searchItem);
    }

    //endregion

    //region Methods

    private void _exit() {
        // ExitMessageAction is deferred while the queue is still sending. _nextSending calls this
        // again when the queue empties, so the exit action runs after the last pending item.
        if (!_isExit || _isSending) {
            return;
        }

        new ExitMessageAction(_threadId).start();
    }

    private void _nextSource() {
        // Nothing is emitted before history is loaded. Some callers, such as clearSearch, call
        // this outside the lock.
        if (_history == null) {
            return;
        }

        // The full list and the pinned list are pushed together, so both observers see the same
        // state of history.
        _source.onNext(_history.getSource());
        _pinSource.onNext(_history.getPinSource());
    }

    private void _nextSending() {
        // The empty check and the _isSending reset happen under one lock. This way a concurrent
        // sendMessage either sees the loop still running and just queues its item, or sees it
        // stopped and starts a new loop.
        MessageItem message;
        synchronized (_lockObject) {
            if (_sendingItems.isEmpty()) {
                _isSending = false;
                _exit();
                message = null;
            } else {
                message = _sendingItems.get(0);
            }
        }

        // Sending makes blocking uploads and network calls, so work started from the main thread
        // moves to a background thread. A null message still reaches _sendMessage, which returns
        // at once.
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    _sendMessage(message);
                }
            });
        } else {
            _sendMessage(message);
        }
    }

    private void _startSending() {
        // Test-and-set under the lock, so at most one send loop runs even if several threads queue
        // messages at once.
        synchronized (_lockObject) {
            if (_isSending) {
                return;
            } else {
                _isSending = true;
            }
        }

        _nextSending();
    }

    private void _syncPinMessage() {

        // This blocking fetch runs on the calling thread; syncPinMessage moves it off the main
        // thread. A failed fetch gives items that are passed to refreshPinItems as they are.
        List<MessageItem> items = InboxApp.get(InboxApp.getPinMessageUrl(_threadId), new TypeToken<List<MessageItem>>() {
        }.getType(), null);

        synchronized (_lockObject) {

            if (_history != null) {
                _history.refreshPinItems(items);
                _pinSource.onNext(_history.getPinSource());
            }
        }
    }

    private void _processSendError() {

        // The task captures its own timer and cancels it after the delay, which ends that timer's
        // thread. The head item stays queued, so _nextSending tries the same message again.
        // _isSending stays true meanwhile, so no second loop starts.
        _timer = new Timer();
        final Timer timer = _timer;
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                _nextSending();
            }
        }, 5000);
    }

    private void _sendUnSyncedMessage() {

        if (_history == null) {
            return;
        }

        synchronized (_lockObject) {
            // Queued items are first put into history. Then the queue is rebuilt from every
            // history item the server has not confirmed, so messages left unsent from an earlier
            // session are sent again.
            _history.addItems(_sendingItems);
            _nextSource();

            List<MessageItem> unSentItems = new ArrayList<>();
            for (MessageItem item : _history.getItems()) {
                if (!item.isSynchronized()) {
                    unSentItems.add(item);
                }
            }

            // Sorted by sentAt so that retried messages reach the server in the order they were
            // written, oldest first.
            unSentItems.sort((Comparator<MessageItem>) (item1, item2) -> DateTimeHelper.compareDate(item1.sentAt, item2.sentAt));

            _sendingItems.clear();
            _sendingItems.addAll(unSentItems);
        }

        _startSending();
    }

    private void _init(MessageItem searchItem) {

        // Without a store the context stays unloaded: _history remains null, _onReady never fires,
        // and the observables never emit.
        MessageStore store = StoreFactory.get(MessageStore.class);
        if (store == null) {
            return;
        }

        MessageHistory history = store.loadHistory(_threadId);

        synchronized (_lockObject) {
            _history = history;
            // _onReady fires while the lock is still held, and before the search item is added.
            _onReady.onNext(null);

            // Opening at a search result seeds the search list with that one message, so it can be
            // shown before the surrounding page arrives.
            if (searchItem != null) {
                List<MessageItem> searchItems = new ArrayList<>();
                searchItems.add(searchItem);

                _history.addSearchItems(searchItems);
            }
        }

        // Pending sends start before the first fetch, so queued messages go out while history is
        // being synced.
        _sendUnSyncedMessage();

        if (searchItem == null) {
            _syncMessage(true);
        } else {
            _syncSearchMessage(searchItem.id, false);
        }
    }

    private void _syncSearchMessage(String id) {
        // This older search entry point fetches a page around the given id. It does not reload
        // pins and does not check whether search mode is active.
        synchronized (_lockObject) {
            if (_history == null || _isExit || _isSyncing) {
                return;
            }

            _isSyncing = true;
        }

        List<MessageItem> items = InboxApp.get(InboxApp.getMessageUrl(_threadId, false, null, id, 20),
                new TypeToken<List<MessageItem>>() {
                }.getType(), null);

        synchronized (_lockObject) {
            _isSyncing = false;

            if (items != null) {
                _history.refreshSearchItems(items);
                _nextSource();
            }
        }

        // Retries by recursion with the shared counter. For example, three failures raise
        // _retryCount to 3, and the fourth call that succeeds resets it to 0.
        if (items == null && _retryCount < 5) {
            _retryCount++;
            _syncSearchMessage(id);
            return;
        }

        _retryCount = 0;
    }

    private void _syncMessage(boolean isLatest) {
        MessageHistory history;
        synchronized (_lockObject) {
            history = _history;

            // Each guard returns before _isSyncing is set, so a skipped call leaves no state to
            // undo.
            if (history == null || _isExit || _isSyncing) {
                return;
            }

            // Older pages are not requested once a short page has shown that the start of the
            // thread was reached.
            if (!isLatest && !_itemsLeft) {
                return;
            }

            // A latest fetch is skipped once any fetch has succeeded, because _syncLatest then
            // stays true.
            if (_syncLatest && isLatest) {
                return;
            }

            _isSyncing = true;
        }

        // A latest fetch passes no date. An older fetch pages back from the earliest date in
        // history, 20 items at a time.
        List<MessageItem> items = InboxApp.get(InboxApp.getMessageUrl(_threadId, false, isLatest ? null : history.getMinDate(), null, 20),
                new TypeToken<List<MessageItem>>() {
                }.getType(), null);

        List<MessageItem> pinItems = null;
        // Pinned messages are reloaded only with the latest page, so paging back costs one request
        // instead of two.
        if (isLatest) {
            pinItems = InboxApp.get(InboxApp.getPinMessageUrl(_threadId), new TypeToken<List<MessageItem>>() {
            }.getType(), null);
        }

        synchronized (_lockObject) {
            _isSyncing = false;

            if (items != null) {
                _syncLatest = true;

                if (isLatest) {
                    // The latest page refreshes history, then queued outgoing items are added back
                    // so unsent messages stay visible. Pins are refreshed from the second
                    // response.
                    _history.refreshItems(items);
                    _history.addItems(_sendingItems);

                    _history.refreshPinItems(pinItems);
                } else {

                    // A short page means the server has no older items. For example, 13 items
                    // returned sets _itemsLeft false, and later syncPreviousMessage calls return
                    // early.
                    if (items.size() < 20) {
                        _itemsLeft = false;
                    }

                    _history.addItems(items);
                }

                _nextSource();
            }
        }
        // This check runs after the lock is released, so the retry can take the lock and set
        // _isSyncing again.
        if (items == null && _retryCount < 5) {
            _retryCount++;
            _syncMessage(isLatest);
            return;
        }

        _retryCount = 0;
    }

    private void _sendMessage(MessageItem message) {

        if (message == null) {
            return;
        }

        // Any status other than Active marks a queued deletion. SoftDeleteInView asks the server
        // for a soft delete; the other statuses ask for a non-soft delete.
        if (message.status != MessageStatus.Active.getValue()) {

            boolean isSoftDelete = message.status == MessageStatus.SoftDeleteInView.getValue();
            InboxApp.deleteMessage(_threadId, message.id, isSoftDelete, result -> {

                // A null result means the delete failed, so the item stays at the head of the
                // queue and is retried after the delay.
                if (result == null) {
                    _processSendError();
                    return;
                }

                synchronized (_lockObject) {
                    // On success the deleted item is stored back in history with its new status,
                    // and it is dropped from the pinned list.
                    _history.addItem(message);
                    _history.removePinItem(message);
                }

                _processNextItem(null);
            });
            return;
        }

        // extraPinned marks a pending pin change. The request sends the item's current isPinned
        // value, so the same path handles both pin and unpin.
        if (message.extraPinned != null && message.extraPinned) {
            InboxApp.pinMessage(_threadId, message.id, message.isPinned, success -> {

                if (!success) {
                    _processSendError();
                    return;
                }

                // The marker is cleared only after the server confirms. A retry after a failure
                // still takes this branch.
                message.extraPinned = null;

                synchronized (_lockObject) {
                    // The head is removed here instead of through _processNextItem, so the pinned
                    // item stays in history.
                    if (!_sendingItems.isEmpty()) {
                        _sendingItems.remove(0);
                    }
                    _nextSource();
                }

                _nextSending();
            });
            return;
        }

        MessageType type = null;
        if (message.messageInfo != null) {
            type = message.messageInfo.type;
        }

        // An item with no type is sent as plain text through createMessage.
        if (type == null) {
            _processMessage(message);
            return;
        }

        switch (type) {
            case MULTI:
                _processMultiMessage(message);
                break;
            case GIF:
                _processMessage(message);
                break;
            case FILE:
                _processFileMessage(message);
                break;
            case RENAME:
                _processRenameMessage(message);
                break;
            case JOIN:
                _processInviteMessage(message);
                break;
            case REMOVE:
                _processRemoveMessage(message);
                break;
            case LEAVE:
                _processLeaveMessage(message);
                break;
        }
    }

    /**
     * Removes the given item from history, pops the head of the queue, emits a new snapshot and
     * moves on to the next item. Callers whose item should stay in history pass null.
     */
    private void _processNextItem(MessageItem message) {
        synchronized (_lockObject) {
            _history.removeItem(message);

            if (!_sendingItems.isEmpty()) {
                _sendingItems.remove(0);
            }

            _nextSource();
        }

        _nextSending();
    }

    private void _processMessage(MessageItem message) {
        // The server copy is added to history, and its id is copied onto the local item, which may
        // still be referenced by the UI or by history.
        InboxApp.createMessage(_threadId, message, newMessage -> {

            // A null reply means creation failed. The head item stays queued and is retried after
            // five seconds.
            if (newMessage == null) {
                _processSendError();
                return;
            }

            message.setId(newMessage.getId());

            synchronized (_lockObject) {
                _history.addItem(newMessage);
                _nextSource();
            }

            // Passing null means no item is removed from history here.
            _processNextItem(null);
        });
    }

    private void _syncSearchMessage(String id, boolean isLoadMore) {
        Date date;
        synchronized (_lockObject) {
            // Does nothing when search mode is off, that is, when searchItems is null, for example
            // after clearSearch.
            if (_history == null || _isExit || _isSyncing || _history.searchItems == null) {
                return;
            }

            // Loading more continues after the last search date. A fresh search sends no date and
            // reloads pins as well.
            date = isLoadMore ? _history.getLastSearchDate() : null;
            _isSyncing = true;
        }

        List<MessageItem> items = InboxApp.get(InboxApp.getMessageUrl(_threadId, isLoadMore, date, id, 20),
                new TypeToken<List<MessageItem>>() {
                }.getType(), null);

        List<MessageItem> pinItems = null;
        if (!isLoadMore) {
            pinItems = InboxApp.get(InboxApp.getPinMessageUrl(_threadId), new TypeToken<List<MessageItem>>() {
            }.getType(), null);
        }

        boolean hasSameMessage = false;
        synchronized (_lockObject) {
            _isSyncing = false;

            if (items != null) {
                _history.addSearchItems(items);

                // On a load-more call pinItems is still null when it is passed to refreshPinItems.
                _history.refreshPinItems(pinItems);

                // A short load-more page means the search results have reached the newest
                // messages. Search mode ends, the unread count resets, and after the lock is
                // released the latest page is synced into the normal list.
                if (isLoadMore && items.size() < 20) {
                    _history.unreadItemCount = 0;
                    _history.searchItems = null;

                    hasSameMessage = true;
                }

                _nextSource();
            }
        }

        if (items == null && _retryCount < 5) {
            _retryCount++;
            _syncSearchMessage(id, isLoadMore);
            return;
        }

        _retryCount = 0;
        if (hasSameMessage) {
            syncLatestMessage();
        }
    }

    private void _processFileMessage(MessageItem message) {
        try {
            // The upload data is built from the local file details plus the size and MIME type
            // kept in messageInfo.
            ApiFileInfo apiFileInfo = new ApiFileInfo();
            if (message.fileInfo != null) {
                _fillApiFileInfo(apiFileInfo, message.fileInfo);
            }
            if (message.messageInfo != null) {
                apiFileInfo.width = message.messageInfo.width;
                apiFileInfo.height = message.messageInfo.height;
                apiFileInfo.mimeType = message.messageInfo.mime;
            }

            AuthStore authStore = AuthStore.Companion.getInstance();
            // The upload blocks. A null resource id, or a missing messageInfo, keeps the item
            // queued so it is retried.
            String resourceId = WorkerHelper.INSTANCE.uploadToAWS(authStore.getUserId(), authStore.getApiToken(), apiFileInfo, null);
            if (resourceId == null || message.messageInfo == null) {
                _processSendError();
                return;
            }

            // The uploaded resource id is stored in messageInfo, and the serialized form becomes
            // the payload that _processMessage sends.
            message.messageInfo.resource = resourceId;
            message.data = JsonHelper.serialize(message.messageInfo);

            _processMessage(message);
        } catch (Throwable error) {
            // A PermissionException cannot be cured by retrying, so the item is dropped from
            // history and from the queue. Any other error retries after five seconds.
            if (error instanceof PermissionException) {
                _processNextItem(message);
                return;
            }
            _processSendError();
        }
    }

    private void _processLeaveMessage(MessageItem message) {
        List<String> ids = new ArrayList<>();
        // The member who leaves is the message's sender.
        ids.add(message.sentBy.id);

        InboxApp.leaveThreadMember(_threadId, ids, result -> {

            // An empty reply counts as failure and is retried.
            if (StringHelper.isEmpty(result)) {
                _processSendError();
                return;
            }

            synchronized (_lockObject) {
                // After leaving, pins are refreshed with null and the stored messages are updated
                // for the left state before the leave item is removed.
                _history.refreshPinItems(null);
                _history.updateMessagesWhenLeave();
            }

            _processNextItem(message);
        });
    }

    private void _processMultiMessage(MessageItem message) {
        try {

            String userId = AuthStore.Companion.getInstance().getUserId();
            String apiToken = AuthStore.Companion.getInstance().getApiToken();

            // Without a logged-in user or message info the upload cannot be done, so the item is
            // dropped instead of retried.
            if (userId == null || apiToken == null || message.messageInfo == null) {
                _processNextItem(message);
                return;
            }

            List<MessageAttachment> attachments = message.messageInfo.attachments;
            List<MessageMedia> medias = message.messageInfo.media;

            if (!CollectionHelper.isEmpty(attachments)) {
                for (MessageAttachment attachment : attachments) {
                    // Attachments that already have a resource id were uploaded by an earlier
                    // attempt and are skipped. A retry after a partial failure uploads only what
                    // is left.
                    if (!StringHelper.isEmpty(attachment.resourceId)) {
                        continue;
                    }

                    ApiFileInfo apiFileInfo = new ApiFileInfo();
                    apiFileInfo.path = attachment.path;
                    apiFileInfo.name = attachment.name;
                    apiFileInfo.mimeType = attachment.mimeType;
                    apiFileInfo.fileSize = attachment.sizeInBytes;

                    // This call reports the result by setting apiFileInfo.resourceId. A null id is
                    // turned into an exception so the catch block below schedules a retry.
                    WorkerHelper.INSTANCE.uploadToAWS(userId, apiToken, apiFileInfo, false, null);
                    if (apiFileInfo.resourceId == null) {
                        throw new Exception();
                    }

                    // Local file details are cleared once uploaded, so the serialized payload
                    // carries only the resource id.
                    attachment.path = null;
                    attachment.mimeType = null;
                    attachment.sizeInBytes = null;
                    attachment.resourceId = apiFileInfo.resourceId;
                }
            }

            if (!CollectionHelper.isEmpty(medias)) {
                for (MessageMedia media : medias) {
                    if (!StringHelper.isEmpty(media.resourceId)) {
                        continue;
                    }

                    ApiFileInfo apiFileInfo = new ApiFileInfo();
                    apiFileInfo.path = media.path;
                    apiFileInfo.name = media.name;
                    apiFileInfo.mimeType = media.mimeType;
                    apiFileInfo.fileSize = media.sizeInBytes;
                    apiFileInfo.videoScaleSize = media.videoScaleSize;
                    apiFileInfo.isVideo = ShareHelper.isVideo(media.mimeType);

                    // Videos may need conversion before upload. If conversion fails, the whole
                    // message is retried later.
                    boolean isConverted = ShareHelper.convertVideo(apiFileInfo);

                    if (!isConverted) {
                        throw new Exception();
                    }

                    // The isVideo flag is passed to the upload, and a thumbnail resource id may
                    // come back with the result.
                    WorkerHelper.INSTANCE.uploadToAWS(userId, apiToken, apiFileInfo, apiFileInfo.isVideo, null);
                    if (apiFileInfo.resourceId == null) {
                        throw new Exception();
                    }

                    media.path = null;
                    media.mimeType = null;
                    media.thumbnail = null;
                    media.sizeInBytes = null;
                    // The name is taken back from apiFileInfo, which conversion or upload may have
                    // changed.
                    media.name = apiFileInfo.name;
                    media.videoScaleSize = null;
                    media.resourceId = apiFileInfo.resourceId;
                    media.thumbnailResourceId = apiFileInfo.thumbnailResourceId;
                }
            }

            // The message is sent only after every attachment and media item has a resource id.
            message.data = JsonHelper.serialize(message.messageInfo);
            _processMessage(message);
        } catch (Throwable error) {
            if (error instanceof PermissionException) {
                _processNextItem(message);
                return;
            }
            _processSendError();
        }
    }

    private void _processRemoveMessage(MessageItem message) {
        List<String> ids = new ArrayList<>();
        // The member to remove is the message's sender.
        ids.add(message.sentBy.id);

        InboxApp.removeThreadMember(_threadId, ids, result -> {

            if (StringHelper.isEmpty(result)) {
                _processSendError();
                return;
            }

            _processNextItem(message);
        });
    }

    private void _processInviteMessage(MessageItem message) {
        // The ids of the members to invite come from joinIds on the message.
        InboxApp.addThreadMember(_threadId, message.joinIds, result -> {

            if (StringHelper.isEmpty(result)) {
                _processSendError();
                return;
            }

            _processNextItem(message);
        });
    }

    private void _processRenameMessage(MessageItem message) {
        // The new thread name is taken from the message's rename field.
        InboxApp.renameThread(_threadId, message.rename, result -> {

            if (StringHelper.isEmpty(result)) {
                _processSendError();
                return;
            }

            _processNextItem(message);
        });
    }

    private void _fillApiFileInfo(ApiFileInfo apiFileInfo, FileInfo fileInfo) {
        // Copies the local file fields that the upload needs. Size and MIME type from messageInfo
        // may overwrite them later in _processFileMessage.
        apiFileInfo.path = fileInfo.path;
        apiFileInfo.name = fileInfo.name;
        apiFileInfo.mimeType = fileInfo.mimeType;
        apiFileInfo.fileSize = fileInfo.fileSize;
        apiFileInfo.extension = fileInfo.extension;
        apiFileInfo.videoScaleSize = fileInfo.videoScaleSize;
    }

    public void exit() {
        synchronized (_lockObject) {
            // If nothing is being sent, the exit action runs at once. Otherwise it runs when the
            // queue empties.
            _isExit = true;
            _exit();
        }
    }

    public void resume() {
        synchronized (_lockObject) {
            // Clearing the flag allows syncs again. Nothing is fetched here.
            _isExit = false;
        }
    }

    public void restart() {
        // Restarts the send loop, for example after a stop, unless it is already running.
        synchronized (_lockObject) {
            if (_isSending) {
                return;
            }
            _isSending = true;
        }

        _nextSending();
    }

    public int getThreadId() {
        return _threadId;
    }

    public void syncPinMessage() {
        // Each public sync method repeats this pattern: on the main thread the blocking fetch
        // moves to a background thread; otherwise it runs on the caller's thread.
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    _syncPinMessage();
                }
            });
            return;
        }

        _syncPinMessage();
    }

    public void syncLatestMessage() {
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    _syncMessage(true);
                }
            });
            return;
        }

        _syncMessage(true);
    }

    public void syncPreviousMessage() {
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    _syncMessage(false);
                }
            });
            return;
        }

        _syncMessage(false);
    }

    public void syncNextSearchMessage() {
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    // The null id with isLoadMore true pages forward from the last search date.
                    _syncSearchMessage(null, true);
                }
            });
            return;
        }

        _syncSearchMessage(null, true);
    }

    public void syncSearchMessage(String id) {
        if (ThreadHelper.isMainThread()) {
            ThreadHelper.start(new RunnableBackGround() {
                @Override
                public void execute() {
                    _syncSearchMessage(id);
                }
            });
            return;
        }

        _syncSearchMessage(id);
    }

    public void clearSearch(boolean isNotify) {
        boolean isSyncLatest = false;
        synchronized (_lockObject) {
            if (_history != null) {
                // A latest sync is needed only if search mode was active, because the shown list
                // was search results.
                isSyncLatest = _history.searchItems != null;
                _history.unreadItemCount = 0;
                _history.searchItems = null;
            }
        }

        if (isSyncLatest) {
            syncLatestMessage();
        }

        // Callers that emit a snapshot themselves soon after pass false, as sendMessage does.
        if (isNotify) {
            _nextSource();
        }
    }

    public void addMessage(MessageItem message) {
        synchronized (_lockObject) {
            if (_history != null) {
                // Changes history directly, with no server call, and emits the new snapshot.
                _history.addItem(message);
                _nextSource();
            }
        }
    }

    public void updateMessage(MessageItem message) {
        synchronized (_lockObject) {
            if (_history != null) {
                _history.updateItem(message);
                _nextSource();
            }
        }
    }

    public void unpinnedMessages(ArrayList<Long> messageIds) {
        synchronized (_lockObject) {
            if (_history != null) {
                _history.unpinnedMessages(messageIds);
                _nextSource();
            }
        }
    }

    public void pinMessage(MessageItem message) {
        synchronized (_lockObject) {
            if (_history != null) {
                _history.pinMessage(message);
                _nextSource();
            }
        }
    }

    public void favoriteMessage(MessageItem message, boolean isFavorite) {
        synchronized (_lockObject) {
            if (_history != null) {
                _history.favoriteMessage(message, isFavorite);
                _nextSource();
            }
        }
    }

    public void sendMessage(MessageItem message) {

        if (message == null) {
            return;
        }

        // Sending leaves search mode, so the new message appears in the normal list.
        clearSearch(false);

        boolean isSending = false;
        synchronized (_lockObject) {
            // The item is queued even before history is loaded. It is sent only once history
            // exists, because sending needs it.
            _sendingItems.add(message);

            if (_history != null) {
                isSending = true;
                _history.addItem(message);
                _nextSource();
            }
        }

        if (isSending) {
            _startSending();
        }
    }

    public int getUnreadItemCount() {
        // Read without the lock, so it may lag behind a concurrent change.
        return _history != null ? _history.unreadItemCount : 0;
    }

    public MessageHistory getHistory() {
        return _history;
    }

    public Observable<ImmutableSet<MessageItem>> obsMessages() {
        // flatMap waits for the ready signal, then relays every snapshot of the full list.
        return _onReady.flatMap(v -> _source.asObservable());
    }

    public Observable<ImmutableSet<MessageItem>> obsPinMessages() {
        // Same gating for the pinned list.
        return _onReady.flatMap(v -> _pinSource.asObservable());
    }

    public void deleteMessage(MessageItem message, DeleteType deleteType) {

        if (message == null || deleteType == null) {
            return;
        }

        synchronized (_lockObject) {

            if (_history == null) {
                return;
            }

            // Only local history changes here; this method makes no server call. A view-only soft
            // delete keeps the item and marks its status, while the other soft deletes remove it.
            // Other DeleteType values change nothing.
            if (deleteType == DeleteType.SoftDeleteInView) {
                message.status = MessageStatus.SoftDeleteInView.getValue();
                _history.addItem(message);
                _nextSource();
            } else if (deleteType == DeleteType.SoftDeleteForUser || deleteType == DeleteType.SoftDelete) {
                _history.removeItem(message);
                _nextSource();
            }
        }
    }

    //endregion

    @Override
    public int hashCode() {
        // Two contexts count as equal when they belong to the same thread, so hash and equality
        // use only the thread id.
        return this._threadId;
    }

    @Override
    public boolean equals(Object obj) {
        // We return TRUE if types, Id's are matching
        // otherwise return FALSE
        MessageContext messageContext = (obj instanceof MessageContext) ? (MessageContext) obj : null;
        // Any object that is not a MessageContext, including null, compares unequal.
        return messageContext != null && this._threadId == messageContext.getThreadId();
    }
}
