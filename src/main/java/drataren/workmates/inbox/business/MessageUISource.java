/*
 * Turns a thread's stored messages into UI models by joining each message with its sender from the
 * temporary people store. pinSource streams only the pinned list, while dataSource streams the
 * timeline and the pinned list together with the current search input. Both rebuild every model
 * whenever any combined source emits.
 */
package drataren.workmates.inbox.business;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

import rx.Observable;

public class MessageUISource {
    private List<MessageUIModel> getMessages(MessageContext threadHistory, Pair<String, String> searchInput, Map<String, People> peopleMap, ImmutableSet<MessageItem> items) {
        List<MessageUIModel> msgs = new ArrayList<>();
        for (MessageItem message : items) {

            drataren.workmates.people.models.People people = null;

            // Bot senders are kept with a null person; any other message whose sender is missing
            // from peopleMap is dropped from the result.
            if (!InboxHelper.isBotUser(message.sentBy.id)) {
                people = PeopleHelper.getPeople(peopleMap, message.sentBy.id);

                if (people == null)
                    continue;
            }

            MessageUIModel messageUIModel = new MessageUIModel(message, people);
            InboxHelper.updateDataInfo(messageUIModel, peopleMap);
            messageUIModel.threadId = threadHistory.getThreadId();
            // The search input pair is copied onto every model: first becomes matchedId and second
            // the search text.
            messageUIModel.matchedId = searchInput.first;
            messageUIModel.search = searchInput.second;
            msgs.add(messageUIModel);
        }

        return msgs;
    }

    public Observable<Collection<MessageUIModel>> pinSource(int threadId) {
        TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        MessageStore store = StoreFactory.get(MessageStore.class);
        // Returns null instead of an observable when either store or the thread's context is
        // missing, so callers must check for null.
        if (tempPeopleStore == null || store == null)
            return null;

        MessageContext threadHistory = store.getMessageContext(threadId);
        if (threadHistory == null)
            return null;

        // Pins get a fixed (null, null) search input, so they carry no search state.
        return Observable.combineLatest(threadHistory.obsPinMessages(), tempPeopleStore.obsTempPeople,
                (items, people) -> getMessages(threadHistory, new Pair<>(null, null), people, items));
    }


    public Observable<Pair<List<MessageUIModel>, List<MessageUIModel>>> dataSource(MessageContext messageContext, Observable<Pair<String, String>> inputObs) {
        TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        // Returns null when the context or the people store is missing.
        if (messageContext == null || tempPeopleStore == null)
            return null;

        // combineLatest waits until each of the four sources has emitted once, then rebuilds both
        // lists on every later emission. The pinned list receives the same search input as the
        // timeline.
        return Observable.combineLatest(messageContext.obsMessages(), messageContext.obsPinMessages(), inputObs, tempPeopleStore.obsTempPeople,
                (msgs, pins, input, people) -> new Pair<>(getMessages(messageContext, input, people, msgs), getMessages(messageContext, input, people, pins)));
    }
}
