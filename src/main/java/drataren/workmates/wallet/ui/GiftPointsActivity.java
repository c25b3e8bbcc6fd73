/*
 * Composes a points gift from a recipient, a number of points and an optional message of up to 500
 * characters, all held in a GiftPointsUIModel that the Anvil-mounted views render from. Tapping
 * the recipient or the amount opens GiftPointsPeopleActivity or GiftPointsSelectActivity for a
 * result (codes 800 and 900), and their replies update the model. Give starts a
 * TransferPointsWalletAction and sets _transfer. The WalletStore subscription acts on the transfer
 * response only while that flag is set: a 204 finishes with a summary message, and any other code
 * shows a generic error.
 */
package drataren.workmates.wallet.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;
import drataren.workmates.wallet.model.GiftPointsUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.TransferPointsWalletAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class GiftPointsActivity extends ProcessActivity {
    /**
     * Message length limit, which drives the Give button's enabled state and opacity as well as
     * the remaining-characters counter.
     */
    private final int CHAR_COUNTER = 500;
    /**
     * Request codes for the recipient and points pickers; onActivityResult routes each reply by
     * these values.
     */
    private final int PEOPLE_REQUEST_CODE = 800;
    private final int POINTS_REQUEST_CODE = 900;

    private EditTextWithSuffix _txtPost;
    private AlertDialog _discardChangeDlg;
    /**
     * True from tapping Give until the next onResume; it gates transfer-response handling so that
     * values arriving at other times are ignored.
     */
    private boolean _transfer;
    private GiftPointsUIModel _model;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gift_points_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));
        _model = new GiftPointsUIModel();
        // The starting recipient and amount come from the launch intent as built by buildIntent,
        // and a missing amount becomes 0.
        _model.setPointsModel((People) getIntent().getSerializableExtra("selectedEmployee"),
                getIntent().getIntExtra("giftPoints", 0));

        _initHeaderView();
        _initPointsView();
        _init();
        // Confirmation shown by Cancel when a message has been typed; the listener passed here
        // leaves through _back.
        _discardChangeDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        _back();
                    }
                });
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Integer>() {
                    // Looks up the shared WalletStore once for this subscriber instance.
                    WalletStore _walletStore = StoreFactory.get(WalletStore.class);

                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.transferResponse;
                    }

                    @Override
                    protected void onDataChanging(Integer transferResponse) {
                        // Responses are acted on only after this screen has started a transfer, so
                        // a store value emitted for any other reason does not close the screen.
                        if (_transfer) {
                            // The progress dialog from the Give click is hidden for both outcomes,
                            // and any code other than 204 leaves the screen open with an error.
                            UIHelper.hideProgress();
                            // 204 No Content means the transfer succeeded
                            if (transferResponse == 204) {
                                _finishWithResult(true);
                            } else
                                _finishWithResult(false);
                        }
                    }
                },
        };
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle) {
        databindLifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // Each resume clears the flag, so a transfer response that arrives after the
                // activity has been paused and resumed is not handled here.
                _transfer = false;
            }
        });

        databindLifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer reqCode, Integer resultCode, Intent data) {
                // A reply with no data or with a non-OK code leaves the model unchanged.
                if (data != null && resultCode == RESULT_OK) {
                    if (reqCode == PEOPLE_REQUEST_CODE)
                        _model.setSelectedEmployee((People) data.getSerializableExtra("selectedEmployee"));
                    else if (reqCode == POINTS_REQUEST_CODE) {
                        // A reply that lacks the points extra sets the amount to 0.
                        _model.setSelectedPoints(data.getIntExtra("giftPoints", 0));
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressedCallback() {
        // Back leaves without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED, whereas Cancel reports RESULT_OK.
        finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void _initHeaderView() {
        NestedScrollView scrollViewParent = findViewById(R.id.scrollViewParent);
        scrollViewParent.setSmoothScrollingEnabled(true);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty message counts as unsaved work; changing the recipient or the
                // amount alone does not bring up the prompt.
                if (!StringHelper.isEmpty(_model.getTextContent()))
                    _discardChangeDlg.show();
                else
                    _back();
            }
        });

        AnvilHelper.mount(findViewById(R.id.btnGive), new Anvil.Renderable() {
            @Override
            public void view() {
                // Give is enabled when the message is empty or at most 500 characters; for
                // example, 501 characters disables Give and dims it to half opacity.
                DSL.enabled(StringHelper.isEmpty(_model.getTextContent()) ||
                        _model.getTextContent().length() <= CHAR_COUNTER);
                DSL.alpha(!StringHelper.isEmpty(_model.getTextContent()) &&
                        _model.getTextContent().length() > CHAR_COUNTER ? 0.5f : 1.0f);
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIHelper.hideKeyboard(view);
                        // When offline, a tap only shows the offline message and starts nothing.
                        if (!NetworkMessageHelper.isOffline()) {
                            UIHelper.showProgress(GiftPointsActivity.this, getString(R.string.transferring_points), getString(R.string.please_wait));
                            //Perform transfer
                            new TransferPointsWalletAction(_model.getSelectedEmployee().employeeId,
                                    _model.getSelectedPoints(),
                                    _model.getTextContent())
                                    .start();
                            // The flag is set after the action starts; from here on, the next
                            // transfer response the subscriber sees closes the progress dialog.
                            _transfer = true;
                        } else
                            NetworkMessageHelper.showOfflineMessage();
                    }
                });
            }
        });
    }

    /**
     * Opens the recipient picker with the current recipient and amount; its reply comes back under
     * PEOPLE_REQUEST_CODE.
     */
    private View.OnClickListener _onImagePeopleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = GiftPointsPeopleActivity.buildIntent(GiftPointsActivity.this, _model.getSelectedEmployee(), _model.getSelectedPoints());
            GiftPointsActivity.this.startActivityForResult(intent, PEOPLE_REQUEST_CODE);
            GiftPointsActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    };

    /**
     * Opens the points picker with the current selection and a true flag; its reply comes back
     * under POINTS_REQUEST_CODE.
     */
    private View.OnClickListener _onImagePointsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = GiftPointsSelectActivity.buildIntent(GiftPointsActivity.this, _model.getSelectedEmployee(), _model.getSelectedPoints(), true);
            GiftPointsActivity.this.startActivityForResult(intent, POINTS_REQUEST_CODE);
            GiftPointsActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    };

    private void _initPointsView() {
        AnvilHelper.mount(findViewById(R.id.txtReceiveGiftEmpName), new Anvil.Renderable() {
            @Override
            public void view() {
                // Shows the recipient's full name from the model, and tapping the name opens the
                // recipient picker.
                DSL.attr(new Anvil.AttrFunc<People>() {
                    @Override
                    public void apply(View view, People people, People people2) {
                        ((TextView) view).setText(people.fullName);
                    }
                }, _model.getSelectedEmployee());
                DSL.onClick(_onImagePeopleClick);
            }
        });

        AnvilHelper.mount(findViewById(R.id.txtPointsAmount), new Anvil.Renderable() {
            @Override
            public void view() {
                // Only amounts above one get the plural: 1 gives "1 Point", 5 gives "5 Points",
                // and 0 also gives "0 Point".
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer integer, Integer integer2) {
                        ((TextView) view).setText(integer.toString() + (integer > 1 ? " Points" : " Point"));
                    }
                }, _model.getSelectedPoints());
                DSL.onClick(_onImagePointsClick);
            }
        });

    }

    private void _init() {
        _txtPost = (EditTextWithSuffix) findViewById(R.id.txtPost);
        // Every text change copies the field's content text into the model, which drives the Give
        // button state, the counter and the Cancel check.
        AnvilHelper.mount(findViewById(R.id.txtPost), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence) {
                        _model.setTextContent(_txtPost.getContentTxt());
                    }
                });
            }
        });

        AnvilHelper.mount(findViewById(R.id.txtCharCounter), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<String>() {
                    @Override
                    public void apply(View view, String s, String s2) {
                        TextView txtCharCounter = (TextView) view;
                        // Shows the characters remaining: a 120-character message shows 380 and a
                        // 520-character message shows -20, and the colour switches from white to
                        // the accent colour once the count drops below zero.
                        txtCharCounter.setText(String.valueOf(CHAR_COUNTER - (StringHelper.isEmpty(s) ? 0 : s.length())));
                        txtCharCounter.setTextColor(CHAR_COUNTER - (!StringHelper.isEmpty(s) ? s.length() : 0) >= 0 ?
                                ContextCompat.getColor(GiftPointsActivity.this, R.color.white) :
                                ContextCompat.getColor(GiftPointsActivity.this, R.color.colorAccent));
                    }
                }, _model.getTextContent());
            }
        });
    }

    /**
     * Builds the launch intent with the same extra keys that onCreateContentView reads.
     */
    public static Intent buildIntent(Context context, People mEmployeeSelected, int mPointsSelected) {
        Intent intent = new Intent(context, GiftPointsActivity.class);
        intent.putExtra("selectedEmployee", mEmployeeSelected);
        intent.putExtra("giftPoints", mPointsSelected);
        return intent;
    }

    private void _finishWithResult(boolean response) {
        // This intent is only the result data; the class it names plays no part in delivering the
        // result.
        Intent intent = new Intent(this, GiftPointsActivity.class);
        // On failure, only a generic error is shown, and the screen and its inputs stay as they
        // were.
        if (!response)
            SnackBarMessage.showGenericError();
        else {
            // Summary text for the caller: 3 points gives "You've gifted 3 points to " followed by
            // the recipient's first name, while 1 point drops the "s".
            intent.putExtra("result",
                    "You've gifted " + _model.getSelectedPoints() +
                            " point" + (_model.getSelectedPoints() > 1 ? "s" : "") +
                            " to " + _model.getSelectedEmployee().firstName);
            setResult(RESULT_OK, intent);
            finish();
            this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    private void _back() {
        // Cancelling, through the discard dialog or with an empty message, reports RESULT_OK with
        // no data, so a caller can tell it apart from a completed gift only by the missing
        // "result" extra.
        setResult(RESULT_OK, null);
        finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
