/*
 * Calls the change methods of ImmutableList, ImmutableMap and ImmutableSet on one source
 * collection, then checks that the source is untouched. Several changes that have no effect are
 * expected to return the very same instance.
 */
package drataren.android.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * The state collections: each change gives a changed copy and leaves the original as it was, so a
 * store can tell an old state from a new one.
 */
public class ImmutableCollectionsTest {
    @Test
    public void listChangesGiveCopiesAndUpdateMovesTheItemToTheEnd() {
        ImmutableList<String> list = new ImmutableList<>(Arrays.asList("a", "b", "c"));

        // update moves an existing item to the end: updating b in a, b, c gives a, c, b.
        assertEquals(Arrays.asList("a", "c", "b"), list.update(Collections.singletonList("b")));
        assertEquals(Arrays.asList("b", "c"), list.deleteFirst());
        assertEquals(Arrays.asList("a", "c"), list.delete("b"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), list.add(Collections.singletonList("d")));
        // Updating an item the list does not hold, with false as the second argument, gives back
        // the same contents.
        assertEquals(Arrays.asList("a", "b", "c"), list.update("x", false));
        // All the calls above left the original a, b, c unchanged.
        assertEquals(Arrays.asList("a", "b", "c"), list);
        assertSame(list, list.add(Collections.<String>emptyList()));
    }

    @Test
    public void mapUpdateChangesOnlyKeysThatArePresent() {
        HashMap<String, Integer> source = new HashMap<>();
        source.put("a", 1);
        ImmutableMap<String, Integer> map = new ImmutableMap<>(source);

        // update replaces the value of a present key; for a missing key, and for delete of a
        // missing key, the map itself comes back.
        assertEquals(Integer.valueOf(2), map.update("a", 2).get("a"));
        assertSame(map, map.update("b", 2));
        assertSame(map, map.delete("b"));
        assertEquals(2, map.add("b", 2).size());
        // addAll takes each value's key from the function: 4 maps to a and overwrites its 1.
        assertEquals(Integer.valueOf(4), map.addAll(Arrays.asList(4, 5), v -> v == 4 ? "a" : null).get("a"));
        // A null key can be added and deleted again, leaving only a.
        assertEquals(Integer.valueOf(3), map.add(null, 3).get(null));
        assertEquals(1, map.add(null, 3).delete(null).size());
        // After every change the original still holds just a with 1.
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(1), map.get("a"));
    }

    @Test
    public void setUpdateStoresTheNewInstanceOfAnEqualItem() {
        ImmutableSet<Item> set = new ImmutableSet<>(Collections.singletonList(new Item(1, "old")));

        // The new item equals the old one by id, yet update stores the new instance in the copy.
        ImmutableSet<Item> updated = set.update(new Item(1, "new"));
        assertNotSame(set, updated);
        assertEquals("new", updated.iterator().next().name);
        assertEquals("old", set.iterator().next().name);
        // delete matches by equality, so an item with the same id and any name removes it.
        assertTrue(set.delete(new Item(1, "")).isEmpty());
        assertFalse(set.isEmpty());
    }

    /**
     * Equal and hashed by id alone, so name can differ between equal items.
     */
    static class Item {
        final int id;
        final String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }
}
