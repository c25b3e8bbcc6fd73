/*
 * Holds the search query text and whether search is open.
 */
package drataren.workmates.group.model;

public class SearchState {

    public String query;
    public boolean isOpen;
}
