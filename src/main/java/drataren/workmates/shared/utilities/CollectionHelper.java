/*
 * Static helpers that turn arrays into sets and lists, collections into arrays, id arrays and
 * maps, and that filter or transform collections. Null input is handled differently from method to
 * method. toHashSet, toArray, first and the Func1 filter return null, and isEmpty returns true.
 * getIds, toList, map and both toMap overloads dereference the input and throw.
 */
package drataren.workmates.shared.utilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.workmates.shared.infrastructure.dataStructure.FilterCondition;
import drataren.workmates.shared.model.EntityBase;

import rx.functions.Func1;

public class CollectionHelper {
    public static <T> HashSet<T> toHashSet(T... items) {
        if (items == null) return null;
        HashSet<T> result = new HashSet<>();
        Collections.addAll(result, items);
        return result;
    }

    public static <T> T[] toArray(Class<T> elementType, Collection<T> col) {
        if (col == null) return null;
        // Reflection is needed because a generic T[] cannot be created directly. elementType
        // decides the runtime array type, so it must be T's class or a supertype of it.
        T[] result = (T[]) Array.newInstance(elementType, col.size());
        int i = 0;
        Iterator<T> iter = col.iterator();
        while (iter.hasNext()) {
            result[i++] = iter.next();
        }
        return result;
    }

    /**
     * c must be the class of the ids, for example Long.class. An array of a primitive class such
     * as long.class cannot be cast to K[].
     */
    public static <K, E extends EntityBase<K>> K[] getIds(Class<?> c, Collection<E> col) {
        K[] result = (K[]) Array.newInstance(c, col.size());
        int i = 0;
        for (E e : col) {
            result[i++] = e.getId();
        }
        return result;
    }

    public static <T> List<T> toList(T... items) {
        List<T> result = new ArrayList<>(items.length);
        Collections.addAll(result, items);
        return result;
    }

    public static <T> Collection<T> filter(Collection<T> col, FilterCondition<T> condition) {
        // A null condition hands back the same instance, not a copy, so changes to the result also
        // change the input.
        if (condition == null) return col;
        ArrayList<T> result = new ArrayList<>();
        for (T item : col) {
            if (condition.isTrue(item))
                result.add(item);
        }
        return result;
    }

    public static <T> List<T> filter(Iterable<T> col, Func1<T, Boolean> condition) {
        if (col == null) return null;
        ArrayList<T> result = new ArrayList<>();
        for (T item : col) {
            if (condition.call(item))
                result.add(item);
        }
        return result;
    }

    public static <T> T first(Collection<T> col) {
        if (col == null) return null;
        Iterator<T> iterator = col.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    public static <T> List<T> filter(List<T> col, FilterCondition<T> condition) {
        // The cast holds because the collection overload returns either the given list itself or a
        // new ArrayList.
        return (List<T>) filter((Collection<T>) col, condition);
    }

    public static boolean isEmpty(Iterable col) {
        return col == null || !col.iterator().hasNext();
    }

    /**
     * A call with no arguments passes an empty array and yields true.
     */
    public static boolean isEmpty(Object... items) {
        return items == null || items.length == 0;
    }

    public static <T, E> List<T> map(Iterable<E> col, Func1<E, T> mapFunc) {
        Iterator<E> iterator = col.iterator();
        List<T> result = new ArrayList<>();
        while (iterator.hasNext()) {
            result.add(mapFunc.call(iterator.next()));
        }
        return result;
    }

    public static <K, E> Map<K, E> toMap(Collection<E> col, Func1<E, K> keySelector) {
        // The map is sized from the collection, and a null collection throws here.
        Map<K, E> map = new HashMap<>(col.size());
        for (E e : col) {
            // If two elements give the same key, the later element replaces the earlier one.
            map.put(keySelector.call(e), e);
        }
        return map;
    }

    public static <K, E extends EntityBase<K>> Map<K, E> toMap(Collection<E> col) {
        Map<K, E> map = new HashMap<>(col.size());
        for (E e : col) {
            // Ids are keys as with the selector overload, so a duplicate id keeps only the last
            // entity.
            map.put(e.getId(), e);
        }
        return map;
    }
}
