/*
 * Shows the list of approval details for either a task or a time-off request. startActivity stores
 * both ids as intent extras, and onCreateContentView reads them back, wires the header's back
 * action to finish, and builds a ListDataView. That view's data source asks TaskUISource for
 * time-off approval detail when a time-off id is present, and for task approval detail otherwise.
 * setupSubscribers hands the data view to the ProcessActivity base class.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.task.taskList.store.TaskUISource;

import rx.Observable;
import rx.functions.Action0;

public class ApprovalDetailActivity extends ProcessActivity {
    private String _timeOffId;
    private String _taskId;
    private RecyclerView _recyclerView;
    private BackHeaderView _headerView;
    private ListDataView<ApprovalDetailUIModel> _dataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_approval_detail_activity);
        // These extra keys must match the ones written in startActivity, or both ids come back
        // null.
        this._timeOffId = getIntent().getStringExtra("$timeOffId");
        this._taskId = getIntent().getStringExtra("$taskId");
        this._headerView = (BackHeaderView) findViewById(R.id.headerView);
        this._recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this._headerView.setTitle(getString(R.string.Approval_Details));
        this._headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
        this._dataView= new ListDataView<ApprovalDetailUIModel>(this._recyclerView, new ApprovalDetailAdapter()) {
            @Override
            protected Observable<Collection<ApprovalDetailUIModel>> createDataSource() {
                // The time-off id wins when both ids are supplied; the task id is used only when
                // the time-off id is empty.
                if(!StringHelper.isEmpty(_timeOffId))
                    return this._uiSource.getTimeOffApprovalDetail(_timeOffId);
                return this._uiSource.getApprovalDetail(_taskId);
            }
            @Override
            protected ActionBase onSyncData() {
                // Returning null supplies no sync action, so the list shows only what the data
                // source emits.
                return null;
            }
            private final TaskUISource _uiSource= new TaskUISource();
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                this._dataView
        };
    }

    public static void startActivity(Context context, String taskId, String timeOffId) {
        final Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("$timeOffId", timeOffId);
        intent.putExtra("$taskId", taskId);
        context.startActivity(intent);
    }
}
