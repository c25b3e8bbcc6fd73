/*
 * Keeps per-thread message histories on disk and live MessageContexts in memory. loadHistory reads
 * through a small LRU cache, then from a per-thread file, and otherwise falls back to a new empty
 * MessageHistory. The inner State holds an immutable set of contexts, and every add or remove
 * replaces that reference. Adding also emits the context on obsMessageChanged. Each message
 * operation looks up the context by thread id and does nothing when the context or the input is
 * missing. Histories reach disk only through State.saveHistory.
 */
package drataren.workmates.inbox.store;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.Date;

import drataren.android.framework.helper.CollectionHelper;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.Config;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.android.storage.file.executor.SerializeWriteExecutor;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHistory;
import drataren.workmates.inbox.model.DeleteType;
import drataren.workmates.inbox.model.MessageItem;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class MessageStore extends FileStoreBase<MessageStore.State> {
    /**
     * Holds at most three histories keyed by thread id. Each entry counts as one, and the least
     * recently used entry is evicted.
     */
    private final LruCache<Integer, MessageHistory> _cache = new LruCache<Integer, MessageHistory>(3);

    /**
     * Builds the file name from the class name and thread id, for example thread 42 gives
     * "MessageStore_42". loadHistory and saveHistory both use it.
     */
    private String getFileDirectory(int threadId) {
        return String.format("%s_%s", getClass().getSimpleName(), String.valueOf(threadId));
    }

    /**
     * A BehaviorSubject replays the latest added context to each new subscriber.
     */
    private final BehaviorSubject<MessageContext> _messageChangedSource = BehaviorSubject.create();

    public final Observable<MessageContext> obsMessageChanged = _messageChangedSource.asObservable();

    /**
     * Ignores initState, starts with an empty State and signals completion at once.
     */
    @Override
    protected void onInitState(Object initState, Action0 initCompleted) {
        state = new State();
        initCompleted.call();
    }

    /**
     * Reports no change for any date, because histories are persisted explicitly rather than
     * through the store snapshot.
     */
    @Override
    protected boolean hasChanged(Date date) {
        return false;
    }

    /**
     * Returns no snapshot, since state is rebuilt empty on init.
     */
    @Override
    protected Object onSave() {
        return null;
    }

    public MessageHistory loadHistory(int threadId) {
        MessageHistory messageHistory = _cache.get(threadId);

        if (messageHistory != null) {
            return messageHistory;
        }

        // A read failure is printed and swallowed. The finally block then substitutes an empty
        // history and caches it. Later calls return that cached object without rereading the file
        // until it is evicted.
        try {
            messageHistory = FileHelper.load(Config.diskStorageDirectory, getFileDirectory(threadId), new DeserializeReadExecutor<MessageHistory>());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (messageHistory == null) {
                messageHistory = new MessageHistory(threadId);
            }

            _cache.put(threadId, messageHistory);
        }

        return messageHistory;
    }

    /**
     * Returns null when no context for the thread has been added.
     */
    public MessageContext getMessageContext(int threadId) {
        return state.getContextByThreadId(threadId);
    }

    public class State {
        /**
         * Starts empty and is never mutated in place. Each change assigns a new set.
         */
        protected ImmutableSet<MessageContext> contexts = new ImmutableSet<>(new MessageContext[0]);

        /**
         * Writes the context's history to the same file that loadHistory reads. Errors are logged,
         * not thrown.
         */
        public void saveHistory(MessageContext context) {
            if (context == null) {
                return;
            }

            try {
                FileHelper.save(Config.diskStorageDirectory, getFileDirectory(context.getThreadId()), context.getHistory(), new SerializeWriteExecutor(), null);
            } catch (Throwable e) {
                LogHelper.INSTANCE.error(e);
            }
        }

        public void addMessageContext(MessageContext messageContext) {
            if (messageContext == null) {
                return;
            }

            // The event is emitted for both new and updated contexts.
            contexts = contexts.addOrUpdate(messageContext);
            _messageChangedSource.onNext(messageContext);
        }

        public void removeMessageContext(MessageContext messageContext) {
            if (messageContext == null) {
                return;
            }

            // Removal emits no event on obsMessageChanged.
            contexts = contexts.remove(messageContext);
        }

        /**
         * Linear scan that returns the first context whose thread id matches.
         */
        public MessageContext getContextByThreadId(int threadId) {
            for (MessageContext mc : contexts) {
                if (threadId == mc.getThreadId()) {
                    return mc;
                }
            }

            return null;
        }

        public void updateMessage(int threadId, MessageItem message, boolean firstFetch) {
            if (message == null) {
                return;
            }

            MessageContext mc = getContextByThreadId(threadId);

            if (mc == null) {
                return;
            }

            // On first fetch the message is added. Otherwise it updates an existing entry in the
            // context.
            if (firstFetch) {
                mc.addMessage(message);
            } else {
                mc.updateMessage(message);
            }
        }

        /**
         * Unlike its neighbours, this method passes the message to the context without a null
         * check.
         */
        public void deleteMessage(int threadId, MessageItem message, DeleteType deleteType) {
            MessageContext mc = getContextByThreadId(threadId);

            if (mc == null) {
                return;
            }

            mc.deleteMessage(message, deleteType);
        }

        public ImmutableSet<MessageContext> getAllContext() {
            return contexts;
        }

        public void unpinnedMessages(int threadId, ArrayList<Long> messages) {
            // Returns early when CollectionHelper reports the id list as empty.
            if (CollectionHelper.INSTANCE.isEmpty(messages)) {
                return;
            }

            MessageContext mc = getContextByThreadId(threadId);

            if (mc == null) {
                return;
            }

            mc.unpinnedMessages(messages);
        }

        public void pinMessage(int threadId, MessageItem message) {
            if (message == null) {
                return;
            }

            MessageContext mc = getContextByThreadId(threadId);

            if (mc == null) {
                return;
            }

            mc.pinMessage(message);
        }

        public void favoriteMessage(int threadId, MessageItem message, boolean isFavorite) {
            if (message == null) {
                return;
            }

            MessageContext mc = getContextByThreadId(threadId);

            if (mc == null) {
                return;
            }

            mc.favoriteMessage(message, isFavorite);
        }
    }
}
