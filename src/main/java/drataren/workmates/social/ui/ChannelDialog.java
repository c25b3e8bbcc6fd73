/*
 * A full-screen dialog listing the channels the user may post to, with one of them selectable.
 * Between onStart and onStop it subscribes to the user's channels and pushes them, converted to
 * GroupUIModel, into _groupSource. The ListDataView maps each emission into a filtered list for
 * ChannelPostingAdapter. Taps on a row go through the adapter to the caller's _selectAction, and
 * Cancel dismisses the dialog.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.social.models.PostingType;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class ChannelDialog extends DialogBase {
    private RecyclerView _recyclerView;
    private TextView _txtCancel;
    private ListDataView<GroupUIModel> _dataView;
    private ChannelPostingAdapter _adapter;

    /**
     * A BehaviorSubject lets a list that subscribes later still receive the last channel list
     * emitted.
     */
    private final BehaviorSubject<List<GroupUIModel>> _groupSource = BehaviorSubject.create();
    private Disposable _channelDisposable;
    private Action1<Group> _selectAction;
    /**
     * The filter reads this field on each emission, so a change made by showCompany takes effect
     * from the next channel list.
     */
    private boolean _showCompany = true;

    public ChannelDialog(Context context, Group selectedGroup) {
        super(context, R.layout.channel_dialog);
        _txtCancel = (TextView) findViewById(R.id.txtCancel);
        _recyclerView = findViewById(R.id.recyclerView);

        _adapter = new ChannelPostingAdapter(true);
        _adapter.updateSelectedGroup(selectedGroup);
        _adapter.setSelectAction(new Action1<Group>() {
            @Override
            public void call(Group group) {
                // A tap with no caller action, or with no group, is ignored. Picking any group
                // other than the company feed clears the posting type in the adapter.
                if (_selectAction != null && group != null) {
                    _selectAction.call(group);
                    if (!GroupHelper.isCompanyFeed(group.id))
                        _adapter.setPostingTo(null);
                }
            }
        });

        _dataView = new ListDataView<GroupUIModel>(_recyclerView, _adapter) {
            @Override
            protected Observable<Collection<GroupUIModel>> createDataSource() {
                return _groupSource.asObservable().map(groupList -> {
                    // A null list is passed on as null rather than as an empty list.
                    if (groupList == null) {
                        return null;
                    }
                    List<GroupUIModel> list = new ArrayList<>();
                    for (GroupUIModel model : groupList) {
                        // The company feed is dropped only when showCompany(false) was called.
                        // Groups whose model disallows posting are always dropped.
                        if (!_showCompany && GroupHelper.isCompanyFeed(model.group.id)) {
                            continue;
                        }
                        if (!model.allowPost()) {
                            continue;
                        }
                        list.add(model);
                    }
                    return list;
                });
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };

        _txtCancel.setOnClickListener(view -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each emission of the user's channels replaces the whole list in _groupSource.
        _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsMyChannels(null, null),
                collection -> _groupSource.onNext(GroupHelper.toGroups(collection)));
    }

    @Override
    protected void onStop() {
        if (_channelDisposable != null) {
            _channelDisposable.dispose();
        }
        // Clearing the field means a later onStop with no new onStart disposes nothing.
        _channelDisposable = null;
        super.onStop();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public void showCompany(boolean showCompany) {
        _showCompany = showCompany;
    }

    /**
     * The adapter redraws only when the new posting type differs from the current one.
     */
    public void setPostingTo(PostingType postingTo) {
        _adapter.setPostingTo(postingTo);
    }

    public void clearSelected() {
        _adapter.clearSelected();
    }

    public void setSelectAction(Action1<Group> selectAction) {
        this._selectAction = selectAction;
    }
}
