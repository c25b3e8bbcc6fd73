/*
 * Keeps a search action view's open or closed state and its query across fragment resumes.
 * setSearchView stores the menu item. On each resume, a fresh SearchView replaces the item's
 * action view, the listeners are rewired, and the saved state is replayed. Replaying the query
 * calls onFilterChanged again, so subclasses see their filter restored.
 */
package drataren.workmates.shared.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.workmates.group.model.SearchState;
import drataren.workmates.group.ui.ISearchViewFragment;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;

public abstract class PreserveSearchViewStateFragment extends BackStackFragment implements ISearchViewFragment {

    private MenuItem _searchMenuItem;
    /**
     * Lives as long as this fragment instance, which lets the state outlast the SearchView that is
     * recreated on each resume.
     */
    private SearchState _searchState = new SearchState();
    protected abstract void onFilterChanged(String newText);

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                _onFragmentResume();
            }
        });
    }

    private void _onFragmentResume() {
        if (_searchMenuItem != null) {
            final SearchView searchView = new SearchView(getContext());
            // Detaching the old view's listener stops the discarded view from still changing the
            // saved query or the filter.
            if (_searchMenuItem.getActionView() instanceof SearchView)
                ((SearchView) _searchMenuItem.getActionView()).setOnQueryTextListener(null);
            _searchMenuItem.setActionView(searchView);
            // The expand listener is removed before collapsing; otherwise this collapse would
            // reset the saved state to closed with an empty query before it could be replayed.
            _searchMenuItem.setOnActionExpandListener(null);
            _searchMenuItem.collapseActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    onFilterChanged(newText);
                    _searchState.query = newText;
                    return true;
                }
            });

            MenuItemCompat.setOnActionExpandListener(_searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    _searchState.isOpen = true;
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing forgets the query, so the next expansion starts empty.
                    _searchState.isOpen = false;
                    _searchState.query = "";
                    return true;
                }
            });

            if (_searchState.isOpen)
                _searchMenuItem.expandActionView();
            else
                _searchMenuItem.collapseActionView();

            if (!StringHelper.isEmpty(_searchState.query)) {

                // setQuery fires onQueryTextChange, which reapplies the filter and saves the query
                // again. onQueryTextSubmit returns false, so the SearchView handles the submit
                // itself.
                searchView.setQuery(_searchState.query, true);
            }
        }
    }

    @Override
    public void setSearchView(MenuItem menuItem) {

        // A null item is ignored, and any previously stored item is kept.
        if (menuItem != null) {
            _searchMenuItem = menuItem;
        }
    }
}
