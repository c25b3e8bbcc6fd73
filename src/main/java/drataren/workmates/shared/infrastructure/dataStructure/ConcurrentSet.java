/*
 * Keeps an ordered list without equal duplicates, where writes take a write lock and most lookups
 * take a read lock, and reports changes to listeners. Equality comes from equals, so adding an
 * equal element replaces the stored one in place instead of adding a second copy. Each writer
 * locks, changes _data and then calls _writeCommit. That method updates the indexers and the
 * cached snapshot while still holding the lock, releases the lock, and only then raises
 * notifyChanged. Indexers give keyed lookups over the same list, and toList hands out a snapshot
 * that is reused until a change other than an update drops it.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurrentSet<E> implements Collection<E>, ObservableBase<ListChangedArgument<E>>, Serializable {

    /**
     * Both locks come from one ReentrantReadWriteLock, so readers wait while a writer holds the
     * write lock.
     */
    private final Lock _writeLock;
    private final Lock _readLock;
    private final ArrayList<E> _data;
    private transient HashSet<Delegate<ListChangedArgument<E>>> _listeners;
    /**
     * The snapshot returned by toList. It is weakly held, so it is rebuilt once no caller keeps
     * it.
     */
    private transient WeakReference<List<E>> _refList;
    private transient ArrayList<Indexer<?,E>> _indexes;

    public ConcurrentSet(){
        ReadWriteLock sync = new ReentrantReadWriteLock();
        _readLock = sync.readLock();
        _writeLock = sync.writeLock();
        _data = new ArrayList<>();
    }

    public interface KeyBuilder<K,E> {
        K buildKey(E object);
    }

    @Override
    public void addOnChangedListener(Delegate<ListChangedArgument<E>> listener) {
        // The listener set is created on the first registration.
        if(_listeners == null)
            _listeners = new HashSet<>();
        _listeners.add(listener);
    }

    @Override
    public void removeOnChangedListener(Delegate<ListChangedArgument<E>> listener) {
        if(_listeners != null) {
            _listeners.remove(listener);
        }
    }

    /**
     * Takes the write lock, not the read lock, because it may assign _refList. The returned list
     * is shared by every caller that got the same snapshot, and updates patch it in place.
     */
    public List<E> toList() {
        _writeLock.lock();
        List<E> list = _refList == null ? null : _refList.get();
        if(list == null) {
            list = new ArrayList<>(_data);
            _refList = new WeakReference<>(list);
        }
        _writeLock.unlock();
        return list;
    }

    /**
     * Moves an existing equal element to the front, for example [a,b,c] prepend c gives [c,a,b].
     * This is reported as ADD at index 0. A null element returns false without locking.
     */
    public boolean prepend(E object){
        if(object == null) return false;
        _writeLock.lock();
        ListChangedArgument.Action action = ListChangedArgument.Action.ADD;

        int index = _data.indexOf(object);
        if (index >= 0) {
            _data.remove(index);
        }
        _data.add(0, object);

        return _writeCommit(true, action, 0, object);
    }

    /**
     * Puts the collection at the front in its own order and moves elements already present. For
     * example, [a,b,c] prepend [c,x]: c is removed from slot 2 and put at 0, giving [c,a,b], then
     * x goes to slot 1, giving [c,x,a,b].
     */
    public boolean prepend(Collection<? extends E> collection) {
        if(collection == null || collection.size() == 0) return false;
        int index;
        _writeLock.lock();
        ListChangedArgument.Action action = ListChangedArgument.Action.ADD;
        index = -1;
        for (E object : collection) {
            int i = _data.indexOf(object);
            if (i >= 0) {
                _data.remove(i);
                // A match removed at or before the last filled slot shifts the filled part left,
                // so the slot count steps back. For example, prepending [a,a] to an empty set: the
                // second a is found at 0, removed, index falls to -1, and it is added again at 0.
                if(i <= index) index--;
            }
            _data.add(++index, object);
        }
        return _writeCommit(true, action, 0, collection);
    }

    @Override
    public boolean add(E object) {
        if(object == null) return false;
        _writeLock.lock();
        ListChangedArgument.Action action = ListChangedArgument.Action.ADD;

        int index = _data.indexOf(object);
        if (index < 0) {
            index = _data.size();
            _data.add(object);
        }else{
            // set returns the replaced element, so the event carries the old object. The index and
            // snapshot refresh looks it up by equality and so picks up the newly stored one.
            object = _data.set(index, object);
            action = ListChangedArgument.Action.UPDATE;
        }
        return _writeCommit(true, action, index, object);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Appends at the end. Equal elements already present are replaced where they are and not
        // moved.
        return addAll(_data.size(), collection);
    }

    /**
     * New elements are inserted in order starting at index, which must lie in 0..size() for
     * ArrayList.add. Equal ones are replaced in place and nulls are skipped. The result is true
     * and the event is ADD for any non-empty collection, even when every element was only a
     * replacement.
     */
    public boolean addAll(int index, Collection<? extends E> collection) {
        if(collection == null || collection.size() == 0) return false;
        _writeLock.lock();
        int j = index;
        for (E object : collection) {
            if(object == null) continue;
            int i = _data.indexOf(object);
            if (i < 0) {
                _data.add(j++, object);
            }else{
                _data.set(i, object);
            }
        }
        return _writeCommit(true, ListChangedArgument.Action.ADD, index, collection);
    }

    /**
     * Replaces only an element already present. When none is equal, nothing changes, no event is
     * raised and false is returned.
     */
    public boolean update(E object) {
        if(object == null) return false;
        _writeLock.lock();
        int index = _data.indexOf(object);
        boolean updated = index > -1;

        if(updated)
            _data.set(index, object);
        return _writeCommit(updated, ListChangedArgument.Action.UPDATE, index, object);
    }

    /**
     * Puts newObject in the slot of the element equal to oldObject. The event and the index and
     * snapshot refresh are given oldObject.
     */
    public boolean replace(E oldObject, E newObject) {
        if(newObject == null) return false;
        _writeLock.lock();
        int index = _data.indexOf(oldObject);
        boolean updated = index > -1;

        if(updated)
            _data.set(index, newObject);
        return _writeCommit(updated, ListChangedArgument.Action.UPDATE, index, oldObject);
    }

    /**
     * Replaces all contents as given, without removing duplicates within the collection. It always
     * raises RESET, which rebuilds the indexers and drops the snapshot.
     */
    public void reset(Collection<E> collection) {
        _writeLock.lock();
        _data.clear();
        _data.addAll(collection);
        _writeCommit(true, ListChangedArgument.Action.RESET, 0, collection);
    }

    @Override
    public void clear() {
        _writeLock.lock();
        int count = _data.size();
        _data.clear();
        // Raises CLEAR only when something was removed. The cast selects the Collection overload
        // of _writeCommit, which a bare null would leave ambiguous.
        _writeCommit(count > 0, ListChangedArgument.Action.CLEAR, 0, (Collection) null);
    }

    @Override
    public boolean remove(Object object) {
        _writeLock.lock();
        E item = null;
        int index = _data.indexOf(object);
        if(index > -1) item = _data.remove(index);
        // A change is detected from the removed item, so an element that is not present returns
        // false without an event.
        return _writeCommit(item != null, ListChangedArgument.Action.REMOVE, index, item);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        _writeLock.lock();
        // Reports REMOVE at index 0 with the argument collection. For retainAll that collection
        // holds the kept elements, not the removed ones.
        return _writeCommit(_data.removeAll(collection), ListChangedArgument.Action.REMOVE, 0, collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        _writeLock.lock();
        return _writeCommit(_data.retainAll(collection), ListChangedArgument.Action.REMOVE, 0, collection);
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator walks the live backing list rather than a copy.
        return new ConcurrentSetIterator<>(_data);
    }

    @Override
    public int size() {
        return _data.size();
    }

    @Override
    public Object[] toArray() {
        return _data.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return _data.toArray(array);
    }

    @Override
    public boolean contains(Object object) {
        _readLock.lock();
        boolean b = _data.contains(object);
        _readLock.unlock();
        return b;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        _readLock.lock();
        boolean b = _data.containsAll(collection);
        _readLock.unlock();
        return b;
    }

    @Override
    public boolean isEmpty() {
        _readLock.lock();
        boolean b = _data.isEmpty();
        _readLock.unlock();
        return b;
    }

    /**
     * The new indexer is filled from the current contents under the write lock. From then on every
     * committed write refreshes it.
     */
    public <K> Indexer<K, E> createIndexer(KeyBuilder<K, E> keyBuilder) {
        _writeLock.lock();
        if(_indexes == null)
            _indexes = new ArrayList<>();

        Indexer<K, E> index = new Indexer<>(_data, keyBuilder, _readLock);
        _indexes.add(index);
        _writeLock.unlock();
        return index;
    }

    public void removeIndexer(Indexer<?,E> indexer) {
        _writeLock.lock();
        // Requires an earlier createIndexer, because _indexes is only created there.
        _indexes.remove(indexer);
        _writeLock.unlock();
    }

    /**
     * Maps a key from the KeyBuilder to an element. Lookups share the set's read lock, and
     * maintenance runs from the set while it holds the write lock.
     */
    public static class Indexer<K, E> {
        private Collection<E> _source;
        private HashMap<K,E> _map;
        private Lock _readLock;
        private KeyBuilder<K,E> _keyBuilder;

        protected Indexer(Collection<E> source, KeyBuilder keyBuilder, Lock readLock) {
            this._source = source;
            _map = new HashMap<>();
            this._keyBuilder = keyBuilder;
            _readLock = readLock;
            reset();
        }
        /**
         * Rebuilds the map from the source in order, so for duplicate keys the later element wins.
         */
        protected void reset(){
            _map.clear();
            for (E object : _source) {
                _map.put(_keyBuilder.buildKey(object), object);
            }
        }
        /**
         * Adds or overwrites the entry under the element's current key.
         */
        protected void update(E object) {
            _map.put(_keyBuilder.buildKey(object), object);
        }
        public E get(K key) {
            _readLock.lock();
            E object = _map.get(key);
            _readLock.unlock();
            return object;
        }
    }

    /**
     * Wraps a single element in a one-item list, so both overloads follow the same path.
     */
    private boolean _writeCommit(boolean changed, ListChangedArgument.Action action, int index, E object){
        return _writeCommit(changed, action, index, _toCollection(object));
    }
    /**
     * The caller must hold the write lock, and this method releases it whether or not anything
     * changed. Bookkeeping runs under the lock, and listeners are notified only after the lock is
     * released.
     */
    private boolean _writeCommit(boolean changed, ListChangedArgument.Action action, int index, Collection collection){
        if(changed) {
            _updateInternalChanges(action, collection);
        }
        _writeLock.unlock();
        if(changed) {
            _notifyChanges(action, index, collection);
        }
        return changed;
    }
    private void _updateInternalChanges(ListChangedArgument.Action action, Collection collection) {
        // Only a non-empty UPDATE is patched element by element. Every other action rebuilds the
        // indexers and drops the snapshot.
        boolean updated = action == ListChangedArgument.Action.UPDATE && collection != null && collection.size() > 0;
        _updateIndexers(updated, collection);
        _updateRefList(updated, collection);
    }
    private void _updateRefList(boolean updated, Collection collection){
        List<E> list = _refList == null ? null : _refList.get();
        if(list == null) return;

        if (updated) {
            for (Object obj : collection) {
                // The snapshot slot found by equality gets the element now stored. For example,
                // after add replaced an equal b, the snapshot shows the new b.
                int index = list.indexOf(obj);
                int index2 = _data.indexOf(obj);
                if (index > -1 && index2 > -1)
                    list.set(index, _data.get(index2));
            }
        }else{
            // Dropping the snapshot makes the next toList copy _data again. Lists handed out
            // earlier keep their old contents.
            _refList = null;
        }
    }
    @SuppressWarnings({"unchecked","SuspiciousMethodCalls"})
    private void _updateIndexers(boolean updated, Collection collection) {
        if(_indexes != null) {
            for (Indexer indexer : _indexes) {
                if (updated) {
                    for (Object obj : collection) {
                        int index = _data.indexOf(obj);
                        if (index > -1)
                            indexer.update(_data.get(index));
                    }
                }else{
                    indexer.reset();
                }
            }
        }
    }
    /**
     * Raises only when a listener has been registered. notifyChanged has an empty body in this
     * class.
     */
    private void _notifyChanges(ListChangedArgument.Action action, int index, Collection collection) {
        if(_listeners != null)
            notifyChanged(new ListChangedArgument<>(action, index, collection));
    }
    private Collection<E> _toCollection(E object) {
        ArrayList<E> arr = new ArrayList<>(1);
        arr.add(object);
        return arr;
    }

    public void notifyChanged(ListChangedArgument<E> args) {}

    /**
     * The position is an index into the live list. For [a,b,c], next returns a, then remove steps
     * back to 0 and removes a, so the next call returns b.
     */
    private class ConcurrentSetIterator<T> implements Iterator<T> {
        private ArrayList<T> _source;
        private int _currentIndex = 0;

        public ConcurrentSetIterator(ArrayList<T> object){
            this._source = object;
        }

        @Override
        public boolean hasNext() {
            return _currentIndex < _source.size();
        }

        @Override
        public T next() {
            _readLock.lock();
            T obj = null;
            if(_currentIndex < _source.size()) {
                obj = _source.get(_currentIndex++);
            }
            _readLock.unlock();
            return obj;
        }

        @Override
        public void remove() {
            _writeLock.lock();
            _currentIndex--;
            // Clamped at 0, so remove before any next removes the first element.
            if(_currentIndex < 0) _currentIndex = 0;

            @SuppressWarnings({"SuspiciousMethodCalls","unchecked"})
            E item = (E) _source.remove(_currentIndex);
            // _writeCommit releases the write lock taken above and reports REMOVE at the removed
            // position.
            _writeCommit(true, ListChangedArgument.Action.REMOVE, _currentIndex, item);
        }
    }
}
