/*
 * Static helpers that filter, search, project, merge, box and compare collections, several taking
 * an RxJava Func1 or Func2 as predicate, projection, key selector or comparator. Null handling
 * differs per method: some return null or treat null as empty, while map and toMap do no null
 * check.
 */
package drataren.android.utils.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.android.utils.structure.ImmutableSet;

import rx.functions.Func1;
import rx.functions.Func2;

public class CollectionHelper {

    /**
     * Copies the arguments into a new ArrayList sized to them, so the list can grow or shrink
     * independently of the varargs array.
     */
    public static <T> List<T> toList(T... args) {
        ArrayList<T> list = new ArrayList<>(args.length);
        Collections.addAll(list, args);

        return list;
    }

    /**
     * A null source gives null rather than an empty list; kept elements stay in source order.
     */
    public static <T> List<T> filter(Iterable<T> list, Func1<T, Boolean> predicate) {
        if (list == null)
            return null;

        ArrayList<T> filterList = new ArrayList<>();
        for (T t : list) {
            if (predicate.call(t))
                filterList.add(t);
        }

        return filterList;
    }

    /**
     * A null predicate falls back to the first element; a null source and no match both give null,
     * so null alone can't tell them apart from a null element.
     */
    public static <T> T first(Iterable<T> list, Func1<T, Boolean> predicate) {
        if (list == null)
            return null;

        if (predicate == null)
            return first(list);
        for (T t : list) {
            if (predicate.call(t))
                return t;
        }

        return null;
    }

    /**
     * The iterable must not be null; an empty one gives null.
     */
    public static <T> T first(Iterable<T> list) {
        final Iterator<T> iterator = list.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    public static boolean isEmpty(Iterable list) {
        return list == null || !list.iterator().hasNext();
    }

    public static <T, E> List<T> map(Iterable<E> list, Func1<E, T> projection) {
        final Iterator<E> iterator = list.iterator();
        final List<T> projectList = new ArrayList<>();
        while (iterator.hasNext()) {
            projectList.add(projection.call(iterator.next()));
        }
        return projectList;
    }

    /**
     * Pre-sizes the map to the set's size; when two elements share a key the one iterated later
     * wins, and HashSet iteration order is unspecified.
     */
    public static <K, E> Map<K, E> toMap(HashSet<E> list, Func1<E, K> keySelector) {
        final Map<K, E> map = new HashMap<>(list.size());
        for (E element : list) {
            map.put(keySelector.call(element), element);
        }

        return map;
    }

    public static <K, E> Map<K, E> toMap(Iterable<E> list, Func1<E, K> keySelector) {
        final Map<K, E> map = new HashMap<>();
        for (E element : list) {
            map.put(keySelector.call(element), element);
        }

        return map;
    }

    /**
     * Boxes each value in order; null stays null and an empty array gives an empty array.
     */
    public static Integer[] toObjects(int[] values) {
        if (values == null) {
            return null;
        } else if (values.length == 0) {
            return new Integer[0];
        } else {
            Integer[] result = new Integer[values.length];

            for (int i = 0; i < values.length; ++i) {
                result[i] = Integer.valueOf(values[i]);
            }

            return result;
        }
    }

    /**
     * Always returns a new list with list1's items before list2's, a null list counting as empty.
     */
    public static <T> List<T> combine(List<T> list1, List<T> list2) {
        final List<T> resultList = new ArrayList<>();
        if (!isEmpty(list1))
            resultList.addAll(list1);
        if (!isEmpty(list2))
            resultList.addAll(list2);

        return resultList;
    }

    /**
     * Two nulls are equal, one null is not; otherwise sizes must match and items must match index
     * by index, using compareFunc when given and equals otherwise, so [1,2] against [2,1] is
     * false.
     */
    public static <T> boolean isListEquals(List<T> list1, List<T> list2, Func2<T, T, Boolean> compareFunc) {
        if (list1 == null && list2 == null)
            return true;

        if ((list1 == null && list2 != null)
                || (list1 != null && list2 == null)
                || (list1.size() != list2.size())) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (compareFunc == null) {
                if (!list1.get(i).equals(list2.get(i)))
                    return false;
            } else if (!compareFunc.call(list1.get(i), list2.get(i)))
                return false;
        }

        return true;
    }

    /**
     * Order-free: the sizes must match and every element of set1 must be contained in set2.
     */
    public static <T> boolean isImmutableSetEquals(ImmutableSet<T> set1, ImmutableSet<T> set2) {
        if (set1 == null && set2 == null)
            return true;

        if ((set1 == null && set2 != null)
                || (set1 != null && set2 == null)
                || (set1.size() != set2.size())) {
            return false;
        }

        for (T t : set1) {
            if (!set2.contains(t)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike isListEquals, two nulls give false and order is ignored; each element of list1 only
     * has to appear somewhere in list2, so duplicates aren't counted: [a,a,b] matches [a,b,b].
     */
    public static <T> boolean isTheSameList(List<T> list1, List<T> list2) {
        if (list1 == null || list2 == null || (list1.size() != list2.size()))
            return false;

        for (int i = 0; i < list1.size(); i++) {
            if (!list2.contains(list1.get(i)))
                return false;
        }

        return true;
    }
}
