/*
 * Modal picker for the lock timeout in minutes, returned through DialogForResult. The chosen value
 * comes from the tag of the checked radio button. Apply emits that value and Cancel emits null.
 * The four-argument constructor checks the button for the current timeout before the change
 * listener is attached.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;

public class PasscodeLockDialog extends DialogForResult<Integer> {

    private RadioGroup _radioGroup;
    private RadioGroup.OnCheckedChangeListener _onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = (RadioButton) findViewById(checkedId);
            // Every radio button's tag must be a String holding its minute count, because parseInt
            // throws on a missing or non-numeric tag.
            int tagValue = Integer.parseInt((String) radioButton.getTag());
            _selectedTimeout = tagValue;
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    private int _selectedTimeout;
    private View.OnClickListener _onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Null tells the caller nothing was chosen, so it leaves its settings unchanged.
            dismissForResult(null);
        }
    };
    private View.OnClickListener _onApplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissForResult(_selectedTimeout);
        }
    };

    public PasscodeLockDialog(Context context, int selectedTimeout, int layoutId) {
        // A layoutId of -1 falls back to the default layout. Any layout passed in must contain all
        // the view IDs looked up below.
        this(context, layoutId == -1 ? R.layout.passcode_locktime_dialog : layoutId);

        _radioGroup = (RadioGroup) findViewById(R.id.radio_grp_timeout);
        TextView cancel = (TextView) findViewById(R.id.txtLockSettingCancel);
        TextView apply = (TextView) findViewById(R.id.txtLockSettingApply);

        RadioButton rd1Minute = ((RadioButton) findViewById(R.id.rd1Minute));
        rd1Minute.setText(String.format(context.getString(R.string.After_number_minute), 1));
        rd1Minute = ((RadioButton) findViewById(R.id.rd1Minute));
        rd1Minute.setText(String.format(context.getString(R.string.After_number_minute), 1));
        ((RadioButton) findViewById(R.id.rd5Minutes)).setText(String.format(context.getString(R.string.After_number_minutes), 5));
        ((RadioButton) findViewById(R.id.rd15Minutes)).setText(String.format(context.getString(R.string.After_number_minutes), 15));
        ((RadioButton) findViewById(R.id.rd30Minutes)).setText(String.format(context.getString(R.string.After_number_minutes), 30));
        ((RadioButton) findViewById(R.id.rdImmediately)).setText(context.getString(R.string.Immediately));

        // This runs before the listener is attached, so the initial check does not parse any tag;
        // _selectedTimeout is assigned directly instead.
        _setTimeoutSelected(selectedTimeout);

        _radioGroup.setOnCheckedChangeListener(_onCheckedChangeListener);

        cancel.setOnClickListener(_onCancelClickListener);
        apply.setOnClickListener(_onApplyClickListener);
    }

    public PasscodeLockDialog(Context context, int layoutId) {
        super(context, layoutId);
    }


    /**
     * Only 0, 1, 5, 15 and 30 have a matching button. Any other value, for example 10, checks
     * nothing but is still kept, so pressing Apply without picking returns 10 unchanged.
     */
    private void _setTimeoutSelected(int timeout) {
        _selectedTimeout = timeout;
        switch (timeout) {
            case 0:
                _radioGroup.check(R.id.rdImmediately);
                break;
            case 1:
                _radioGroup.check(R.id.rd1Minute);
                break;
            case 5:
                _radioGroup.check(R.id.rd5Minutes);
                break;
            case 15:
                _radioGroup.check(R.id.rd15Minutes);
                break;
            case 30:
                _radioGroup.check(R.id.rd30Minutes);
                break;
            default:
                break;
        }
    }
}
