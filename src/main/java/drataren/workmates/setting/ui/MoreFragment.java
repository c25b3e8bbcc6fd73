/*
 * Builds the "More" tab: a list of menu items that each open a screen, plus a profile header for
 * the signed-in user. The layout is inflated once. Each item and its separator line are shown or
 * hidden from settings flags, both when the view is built and again whenever one of five
 * subscriptions delivers new data. One click listener sends every item to its screen by view id.
 * Channel info reaches the announcement item through a subject that is fed only between resume and
 * pause.
 */
package drataren.workmates.setting.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.invite.ui.InviteByEmailActivity;
import drataren.workmates.kotlin.channel.model.ChannelInfoModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.favorite.activity.FavoriteActivity;
import drataren.workmates.kotlin.feed.ui.activity.AnnouncementActivity;
import drataren.workmates.kotlin.page.store.PageHelper;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.timeClock.ui.TimePeriodActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.recruit.action.SyncAppAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.ui.RecruitActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.receiver.ShareReceiver;
import drataren.workmates.shared.ui.activity.DebugActivity;
import drataren.workmates.shared.ui.view.ItemActionView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.ui.TimeOffRequestActivity;
import drataren.workmates.wallet.ui.WalletActivity;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class MoreFragment extends HomeFragment {

    private ItemActionView _logOutView;

    private View _rootView;
    private TextView _txtName;
    private TextView _txtSub;
    private ImageView _imgProfile;
    private View _appsView;
    private ItemActionView _termView;
    private ItemActionView _pageView;
    private ItemActionView _debugView;
    private ItemActionView _shareView;
    private ItemActionView _walletView;
    private ItemActionView _inviteView;
    private ItemActionView _portalView;

    /**
     * Separator lines are paired with menu items and always toggled together with them, so a
     * hidden item leaves no stray divider.
     */
    private View _lineTerm;
    private View _linePage;
    private View _lineDebug;
    private View _lineInvite;
    private View _lineWallet;
    private View _linePortal;
    private ItemActionView _settingView;
    private ItemActionView _timeOffView;
    private ItemActionView _privacyView;
    private ItemActionView _recruitView;
    private ItemActionView _favoriteView;
    private ItemActionView _timeClockView;

    /**
     * Both flags start false and only the app-list subscription sets them, so the recruit and
     * time-off items stay hidden until that list arrives.
     */
    private boolean _hasTimeOff;
    private boolean _hasRecruit;

    /**
     * Read once, when the root view is first built; the profile sync, the profile source and the
     * profile click all use this value.
     */
    private String _loginUserId;
    private HomeHeaderView _headerView;
    private ItemActionView _channelView;
    private ItemActionView _calendarView;

    private View _lineChannel;
    private View _lineRecruit;
    private View _lineTimeClock;
    private ItemActionView _announcementView;
    private View _lineAnnouncement;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // On each resume, the channel-info stream is started and every model it emits is pushed
        // into _channelSource; the returned Disposable is kept so pause can stop it.
        lifeCycle.addOnResume(()-> _channelDisposable = drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.obsBGStore(ChannelHelper.INSTANCE.obsChannelInfoModel(false,null),_channelSource::onNext));

        // Setting the field to null after disposing means a second pause without a resume does
        // nothing, and the field is non-null only while resumed.
        lifeCycle.addOnPause(()->{
            if(_channelDisposable!=null)
                _channelDisposable.dispose();
            _channelDisposable = null;
        });
    }

    private Disposable _channelDisposable;
    /**
     * The BehaviorSubject keeps the latest channel model and replays it to any new subscriber, so
     * the announcement subscription gets the current value even if it attaches after an emission.
     */
    private final BehaviorSubject<ChannelInfoModel> _channelSource = BehaviorSubject.create();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips all lookups, visibility setup and listener wiring on
        // later calls; visibilities set earlier by subscriptions are kept.
        if (_rootView != null)
            return _rootView;

        _rootView = inflater.inflate(R.layout.more_fragment, container, false);
        _loginUserId = AuthenticationStore.getUserId();

        _headerView = _rootView.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.more));
        _txtSub = _rootView.findViewById(R.id.txtSub);
        _txtName = _rootView.findViewById(R.id.txtName);
        _appsView = _rootView.findViewById(R.id.appsView);
        _imgProfile = _rootView.findViewById(R.id.imgProfile);
        _pageView = _rootView.findViewById(R.id.pageView);
        _termView = _rootView.findViewById(R.id.termView);
        _shareView = _rootView.findViewById(R.id.shareView);
        _debugView = _rootView.findViewById(R.id.debugView);
        _inviteView = _rootView.findViewById(R.id.inviteView);
        _walletView = _rootView.findViewById(R.id.walletView);
        _logOutView = _rootView.findViewById(R.id.logOutView);
        _portalView= _rootView.findViewById(R.id.portalView);
        _recruitView = _rootView.findViewById(R.id.recruitView);
        _timeOffView = _rootView.findViewById(R.id.timeOffView);
        _settingView = _rootView.findViewById(R.id.settingView);
        _privacyView = _rootView.findViewById(R.id.privacyView);
        _channelView = _rootView.findViewById(R.id.channelView);
        _calendarView = _rootView.findViewById(R.id.calendarView);
        _favoriteView = _rootView.findViewById(R.id.favoriteView);
        _timeClockView = _rootView.findViewById(R.id.timeClockView);
        _announcementView = _rootView.findViewById(R.id.announcementView);

        _lineTerm = _rootView.findViewById(R.id.lineTerm);
        _linePage = _rootView.findViewById(R.id.linePage);
        _lineDebug = _rootView.findViewById(R.id.lineDebug);
        _lineInvite = _rootView.findViewById(R.id.lineInvite);
        _lineWallet = _rootView.findViewById(R.id.lineWallet);
        _linePortal= _rootView.findViewById(R.id.linePortal);
        _lineRecruit = _rootView.findViewById(R.id.lineRecruit);
        _lineChannel = _rootView.findViewById(R.id.lineChannel);
        _lineTimeClock = _rootView.findViewById(R.id.lineTineClock);
        _lineAnnouncement = _rootView.findViewById(R.id.lineAnnouncement);

        // The terms item starts hidden and appears only when the policy subscription delivers a
        // non-null model.
        _lineTerm.setVisibility(View.GONE);
        _termView.setVisibility(View.GONE);

        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        boolean isTestTenant = SettingStore.instance.isWorkmateTenant();
        boolean isTestApp = settingsModel != null && settingsModel.tenant != null && settingsModel.tenant.isTestTenant;
        // Invite is shown only when both flags hold; for example, a null settings model or tenant
        // makes isTestApp false, so invite stays hidden.
        boolean isVisibleHQ = isTestTenant && isTestApp;

        _lineInvite.setVisibility(isVisibleHQ ? View.VISIBLE : View.GONE);
        _inviteView.setVisibility(isVisibleHQ ? View.VISIBLE : View.GONE);

        boolean hasWalletRewards = SettingStore.instance.isKudosWithReward();
        _walletView.setVisibility(hasWalletRewards ? View.VISIBLE : View.GONE);
        _lineWallet.setVisibility(hasWalletRewards ? View.VISIBLE : View.GONE);

        boolean visibleChannel = SettingStore.instance.isWorkmatesEnabled();
        _channelView.setVisibility(visibleChannel ? View.VISIBLE : View.GONE);
        _lineChannel.setVisibility(visibleChannel ? View.VISIBLE : View.GONE);

        // At this point both app flags are still false, so only the time-clock setting can make
        // the apps section visible here.
        _showAppsView();

        boolean isDebugApp = ConfigHelper.INSTANCE.isTestApp();
        _debugView.setVisibility(isDebugApp ? View.VISIBLE : View.GONE);
        _lineDebug.setVisibility(isDebugApp ? View.VISIBLE : View.GONE);

        boolean isPortalApp = (drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isPortalEnabled());
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_portalView,isPortalApp);
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_linePortal,isPortalApp);

        // The pages label is computed once here with a null second argument; later settings
        // updates change only the page item's visibility, not its text.
        _pageView.setText(PageHelper.INSTANCE.pagesText(_pageView.getContext(),null));
        _showPage();
        // The announcement item starts hidden until a channel model grants permission to post
        // announcements.
        _showAnnouncement(false);

        // All menu items share one listener that dispatches on view id; the profile image has its
        // own listener.
        _pageView.setOnClickListener(_onActionClick);
        _termView.setOnClickListener(_onActionClick);
        _shareView.setOnClickListener(_onActionClick);
        _debugView.setOnClickListener(_onActionClick);
        _walletView.setOnClickListener(_onActionClick);
        _logOutView.setOnClickListener(_onActionClick);
        _inviteView.setOnClickListener(_onActionClick);
        _portalView.setOnClickListener(_onActionClick);
        _settingView.setOnClickListener(_onActionClick);
        _privacyView.setOnClickListener(_onActionClick);
        _channelView.setOnClickListener(_onActionClick);
        _recruitView.setOnClickListener(_onActionClick);
        _timeOffView.setOnClickListener(_onActionClick);
        _calendarView.setOnClickListener(_onActionClick);
        _favoriteView.setOnClickListener(_onActionClick);
        _timeClockView.setOnClickListener(_onActionClick);
        _announcementView.setOnClickListener(_onActionClick);
        _imgProfile.setOnClickListener(_onProfileClick);

        return _rootView;
    }


    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Five subscriptions: four pair a sync action with an observable source, and the last one
        // has no sync and reads only the local channel subject.
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>(){

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncTermConditionAction(null);
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsTermCondition;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel object) {
                       // A null policy hides the terms item; its line then copies the item's
                       // visibility, so the two never disagree.
                       _termView.setVisibility(object!=null? View.VISIBLE : View.GONE);
                       _lineTerm.setVisibility(_termView.getVisibility());
                    }
                },
                new DataView<SettingsModel>(){

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel object) {
                        // A null settings model is ignored, leaving the visibilities from the
                        // previous emission in place.
                        if (object == null)
                            return;

                        // The apps section is re-evaluated because the time-clock setting may have
                        // changed with the new settings.
                        _showAppsView();

                        boolean isPortalApp = (drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isPortalEnabled());
                        _walletView.setVisibility(object.isKudosWithRewards() ? View.VISIBLE : View.GONE);
                        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_portalView, isPortalApp);
                        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_linePortal, isPortalApp);
                        _showPage();
                        // The wallet line is set after the wallet item, because it copies the
                        // item's visibility.
                        _lineWallet.setVisibility(_walletView.getVisibility());
                    }
                },
                new DataView<List<AppModel>>(){

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncAppAction();
                    }

                    @Override
                    protected Observable createDataSource() {
                        RecruitStore store =  StoreFactory.get(RecruitStore.class);
                       // Returns a null source when the factory holds no RecruitStore.
                       return store==null? null : store.obsApps;
                    }

                    @Override
                    protected void onDataChanging(List<AppModel> object) {
                        // Each new app list recomputes both flags, and the apps section is then
                        // rebuilt from them, so a list without recruit or time-off apps hides
                        // those items again.
                        _hasRecruit = RecruitHelper.hasRecruit(object);
                        _hasTimeOff = TimeOffHelper.hasTimeOff(object);
                        _showAppsView();
                    }
                },
                new DataView<PeopleDetailUIModel>() {

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncProfileAction(_loginUserId);
                    }

                    @Override
                    protected Observable<PeopleDetailUIModel> createDataSource() {
                        return new PeopleUISource().profilePeople(_loginUserId);
                    }

                    @Override
                    protected void onDataChanging(PeopleDetailUIModel object) {
                        // The header changes only when the profile and its people record are both
                        // present; otherwise the previous name, position and image stay.
                        if (object == null || object.people == null)
                            return;

                        _txtName.setText(object.people.fullName);
                        _txtSub.setText(object.people.positionName);

                        UIHelper.setPeopleImageView(_imgProfile, PeopleHelper.getPeopleImageResourceUrl(object.people));
                    }
                },
                new SubscriptionInfo<ChannelInfoModel>() {
                    @Override
                    protected Observable<ChannelInfoModel> createDataSource() {
                        return _channelSource.asObservable();
                    }

                    @Override
                    protected void onDataChanging(ChannelInfoModel object) {
                        // Either a null model or a null restriction gives false, which hides the
                        // announcement item.
                        GroupPostRestriction groupPostRestriction = object==null? null : object.getPostRestriction();
                        boolean canPostAnnouncement = groupPostRestriction!=null && groupPostRestriction.canPostAnnouncements;

                        _showAnnouncement(canPostAnnouncement);
                    }
                }
        };
    }

    private void _showPage() {
        // The page item and its line follow the page setting at each call, both when the view is
        // built and after each settings update.
        boolean isPageApp = (drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isPageEnabled());
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_pageView,isPageApp);
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_linePage,isPageApp);
    }

    private void _showAppsView() {
        // Example: recruit true, time off false, time clock true shows recruit and time clock,
        // hides time off and its line (that line needs time off), shows the apps section, and
        // shows the recruit line because another app item follows it.
        boolean isVisibleTimeClock = drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isTimeClockEnabled();
        UIHelper.setVisibility(_recruitView, _hasRecruit);
        UIHelper.setVisibility(_timeOffView, _hasTimeOff);
        UIHelper.setVisibility(_timeClockView,isVisibleTimeClock);
        UIHelper.setVisibility(_lineTimeClock, _hasTimeOff && isVisibleTimeClock);
        UIHelper.setVisibility(_appsView, _hasRecruit || _hasTimeOff || isVisibleTimeClock);
        UIHelper.setVisibility(_lineRecruit,( _hasTimeOff || isVisibleTimeClock) && _hasRecruit);
    }

    //region PRIVATE

    private void _showAnnouncement(boolean isShowAnnouncement){
        // Item and separator share one flag; the channel subscription passes true only when
        // posting announcements is allowed.
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_announcementView,isShowAnnouncement);
        drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.visibleView(_lineAnnouncement,isShowAnnouncement);
    }

    private final View.OnClickListener _onActionClick = (v -> {
        // A null view or context, or a click arriving too soon after the previous one per
        // UIHelper.validClickTime, is dropped without opening anything.
        Context context = v != null ? v.getContext() : null;
        if (context == null || !UIHelper.validClickTime())
            return;

       final int actionId = v.getId();

       if (actionId == R.id.termView)
           SettingTermsActivity.startActivity(context);
       else if(actionId==R.id.pageView)
           GeneralActivity.Companion.startActivity(context,new DataParams(DataParamType.PAGE));
       else if(actionId == R.id.shareView) {
           // The share event is logged before the share sheet opens, so it is recorded even if the
           // user then cancels.
           new AnalyticAction(AnalyticType.Share,LocalizeUtil.localize.loadSharingOption()).start();

           // The share callback supplies a broadcast PendingIntent to ShareReceiver with request
           // code 100; FLAG_UPDATE_CURRENT reuses a single intent for that code, and
           // FLAG_IMMUTABLE declares the mutability that newer Android versions require.
           ShareHelper.share(context,
                   LocalizeHelper.INSTANCE.strFormat(context.getString(R.string.share_link), context.getString(R.string.app_name)),
                   () -> PendingIntent.getBroadcast(context, 100, new Intent(context, ShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

       } else if(actionId==R.id.debugView)
           DebugActivity.startActivity(context);
       else if(actionId == R.id.logOutView) {
           // Sign-out first asks for confirmation; the cancel button has a null listener, so it
           // only closes the dialog.
           new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme))
                   .setTitle(getString(R.string.confirm_message))
                   .setNegativeButton(getString(R.string.cancel), null)
                   .setPositiveButton(getString(R.string.sign_out), (dialog, which) -> {
                       // Notifications are cleared before logout processing starts, while the
                       // signed-in state is still in place.
                       FCMService.clearNotifications(context);
                       AuthenticationStore.processLogOut();
                   })
                   .create()
                   .show();
       }else if(actionId == R.id.walletView)
            WalletActivity.startActivity(context);
       else if(actionId==R.id.inviteView)
           InviteByEmailActivity.startActivity(context);
       else if(actionId==R.id.portalView)
           GeneralActivity.Companion.startActivity(context,new DataParams(DataParamType.PORTAL));
       // The remaining ids are matched in a separate chain; because view ids are distinct, each
       // click still matches at most one branch across both chains.
       if(actionId==R.id.channelView)
            ChannelActivity.startActivity(context);
       else if(actionId==R.id.settingView)
           SettingsActivity.startActivity(context);
       else if(actionId==R.id.privacyView)
           SettingPrivacyActivity.startActivity(context);
       else if(actionId == R.id.recruitView)
           RecruitActivity.startActivity(context);
       else if(actionId==R.id.timeOffView)
           TimeOffRequestActivity.startActivity(context);
       else if(actionId==R.id.calendarView) {
           new AnalyticAction(AnalyticType.Calendar, LocalizeUtil.localize.loadCalendar()).start();

           // The calendar opens in the web request screen, using the request built by
           // SettingHelper, after its analytics event is logged.
           WebRequestHelper.openWebRequestActivity(context, true, SettingHelper.getCalendarRequest());
       }
       else if(actionId==R.id.favoriteView){
           new AnalyticAction(AnalyticType.Favourites,LocalizeUtil.localize.loadFavourite()).start();

           ActivityHelper.INSTANCE.startActivity(context, FavoriteActivity.class,null);
       }
       else if(actionId==R.id.timeClockView)
           TimePeriodActivity.Companion.startActivity(context);
       else if(actionId==R.id.announcementView)
           ActivityHelper.INSTANCE.startActivity(context, AnnouncementActivity.class,null);
    });

    private final View.OnClickListener _onProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored when no user id was read at build time, since the detail screen
            // needs one.
            if (v == null || StringHelper.isEmpty(_loginUserId))
                return;

            PeopleDetailActivity.startActivity(v.getContext(),_loginUserId,_imgProfile);
        }
    };
    //endregion
}
