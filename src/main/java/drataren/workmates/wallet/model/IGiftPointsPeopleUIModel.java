/*
 * Declares a searching flag with its accessors, a keyword search and a quit action.
 */
package drataren.workmates.wallet.model;

public interface IGiftPointsPeopleUIModel {

    boolean getSearching();

    void setSearching(boolean isSearching);

    void quit();

    void search(String keyword);
}
