/*
 * Shows a pager of kudos posts on the home screen with a give-kudos button. The constructor
 * inflates the widget into the parent and sets its pager height, adapter, icons, text and create
 * action. createDataSource passes the caller's kudos stream through HomeUISource.obsSocial, and
 * onDataChanging hands each list to the widget. Syncing starts one SyncKudosAction, and callers
 * reach the pager and the header action through this class.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.adapter.KudosAdapter;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.home.ui.HomeWidgetView;
import drataren.workmates.kotlin.feed.action.SyncKudosAction;
import drataren.workmates.kotlin.kudos.ui.KudosRecipientActivity;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;
import rx.functions.Action1;

public class KudosPostDataView extends DataView<List<SocialItem>> {
    private final Observable<List<SocialItem>> _obsKudos;
    private final HomeWidgetView _kudosWidget;
    private final Context _context;

    private final HomeUISource _uiSource = new HomeUISource();

    public KudosPostDataView(ViewGroup parentView, Observable<List<SocialItem>> obsKudos) {
        _obsKudos = obsKudos;
        _context = parentView.getContext();

        _kudosWidget = LayoutInflater.from(_context).inflate(R.layout.view_kudos_post_widget, parentView)
                .findViewById(R.id.kudosWidget);
        // The pager height is fixed at 400 dp, converted to pixels for the current screen density.
        _kudosWidget.setViewPagerHeight(UIHelper.convertDpToPx(parentView.getResources(), 400));
        _kudosWidget.setWidgetType(HomeWidgetView.WidgetActionType.Kudos);
        _kudosWidget.setActionBackground(R.drawable.bg_kudos_button);

        _kudosWidget.setViewPagerAdapter(new KudosAdapter());
        _kudosWidget.setActionIcon(R.drawable.icn_kudos);
        _kudosWidget.setActionText(_context.getString(R.string.give_kudos));
        _kudosWidget.setTitleIcon(R.drawable.icn_kudos);
        // The give-kudos action opens KudosRecipientActivity with both extra arguments null,
        // whatever action type is passed in.
        _kudosWidget.setCreateAction(widgetActionType -> KudosRecipientActivity.Companion.startActivity(_context, null, null));
    }

    @Nullable
    @Override
    protected ActionBase onSyncData() {
        syncData();
        return null;
    }

    @Override
    protected Observable<List<SocialItem>> createDataSource() {
        return _uiSource.obsSocial(_obsKudos);
    }

    @Override
    protected void onDataChanging(List<SocialItem> modelList) {
        _kudosWidget.setDataSource(modelList);
    }

    public void setHeaderAction(Action1<HomeWidgetView.WidgetActionType> headerAction) {
        _kudosWidget.setHeaderAction(headerAction);
    }

    public void showAction(boolean isVisibility) {
        // The add button shows if the caller asks for it or if SettingHelper reports kudos. For
        // example, showAction(false) still shows it when hasKudos() is true, so callers can force
        // it on but not off.
        _kudosWidget.showAdd(isVisibility || SettingHelper.INSTANCE.hasKudos());
    }

    public void syncData() {
        new SyncKudosAction().start();
    }

    public ViewPager getViewPager() {
        return _kudosWidget.getViewPager();
    }
}
