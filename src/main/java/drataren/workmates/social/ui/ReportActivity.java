/*
 * Shows a report screen where the user must pick a reason from a radio group before the report
 * button works. Pressing the button sets the inherited showMessageReport flag and closes the
 * screen.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class ReportActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;
    private RadioGroup _rdoGroup;
    private RoundButton _btnReport;

    private boolean _isValid;

    // #region Override

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_report);
        _rdoGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        _btnReport = (RoundButton) findViewById(R.id.btnReport);
        _backHeaderView = (BackHeaderView) findViewById(R.id.backHeaderView);

        _backHeaderView.setTitle(getString(R.string.Report_inappropriate_content));

        _backHeaderView.setBackAction(() -> finish());

        // The button stays disabled until the first radio change; _isValid guards the click in
        // case it is still delivered.
        _btnReport.setEnabled(false);
        _btnReport.setOnClickListener(view -> {
            if (!_isValid)
                return;

            showMessageReport = true;
            finish();
        });


        // Any check change counts as a valid choice. Nothing resets the flag, so once enabled the
        // button stays enabled.
        _rdoGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            _isValid = true;
            _btnReport.setEnabled(true);
        });
    }

    // #endregion

    // #region Static Methods

    public static void startActivity(Context context) {
        // Starts the screen with no extras, since onCreateContentView reads none.
        Intent intent = new Intent(context, ReportActivity.class);
        context.startActivity(intent);
    }

    // #endregion
}
