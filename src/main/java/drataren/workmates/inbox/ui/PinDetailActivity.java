/*
 * Lists the pinned messages of one thread and returns the tapped message's id to the caller as
 * RESULT_OK before closing. The ListDataView combines the adapter with the pin data source and
 * switches between the list and the empty view whenever the data changes. It is the only
 * subscriber handed to the base class through setupSubscribers, which is what starts the loading.
 * The header action, labeled cancel, closes the screen without setting a result.
 */
package drataren.workmates.inbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.inbox.business.MessageUISource;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.kotlin.share.view.HeaderActionView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;

public class PinDetailActivity extends ProcessActivity {
    private HeaderActionView _headerActionView;
    private ListDataView<MessageUIModel> _dataView;
    private RecyclerView _recyclerView;
    private ViewGroup _emptyDataView;

    private int _threadId;
    private boolean showPin;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.pin_message_activity);

        // -1 when the extra is missing; it is passed unchanged to pinSource.
        _threadId = getIntent().getIntExtra("threadId", -1);
        // Passed to the adapter, which hands it to each row's swipe toggle.
        showPin = getIntent().getBooleanExtra("showPin", false);

        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        _emptyDataView = (ViewGroup) findViewById(R.id.emptyDataView);

        _headerActionView = (HeaderActionView) findViewById(R.id.headerActionView);
        _headerActionView.hideCancel(false);
        _headerActionView.enableAction(true);
        // finish without setResult, so the caller gets Android's default RESULT_CANCELED.
        _headerActionView.setExecuteAction(() -> finish());
        _headerActionView.setActionText(getString(R.string.cancel));
        _headerActionView.setTitle(getString(R.string.pin_details));

        _dataView = new ListDataView<MessageUIModel>(_recyclerView, new PinMessageAdapter(showPin,model -> {
            // Taps on rows with no model are ignored.
            if (model == null) return ;

            Intent intent = new Intent();
            // The caller reads the chosen message's id from the "messageId" extra.
            intent.putExtra("messageId", model.item.id);
            setResult(RESULT_OK, intent);
            finish();
        })) {
            @Override
            protected Observable<Collection<MessageUIModel>> createDataSource() {
                return new MessageUISource().pinSource(_threadId);
            }

            @Override
            protected void onDataChanged(Collection<MessageUIModel> data) {
                // Only one of the list and the empty placeholder is visible at a time; null or
                // empty data shows the placeholder.
                boolean isEmpty = CollectionHelper.isEmpty(data);
                _recyclerView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                _emptyDataView.setVisibility(!isEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            protected ActionBase onSyncData() {
                // No sync action is supplied for this list.
                return null;
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView
        };
    }

    /**
     * The requestCode comes back with the result in the caller's onActivityResult.
     */
    public static void startActivityResult(Activity activity, int threadId, boolean showPin, int requestCode) {
        Intent intent = new Intent(activity, PinDetailActivity.class);
        intent.putExtra("threadId", threadId);
        intent.putExtra("showPin", showPin);
        activity.startActivityForResult(intent, requestCode);
    }
}
