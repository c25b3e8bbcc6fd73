/*
 * Builds an ImmutableSet, then takes a Date between two 5 ms sleeps so that it falls after the set
 * was made and before the changes. It derives a new set and reads its changes since that Date. The
 * original set stays as it was, and changes to items not in a set return that same instance.
 */
package drataren.android.utils.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Change detection of the state set: which items were removed, updated and added since a moment.
 */
public class ImmutableSetChangesTest {
    @Test
    public void getChangesReportsRemovedUpdatedAndAddedSinceTheGivenTime() throws Exception {
        ImmutableSet<String> set = new ImmutableSet<>("a", "b", "c");
        Thread.sleep(5);
        Date since = new Date();
        Thread.sleep(5);

        // "a" is removed, "b" is already present so it is updated, and "d" is new so it is added.
        ImmutableSet<String> changed = set.remove("a").addOrUpdate("b").addOrUpdate("d");
        List<ChangedSet<String>> changes = changed.getChanges(since);

        // Three groups, in the order removed, updated, added, each compared as a set holding its
        // one item.
        assertEquals(3, changes.size());
        assertEquals(ChangedType.REMOVED, changes.get(0).type);
        assertEquals(new HashSet<>(Arrays.asList("a")), changes.get(0));
        assertEquals(ChangedType.UPDATED, changes.get(1).type);
        assertEquals(new HashSet<>(Arrays.asList("b")), changes.get(1));
        assertEquals(ChangedType.ADDED, changes.get(2).type);
        assertEquals(new HashSet<>(Arrays.asList("d")), changes.get(2));

        assertTrue(changed.hasChanged(since));
        // The original set has no changes since the Date and still holds "a": removing it made a
        // new set.
        assertFalse(set.hasChanged(since));
        assertTrue(set.getChanges(since).isEmpty());
        assertTrue(set.contains("a") && !changed.contains("a"));
    }

    @Test
    public void changesToAbsentItemsGiveTheSameSet() {
        ImmutableSet<String> set = new ImmutableSet<>("a");

        // == rather than equals: updating or removing an absent item gives back the very same set,
        // not an equal copy.
        assertTrue(set == set.update("x"));
        assertTrue(set == set.remove("x"));
        assertTrue(set == set.removeAll("x", "y"));
    }
}
