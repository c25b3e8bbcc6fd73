/*
 * Base fragment with back-stack defaults: no menu, a closeMenu that does nothing, isBackStack
 * returning true, and an IBackStack supplied from outside through setBackStack.
 */
package drataren.workmates.shared.ui.fragment;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;

public abstract class BackStackFragment extends FragmentBase {

    protected IBackStack backStack;

    public boolean hasMenu() {
        return false;
    }

    public void closeMenu() {

    }

    public boolean isBackStack() {
        return true;
    }

    public IBackStack getBackStack() {
        return backStack;
    }

    public void setBackStack(IBackStack backStack) {
        this.backStack = backStack;
    }
}
