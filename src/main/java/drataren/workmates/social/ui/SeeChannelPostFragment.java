/*
 * Shows a single channel as a one-row list that keeps updating while the fragment is in the
 * foreground. On resume it subscribes to the channel's UI model for _channelId, turns each update
 * into a Group and pushes it into _obsChannel. On pause it disposes that subscription. The data
 * view maps every Group from the subject into a one-element list for the adapter. Its sync step
 * starts the my-channel and discover-channel sync actions.
 */
package drataren.workmates.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.kotlin.channel.action.SyncDiscoverChannelAction;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class SeeChannelPostFragment extends FragmentBase {
    private RecyclerView _recyclerView;

    /**
     * As a BehaviorSubject it keeps the last group, so a subscriber that arrives after an update
     * still gets the current channel.
     */
    private final BehaviorSubject<Group> _obsChannel = BehaviorSubject.create();
    private ListDataView<Group> _dataView;
    private String _channelId;
    private Disposable _channelDisposable;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Disposing and nulling the subscription stops updates while paused, and a later resume
        // then opens exactly one new subscription.
        lifeCycle.addOnPause(() -> {
            if (_channelDisposable != null) {
                _channelDisposable.dispose();
            }
            _channelDisposable = null;
        });
        lifeCycle.addOnResume(() -> {
            // This uses the _channelId read in onCreateContentView, so the view has to be created
            // before this resume callback runs.
            _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsChannelUIModel(_channelId), data -> {
                _obsChannel.onNext(GroupHelper.createGroup(data.getChannel()));

            });
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posting_fragment_view, container, false);
        _recyclerView = view.findViewById(R.id.recyclerView);

        Bundle args = getArguments();
        // The fragment needs its arguments set, because a null bundle would throw here; the key
        // comes from ActivityHelper's channelId.
        _channelId = args.getString(ActivityHelper.INSTANCE.channelId());
        _dataView = new ListDataView<Group>(_recyclerView, new ChannelPostAdapter()) {
            @Override
            protected ActionBase onSyncData() {
                // The refresh starts both channel syncs directly and returns null instead of an
                // action.
                new SyncMyChannelAction(true, false).start();
                new SyncDiscoverChannelAction(false).start();
                return null;
            }

            @Override
            protected Observable<Collection<Group>> createDataSource() {
                // Each channel update replaces the whole list with a single row.
                return _obsChannel.asObservable().map(data -> {
                   List<Group> list = new ArrayList<>();
                   list.add(data);
                   return list;
                });
            }
        };

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers(){

        return new SubscriptionInfo[] { _dataView };
    }
}
