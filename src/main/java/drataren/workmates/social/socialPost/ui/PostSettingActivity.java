/*
 * Lets the user switch two post options on or off, allowing comments and notifying the audience,
 * and returns the choices to the caller. startActivityResult puts the current values into the
 * launch intent and starts the screen with REQUEST_CODE. onCreateContentView reads those values
 * back into two SettingHolder rows. Done sends both switch states back with RESULT_OK under the
 * same keys. Back finishes without setting a result.
 */
package drataren.workmates.social.socialPost.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class PostSettingActivity extends ProcessActivity {
    /**
     * These keys name the extras in both the launch intent and the result intent, so the caller
     * reads the result with the same constants.
     */
    public static final String COMMENT_ENABLE = "$comment";
    public static final String NOTIFY_ENABLE = "$notify";

    private ImageView _imgBack;
    private TextView _txtDone;

    private SettingHolder _commentHolder;
    private SettingHolder _notifyHolder;

    /**
     * The caller matches this code in onActivityResult to recognise the result of this screen.
     */
    public static final int REQUEST_CODE = 901;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.post_setting_activity);

        _imgBack = (ImageView) findViewById(R.id.imgBack);
        _txtDone = (TextView) findViewById(R.id.txtDone);

        // Defaults to true when the extra is absent, for example when the screen is started
        // without startActivityResult.
        boolean allowComment = getIntent().getBooleanExtra(COMMENT_ENABLE, true);
        _commentHolder = new SettingHolder(findViewById(R.id.commentSettingView), allowComment);
        _commentHolder.setText(getResources().getString(R.string.comments), getResources().getString(R.string.people_comment_post));

        boolean allowNotify = getIntent().getBooleanExtra(NOTIFY_ENABLE, true);
        _notifyHolder = new SettingHolder(findViewById(R.id.notifySettingView), allowNotify);
        _notifyHolder.setText(getResources().getString(R.string.notify_audience), getResources().getString(R.string.push_notification_sent));

        _imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set here, so the caller gets RESULT_CANCELED and no extras.
                finish();
            }
        });

        _txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Reads each switch at the moment Done is tapped, so toggles made through the row
                // or the switch are both included.
                intent.putExtra(COMMENT_ENABLE, _commentHolder.isSelected());
                intent.putExtra(NOTIFY_ENABLE, _notifyHolder.isSelected());

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public static void startActivityResult(Activity context, boolean enableComment, boolean enableNotify) {
        Intent intent = new Intent(context, PostSettingActivity.class);
        intent.putExtra(COMMENT_ENABLE, enableComment);
        intent.putExtra(NOTIFY_ENABLE, enableNotify);

        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Holds one setting row: a title, a description and a switch. The switch's checked state is
     * the setting's value.
     */
    private static class SettingHolder {
        private TextView _txtText;
        private TextView _txtDesc;
        private Switch _swSelected;

        public SettingHolder(View root, boolean isSelected) {
            _txtText = (TextView) root.findViewById(R.id.txtText);
            _txtDesc = (TextView) root.findViewById(R.id.txtDesc);
            _swSelected = (Switch) root.findViewById(R.id.swSelected);
            _swSelected.setChecked(isSelected);

            // A tap anywhere on the row flips the switch. For example, checked becomes unchecked.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _swSelected.setChecked(!_swSelected.isChecked());
                }
            });
        }

        public void setText(String text, String desc) {
            _txtText.setText(text);
            _txtDesc.setText(desc);
        }

        public boolean isSelected() {
            return _swSelected.isChecked();
        }
    }
}
