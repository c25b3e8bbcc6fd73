/*
 * Screen where the user types email addresses separated by whitespace or commas and taps send. A
 * text watcher re-validates the input on each edit and turns the send button on or off to match.
 * Tapping send logs an analytics event, splits the text into Invite objects and shows a progress
 * dialog. After two seconds it clears the field and shows a confirmation. A settings subscription
 * sets the trial-plan flag for HR admin users.
 */
package drataren.workmates.invite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.ThreadHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.invite.models.Invite;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class InviteByEmailActivity extends SettingsObserverActivity {

    private EditText _edtInvite;
    private Button _btnSendInvite;

    /**
     * Stays false unless the signed-in user is an HR admin and the settings report the trial
     * onboarding plan.
     */
    private boolean isHrAdminTrailPlan;

    private static final String DELIMITER = "\\s|,";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.invite_by_email);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.Invite_Friends));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _init();
        _events();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private void _init() {
        _edtInvite = findViewById(R.id.edtInvite);
        // Lets the field accept several lines, one address per line.
        _edtInvite.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _btnSendInvite = findViewById(R.id.btnSendInvite);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<SettingsModel>(){

                    @Override
                    protected ActionBase onSyncData() {
                        // Action dispatched to refresh settings when this view syncs.
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel item) {
                        // For other roles the flag keeps its earlier value, false unless set
                        // before.
                        if (AuthenticationStore.getUser().securityRole == SecurityRoleType.HrAdmin) {
                            isHrAdminTrailPlan = item.tenant.subscriptionPlan.equals("TrialOnboard");
                        }
                    }
                }
        };
    }

    private void _events() {

        _edtInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks the whole text, and the button's state and color follow the
                // result.
                boolean isValid = isValid(s.toString());
                _btnSendInvite.setEnabled(isValid);
                _btnSendInvite.setBackgroundColor(getResources().getColor(
                        isValid ? R.color.blue900 : R.color.lighterBlueBackGround));
            }
        });

        _btnSendInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AnalyticAction(AnalyticType.Invite, LocalizeUtil.localize.sendInvite()).start();

                // Disabled at once so a second tap cannot start another send while the first is
                // running.
                _btnSendInvite.setEnabled(false);
                _btnSendInvite.setBackgroundColor(getResources().getColor(R.color.lighterBlueBackGround));

                // Same split as isValid, so only non-empty pieces become Invite entries.
                String[] emails = _edtInvite.getText().toString().split(DELIMITER);
                List<Invite> lstInvite = new ArrayList<>();
                for (String email : emails)
                    if (!StringHelper.isEmpty(email))
                        lstInvite.add(new Invite(email));

                UIHelper.showProgress(InviteByEmailActivity.this, null, "Sending...");
                // Clearing the text fires afterTextChanged with an empty string, which keeps the
                // button disabled until new input arrives.
                ThreadHelper.INSTANCE.runMainDelayed(() -> {
                    _edtInvite.setText("");
                    UIHelper.hideProgress();
                    SnackBarMessage.show("The invitation has been sent.", SnackBarMessage.MessageType.Notification);
                }, 2000);
            }
        });
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, InviteByEmailActivity.class));
    }

    private boolean isValid(String text) {
        if (StringHelper.isEmpty(text))
            return false;

        String[] testEmails = text.split(DELIMITER);
        for (String email : testEmails)
            if (!StringHelper.isEmpty(email) && !StringHelper.isValidEmail(email))
                return false;

        return true;
    }
}
