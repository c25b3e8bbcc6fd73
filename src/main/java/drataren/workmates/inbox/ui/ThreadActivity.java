/*
 * Shows the details screen of one inbox thread: an editable thread name, an add-participant entry
 * and the member list. The thread id, name and owner flag come in as intent extras written by
 * startActivity. The thread subscription pushes the thread creator and active member ids into
 * idSource, which feeds both the member list's people query and the add-participant picker.
 * _checkOwnerThread shows, hides or enables the header views from the latest thread model, so only
 * the creator of a group thread can rename it or add people. A rename is sent when the keyboard
 * Done action fires or when the back action closes the screen, and invites are started from the
 * activity-result callback.
 */
package drataren.workmates.inbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatList.ui.MemberListAdapter;
import drataren.workmates.inbox.action.InviteThreadAction;
import drataren.workmates.inbox.action.RenameThreadAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.business.ThreadUISource;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.kotlin.employee.model.SegmentationType;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderEventView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;

public class ThreadActivity extends ProcessActivity {
    /**
     * Latest pair of thread creator id and active member ids; as a BehaviorSubject it replays the
     * last pair to the people query and lets the click handler read the current members through
     * getValue, which is null until the first thread model arrives.
     */
    private final BehaviorSubject<Pair<String, List<String>>> idSource = BehaviorSubject.create();

    /**
     * Saving before finishing means a name typed without pressing Done is still sent as a rename
     * when the user leaves through the header's back action.
     */
    private final Action0 _onBackAction = () -> {
        //save change
        _changeThreadName();

        finish();
    };

