/*
 * Hosts the change-password screen: it builds the layout and toolbar, then hands the form to a
 * ChangePasswordDataView, which it returns as its only subscriber. When that view reports a
 * successful change through its callback, the activity finishes with RESULT_OK. Leaving through
 * the toolbar's up arrow finishes without setting a result.
 */
package drataren.workmates.people.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;

import rx.functions.Action0;

public class ChangePasswordActivity extends ProcessActivity {
    private ChangePasswordDataView _dataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Change_Password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_blue_arrow_back);
        // The callback is the only place RESULT_OK is set, so the caller learns of success only
        // through this path.
        _dataView = new ChangePasswordDataView(findViewById(R.id.changePassword), new Action0() {
            @Override
            public void call() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView is assigned only in onCreateContentView, so the array holds null if this is
        // called before that.
        return new SubscriptionInfo[]{_dataView};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No setResult here, so the caller sees the default cancelled result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
