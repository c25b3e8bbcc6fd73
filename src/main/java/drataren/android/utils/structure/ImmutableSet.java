/*
 * Provides a copy-on-write set: each changing operation copies the wrapper map and returns a new
 * instance, or returns the receiver when nothing changes. Each item sits in a Wrapper carrying
 * creation and update times, and each instance records its own creation time, so getChanges can
 * report items added, updated or removed since a moment. The removal history is passed by
 * reference to each derived instance and mutated in place, so versions in one chain share it.
 */
package drataren.android.utils.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.CollectionHelper;

import rx.functions.Func1;

public class ImmutableSet<E> implements Iterable<E>, Serializable{
    /**
     * Maps each wrapper to itself so the stored wrapper, with its timestamps, can be found from a
     * fresh wrapper that equals it.
     */
    protected HashMap<Wrapper,Wrapper> items = new HashMap<Wrapper,Wrapper>();
    public final Date createdTime = new Date();

    /**
     * Null until the first removal and after deserialization.
     */
    protected transient HashSet<Wrapper> removedItems;

    public ImmutableSet(Iterable<E> items){
        super();
        if(items != null){
            for(E item : items){
                if(item == null) continue;
                Wrapper wrapper = new Wrapper(item);
                this.items.put(wrapper,wrapper);
            }
        }
    }

    public ImmutableSet(E... items){
        super();
        if(items != null){
            for(E item : items){
                if(item == null) continue;
                Wrapper wrapper = new Wrapper(item);
                this.items.put(wrapper, wrapper);
            }
        }
    }

    protected ImmutableSet(HashMap<Wrapper,Wrapper> items, HashSet<Wrapper> removedItems){
        super();
        this.items = items;
        this.removedItems = removedItems;
    }


    public ImmutableSet<E> update(E item){
        // An item not already present leaves the set unchanged and returns this.
        return items.containsKey(new Wrapper(item)) ? addOrUpdate(item) : this;
    }

    protected void addOrUpdate(HashMap<Wrapper,Wrapper> items, E item){
        Wrapper wrapper = new Wrapper(item);

        Wrapper oldItem;
        // Carrying over the old creation time keeps a re-put item reported as updated rather than
        // added, while its update time becomes now.
        if(items.containsKey(wrapper)){
            oldItem = items.remove(wrapper);
            wrapper.createdTime = oldItem.createdTime;
        }

        items.put(wrapper, wrapper);
        // Taking the item out of the removal history stops a re-added item from also being
        // reported as removed.
        if(removedItems != null)
            removedItems.remove(wrapper);
    }

    public ImmutableSet<E> addOrUpdate(E item){
        HashMap<Wrapper,Wrapper> items = new HashMap<Wrapper, Wrapper>(this.items);
        addOrUpdate(items, item);
        return new ImmutableSet<E>(items,removedItems);
    }

    public ImmutableSet<E> addOrUpdate(Iterable<E> items){
        if(CollectionHelper.isEmpty(items))
            return this;

        HashMap<Wrapper,Wrapper> currentItems = new HashMap<Wrapper, Wrapper>(this.items);
        for(E item : items)
            if(item != null)
                addOrUpdate(currentItems, item);
        return new ImmutableSet<E>(currentItems,removedItems);
    }

    public ImmutableSet<E> remove(E item) {

        // This fresh wrapper's update time is the removal moment, which getChanges compares to
        // decide if the removal is recent.
        Wrapper wrapper = new Wrapper(item);
        if(!items.containsKey(wrapper))
            return this;

        if(removedItems == null)
            removedItems = new HashSet<Wrapper>();
        // If an equal wrapper is already recorded, HashSet keeps the older one and its earlier
        // time.
        removedItems.add(wrapper);

        HashMap<Wrapper,Wrapper> items = new HashMap<Wrapper, Wrapper>(this.items);
        items.remove(wrapper);
        return new ImmutableSet<E>(items, removedItems);
    }

    public ImmutableSet<E> removeAll(E... items){
        if(items == null || items.length == 0) return this;

        ArrayList<E> _temp = new ArrayList<E>(items.length);
        for(E item : items)
            _temp.add(item);
        return removeAll(_temp);
    }

