/*
 * Keeps a list-backed collection with set semantics under a read-write lock: readers share the
 * read lock, and each mutation runs inside syncWrite under the write lock. Membership is decided
 * by equals through indexOf, and nulls are never stored. Iterators are registered through weak
 * references so remove can shift each live iterator's cursor before the element leaves the list.
 * The list keeps insertion order, and re-adding an equal element replaces it at its index.
 */
package drataren.android.utils.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.functions.Func0;

public class ConcurrentSet<E> implements Collection<E>, Serializable{
    /**
     * Weak references let iterators the caller has dropped be collected; dead entries are pruned
     * in iterator() and remove().
     */
    private transient List<WeakReference<ConcurrentSetIterator>> _iterators = new ArrayList<WeakReference<ConcurrentSetIterator>>();
    private final Lock _readLock;
    private final Lock _writeLock;
    private final ArrayList<E> _data;

    //region Constructors
    public ConcurrentSet(){
        ReadWriteLock lock = new ReentrantReadWriteLock();
        _readLock = lock.readLock();
        _writeLock = lock.writeLock();
        _data =  new ArrayList<E>();
    }

    /**
     * Default deserialization leaves the transient iterator list null, so it is rebuilt here
     * before iterator() or remove() uses it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        _iterators = new ArrayList<WeakReference<ConcurrentSetIterator>>();
    }
    //endregion

    //region Methods
    @Override
    public boolean contains(Object object) {
        try{
            _readLock.lock();
            // Null returns false without scanning, since nulls are never stored.
            return object != null && _data.contains(object);
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        try{
            _readLock.lock();
            // A null or empty collection yields false.
            return collection != null && collection.size() > 0 && _data.containsAll(collection);
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        return _data.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        try{
            _readLock.lock();

            // Locking on the list guards the prune-and-register step when several threads call
            // iterator() at once under the shared read lock.
            synchronized (_iterators) {
                Iterator<WeakReference<ConcurrentSetIterator>> iter = _iterators.iterator();
                while(iter.hasNext()){
                    if(iter.next().get() == null)
                        iter.remove();
                }

                ConcurrentSetIterator iterator = new ConcurrentSetIterator();
                _iterators.add(new WeakReference<ConcurrentSetIterator>(iterator));
                return iterator;
            }
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public int size() {
        return _data.size();
    }

    @Override
    public Object[] toArray() {
        try{
            _readLock.lock();
            return _data.toArray();
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public <T> T[] toArray(T[] array) {
        try{
            _readLock.lock();
            return _data.toArray(array);
        }
        finally {
            _readLock.unlock();
        }
    }

    public List<E> toList(){
        try{
            _readLock.lock();
            return new ArrayList<E>(_data);
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public boolean add(final E object) {
        // Null is rejected with false; otherwise the result is true even when an equal element
        // already existed and was only replaced at its index, so list order is unchanged.
        return object != null && syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                int index = _data.indexOf(object);
                if(index < 0){
                    _data.add(object);
                }
                else{
                    _data.set(index,object);
                }
                return true;
            }
        });
    }

    @Override
    public boolean addAll(final Collection<? extends E> collection) {
        // Null or empty input returns false without locking; null members are skipped, and the
        // result is true even if nothing changed.
        return collection != null && collection.size() > 0 && syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                for(E i : collection){
                    if(i != null){
                        int index = _data.indexOf(i);
                        if(index < 0){
                            _data.add(i);
                        }
                        else{
                            _data.set(index,i);
                        }
                    }
                }
                return true;
            }
        });
    }


    @Override
    public void clear() {
        // The changed flag computed here is discarded by clear.
        syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean update = _data.size() > 0;
                _data.clear();
                return update;
            }
        });
    }

    @Override
    public boolean remove(final Object object) {
        return object != null && syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                // The index is taken before removal and passed to each live iterator so cursors
                // past it step back: with [a, b, c] and a cursor at 2 after returning a and b,
                // removing a moves it to 1 and next returns c.
                int index = _data.indexOf(object);
                if(index < 0) return false;

                Iterator<WeakReference<ConcurrentSetIterator>> iterator = _iterators.iterator();
                while(iterator.hasNext()) {
                    ConcurrentSetIterator it = iterator.next().get();
                    if (it == null) {
                        iterator.remove();
                        continue;
                    }

                    it.onRemove(index);
                }
                return _data.remove(object);
            }
        });
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        return collection != null && collection.size() > 0 && syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean r = false;
                for(Object i : collection){
                    // remove takes the write lock again inside syncWrite, which works because the
                    // lock is reentrant for the holding thread; r becomes true once any element is
                    // removed.
                    if(remove(i) || r)
                        r = true;
                }
                return r;
            }
        });
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        return collection != null && collection.size() > 0 && syncWrite(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                boolean r = false;
                // Iterates a copy because remove shrinks the live list during the loop.
                for(E i : new ArrayList<E>(_data)){
                    if(!collection.contains(i) && remove(i))
                        r = true;
                }
                return r;
            }
        });
    }
    //endregion

    //region Private classes
    private class ConcurrentSetIterator implements Iterator<E>{
        private E _currentItem;
        private int _position = 0;

        @Override
        public boolean hasNext() {
            return _position < _data.size();
        }

        @Override
        public E next() {
            E value = null;
            try{
                _readLock.lock();
                // The bound is rechecked under the read lock, and past the end null is returned
                // rather than an exception thrown.
                value = hasNext() ? _data.get(_position++) : null;
                _currentItem = value;
                return value;
            }
            finally {
                _readLock.unlock();
            }
        }

        @Override
        public void remove() {
            // Removes the last element returned; since this iterator is registered, the outer
            // remove also calls its onRemove, stepping the cursor back so the following element is
            // not skipped.
            ConcurrentSet.this.remove(_currentItem);
        }

        // Keeps the cursor on the same element when an earlier element is removed
        public void onRemove(int index){
            if(index < _position)
                _position --;
        }
    }
    //endregion

    public boolean syncWrite(Func0<Boolean> f){
        // Runs f while holding the write lock and returns its result, releasing the lock in
        // finally even if f throws.
        try{
            _writeLock.lock();
            return f.call();
        }
        finally {
            _writeLock.unlock();
        }
    }

    /**
     * Read-side counterpart: runs f under the shared read lock so several reads act as one
     * consistent step.
     */
    public <R> R syncRead(Func0<R> f){
        try{
            _readLock.lock();
            return f.call();
        }
        finally {
            _readLock.unlock();
        }
    }
}
