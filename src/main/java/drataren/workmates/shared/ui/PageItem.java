/*
 * Page entry with a root BackStackFragment and a list of fragments pushed over it.
 * getLatestFragment returns the last fragment in the list, or the root when the list is empty or
 * null.
 */
package drataren.workmates.shared.ui;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.shared.ui.fragment.BackStackFragment;

public class PageItem {
    public final BackStackFragment fragment;
    public final List<BackStackFragment> fragments;

    public PageItem(BackStackFragment fragment) {
        // The one-argument form starts with a fresh empty list; the two-argument form keeps the
        // caller's list as given, which may be null.
        this(fragment, new ArrayList<BackStackFragment>());
    }

    public PageItem(BackStackFragment fragment, List<BackStackFragment> fragments) {
        this.fragment = fragment;
        this.fragments = fragments;
    }

    /**
     * Clearing keeps both the root fragment and the list object.
     */
    public void clearChild() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    public BackStackFragment getLatestFragment() {
        BackStackFragment backStackFragment;
        int size = fragments == null ? 0 : fragments.size();

        if (size == 0) {
            backStackFragment = fragment;
        } else {
            backStackFragment = fragments.get(size - 1);
        }

        return backStackFragment;
    }

    public boolean hasChild() {
        return fragments != null && fragments.size() > 0;
    }
}
