/*
 * Host contract for stacking and popping BackStackFragments, forwarding menu touches, and
 * supplying an overlay parent.
 */
package drataren.workmates.shared.ui.fragment;

import android.view.ViewGroup;

public interface IBackStack {
    void addFragment(BackStackFragment fragment);
    void backFragment();
    void touchMenu(int x, int y);
    ViewGroup getOverlayParentView();
}
