/*
 * Pairs a list of ids with a list of people. The ids are copied into a new ArrayList, while the
 * people list is stored as passed.
 */
package drataren.workmates.people.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PeopleMapModel {
    public List<String> ids;
    public List<People> list;

    public PeopleMapModel(Collection<String> idCollection, List<People> list) {
        // The copy keeps the collection's iteration order. A null collection makes the ArrayList
        // constructor throw.
        this.ids = new ArrayList<>(idCollection);
        this.list = list;
    }
}