    public ImmutableSet<E> removeAll(Iterable<E> items) {
        // Returns this for empty input, and also when no listed item was present.
        if(items == null || !items.iterator().hasNext()) return this;

        HashMap<Wrapper,Wrapper> currentItems = new HashMap<Wrapper, Wrapper>(this.items);
        boolean hasChanges = false;
        for(E item : items){
            if(item != null) {
                Wrapper wrapper = new Wrapper(item);
                Wrapper value = currentItems.remove(wrapper);
                if(value != null){
                    if(removedItems == null)
                        removedItems = new HashSet<Wrapper>();
                    removedItems.add(wrapper);
                    hasChanges = true;
                }

            }
        }

        return hasChanges ? new ImmutableSet<E>(currentItems, removedItems) : this;
    }

    public List<ChangedSet<E>> getChanges(Date time){
        // A null time means the epoch, so everything present counts as added and every recorded
        // removal as removed.
        if(time == null)
            time = new Date(0);

        List<ChangedSet<E>> changes = new ArrayList<ChangedSet<E>>(3);
        ChangedSet<E> removed = new ChangedSet<E>(ChangedType.REMOVED);
        ChangedSet<E> updated = new ChangedSet<E>(ChangedType.UPDATED);
        ChangedSet<E> added = new ChangedSet<E>(ChangedType.ADDED);

        // Changes are reported only if this instance was created after time; Date.after is strict,
        // so an instance made in the same millisecond reports nothing.
        if(createdTime.after(time)) {
            if (!CollectionHelper.isEmpty(removedItems)) {
                for (Wrapper item : removedItems) {
                    if (item.updatedTime.after(time))
                        removed.add(item.item);
                }
            }

            // Created after time wins over updated: with time at 3, an item created at 5 is added,
            // while one created at 1 and replaced at 5 is updated.
            for (Wrapper item : items.keySet()) {
                if (item.createdTime.after(time))
                    added.add(item.item);
                else if (item.updatedTime.after(time)) {
                    updated.add(item.item);
                }
            }
        }

        // Non-empty groups are appended in the order removed, updated, added, so the list holds at
        // most three entries.
        if (removed.size() > 0) changes.add(removed);
        if (updated.size() > 0) changes.add(updated);
        if (added.size() > 0) changes.add(added);
        return changes;
    }

    public boolean hasChanged(Date time){
        // Each changing operation yields a new instance with a fresh creation time, so a later
        // creation time marks a newer version.
        return time == null || createdTime.after(time);
    }

    public boolean contains(E object){
        return items.containsKey(new Wrapper(object));
    }

    public Iterator<E> iterator(){
        return new Iterator<E>(){
            Iterator<Wrapper> innerIterator = items.keySet().iterator();

            @Override
            public boolean hasNext() {
                return innerIterator.hasNext();
            }

            @Override
            public E next() {
                return innerIterator.next().item;
            }

            @Override
            public void remove() {
                // Iteration is read-only; removal goes through remove(E), which returns a new set.
                throw new UnsupportedOperationException();
            }
        };
    }

    public int size(){
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public <K> Map<K,E> toMap(Func1<E, K> keySelector){
        Map<K,E> map = new HashMap<K, E>(this.items.size());
        // Items whose selector keys collide overwrite one another, so the map may hold fewer
        // entries than the set.
        for(Wrapper wrapper : items.keySet())
            map.put(keySelector.call(wrapper.item), wrapper.item);
        return map;
    }

    public List<E> toList(){
        ArrayList<E> list = new ArrayList<E>(this.items.size());
        for(Wrapper wrapper : items.keySet())
            list.add(wrapper.item);
        return list;
    }

    public String toString() {
        Iterator<E> it = iterator();
        if (! it.hasNext())
            return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            E e = it.next();
            sb.append(e == this ? "(this Collection)" : e);
            if (! it.hasNext())
                return sb.append(']').toString();
            sb.append(',').append(' ');
        }
    }


    protected class Wrapper implements Serializable{
        public Date createdTime = new Date();
        public Date updatedTime = new Date();
        public final E item;

        private Wrapper(E item){
            this.item = item;
        }

        /**
         * Equality and hash delegate to the wrapped item, so timestamps never affect lookups.
         */
        @Override
        public boolean equals(Object o) {
            return ((Wrapper)o).item.equals(item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }

}
