/*
 * Keeps the invite screen's contact list and selected invite type in memory and announces every
 * change through Rx subjects. The constructor creates the subjects before pushing the starting
 * values, so the behavior subjects hand the empty contact list and NONE to anyone who subscribes
 * later. The inner State methods replace the immutable contact set and push the new list.
 * addContacts also pushes the new type and a load-completed signal.
 */
package drataren.workmates.invite.store;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.invite.models.Contact;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class InviteStore  extends MemoryStore<InviteStore.State> {
    private  PublishSubject<Boolean> _obsLoadCompleted;
    public final Observable<Boolean> obsLoadCompleted;

    public enum InviteType{
        NONE,
        GOOGLE,
        OFFICE365,
        PHONE
    }

    private BehaviorSubject<Collection<Contact>> _contactChangesSource ;
    public final Observable<Collection<Contact>> contactChanged ;

    private BehaviorSubject<InviteType> _typeSource ;
    public final Observable<InviteType> typeChanged ;

    public InviteStore(){
        super();
        // State must exist before the initial emissions below read its contacts and type.
        state = new State();
        _obsLoadCompleted = PublishSubject.create();
        obsLoadCompleted = _obsLoadCompleted.asObservable();

        _contactChangesSource = BehaviorSubject.create();
        contactChanged = _contactChangesSource.asObservable();

        _typeSource = BehaviorSubject.create();
        typeChanged = _typeSource.asObservable();

        // A PublishSubject keeps nothing, so only subscribers already attached receive this
        // signal.
        _obsLoadCompleted.onNext(true);
        _contactChangesSource.onNext(state.contacts.toList());
        _typeSource.onNext(state.inviteType);
    }

    /**
     * Non-static inner class, so each State pushes through its owning store's subjects.
     */
    public class State implements Serializable {
        protected ImmutableSet<Contact> contacts = new ImmutableSet<>();
        protected InviteType inviteType = InviteType.NONE;

        public void addContacts(List<Contact> contacts, InviteType inviteType){
            this.inviteType = inviteType;
            _typeSource.onNext(this.inviteType);

            // Replaces the whole set rather than merging, so earlier contacts are dropped when a
            // new source loads.
            this.contacts = new ImmutableSet<>(contacts);
            _obsLoadCompleted.onNext(true);
            _contactChangesSource.onNext(this.contacts.toList());
        }

        public void removeContact(HashSet<Contact> removingContacts){
            // removeAll returns a new set that is stored back; the old set is left as it was.
            this.contacts = contacts.removeAll(removingContacts);
            _contactChangesSource.onNext(this.contacts.toList());
        }
    }

}
