/*
 * Keeps a set in insertion order: elements live in an ArrayList, and a HashMap from element to
 * position gives lookup by equals and hashCode and supports indexOf and get. Each add and remove
 * updates both structures together so every element's stored index matches its list slot.
 */
package drataren.android.utils.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class IndexSet<T> implements Set<T>, Serializable{

    private transient HashMap<T, Integer> _indexes = new HashMap<T, Integer>();
    protected final TreeMap<T,T> data;
    protected ArrayList<T> array = new ArrayList<T>();

    public IndexSet(Comparator<T> comparator){
        data = new TreeMap<T, T>(comparator);
    }
    @Override
    public boolean add(T t) {
        HashMap<T,Integer> indexes = indexes();
        // An equal element is replaced in place; removing and re-putting the key makes the map
        // hold the new instance, since put on an existing key keeps the old key object. Always
        // returns true.
        Integer index = indexes.get(t);
        if (index != null) {
            array.set(index, t);
            indexes.remove(t);
            indexes.put(t, index);
        } else {
            indexes.put(t, array.size());
            array.add(t);
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> coll) {
        boolean result = false;
        for (T o : coll) {
            // Since add always returns true, the result is true for any non-empty collection.
            if (add(o) || result) result = true;
        }
        return result;
    }

    @Override
    public boolean remove(Object t) {
        HashMap<T,Integer> indexes = indexes();
        Integer removedIndex = indexes.get(t);
        if (removedIndex != null) {
            indexes.remove(t);
            // The int cast selects removal by index. Example: removing b at 1 from [a, b, c]
            // leaves [a, c], and the loop re-maps c to 1.
            array.remove((int) removedIndex);
            // Shift the indexes of the items that followed the removed one
            for (int i = removedIndex; i < array.size(); i ++) {
                indexes.put(array.get(i), i);
            }
        }
        return removedIndex != null;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = false;
        for (Object o : collection) {
            if (remove(o) || result) result = true;
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Assigns an empty map rather than null, so indexes() does not rebuild from the new empty
        // list.
        _indexes = new HashMap<T, Integer>();
        array = new ArrayList<T>();
    }

    /**
     * Positions follow insertion order and shift down after removals; an out-of-range index throws
     * from ArrayList.
     */
    public T get(int index) {
        return array.get(index);
    }

    public int indexOf(Object t) {
        Integer index = indexes().get(t);
        return index == null ? -1 : index;
    }

    @Override
    public boolean contains(Object object) {
        return indexes().containsKey(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return array.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates in insertion order.
        return array.iterator();
    }

    @Override
    public int size() {
        return array.size();
    }

    @Override
    public Object[] toArray() {
        return array.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return this.array.toArray(array);
    }

    // Rebuilt lazily after deserialization, since the index map is transient
    protected HashMap<T, Integer> indexes() {
        if (_indexes == null) {
            _indexes = new HashMap<T, Integer>(array.size());
            for (int i = 0; i < array.size(); i ++) {
                T t = array.get(i);
                _indexes.put(t, i);
            }
        }
        return _indexes;
    }
}
