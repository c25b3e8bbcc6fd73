/*
 * Keeps social items in memory, along with a flag for whether more items exist and the employee id
 * and Twitter handle they belong to. Subscribers get each change through two PublishSubjects. Each
 * observable method waits for obsReady, emits the current model value at subscribe time, and then
 * follows the subject. The State mutators replace the model's ImmutableSet with a new one and push
 * it to the subject. The exception is employeeChanged, which resets the model without emitting, so
 * its caller has to emit the fresh value itself.
 */
package drataren.workmates.social.store.external;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.actions.SyncExternalSocialAction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class ExternalSocialStore extends MemoryStore<ExternalSocialStore.State> {

    public ExternalSocialStore(){
        super();
        // The subjects are assigned right after state. Every State mutator calls onNext on them,
        // so no mutator can run before the constructor finishes.
        state = new State(new Model());
        _hasMoreItemsSource = PublishSubject.create();
        _socialItemsSource =  PublishSubject.create();
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{
                new CancelDispatchingRule(SyncExternalSocialAction.class),
        };
    }

    /**
     * setHasMoreItems only pushes a value when the flag really changes, and employeeChanged sets
     * the flag to true without pushing anything.
     */
    private PublishSubject<Boolean> _hasMoreItemsSource;
    public Observable<Boolean> hasMoreItemChanged(){
        // flatMap starts a new inner stream for each value obsReady emits, and each inner stream
        // repeats the current value and then follows the subject.
        return obsReady.flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // A PublishSubject replays nothing, so without this first onNext a new
                        // subscriber would see no value until the next change.
                        subscriber.onNext(state.model().hasMoreItems);
                        _hasMoreItemsSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    private PublishSubject<ImmutableSet<SocialItem>> _socialItemsSource;
    public Observable<ImmutableSet<SocialItem>> socialItems(){
        return obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<SocialItem>>>() {
            @Override
            public Observable<ImmutableSet<SocialItem>> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<SocialItem>>() {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<SocialItem>> subscriber) {
                        // Reads the model at subscribe time rather than at method call, so a
                        // subscriber that arrives late still gets the latest set.
                        subscriber.onNext(state.model().socialItems);
                        _socialItemsSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    public Observable<ImmutableSet<SocialItem>> socialItems(final String employeeId, final String twitterHandle){
        return obsReady.flatMap(new Func1<Boolean, Observable<ImmutableSet<SocialItem>>>() {
            @Override
            public Observable<ImmutableSet<SocialItem>> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<ImmutableSet<SocialItem>>() {
                    @Override
                    public void call(Subscriber<? super ImmutableSet<SocialItem>> subscriber) {
                        // If the id or handle differs from the stored pair, the list is emptied
                        // first and the next line emits the empty set. If both match, for example
                        // when the same employee's screen is reopened, the cached items are
                        // emitted unchanged.
                        state.employeeChanged(employeeId, twitterHandle);
                        subscriber.onNext(state.model().socialItems);
                        _socialItemsSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    /************** State & Model ************/
    public class Model{
        protected String employeeId;
        protected String twitterHandle;
        /**
         * Starts as an empty set rather than null, so subscribers and getSocialItemById can
         * iterate it right away.
         */
        protected ImmutableSet<SocialItem> socialItems = new ImmutableSet<>(new SocialItem[0]);
        protected boolean hasMoreItems;

        /**
         * Matches an item by its server id or its tempId, so an item created locally before
         * syncing can still be found. The scan returns the first match, or null if nothing
         * matches.
         */
        public SocialItem getSocialItemById(String socialId){
            for(SocialItem socialItem : this.socialItems){
                if(StringHelper.equals(socialItem.getId(),socialId) || StringHelper.equals(socialItem.tempId,socialId)){
                    return socialItem;
                }
            }
            return null;
        }
    }

    public class State extends ReadyState<Model>{
        public State(Model init){
            super(init);
        }

        /**
         * Null and empty input both become an empty set that is still published, so subscribers
         * see the list cleared.
         */
        public void refreshSocialItems(Collection<SocialItem> items){
            // An empty collection clears the list.
            if(CollectionHelper.isEmpty(items)){
                items = new ArrayList<>();
            }

            this.model.socialItems = new ImmutableSet<>(items);
            _socialItemsSource.onNext(this.model.socialItems);
        }

        /**
         * Empty input returns before publishing, so no redundant emission is made. Otherwise the
         * set returned by addOrUpdate replaces the model's set and is published.
         */
        public void addSocialItems(Collection<SocialItem> items){
            if(CollectionHelper.isEmpty(items)){
                return;
            }

            this.model.socialItems = this.model.socialItems.addOrUpdate(items);
            _socialItemsSource.onNext(this.model.socialItems);
        }

        /**
         * Wraps the item in a one-element list so it takes the same path as addSocialItems. The
         * actions rely on this to republish an item after changing it in place.
         */
        public void addSocialItem(SocialItem item){
            if(item==null){
                return;
            }
            addSocialItems(_getCollection(item));
        }

        /**
         * A null item, as returned by getSocialItemById for an unknown id, is ignored without
         * emitting anything.
         */
        public void removeSocialItem(SocialItem item){
            if(item==null){
                return;
            }

            this.model.socialItems = this.model.socialItems.remove(item);
            _socialItemsSource.onNext(this.model.socialItems);
        }

        public void setHasMoreItems(boolean hasMoreItems){
            if(this.model.hasMoreItems == hasMoreItems){
                return;
            }

            this.model.hasMoreItems = hasMoreItems;
            _hasMoreItemsSource.onNext(this.model.hasMoreItems);
        }


        /**
         * Returns true when either value differs from the stored one. In that case the list is
         * reset, hasMoreItems is set to true for a fresh paging start, and nothing is published.
         */
        public boolean employeeChanged(String employeeId, String twitterHandle){
            if(StringHelper.equals(this.model.employeeId,employeeId) && StringHelper.equals(this.model.twitterHandle,twitterHandle)){
                return false;
            }

            this.model.hasMoreItems = true;
            this.model.employeeId = employeeId;
            this.model.twitterHandle = twitterHandle;
            this.model.socialItems = new ImmutableSet<>(new SocialItem[0]);
            return true;
        }

        private Collection<SocialItem> _getCollection(SocialItem item){
            Collection<SocialItem> collection = new ArrayList<>();
            collection.add(item);
            return collection;
        }
    }
}
