/*
 * Holds four lookup maps of Organization entries, one each for divisions, departments, positions
 * and locations, all keyed by a string.
 */
package drataren.workmates.people.models;

import java.util.Map;

import drataren.workmates.kotlin.org.model.Organization;

public class TempOrgData {
    public Map<String, Organization> divisions;
    public Map<String, Organization> departments;
    public Map<String, Organization> positions;
    public Map<String, Organization> locations;
}