    private final TextView.OnEditorActionListener _onEditorAction = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //save change
            _changeThreadName();
        }

        // Returning false lets the framework go on with its default handling of the editor action.
        return false;
    };

    private final View.OnClickListener _onAddParticipant = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens until the thread subscription has delivered at least one member
            // list.
            Pair<String, List<String>> ids = idSource.getValue();
            if (ids == null)
                return;

            List<String> idResult = ids.getSecond();
            if (idResult == null)
                return;

            // Copying keeps the user added below out of the list held by idSource.
            ArrayList<String> idAdded = new ArrayList<>(idResult);

            if (!idAdded.contains(_userId)) {
                // keep the current user in the list
                idAdded.add(_userId);
            }

            //start filter
            DataParams params = new DataParams(DataParamType.EMPLOYEE);
            // The ids reach the picker through this static setter rather than through params, so
            // they must be set before the picker starts; the third argument carries the members
            // plus the current user.
            FilterEmployeeFragment.Companion.setIds(null, null, idAdded);
            params.setSelection(true);
            params.setSegmentType(SegmentationType.INBOX);
            // The picked ids come back through the handler registered in attachedLifeCycle.
            GeneralActivity.Companion.startActivityForResult(ThreadActivity.this, params);
        }
    };

    private final Action2<People, ImageView> _onDetailItemClick = (people, imageView) -> {
        // Null entries and inactive users do not open the detail screen.
        if (people != null && people.isActiveUser()) {
            PeopleDetailActivity.startActivity(this, people.getId(), imageView);
        }
    };

    private ListDataView<PeopleUIModel> _dataView;
    private RecyclerView _recyclerView;

    private HeaderEventView _eventView;
    private View _addParticipantView;
    private EditText _edtThreadName;
    private View _separator1;
    private View _separator2;
    private View _separatorThread;
    private View _headerThreadView;

    private String _userId;
    private int _threadId;
    private String _threadName;
    private boolean _isOwnerThread;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnActivityResult((requestCode, resultCode, intent) -> {
            // Only results whose request code equals ActivityHelper.requestData() are handled
            // here.
            if (requestCode == ActivityHelper.INSTANCE.requestData()) {
                // add people
                if (resultCode == RESULT_OK) {
                    ArrayList<String> peopleId = FilterEmployeeFragment.Companion.getSelectedIds();

                    // The static selection is reset to null after reading, so a later picker
                    // session does not start with these ids.
                    FilterEmployeeFragment.Companion.setIds(null, null, null);
                    // An invite is started only when at least one person was picked.
                    if (!CollectionHelper.isEmpty(peopleId))
                        new InviteThreadAction(_threadId, _userId, peopleId).start();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.thread_activity);

        _userId = AuthenticationStore.getUserId();
        // Missing extras give thread id 0, a null name and an owner flag of false.
        _threadId = getIntent().getIntExtra("$threadId", 0);
        _threadName = getIntent().getStringExtra("$threadName");
        _isOwnerThread = getIntent().getBooleanExtra("$isOwnerThread", false);

        // _initView runs after the extras are read because the member holders capture _threadId
        // and _isOwnerThread, and the name field is filled from _threadName.
        _initView();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two subscriptions: the member list view built in _initView, and the thread whose updates
        // drive the header and idSource.
        return new SubscriptionInfo[]{_dataView, new SubscriptionInfo<ThreadUIModel>() {
            private final ThreadUISource source = new ThreadUISource();

            @Override
            protected Observable<ThreadUIModel> createDataSource() {
                return source.obsThreadById(_threadId);
            }

            @Override
            protected void onDataChanging(ThreadUIModel model) {
                // Each thread update re-evaluates which header parts are visible and whether the
                // name can be edited.
                _checkOwnerThread(model);

                String createdBy = null;
                if (model != null && model.item != null)
                    createdBy = model.item.createdBy;

                // Emitting a new pair makes the member list query run again, since _dataView's
                // data source is built on idSource.
                idSource.onNext(new Pair<>(createdBy, InboxHelper.getActiveMemberIds(model)));
            }
        }};
    }

    // region PRIVATE
    private void _initView() {
        _eventView = findViewById(R.id.eventView);
        _eventView.setImageColor(getResources().getColor(R.color.colorPrimaryDark));
        _eventView.setTitle(getString(R.string.details));
        // The header's back arrow goes through _onBackAction, so leaving this way also saves the
        // name.
        _eventView.setBackAction(_onBackAction);
        _eventView.showExecuteAction(false);
        _eventView.showTitleIcon(false);
        _eventView.showSubTitle(false);
        _eventView.setTitleSize(20);

        _addParticipantView = findViewById(R.id.addParticipantView);

        _recyclerView = findViewById(R.id.recyclerView);
        MemberListAdapter adapter = new MemberListAdapter() {
            // Every holder this adapter creates, kept so that a swipe on one row can close the
            // others.
            private final List<MemberItemViewHolder> holders = new ArrayList<>();

            private final Action2<MemberItemViewHolder, Boolean> _onItemSwipeAction = (holder, visible) -> {
                // Only a swipe that reveals a row's actions matters; every other holder is then
                // toggled closed, so one row at most shows its actions.
                if (!visible)
                    return;

                for (MemberItemViewHolder otherHolder : holders) {
                    if (holder == otherHolder)
                        continue;

                    otherHolder.toggle(false);
                }
            };

            @Override
            protected MemberItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).
                                              inflate(R.layout.member_list_item, parent, false);
                // Each holder gets the owner flag from the intent, not from the live thread model
                // that _checkOwnerThread uses.
                MemberItemViewHolder holder = new MemberItemViewHolder(itemView, _threadId, _isOwnerThread, _onItemSwipeAction);
                holder.setOnDetailClickListener(_onDetailItemClick);
                holders.add(holder);
                return holder;
            }

            @Override
            protected void onBindDataViewHolder(MemberItemViewHolder viewHolder, int position) {
                super.onBindDataViewHolder(viewHolder, position);

                // The divider line is hidden only on the last data row; with three members the row
                // at position 2 hides it.
                viewHolder.hideLineView(position == getDataCount() - 1);
            }

            // Owners sort first, then active before inactive people, then the base order; for
            // example an inactive non-owner against an active non-owner gives active1 false and
            // returns 1, so the inactive one goes after.
            @Override
            protected int onSort(PeopleUIModel data1, PeopleUIModel data2) {
                if (data1.isOwner && !data2.isOwner)
                    return -1;

                if (!data1.isOwner && data2.isOwner)
                    return 1;

                boolean active1 = data1.people.isActiveUser();
                boolean active2 = data2.people.isActiveUser();

                // When both people are active or both inactive, the base adapter's order decides.
                if ((active1 && active2) || (!active1 && !active2))
                    return super.onSort(data1, data2);

                return !active1 ? 1 : -1;
            }
        };
        _dataView = new ListDataView<PeopleUIModel>(_recyclerView, adapter) {
            private final PeopleUISource _peopleUISource = new PeopleUISource();

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // Each pair emitted on idSource yields a new people collection for the list.
                return _peopleUISource.peoples(idSource.asObservable());
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };

        View headerView = LayoutInflater.from(this)
                                        .inflate(R.layout.thread_header_view, _recyclerView, false);
        // The header becomes the first row of the list and holds the name field, the separators
        // and the add-participant entry.
        adapter.setHeader(headerView);

        _separator1 = headerView.findViewById(R.id.separator1);
        _separator2 = headerView.findViewById(R.id.separator2);
        _separatorThread = headerView.findViewById(R.id.separatorThread);
        _headerThreadView = headerView.findViewById(R.id.headerThreadView);

        _edtThreadName = headerView.findViewById(R.id.edtThreadName);
        _edtThreadName.setOnEditorActionListener(_onEditorAction);
        // The Done IME option makes the keyboard send IME_ACTION_DONE, which _onEditorAction turns
        // into a rename.
        _edtThreadName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _edtThreadName.setText(_threadName);

        //add participants
        _addParticipantView = headerView.findViewById(R.id.addParticipantView);
        _addParticipantView.setOnClickListener(_onAddParticipant);

        // With a null model every flag is false, so before thread data arrives the name row,
        // add-participant entry and separators are hidden and the name field is disabled.
        _checkOwnerThread(null);
    }

    /**
     * Sends a rename only when the field text, cut to 100 characters, differs from the last saved
     * name; for example a 120-character entry is sent as its first 100 characters.
     */
    private void _changeThreadName() {
        // Normalising a null name to an empty string means the comparison and the saved value are
        // never null.
        if (_threadName == null)
            _threadName = "";

        String threadName = _edtThreadName.getText() != null ? _edtThreadName.getText().toString() : null;
        if (threadName != null && threadName.length() > 100) {
            threadName = threadName.substring(0,
                100);
        }

        if (!StringHelper.equals(_threadName, threadName)) {
            // The saved name is updated before the action starts, so pressing Done and then going
            // back does not send the same rename twice.
            _threadName = threadName != null ? threadName : "";
            // start action : rename thread
            new RenameThreadAction(_threadId, _threadName, _userId).start();
        }
    }

    /**
     * Header parts for the name show for group threads when the user created the thread or it
     * already has a name; editing, adding people and the two separators need the user to be the
     * creator of a group thread; for example a named group thread created by someone else shows
     * its name disabled, with no add entry.
     */
    private void _checkOwnerThread(ThreadUIModel threadModel) {
        boolean hasName = threadModel != null && threadModel.item != null && !StringHelper.isEmpty(threadModel.item.name);
        boolean isGroupThread = threadModel != null && threadModel.item != null && InboxHelper.isGroupThread(threadModel.item);
        boolean isOwner = threadModel != null && threadModel.item != null && StringHelper.equals(threadModel.item.createdBy, _userId);

        ShareHelper.INSTANCE.visibleView(_headerThreadView, isGroupThread && (isOwner || hasName));
        ShareHelper.INSTANCE.visibleView(_separatorThread, isGroupThread && (isOwner || hasName));

        ShareHelper.INSTANCE.visibleView(_addParticipantView, isOwner && isGroupThread);
        ShareHelper.INSTANCE.enableView(_edtThreadName, isOwner && isGroupThread);
        ShareHelper.INSTANCE.visibleView(_separator1, isOwner && isGroupThread);
        ShareHelper.INSTANCE.visibleView(_separator2, isOwner && isGroupThread);
    }
    // endregion

    // region METHOD
    public static void startActivity(Activity activity, int threadId, String threadName, boolean isOwner, int requestCode) {
        // The extra keys must match those read in onCreateContentView; the caller receives this
        // screen's result under requestCode.
        Intent intent = new Intent(activity, ThreadActivity.class);
        intent.putExtra("$isOwnerThread", isOwner);
        intent.putExtra("$threadName", threadName);
        intent.putExtra("$threadId", threadId);
        activity.startActivityForResult(intent, requestCode);
    }
    // endregion
}
