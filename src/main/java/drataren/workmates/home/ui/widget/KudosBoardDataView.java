/*
 * Shows a kudos leader board on the home screen or in a channel. It does not extend DataView and
 * has its own subscribe and unsubscribe methods built on RxJava 2. subscribe first starts the
 * syncs unless they are turned off, then binds a KudosLeaderUIModel stream to the board view on
 * the main thread. On the home screen the stream comes straight from HomeHelper; in a channel it
 * is built from the channel store's widget info for this channel, as a pair of monthly and
 * all-time leader models. unsubscribe disposes the binding.
 */
package drataren.workmates.home.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.channel.action.SyncKudosBoardChannelAction;
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction;
import drataren.workmates.kotlin.home.model.KudosLeaderModel;
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel;
import drataren.workmates.kotlin.home.store.HomeHelper;
import drataren.workmates.kotlin.home.ui.KudosWidgetBoardView;
import drataren.workmates.kotlin.share.model.SyncType;

public class KudosBoardDataView {
    private final KudosWidgetBoardView _kudosBoardView;
    private final String _channelId;
    private boolean _hasSync = true;
    /**
     * Kept so that unsubscribe can dispose it. It is null before subscribing, after unsubscribing,
     * or when no stream was available.
     */
    private Disposable _kudosLeader;

    public KudosBoardDataView(ViewGroup parentLayout, String channelId) {
        _channelId = channelId;
        LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
        View view = inflater.inflate(R.layout.view_kudos_widget_board_home, parentLayout, false);
        _kudosBoardView = view.findViewById(R.id.kudosBoardView);
        // The board view receives the channel id, which is null on the home screen.
        _kudosBoardView.setChannelId(channelId);
        parentLayout.addView(view);
    }

    public KudosBoardDataView(ViewGroup parentLayout) {
        this(parentLayout, null);
    }

    public void syncData() {
        // A null channel means the home screen, which starts two leader syncs with flags true and
        // false. A channel starts the channel variants with the same two flags for its own id.
        if (_channelId == null) {
            new SyncKudosLeaderAction(true, SyncType.LATEST).start();
            new SyncKudosLeaderAction(false, SyncType.LATEST).start();
        }
        else {
            new SyncKudosBoardChannelAction(_channelId, true, SyncType.LATEST).start();
            new SyncKudosBoardChannelAction(_channelId, false, SyncType.LATEST).start();
        }
    }

    public void subscribe() {
        // Syncing happens first and is skipped after setHasSync(false); the binding below is set
        // up either way.
        if (_hasSync) {
            syncData();
        }

        if (_channelId == null) {
            Observable<KudosLeaderUIModel> obsKudos = HomeHelper.INSTANCE.obsKudosLeader();
            // With no stream, nothing is bound and _kudosLeader keeps its current value.
            if (obsKudos == null) return;
            _kudosLeader = obsKudos
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(_kudosBoardView::bindData,
                            error -> LogHelper.INSTANCE.error(error));
        }
        else {
            ChannelStore channelStore = StoreFactory.INSTANCE.getStore(ChannelStore.class);
            // Without a channel store, nothing is bound.
            if (channelStore == null) return;

            Observable<Pair<KudosLeaderModel, KudosLeaderModel>> obsData = channelStore.obsState()
                    .map(channelState -> {
                        ChannelWidgetInfo widgetInfo = channelState.getWidgetInfoMap().get(_channelId);
                        // A channel with no widget info yet still emits a value: a pair of
                        // default-constructed KudosLeaderModel objects.
                        if (widgetInfo == null) {
                            return new Pair<>(new KudosLeaderModel(), new KudosLeaderModel());
                        }
                        // The first element holds the monthly leaders and the second the all-time
                        // leaders, which is the order HomeHelper receives them in.
                        return new Pair<>(widgetInfo.getKudosMonths(), widgetInfo.getKudosAllTime());
                    });

            Observable<KudosLeaderUIModel> obsKudos = HomeHelper.INSTANCE.obsKudosLeader(obsData);
            if (obsKudos == null) return;
            _kudosLeader = obsKudos
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(_kudosBoardView::bindData,
                            error -> LogHelper.INSTANCE.error(error));
        }
    }

    public void unsubscribe() {
        if (_kudosLeader != null) {
            // Disposing stops delivery to the board view. The field is then cleared, so a second
            // call does nothing.
            _kudosLeader.dispose();
        }
        _kudosLeader = null;
    }

    public void setHasSync(boolean hasSync) {
        _hasSync = hasSync;
    }
}
