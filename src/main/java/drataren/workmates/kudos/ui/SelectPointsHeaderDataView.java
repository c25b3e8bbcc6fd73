/*
 * Drives the header of a point-selection screen. The constructor mounts Anvil renderables on the
 * Next button, the Back button and the points-unit label, then builds a CustomSeekBarViewHolder
 * around the custom-amount field and error text using the same SelectPointsUIModel. The
 * renderables read points and maximum from that shared model on each render, so Next's enabled
 * state and the "pt"/"pts" label follow the model. Next either returns the chosen employee and
 * points to the caller or opens GiftPointsActivity for a result, depending on the model's
 * fromResult flag.
 */
package drataren.workmates.kudos.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.seekbar.CustomSeekBarViewHolder;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.wallet.model.SelectPointsUIModel;
import drataren.workmates.wallet.ui.GiftPointsActivity;

import rx.Observable;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class SelectPointsHeaderDataView extends DataView<Boolean> {
    /**
     * Request code passed to startActivityForResult when Next opens the gift screen.
     */
    private final int CLOSE_GIFT_REQUEST_CODE = 888;
    private CustomSeekBarViewHolder _holder;
    private ActivityBase _activity;
    private SelectPointsUIModel _model;
    private View _container;

    public SelectPointsHeaderDataView(View container, ActivityBase activity, SelectPointsUIModel model) {
        _activity = activity;
        _model = model;
        _container = container;
        // The listener fields these renderables use are already assigned here, because field
        // initializers run before the constructor body.
        _initAnvil();
        _holder = new CustomSeekBarViewHolder(
                (EditText) findViewById(container, R.id.txtCustomAmount),
                (TextView) findViewById(container, R.id.txtError),
                _model,
                _model.getMaxPoints(),
                1);
    }

    /**
     * Pushes a new maximum into both the holder and the model. A current of zero leaves the amount
     * field's text as it is; any other value is written to it, so update(500, 20) sets the field
     * to "20".
     */
    public void update(int max, int current) {
        _holder.update(max);
        _model.setMaxPoints(max);
        if (current != 0)
            ((EditText) findViewById(_container, R.id.txtCustomAmount)).setText(Integer.toString(current));
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    @Override
    protected Observable<Boolean> createDataSource() {
        return null;
    }

    @Override
    protected void onDataChanging(Boolean isDataSynced) {
    }
    private View.OnClickListener _onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The closing animation depends on how the screen was reached: when not opened for a
            // result it slides out to the right, otherwise it uses the forward slide.
            _activity.finish();
            if (!_model.getFromResult()) {
                _activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    };

    private View.OnClickListener _onNextListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // When opened for a result, the selection is returned under "selectedEmployee" and
            // "giftPoints" and this screen closes. Otherwise the gift screen starts on top and
            // this one stays beneath it.
            if (_model.getFromResult()) {
                Intent intent = new Intent();
                intent.putExtra("selectedEmployee", _model.getSelectedEmployee());
                intent.putExtra("giftPoints", _model.getPoint());
                _activity.setResult(Activity.RESULT_OK, intent);
                _activity.finish();
                _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                Intent intent = GiftPointsActivity.buildIntent(_activity, _model.getSelectedEmployee(), _model.getPoint());
                _activity.startActivityForResult(intent, CLOSE_GIFT_REQUEST_CODE);
                _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    };

    private void _initAnvil() {
       AnvilHelper.mount(findViewById(_container, R.id.btnNext), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onClick(_onNextListener);
                // Next is enabled only for 1 up to maxPoints inclusive. With a max of 100, a value
                // of 0 or 101 disables it and halves its alpha, while 100 enables it.
                DSL.enabled(_model.getPoint() <= _model.getMaxPoints() && _model.getPoint() > 0);
                DSL.alpha(_model.getPoint() <= _model.getMaxPoints() && _model.getPoint() > 0 ? 1f : 0.5f);
            }
        });


        AnvilHelper.mount(findViewById(_container, R.id.btnBack), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onClick(_onBackListener);
            }
        });

        AnvilHelper.mount(findViewById(_container, R.id.txtPts), new Anvil.Renderable() {
            @Override
            public void view() {
                // Anvil passes the current point value to this function, which writes "pts" for
                // values above 1 and "pt" for 1 or less, including 0.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer value, Integer old) {
                        ((TextView)view).setText(value > 1 ? "pts" : "pt");
                    }
                }, _model.getPoint());
            }
        });
    }
}
