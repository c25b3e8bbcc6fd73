/*
 * Base for home-screen fragments that reapplies the status bar colour and the toolbar on each
 * resume, and maps the toolbar's up button to the fragment back stack. Hosts inject menu and
 * notification actions through setHeaderListener.
 */
package drataren.workmates.home.ui;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.workmates.R;
import drataren.workmates.shared.ui.fragment.BackStackFragment;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public abstract class HomeFragment extends BackStackFragment {
    protected int _statusBarColor = R.color.header_status_bar_color;
    protected Toolbar _toolbar;
    protected Action0 _onMenuAction, _onNotificationAction;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle life){
        // Hooks the resume logic into the shared lifecycle instead of overriding onResume.
        life.addOnResume(this::onFragmentResume);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed even when backStack is null, so nothing else handles it.
        if (item.getItemId() == android.R.id.home){
            if (backStack != null) backStack.backFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onFragmentResume() {
        FragmentActivity activity = getActivity();
        // A colour of 0 skips the change and leaves whatever colour is already set.
        if (_statusBarColor != 0)
            UIHelper.setStatusBarColor(activity, _statusBarColor);

        // Re-set on every resume so the action bar follows whichever fragment is visible.
        if (_toolbar != null && activity instanceof  AppCompatActivity ){
            ((AppCompatActivity)activity).setSupportActionBar(_toolbar);
        }
    }

    public void setStatusBarColor(int color){
        _statusBarColor = color;
    }

    public void setHeaderListener(Action0 menuAction, Action0 notifyAction){
        _onMenuAction = menuAction;
        _onNotificationAction = notifyAction;
    }
}
