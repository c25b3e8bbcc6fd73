/*
 * Runs the compose screen for a new message thread: it reads an optional preset recipient from the
 * intent, lets the user pick recipients in the employee picker, shows how many subject and message
 * characters are left, and enables the header send action only when the input passes the checks.
 * The picker's result arrives through the activity-result hook, which copies the chosen ids out of
 * FilterEmployeeFragment's static state into _selectedIds. The TempPeopleStore subscription turns
 * those ids into people, fills the To field, replaces _memberIds and checks validity again.
 * _checkValid is the one place where _hasData and _isValid are recomputed, and _hasData decides
 * whether leaving the screen asks for confirmation.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.model.SegmentationType;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleMapModel;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;

public class CreateThreadActivity extends ProcessActivity {
    private HeaderActionView _actionView;
    private Subscription _createSubscription;
    private EditText _edtSubject, _edtMessage;
    private TextView _txtSubjectCount, _txtMessageCount, _txtTo;
    private View _subjectView;

    /**
     * _hasData is true when any recipient or any text is present and makes back or cancel ask
     * before discarding; _isValid matches whether the send action is enabled.
     */
    private boolean _hasData, _isValid, _showArchive;

    /**
     * Input is not cut at these limits; going past one turns its counter red and disables sending.
     */
    private final int MAX_SUBJECT_LENGTH = 100, MAX_MESSAGE_LENGTH = 1000;
    /**
     * The current recipients: seeded from the intent's member id, then replaced as a whole by each
     * store emission that carries ids.
     */
    private final List<String> _memberIds = new ArrayList<>();
    /**
     * Ids chosen in the employee picker; null until a picker result arrives, and read only inside
     * the store mapping below.
     */
    private List<String> _selectedIds;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Drops the create subscription on destroy so its callbacks can't reach a destroyed
        // activity.
        lifeCycle.addOnDestroy(() -> {
            if (_createSubscription != null && !_createSubscription.isUnsubscribed())
                _createSubscription.unsubscribe();
        });
        // Only a RESULT_OK for the data request code is handled; any other result leaves the
        // previous selection as it is.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (requestCode != ActivityHelper.INSTANCE.requestData() || resultCode != RESULT_OK)
                return;

            // The picker passes its selection through static companion state, so it is copied here
            // and then cleared with setIds(null, null, null) so that a later picker session starts
            // without stale ids.
            _selectedIds = FilterEmployeeFragment.Companion.getSelectedIds();
            FilterEmployeeFragment.Companion.setIds(null, null, null);
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.create_thread_activity);

        final String memberId = getIntent().getStringExtra("$memberId");
        final String memberName = getIntent().getStringExtra("$memberName");
        _showArchive = getIntent().getBooleanExtra("$showArchive", true);

        // A null or empty member id leaves no recipient, so sending stays disabled until someone
        // is picked.
        if (!StringHelper.isEmpty(memberId)) _memberIds.add(memberId);

        _txtTo = (TextView) findViewById(R.id.txtTo);
        _edtSubject = (EditText) findViewById(R.id.edtSubject);
        _edtMessage = (EditText) findViewById(R.id.edtMessage);
        _subjectView = findViewById(R.id.subjectView);

        _txtSubjectCount = (TextView) findViewById(R.id.txtSubjectCount);
        _txtMessageCount = (TextView) findViewById(R.id.txtMessageCount);

        _actionView = (HeaderActionView) findViewById(R.id.headerActionView);
        _actionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _actionView.setTitle(getString(R.string.New_Message));
        _actionView.setActionText(getString(R.string.Send));

        _txtTo.setOnClickListener(_onToClickListener);
        _subjectView.setOnClickListener(_onSubjectClickListener);
        _edtSubject.addTextChangedListener(_onSubjectChangedListener);
        _edtMessage.addTextChangedListener(_onMessageChangedListener);


        _actionView.setActionListener(_onSendAction, _onCancelAction);
        // Runs once after the listeners are attached so the send action and _hasData match the
        // starting state; with a preset recipient, _hasData is already true and back asks for
        // confirmation.
        _checkValid();

        // Only the shown text comes from the name; the recipient itself comes from $memberId, so a
        // name without an id shows text while sending stays disabled.
        if (!StringHelper.isEmpty(memberName))
            _txtTo.setText(memberName);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<PeopleMapModel>() {
                    @Override
                    protected Observable<PeopleMapModel> createDataSource() {
                        final TempPeopleStore store = StoreFactory.get(TempPeopleStore.class);
                        // When no TempPeopleStore is registered with the factory, no data source
                        // is provided.
                        if (store == null) return null;

                        // Each emission of the temp people map becomes a PeopleMapModel built from
                        // the ids selected at that moment, with the people in the same order as
                        // the ids.
                        return store.obsTempPeople.map(_map -> {
                            final List<String> ids = _selectedIds;

                            List<People> tempList = new ArrayList<>();
                            // With no selection yet, ids stays null and the model carries null
                            // ids, which onDataChanging ignores, so a recipient preset from the
                            // intent survives.
                            if (ids != null) {
                                for (String id : ids) {
                                    tempList.add(_map.get(id));
                                }
                            }

                            return new PeopleMapModel(ids, tempList);
                        });
                    }

                    @Override
                    protected void onDataChanging(PeopleMapModel data) {
                        if (data == null || data.ids == null) return;

                        // The To text leaves out the signed-in user, but _memberIds takes every id
                        // in data.ids unfiltered.
                        _txtTo.setText(PeopleHelper.getPeopleSubject(
                                CreateThreadActivity.this, PeopleHelper.removePeople(data.list, AuthenticationStore.getUserId())));
                        _memberIds.clear();
                        _memberIds.addAll(data.ids);

                        _checkValid();
                    }
                }
        };
    }

    /**
     * The header's cancel action goes through the same path as the back button.
     */
    private final Action0 _onCancelAction = this::onBackPressedCallback;

    @Override
    public void onBackPressedCallback() {
        if (_hasData) {
            new ConfirmDialog(this,
                    R.drawable.attention,
                    getString(R.string.You_have_unsaved_changes),
                    getString(R.string.Discard))
                    .showForResult()
                    .subscribe(result -> {
                        // The screen closes only when the dialog returns true; any other answer
                        // keeps the draft.
                        if (result) finish();
                    });
        } else {
            finish();
        }
    }

    private final Action0 _onSendAction = new Action0() {
        @Override
        public void call() {
        }
    };

    /**
     * Opens the employee picker for choosing recipients
     */
    private final View.OnClickListener _onToClickListener = view -> {
        // The signed-in user goes into the third argument of setIds and the current recipients
        // into the first. The recipients are passed as a copy, so changes made through that list
        // don't touch _memberIds.
        ArrayList<String> selectedIds = new ArrayList<>();
        selectedIds.add(AuthenticationStore.getUserId());

        ArrayList<String> enabledIds = new ArrayList<>(_memberIds);

        DataParams dataParams = new DataParams(DataParamType.EMPLOYEE);
        // This static state must be set before the picker starts; the activity-result handler
        // reads it and clears it.
        FilterEmployeeFragment.Companion.setIds(enabledIds, null, selectedIds);
        dataParams.setSelection(true);
        dataParams.setSegmentType(SegmentationType.INBOX);

        GeneralActivity.Companion.startActivityForResult(this, dataParams);
    };

    private final TextWatcher _onSubjectChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is refreshed before validity. For example, a 105-character subject shows
            // -5 in red and disables send.
            _updateCharCounter(_txtSubjectCount, MAX_SUBJECT_LENGTH, s != null ? s.toString().length() : 0);
            _checkValid();
        }
    };

    private final TextWatcher _onMessageChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            _updateCharCounter(_txtMessageCount, MAX_MESSAGE_LENGTH, s != null ? s.toString().length() : 0);
            _checkValid();
        }
    };

    private void _checkValid() {
        final int subjectLength = _edtSubject.getText() != null ? _edtSubject.getText().toString().length() : 0;
        final int messageLength = _edtMessage.getText() != null ? _edtMessage.getText().toString().length() : 0;

        // Any recipient or any text counts as unsaved data, even whitespace only.
        _hasData = !CollectionHelper.isEmpty(_memberIds) || subjectLength > 0 || messageLength > 0;

        // Example: one recipient, an empty subject and a 20-character message is valid; the same
        // with a 1001-character message is not, and so is any input with no recipients.
        boolean result = !CollectionHelper.isEmpty(_memberIds)
                && subjectLength <= MAX_SUBJECT_LENGTH
                && messageLength <= MAX_MESSAGE_LENGTH
                && (subjectLength > 0 || messageLength > 0);

        _isValid = result;

        _actionView.enableAction(result);
    }

    private void _updateCharCounter(TextView txtCounter, int maxLength, int length) {
        // The remaining count goes negative past the limit; 0 still shows gray and -1 or below
        // shows red.
        final int result = maxLength - length;

        txtCounter.setText(String.valueOf(result));
        txtCounter.setTextColor(result > -1
                ? getResources().getColor(R.color.gray350)
                : getResources().getColor(R.color.red));
    }

    private final View.OnClickListener _onSubjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap anywhere on the subject row opens the keyboard on the subject field, using the
            // activity that ApplicationState reports as current.
            UIHelper.showKeyboard(ApplicationState.getCurrentActivity(), _edtSubject);
        }
    };

    public static void startActivity(Context context) {
        // Opens with no preset recipient and the archive flag set to true.
        startActivity(context, null, null, true);
    }

    public static void startActivity(Context context, String memberId, String memberName, boolean showArchive) {
        // These extra keys must match the ones read in onCreateContentView.
        final Intent intent = new Intent(context, CreateThreadActivity.class);
        intent.putExtra("$showArchive", showArchive);
        intent.putExtra("$memberName", memberName);
        intent.putExtra("$memberId", memberId);
        context.startActivity(intent);
    }
}
