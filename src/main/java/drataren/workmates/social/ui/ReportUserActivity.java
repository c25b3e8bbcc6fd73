/*
 * Shows a screen for reporting a user, named through the "#name" intent extra. The user must pick
 * a reason from a radio group before the report button works, and may attach photos that appear as
 * removable thumbnails. Reporting sets the inherited showMessageUserReport flag and closes the
 * screen.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.CameraHelper;

public class ReportUserActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;
    private TextView _txtReport;
    private RoundButton _btnReport;
    private View _attachView;
    private RadioGroup _rdoGroup;
    private LinearLayout _imageCollectionView;

    private boolean _isValid;
    private String _name;

    // #region Override

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_report_user);
        // May be null when the extra is absent; the prompt then formats with an empty string
        // instead.
        _name = getIntent().getStringExtra("#name");
        _rdoGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        _txtReport = (TextView) findViewById(R.id.txtReport);
        _btnReport = (RoundButton) findViewById(R.id.btnReport);
        _attachView = findViewById(R.id.attachView);
        _backHeaderView = (BackHeaderView) findViewById(R.id.backHeaderView);
        _imageCollectionView = (LinearLayout) findViewById(R.id.imageCollectionView);

        _txtReport.setText(String.format(getString(R.string.Is_name_misbehaving_Please_let_us_know_more_about_what_did_this_person_do), _name == null ? "" : _name));
        _backHeaderView.setTitle(getString(R.string.Report_abusive_user));

        _backHeaderView.setBackAction(() -> finish());

        // Disabled until a radio choice is made; the click handler also checks _isValid before
        // acting.
        _btnReport.setEnabled(false);
        _btnReport.setOnClickListener(view -> {
            if (!_isValid)
                return;

            showMessageUserReport = true;
            finish();
        });

        _attachView.setOnClickListener(view -> {
            // Each batch of files returned by CameraHelper.addPhotos rebuilds the thumbnail strip.
            CameraHelper.addPhotos(this, 10, false).subscribe(files -> {
                // 90dp converted to pixels, used for both the width and height of each square
                // thumbnail.
                int i = (int)UIHelper.dp2Px(90);
                // Earlier thumbnails are removed so each new batch replaces the strip instead of
                // adding to it.
                _imageCollectionView.removeAllViews();

                for (ImageFileInfo file :files)
                {
                    ImageWrapper imageView = new ImageWrapper(this);

                    // A file entry without a file still gets a thumbnail, which shows only the
                    // placeholder.
                    if(file.file != null)
                        imageView.fromFile(file.file.getPath());

                    // The sender in the removal callback is the wrapper itself. It is disposed
                    // first and then removed from the strip, so only that one thumbnail goes.
                    imageView.id(file.id)
                        .onRemoved((Delegate<String>) (sender, data) ->
                        {
                            ((ImageWrapper) sender).dispose();
                            _imageCollectionView.removeView((View) sender);
                        })
                        .isRemovable(true)
                        .layoutWidth(i)
                        .layoutHeight(i)
                        .showPlaceHolder(true)
                        .showLoadingIndicator(true)
                        .build();
                    _imageCollectionView.addView(imageView);
                }
            });
        });

        // Any radio change enables reporting. The checked id is not used here.
        _rdoGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            _isValid = true;
            _btnReport.setEnabled(true);
        });
    }

    // #endregion

    // #region Static Methods

    public static void startActivity(Context context, String name) {
        // The name goes under "#name", the key onCreateContentView reads back.
        Intent intent = new Intent(context, ReportUserActivity.class);
        intent.putExtra("#name", name);
        context.startActivity(intent);
    }

    // #endregion
}
