/*
 * Fills the email field of the forgot-password layout with the given address. It returns no data
 * source, ignores incoming data and starts no sync action, so its only work is setting up that
 * view.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;

import rx.Observable;

public class ForgotPasswordDataView extends DataView<String> {
    private final Context _context;
    private TextView _editEmail;

    public ForgotPasswordDataView(Context context, View view, String email){
        _context = context;
        // The lookup runs in the constructor, so the view passed in must already contain
        // editCompanyEmail.
        _editEmail= (TextView) findViewById(view, R.id.editCompanyEmail);
        _editEmail.setText(email);
    }

    @Override
    protected Observable<String> createDataSource() {
        return null;
    }

    @Override
    protected void onDataChanging(String s) {

    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
