/*
 * A hash set of items tagged with a fixed change kind, built either empty, from varargs or from an
 * iterable. Each static factory pairs one kind with its items, so a caller can write add(a, b)
 * instead of passing the kind. Duplicates collapse under the items' equals and hashCode. Adding
 * members after construction leaves the kind as it was.
 */
package drataren.android.utils.structure;

import java.util.HashSet;

public class ChangedSet<T> extends HashSet<T>{
    public final ChangedType type;

    public ChangedSet(ChangedType type){
        this.type = type;
    }

    /**
     * Both filling constructors set the kind through the kind-only constructor first, then add
     * each item in turn.
     */
    public ChangedSet(ChangedType type, T... items){
        this(type);
        for (T item : items)
            this.add(item);
    }

    public ChangedSet(ChangedType type, Iterable<T> items){
        this(type);
        for (T item : items)
            this.add(item);
    }

    public static <E> ChangedSet<E> initialize(Iterable<E> items){
        return new ChangedSet<E>(ChangedType.INIT, items);
    }

    public static <E> ChangedSet<E> initialize(E... items){
        return new ChangedSet<E>(ChangedType.INIT, items);
    }

    public static <E> ChangedSet<E> add(Iterable<E> items){
        return new ChangedSet<E>(ChangedType.ADDED, items);
    }

    public static <E> ChangedSet<E> add(E... items){
        return new ChangedSet<E>(ChangedType.ADDED, items);
    }

    public static <E> ChangedSet<E> update(Iterable<E> items){
        return new ChangedSet<E>(ChangedType.UPDATED, items);
    }

    public static <E> ChangedSet<E> update(E... items){
        return new ChangedSet<E>(ChangedType.UPDATED, items);
    }

    public static <E> ChangedSet<E> addAndUpdate(Iterable<E> items){
        return new ChangedSet<E>(ChangedType.ADDED_AND_UPDATED, items);
    }

    public static <E> ChangedSet<E> addAndUpdate(E... items){
        return new ChangedSet<E>(ChangedType.ADDED_AND_UPDATED, items);
    }

    public static <E> ChangedSet<E> remove(Iterable<E> items){
        return new ChangedSet<E>(ChangedType.REMOVED, items);
    }

    public static <E> ChangedSet<E> remove(E... items){
        return new ChangedSet<E>(ChangedType.REMOVED, items);
    }

}
