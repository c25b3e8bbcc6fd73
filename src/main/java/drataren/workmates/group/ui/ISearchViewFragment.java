/*
 * Contract for handing a search MenuItem to an implementer.
 */
package drataren.workmates.group.ui;

import android.view.MenuItem;

public interface ISearchViewFragment {
    void setSearchView(MenuItem menuItem);
}
