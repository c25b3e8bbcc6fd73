/*
 * Screen for choosing how many kudos points to give. A caller builds the intent with buildIntent,
 * passing the points available and any already given. The activity shows the available total, ties
 * the points text field to a KudosPointsModel through a CustomSeekBarViewHolder, and enables Done
 * only while the current points lie between 1 and the available total. Done returns the typed
 * number with RESULT_OK under "kudosPoints", while Cancel finishes without a result.
 */
package drataren.workmates.kudos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.KudosPointsModel;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.seekbar.CustomSeekBarViewHolder;
import drataren.workmates.shared.ui.seekbar.KudosPointHolder;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class KudosPointsActivity extends ProcessActivity {

    /**
     * The extra keys must match the ones read back in onCreateContentView. "kudosPoints" is also
     * the key of the returned result.
     */
    public static Intent buildIntent(Context _context, int kudosTotalPoints, int pointsGiven) {
        Intent i = new Intent(_context, KudosPointsActivity.class);
        i.putExtra("kudosPoints", kudosTotalPoints);
        i.putExtra("pointsGiven" , pointsGiven);
        return i;
    }

    KudosPointHolder kudosPointHolder;
    private EditText _et_points;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.activity_kudos_points);

        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));

        _et_points = findViewById(R.id.et_points);
        TextView tv_error = findViewById(R.id.tv_error);
        TextView tv_points = findViewById(R.id.tv_points);
        TextView btnDone = findViewById(R.id.btnDone);

        // Missing extras default to 0, which leaves Done disabled because the valid range starts
        // at 1.
        int pointsAvailable = getIntent().getIntExtra("kudosPoints", 0);
        int pointsGiven = getIntent().getIntExtra("pointsGiven", 0);
        tv_points.setText(String.valueOf(pointsAvailable));

        kudosPointHolder = new KudosPointsModel();
        new CustomSeekBarViewHolder(_et_points, tv_error, kudosPointHolder, pointsAvailable, 1);
        kudosPointHolder.setPoint(pointsGiven);
        // A previous amount of 0 leaves the field empty instead of showing "0".
        if (pointsGiven != 0 ) {
            _et_points.setText(String.valueOf(pointsGiven));
        }

        // Anvil re-runs this renderable, and DSL.attr applies the function whenever the holder's
        // point value changes between renders.
        AnvilHelper.mount(btnDone, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer currentPoints, Integer extra) {
                        // With 10 points available, values 1 to 10 enable Done, while null, 0 and
                        // 11 disable it and dim it to half opacity.
                        if (currentPoints != null && currentPoints >= 1 && currentPoints <= pointsAvailable) {
                            view.setEnabled(true);
                            view.setAlpha(1f);
                        } else {
                            view.setEnabled(false);
                            view.setAlpha(0.5f);
                        }
                    }

                }, kudosPointHolder.getPoint());
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntent = new Intent();
                        // The result is parsed from the text field's contents, not read from
                        // kudosPointHolder.
                        returnIntent.putExtra("kudosPoints", Integer.parseInt(_et_points.getText().toString()));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller receives the standard RESULT_CANCELED.
                finish();
            }
        });
    }
}
