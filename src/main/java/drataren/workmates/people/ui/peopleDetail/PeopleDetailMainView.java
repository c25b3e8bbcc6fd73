/*
 * Drives the header and action area of an employee detail screen. It binds each
 * PeopleDetailUIModel into the name, avatar, presence icon, leave-status colors, favorite star,
 * kudos strip and three contact bottom sheets, and swaps a profile, feed or calendar fragment when
 * the indicator bar changes tab. The constructor wires the views and dialogs and starts
 * LoadEmployeeAction. subscribe adds Rx streams for action links and kudos posting rights, and
 * unsubscribe disposes them. Flags such as _isActiveUser, _hasKudos and _canPostKudos are set by
 * different paths (onDataChanging, bindKudos, the restriction stream), and _showKudos recombines
 * them, so each path calls it after changing its flag.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.action.LoadEmployeeAction;
import drataren.workmates.kotlin.employee.action.SyncEmployeeLinkAction;
import drataren.workmates.kotlin.employee.model.ActionLink;
import drataren.workmates.kotlin.employee.model.SegmentationType;
import drataren.workmates.kotlin.employee.model.SelectEmployeeType;
import drataren.workmates.kotlin.employee.model.SelectExtraModel;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.feed.ui.FeedFragment;
import drataren.workmates.kotlin.kudos.ui.KudosBadgeActivity;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.ui.KudosDetailActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.ui.ProfileActionListItemView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.communication.BuiltinApp;
import drataren.workmates.shared.communication.GoogleHangout;
import drataren.workmates.shared.communication.SkypeApp;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.DeleteCurrentLeaveStatusAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Implements the indicator bar listener so that a tab selection replaces the content of
 * fragmentContainer. The generic argument ties the base data stream to PeopleDetailUIModel.
 */
public class PeopleDetailMainView extends DataView<PeopleDetailUIModel> implements IndicatorBar.OnSelectionChangedListener
{
    /**
     * Tab fragments in bar order: index 0 is the profile, 1 the feed and 2 the calendar.
     * onSelectedTab indexes this list directly by position, so the order here must match the
     * indicator bar's items.
     */
    private List<Fragment> _fragments = new ArrayList<>();
    private PeopleDetailProfileFragment _profileFragment;
    private Fragment _currentFragment;

    /**
     * Starts true, so the back-to-office button can appear before updateNetwork is first called.
     * While it is false, updateBackToOfficeBtn hides the button whatever the model says.
     */
    private boolean _isOnline = true;
    private boolean _hasKudos = false;
    private boolean _canPostKudos = false;
    private boolean _isActiveUser = false;
    /**
     * Last header background color animated to. _changeStatusColor uses it as the start of the
     * next fade and then overwrites it. It is seeded from the leave config for a null status, so
     * the very first fade has a defined start.
     */
    private int _statusColor = SocialItemUIHelper.getLeaveDisplayConfig(null).iconPrimaryColor;
    private MenuItem _mnuProfile;

    /**
     * Null until the first non-null model reaches onDataChanging. Click handlers, the app bar
     * title and the favorite logic read it, and favorite clicks change its isFavorite flag in
     * place.
     */
    private PeopleDetailUIModel _model;
    private Context _context;
    private UIHelper _uiHelper;
    private String _empId;
    private Toolbar _toolbar;
    /**
     * Read once from settings in the constructor. _showKudos is the kudos feature switch, while
     * _showPost is the tenant post switch, which also hides the post tab and makes bindKudos a
     * no-op.
     */
    private final boolean _showKudos;
    /**
     * True when the shown employee id equals the signed-in user's id. The add-kudos controls never
     * show on one's own profile.
     */
    private boolean _isLoginUser;
    private final boolean _showPost;

    /**
     * Built once in the constructor and refilled by _bindDlgData for every model, so each dialog
     * outlives individual models and shows the latest one's values.
     */
    private BottomSheetDialog _dlgPhoneSelection, _dlgMsgSelection, _dlgEmailSelection;
    private View _btnCall, _btnMsg, _btnEmail, _btnInbox;
    private ImageView _btnFavorite;
    private View _btnBackToOffice;
    private TextView _txtPost, _txtProfile, _txtCalendar;
    private TextView _txtSelectedCalendar, _txtSelectedProfile, _txtSelectedPost,  _txtInactive;
    private TextView _txtLocationAndDepartment, _txtLocationAndDepartmentExtra;
    private ImageView _imgStatus;

    private ViewGroup _fragmentContainer;
    private IndicatorBar _indPerson;

    private View _viewHeader;

    /**
     * Collapse test worked through: with a scroll range of 600, a toolbar height of 150 and a
     * verticalOffset of -550, the sum 600 - 550 + 75 - 150 is -25, which is <= 0, so the name is
     * shown. At an offset of -400 the sum is 125 and the title stays blank.
     */
    private AppBarLayout.OnOffsetChangedListener appbarChange = new AppBarLayout.OnOffsetChangedListener()
    {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
        {
            // Show the name as title once the toolbar is (nearly) collapsed
            boolean isCollapsed = appBarLayout.getTotalScrollRange() + verticalOffset + 75 - _toolbar.getHeight() <= 0;
            // The listener can fire before any data is bound, so the title is only touched once a
            // model with a person exists.
            if(_model != null && _model.people != null) {
                _collapsingToolbarLayout.setTitle(isCollapsed ? _model.people.fullName : " ");
            }
        }
    };

    private View _kudosView;
    private View _addKudosView;
    private View _kudosGroupView;
    private TextView _txtNumberKudos, _txtEmptyAddKudos;
    private ImageView _imgFirstKudos, _imgThirdKudos, _imgSecondKudos;
    private View _firstKudosView, _secondKudosView, _thirdKudosView, _fourthKudosView;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    /**
     * Set through setDataAction. It is called with each bound model at the end of onDataChanging
     * and is skipped while unset.
     */
    private IAction1<PeopleDetailUIModel> _dataAction;
    /**
     * Receives the (new-hire flag, action links, posting info) triple on the main thread from the
     * combined stream built in subscribe.
     */
    private IAction1<Triple<Boolean, List<ActionLink>, PostingInfo>> _linkAction;

    /**
     * Held so that unsubscribe can dispose the streams. Both are null while not subscribed.
     */
    private Disposable _employeeActionDisposable;
    private Disposable _postRestrictionDisposable;

    /**
     * The root view's context is later cast to Activity and ActivityBase (status bar color,
     * fragment transactions), so this view must be built with a view that belongs to such an
     * activity.
     */
    public PeopleDetailMainView(View rootView, String empId, Toolbar toolbar)
    {
        _context = rootView.getContext();
        _uiHelper = new UIHelper(rootView);
        _empId = empId;
        _toolbar = toolbar;
        _showKudos = SettingHelper.isKudosEnabled();

        _isLoginUser = StringHelper.equals(_empId, AuthenticationStore.getUserId());
        // One statement assigns both the local and _showPost. The local drives the post-tab and
        // kudos-group visibility below.
        boolean isPostEnabled = _showPost = SettingHelper.showPost(SettingStore.instance.getSettingsModel().tenant);
        /*Init*/
        _dlgPhoneSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        // Each sheet's cancel button only dismisses its own dialog. Its item rows get their
        // listeners later, in _bindDlgData.
        _dlgPhoneSelection.setContentView(R.layout.profile_action_phone_dlg_layout);
        _dlgPhoneSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgPhoneSelection.dismiss();
            }
        });

        _dlgMsgSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        _dlgMsgSelection.setContentView(R.layout.profile_action_msg_dlg_layout);
        _dlgMsgSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgMsgSelection.dismiss();
            }
        });

        _dlgEmailSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        _dlgEmailSelection.setContentView(R.layout.profile_action_email_dlg_layout);
        _dlgEmailSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgEmailSelection.dismiss();
            }
        });

        /*View*/
        _btnCall = findViewById(rootView, R.id.btnActionCall);
        _btnMsg = findViewById(rootView, R.id.btnActionMsg);
        _btnEmail = findViewById(rootView, R.id.btnActionEmail);
        _btnInbox = findViewById(rootView, R.id.btnActionInbox);
        _btnFavorite = (ImageView)findViewById(rootView, R.id.btnFavorite);
        _btnFavorite.setOnClickListener(_onFavoriteClickListener);
        _btnBackToOffice = findViewById(rootView, R.id.btnBackToOffice);
        // Back-to-office goes through the shared _onClick. The call, message, email and inbox
        // buttons get _onClick later, in onDataChanging, and only for another person's profile.
        _btnBackToOffice.setOnClickListener(_onClick);

        _txtPost = (TextView) findViewById(rootView, R.id.txtPost);
        _txtProfile = (TextView) findViewById(rootView, R.id.txtProfile);
        _txtCalendar = (TextView) findViewById(rootView, R.id.txtCalendar);

        _txtSelectedCalendar = (TextView) findViewById(rootView, R.id.txtSelectedCalendar);
        _txtSelectedProfile = (TextView) findViewById(rootView, R.id.txtSelectedProfile);
        _txtSelectedPost = (TextView) findViewById(rootView, R.id.txtSelectedPost);
        _txtInactive = (TextView) findViewById(rootView, R.id.txtInactive);
        _txtLocationAndDepartment = (TextView) findViewById(rootView, R.id.txtLocation_Position);
        _txtLocationAndDepartmentExtra = (TextView) findViewById(rootView, R.id.txtLocation_Position_extra);

        _imgStatus = (ImageView)findViewById(rootView, R.id.imgStatusIco);
        /*Init fragment container & navigation bar listener*/
        _fragmentContainer = (ViewGroup)findViewById(rootView, R.id.fragmentContainer);
        // _fragments must be filled before the bar below gets its listener and current item,
        // because onSelectedTab reads _fragments by position.
        _initFragments();

        _indPerson = (IndicatorBar)findViewById(rootView, R.id.indPerson);
        _indPerson.setEnableIndicator(true);
        _indPerson.addOnSelectionChanged(this);
        // Position 0 makes the profile tab the starting tab.
        _indPerson.setCurrentItem(0);

        // Only the post indicator is hidden when posts are off. The feed fragment stays at index
        // 1, so positions 0 and 2 keep pointing at profile and calendar.
        UIHelper.setVisibility(findViewById(_indPerson, R.id.indicatorPost), isPostEnabled);

        _viewHeader = findViewById(rootView, R.id.viewHeader);

        _kudosView = findViewById(rootView, R.id.kudosView);
        _addKudosView = findViewById(rootView, R.id.addKudosView);
        _kudosGroupView = findViewById(rootView, R.id.kudosGroupView);
        _txtNumberKudos = (TextView)findViewById(rootView, R.id.txtNumberKudos);
        _txtEmptyAddKudos = (TextView)findViewById(rootView, R.id.txtEmptyAddKudos);
        _imgFirstKudos = (ImageView)findViewById(rootView, R.id.imgFirstKudos);
        _imgThirdKudos = (ImageView)findViewById(rootView, R.id.imgThirdKudos);
        _imgSecondKudos = (ImageView)findViewById(rootView, R.id.imgSecondKudos);
        _firstKudosView = findViewById(rootView, R.id.firstKudosView);
        _secondKudosView = findViewById(rootView, R.id.secondKudosView);
        _thirdKudosView = findViewById(rootView, R.id.thirdKudosView);
        _fourthKudosView = findViewById(rootView, R.id.fourthKudosView);

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(rootView, R.id.viewAppBarLayout);
        _collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(rootView, R.id.viewCollapsingToolbar);
        _collapsingToolbarLayout.setCollapsedTitleTextColor(_context.getResources().getColor(R.color.white));
        _collapsingToolbarLayout.setContentScrimColor(_context.getResources().getColor(R.color.colorPrimaryDark));
        _collapsingToolbarLayout.setScrimAnimationDuration(400);
        // The listener reads _model, so the collapsed title stays blank until onDataChanging has
        // stored a model.
        appBarLayout.addOnOffsetChangedListener(appbarChange);

        _addKudosView.setOnClickListener(_onAddKudosClickListener);
        _txtEmptyAddKudos.setOnClickListener(_onAddKudosClickListener);

        // First guess at the kudos group visibility. _showKudos later recomputes it with its own
        // rule once the user state and kudos flags are known.
        UIHelper.setVisibility(_kudosGroupView, !_isLoginUser && isPostEnabled && _showKudos);

        // Opens the kudos details only once a model with a person is bound. A tap before that does
        // nothing.
        _kudosView.setOnClickListener(view -> {
            if (_model != null && _model.people != null)
                KudosDetailActivity.startActivity(_context, _model.people.employeeId, _model.people.firstName);
        });

        /*Fetch data*/
        new LoadEmployeeAction(_empId).start();
    }

    /**
     * Calls the base subscribe first, then adds two streams of its own. Their disposables are kept
     * so that unsubscribe can end them.
     */
    @Override
    public void subscribe()
    {
        super.subscribe();

        FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);
        EmployeeStore employeeStore = StoreFactory.INSTANCE.getStore(EmployeeStore.class);
        // Both stores must be registered. Otherwise the link stream is skipped and _linkAction
        // receives nothing until a later subscribe finds them.
        if(feedStore != null && employeeStore != null)
        {
            // combineLatest emits only after each of the three sources has emitted once. After
            // that it emits whenever any one emits, pairing it with the latest values of the other
            // two.
            Observable<Triple<Boolean, List<ActionLink>, PostingInfo>> linkObservable = Observable.combineLatest(
                    employeeStore.obsState(),
                    feedStore.obsState(),
                    FeedHelper.INSTANCE.obsPostingInfo(),
                    (employeeState, feedState, postingInfo) -> {
                        // Both values are looked up in maps by this employee's id. A missing
                        // new-hire entry becomes false below, while a missing action list is
                        // passed on as null.
                        Boolean isNewHire = employeeState.getNewHireMap().get(_empId);
                        List<ActionLink> action = employeeState.getEmployeeActionMap().get(_empId);
                        return new Triple<>((isNewHire != null && isNewHire), action, postingInfo);
                    }
            ).observeOn(AndroidSchedulers.mainThread());
            // Errors are logged, and the RxJava stream then ends, so no further links arrive until
            // the next subscribe.
            _employeeActionDisposable = linkObservable.subscribe((action) -> _linkAction.call(action), (e) -> LogHelper.INSTANCE.error(e));
        }

        // When this returns null, _canPostKudos keeps its last value, which is false initially, so
        // the add-kudos controls stay hidden.
        Observable<GroupPostRestriction> restrictionObservable = ChannelHelper.INSTANCE.obsMergeChannelPostRestriction();
        if (restrictionObservable != null) {
            _postRestrictionDisposable = restrictionObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((groupPostRestriction) -> {
                        // Posting kudos is allowed when the setting helper reports kudos on or the
                        // merged restriction allows it. A null restriction counts as not allowing.
                        // Example: hasKudos false and canPostKudos true give true, and _showKudos
                        // may then reveal the add controls.
                        _canPostKudos = drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.hasKudos() || (groupPostRestriction != null && groupPostRestriction.canPostKudos);
                        _showKudos();
                    }, e -> LogHelper.INSTANCE.error(e));
        }
    }

    /**
     * Disposes both streams after the base unsubscribe. The null checks make an extra call, or a
     * call without a prior subscribe, harmless.
     */
    @Override
    public void unsubscribe()
    {
        super.unsubscribe();
        if (_employeeActionDisposable != null) {
            _employeeActionDisposable.dispose();
        }
        if (_postRestrictionDisposable != null) {
            _postRestrictionDisposable.dispose();
        }
        // Cleared so that a later subscribe starts from fresh disposables and a second unsubscribe
        // does nothing.
        _employeeActionDisposable = null;
        _postRestrictionDisposable = null;
    }

    /**
     * Starts the link sync right away. The profile sync is returned without being started.
     */
    @Override
    protected ActionBase onSyncData()
    {
        new SyncEmployeeLinkAction(_empId).start();
        return new SyncProfileAction(_empId);
    }

    /**
     * This data source is an RxJava 1 observable (rx.Observable), unlike the io.reactivex streams
     * used in subscribe.
     */
    @Override
    protected rx.Observable<PeopleDetailUIModel> createDataSource()
    {
        return new PeopleUISource().profileFullPeople(_empId);
    }

    /**
     * A null model is ignored. A non-null model must carry a non-null people, because it is
     * dereferenced below without a check.
     */
    @Override
    public void onDataChanging(PeopleDetailUIModel data)
    {
        if(data == null) {
            return;
        }
        // Set first because the visibility calls below and _showKudos read this field rather than
        // the model.
        _isActiveUser =  data.people.isActiveUser();
        _uiHelper.setTextView(R.id.txtMain, data.people.fullName);
        UIHelper.setPeopleImageView((ImageView)findViewById(_viewHeader, R.id.imgMain), PeopleHelper.getPeopleImageResourceUrl(data.people));
        _uiHelper.setImageView(R.id.imgSub, data.isOnline ? R.drawable.status_online : R.drawable.fix_status_offline);
        PeopleHelper.setLocationAndPosition(data.people, _txtLocationAndDepartment, _txtLocationAndDepartmentExtra);
        _uiHelper.setVisibility(R.id.imgSub, _isActiveUser);

        // The contact row shows only for another, active employee. The button listeners are
        // attached only when the profile is not the current user's.
        _uiHelper.setVisibility(R.id.viewProfileAction, !data.isCurrentUser() && _isActiveUser);
        if (!data.isCurrentUser()) {
            _btnCall.setOnClickListener(_onClick);
            _btnMsg.setOnClickListener(_onClick);
            _btnInbox.setOnClickListener(_onClick);
            _btnEmail.setOnClickListener(_onClick);
        }
        // The favorite star is hidden on one's own profile and for inactive people.
        _btnFavorite.setVisibility(data.isCurrentUser() || !_isActiveUser ? View.GONE : View.VISIBLE);
        _updateFavorite(data);
        updateBackToOfficeBtn(data);
        _bindStatus(data);
        _bindDlgData(data);
        _showKudos();

        // Stored only after binding. The helpers above take data as a parameter, while the click
        // handlers, the app bar title and the favorite logic read _model from here on.
        _model = data;

        // The external callback runs last, so it sees all views already bound and _model already
        // set.
        if (_dataAction != null)
            _dataAction.call(data);
    }

    /**
     * Sets the container height to the window height minus the toolbar height minus a converted
     * inset. Example: window 1920, toolbar 168 and an inset of 66 from convertPxToDp give 1686.
     * With no container it does nothing.
     */
    public void computeHeight()
    {
        if(_fragmentContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = _fragmentContainer.getLayoutParams();
        Point windowSize = UIHelper.getWindowSize(_context);
        params.height = windowSize.y - _toolbar.getHeight() - UIHelper.convertPxToDp(_indPerson, 25);
    }

    public PeopleDetailUIModel getPeopleModel() {
        return _model;
    }

    /**
     * Inflates the menu, keeps the edit-profile item for showMenuProfile, and refreshes the
     * favorite icon. _updateFavorite ignores a null model, so calling this before data arrives is
     * harmless.
     */
    public void generateOptionsMenuItem(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.people_detail_menu, menu);
        _mnuProfile = menu.findItem(R.id.mnuEditProfile);
        _updateFavorite(_model);
    }
    public void setLinksAction(IAction1<Triple<Boolean, List<ActionLink>, PostingInfo>> action) {
        _linkAction = action;
    }
    /**
     * Re-evaluates the back-to-office button with the stored model. A null model hides it.
     */
    public void updateNetwork(boolean isOnline){
        _isOnline = isOnline;
        updateBackToOfficeBtn(_model);
    }
    /**
     * Fills up to three badge slots from the first three list items and, from the first item's
     * total, an overflow counter. It then recomputes the kudos visibility.
     */
    public void bindKudos(List<Kudos> listKudosTopThree)
    {
        // Returns before _hasKudos is touched, so with posts off both the kudos flags and the slot
        // views keep their earlier state.
        if (!_showPost)
            return;

        // When the list is empty, the slot views are left as they were and only _showKudos runs,
        // now with _hasKudos false, which hides the kudos view.
        _hasKudos = !CollectionHelper.isEmpty(listKudosTopThree);
        if (_hasKudos)
        {
            int size = listKudosTopThree.size();
            boolean isShowFourth = false;
            if(size > 0)
            {
                Kudos kudos = listKudosTopThree.get(0);
                _loadKudosImageView(kudos, _imgFirstKudos);
                // The counter shows the first item's totalCount beyond the three slots. For
                // example, totalCount 10 shows 7 and reveals the fourth view, while totalCount 3
                // gives 0, so the fourth view stays hidden.
                int numberKudos = kudos.totalCount - 3;
                if (numberKudos > 0) {
                    _txtNumberKudos.setText(StringHelper.getNumberText(numberKudos));
                    isShowFourth = true;
                }
            }

            if(size > 1)
            {
                Kudos kudos = listKudosTopThree.get(1);
                _loadKudosImageView(kudos, _imgSecondKudos);
            }

            if(size > 2)
            {
                Kudos kudos = listKudosTopThree.get(2);
                _loadKudosImageView(kudos, _imgThirdKudos);
            }

            // Each slot is shown only if the list reached it. For example, a list of two shows the
            // first and second slots and hides the third.
            UIHelper.setVisibility(_firstKudosView, size > 0);
            UIHelper.setVisibility(_secondKudosView, size > 1);
            UIHelper.setVisibility(_thirdKudosView, size > 2);
            UIHelper.setVisibility(_fourthKudosView, isShowFourth);
        }
        _showKudos();
    }
    public void setDataAction(IAction1<PeopleDetailUIModel> action) {
        _dataAction = action;
    }
    public void showMenuProfile(boolean isVisible)
    {
        if(_mnuProfile != null) {
            _mnuProfile.setVisible(isVisible);
        }
    }
    /**
     * Recombines the flags from all paths. Example: an active colleague with no kudos, viewed by
     * someone who may post kudos, shows only the empty add-kudos text. The group itself appears
     * when kudos are on and either the person is active with kudos or it is someone else's profile
     * while posts are on.
     */
    private void _showKudos()
    {
        UIHelper.setVisibility(_kudosView, _isActiveUser && _hasKudos);
        UIHelper.setVisibility(_addKudosView, _isActiveUser && _hasKudos && !_isLoginUser && _canPostKudos);
        UIHelper.setVisibility(_txtEmptyAddKudos, _isActiveUser && !_hasKudos && !_isLoginUser && _canPostKudos);
        UIHelper.setVisibility(_kudosGroupView, _showKudos && ((_isActiveUser && _hasKudos) || (!_isLoginUser && _showPost)));
    }
    /**
     * The button shows only when the device is online, the profile is the current, active user's,
     * PeopleHelper reports a leave, and the workmates setting is on. Any failed condition,
     * including a null model, hides it.
     */
    private void updateBackToOfficeBtn(PeopleDetailUIModel data)
    {
        boolean isCurrentUser = _isOnline && data != null && data.isCurrentUser() && data.people.isActiveUser();
        // A click fades this button to alpha 0. Cancelling that animation and restoring the alpha
        // keeps a later show from leaving it invisible.
        _btnBackToOffice.animate().cancel();
        _btnBackToOffice.setAlpha(1f);
        _btnBackToOffice.setVisibility(isCurrentUser
                        && PeopleHelper.peopleHasLeave(data.hasTimeOff, data.people)
                        && drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isWorkmatesEnabled()
                ? View.VISIBLE
                : View.GONE);

    }
    /**
     * Derives the header's status color, background, text colors and status icon from activity,
     * time-off and leave status, then fades the header to the new background.
     */
    private void _bindStatus(PeopleDetailUIModel data)
    {
        boolean hasTimeOff = data.hasTimeOff;
        boolean isActiveUser = data.people.isActiveUser();
        LeaveStatusType status = data.people.leaveStatus;
        boolean hasStatus = PeopleHelper.hasLeaveStatus(hasTimeOff, data.people);
        boolean hasTimeOffLeave = PeopleHelper.hasTimeOffLeave(hasTimeOff, data.people);

        LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(status);
        // The first matching rule wins: an inactive user gets gray550, a time-off leave gets
        // color_7DBB45, a status without time off gets the config's icon color, and anything else
        // gets colorPrimaryDark. Example: an active user with hasTimeOff false and a status gets
        // the config color.
        int statusColor = !isActiveUser ? _context.getResources().getColor(R.color.gray550)
                : hasTimeOffLeave ? _context.getResources().getColor(R.color.color_7DBB45)
                : !hasTimeOff && hasStatus ? config.iconPrimaryColor
                : _context.getResources().getColor(R.color.colorPrimaryDark);

        int txtColor = isActiveUser ? _context.getResources().getColor(R.color.text_primary_color) : _context.getResources().getColor(R.color.text_second_color);
        // Same order of rules as the status color. The status case uses _getHeaderColor, which
        // maps the leave type to its own background color.
        int backgroundColor = !isActiveUser ? _context.getResources().getColor(R.color.bg_inactive_color)
                : hasTimeOffLeave ? _context.getResources().getColor(R.color.bg_time_off_color)
                : !hasTimeOff && hasStatus ? _getHeaderColor(_context, status)
                : _context.getResources().getColor(R.color.social_normal);

        _txtInactive.setVisibility(isActiveUser ? View.GONE : View.VISIBLE);

        _txtPost.setTextColor(txtColor);
        _txtProfile.setTextColor(txtColor);
        _txtCalendar.setTextColor(txtColor);
        if(isActiveUser){
            _txtSelectedProfile.setTypeface(_txtSelectedProfile.getTypeface(), Typeface.BOLD);
            _txtSelectedCalendar.setTypeface(_txtSelectedCalendar.getTypeface(), Typeface.BOLD);
            _txtSelectedPost.setTypeface(_txtSelectedPost.getTypeface(), Typeface.BOLD);
        }

        // The back-to-office click fades this icon to alpha 0, so the animation is cancelled and
        // the alpha restored before the icon's visibility is decided again.
        _imgStatus.animate().cancel();
        _imgStatus.setAlpha(1f);
        _imgStatus.setVisibility(isActiveUser && (hasTimeOffLeave || hasStatus) ? View.VISIBLE : View.GONE);
        _imgStatus.setImageResource(hasTimeOffLeave ? R.drawable.ic_time_off : config.iconId);
        // The first argument colors the tab labels and the profile fragment, and the second
        // becomes the header, status bar and scrim color.
        _changeStatusColor(statusColor, backgroundColor);
    }
    /**
     * Fills the three bottom sheets and enables the call, message and email buttons. Each channel
     * counts only if the person has permissions, a non-empty value, and a readable-field
     * permission for that channel.
     */
    private void _bindDlgData(PeopleDetailUIModel data)
    {
        if(data == null || data.people == null) {
            return;
        }
        // Null permissions disable every channel, which leaves all three action buttons dimmed to
        // alpha 0.5 and disabled.
        boolean isPermission = data.people.permissions != null;
        boolean isEnablePhone = isPermission && !StringHelper.isEmpty(data.people.workPhone) && PeopleHelper.workPhonePermission(data.people.permissions.readableFields);
        boolean isEnableMobile = isPermission && !StringHelper.isEmpty(data.people.cellPhone) && PeopleHelper.cellPhonePermission(data.people.permissions.readableFields);
        boolean isEnableSkype = isPermission && !StringHelper.isEmpty(data.people.skypeName) && PeopleHelper.skypeNamePermission(data.people.permissions.readableFields);
        boolean isEnableHangOuts = isPermission && !StringHelper.isEmpty(data.people.hangoutsUsername) && PeopleHelper.hangOutPermission(data.people.permissions.readableFields);

        // setHidden returns the row, so the click listener is attached even to hidden rows.
        UIHelper uiHelper = new UIHelper(_dlgPhoneSelection.findViewById(R.id.viewPhoneDlgContent));
        uiHelper.setHidden(R.id.btnCallGoogleHangout, !isEnableHangOuts).setOnClickListener(_onDlgPhoneItemClick);
        uiHelper.setHidden(R.id.btnCallWorkPhone, !isEnablePhone).setOnClickListener(_onDlgPhoneItemClick);
        uiHelper.setHidden(R.id.btnCallMobile, !isEnableMobile).setOnClickListener(_onDlgPhoneItemClick);
        uiHelper.setHidden(R.id.btnCallSkype, !isEnableSkype).setOnClickListener(_onDlgPhoneItemClick);

        ProfileActionListItemView workPhone = (ProfileActionListItemView)_dlgPhoneSelection.findViewById(R.id.btnCallWorkPhone);
        if(workPhone != null){
            workPhone.setActionValue(StringHelper.getPhoneNumber(data.people.workPhone));
        }
        ProfileActionListItemView mobilePhone = (ProfileActionListItemView)_dlgPhoneSelection.findViewById(R.id.btnCallMobile);
        if(mobilePhone != null){
            mobilePhone.setActionValue(StringHelper.getPhoneNumber(data.people.cellPhone));
        }
        ProfileActionListItemView skype = (ProfileActionListItemView)_dlgPhoneSelection.findViewById(R.id.btnCallSkype);
        if(skype != null){
            skype.setActionValue(data.people.skypeName);
        }
        ProfileActionListItemView hangOut = (ProfileActionListItemView)_dlgPhoneSelection.findViewById(R.id.btnCallGoogleHangout);
        if(hangOut != null){
            hangOut.setActionValue(data.people.hangoutsUsername);
        }

        // Skype and Hangouts count toward calling only while tenant messaging is on. Example: no
        // phones and messaging off, with Skype readable, give false, so the call button is dimmed
        // and disabled.
        boolean isEnableCall = isEnablePhone || isEnableMobile || (isMessageEnabled() && (isEnableSkype || isEnableHangOuts));
        _btnCall.setAlpha(isEnableCall ? 1f : 0.5f);
        _btnCall.setEnabled(isEnableCall);

        boolean isEnableWorkEmail = isPermission && !StringHelper.isEmpty(data.people.email) && PeopleHelper.emailPermission(data.people.permissions.readableFields);
        boolean isEnablePersonalEmail = isPermission && !StringHelper.isEmpty(data.people.personalEmail) && PeopleHelper.personalEmailPermission(data.people.permissions.readableFields);

        uiHelper = new UIHelper(_dlgMsgSelection.findViewById(R.id.viewMsgDlgContent));
        uiHelper.setHidden(R.id.btnMobileMsg, !isEnableMobile).setOnClickListener(_onDlgMsgItemClick);
        uiHelper.setHidden(R.id.btnWorkMsg, !isEnablePhone).setOnClickListener(_onDlgMsgItemClick);
        uiHelper.setHidden(R.id.btnSkypeMsg, !isEnableSkype).setOnClickListener(_onDlgMsgItemClick);
        uiHelper.setHidden(R.id.btnGoogleHangoutMsg, !isEnableHangOuts).setOnClickListener(_onDlgMsgItemClick);

        ProfileActionListItemView wPhone = (ProfileActionListItemView)_dlgMsgSelection.findViewById(R.id.btnWorkMsg);
        if(wPhone != null){
            wPhone.setActionValue(StringHelper.getPhoneNumber(data.people.workPhone));
        }
        ProfileActionListItemView mPhone = (ProfileActionListItemView)_dlgMsgSelection.findViewById(R.id.btnMobileMsg);
        if(mPhone != null){
            mPhone.setActionValue(StringHelper.getPhoneNumber(data.people.cellPhone));
        }
        ProfileActionListItemView skypeMsg = (ProfileActionListItemView)_dlgMsgSelection.findViewById(R.id.btnSkypeMsg);
        if(skypeMsg != null){
            skypeMsg.setActionValue(data.people.skypeName);
        }
        ProfileActionListItemView hangouts = (ProfileActionListItemView)_dlgMsgSelection.findViewById(R.id.btnGoogleHangoutMsg);
        if(hangouts != null){
            hangouts.setActionValue(data.people.hangoutsUsername);
        }
        // Same rule as calling. A person reachable only by Hangouts, with messaging on, still
        // enables the message button.
        boolean isEnableMsg = isEnableMobile || isEnablePhone || (isMessageEnabled() && (isEnableSkype || isEnableHangOuts));
        _btnMsg.setAlpha(isEnableMsg ? 1f : 0.5f);
        _btnMsg.setEnabled(isEnableMsg);

        uiHelper = new UIHelper(_dlgEmailSelection.findViewById(R.id.viewMsgDlgContent));
        uiHelper.setHidden(R.id.btnEmailWork, !isEnableWorkEmail).setOnClickListener(_onDlgEmailItemClick);
        uiHelper.setHidden(R.id.btnEmailPersonal, !isEnablePersonalEmail).setOnClickListener(_onDlgEmailItemClick);
        ProfileActionListItemView wEmail = (ProfileActionListItemView)_dlgEmailSelection.findViewById(R.id.btnEmailWork);
        if(wEmail != null){
            wEmail.setActionValue(data.people.email);
        }
        ProfileActionListItemView pEmail = (ProfileActionListItemView)_dlgEmailSelection.findViewById(R.id.btnEmailPersonal);
        if(pEmail != null){
            pEmail.setActionValue(data.people.personalEmail);
        }

        // The email button needs at least one readable work or personal address.
        boolean isEnableEmail = isEnableWorkEmail || isEnablePersonalEmail;
        _btnEmail.setAlpha(isEnableEmail ? 1f : 0.5f);
        _btnEmail.setEnabled(isEnableEmail);
    }
    /**
     * Builds an ARGB fade that paints the header and the activity's status bar on each frame. The
     * caller starts it.
     */
    private ValueAnimator _transformStatusBackgroundColor(int startColor, int endColor)
    {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                startColor,
                endColor);
        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                _viewHeader.setBackgroundColor(color);
                // The status bar update needs the context to be an Activity.
                Activity activity = ((Activity)_context);
                UIHelper.updateStatusBarColor(activity.getWindow(), color);
            }
        });
        return colorAnimation;
    }
    /**
     * Maps a leave type to its header background. A null type, or one not listed, falls back to
     * social_normal.
     */
    private int _getHeaderColor(Context context, LeaveStatusType statusType){
        int colorId = R.color.social_normal;
        if(statusType != null){
            switch (statusType){
                case Sick:
                    colorId = R.color.social_sick;
                    break;
                case Remote:
                    colorId = R.color.social_remote;
                    break;
                case Vacation:
                    colorId = R.color.social_vacation;
                    break;
                case BusinessTrip:
                    colorId = R.color.social_business;
                    break;
                case Parental:
                    colorId = R.color.social_parental;
                    break;
                case OutOfOffice:
                    colorId = R.color.social_out_office;
                    break;
            }
        }
        return context.getColor(colorId);
    }
    /**
     * One listener serves the four contact buttons and back-to-office, branching on the view id.
     */
    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.btnActionCall){
                _dlgPhoneSelection.show();
            }else if(id == R.id.btnActionMsg){
                _dlgMsgSelection.show();
            }else if(id == R.id.btnActionEmail){
                _dlgEmailSelection.show();
            } else if(id == R.id.btnActionInbox){
                // Opens employee selection for an inbox conversation, with this person preselected
                // and the signed-in employee id passed in the extras.
                if(_model != null && _model.people != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    SelectExtraModel extraModel = new SelectExtraModel();
                    list.add(_model.people.getId());
                    extraModel.setSegmentType(SegmentationType.INBOX);
                    extraModel.setEmployeeId(AuthStore.Companion.getInstance().getEmployeeId());
                    SelectEmployeeActivity.Companion.startActivity(_context, SelectEmployeeType.ALL, list, extraModel);
                }
            }else if(id == R.id.btnBackToOffice){
                // Fades the button out over 500 ms and hides it only at animation end.
                // updateBackToOfficeBtn cancels this animation and resets the alpha if new data
                // arrives first.
                view.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).setDuration(500).start();
                _imgStatus.animate().alpha(0).setDuration(500).start();

                // The header is switched to normal colors at once, before the delete action runs,
                // rather than waiting for a new model.
                int normalColor = _context.getResources().getColor(R.color.colorPrimaryDark);
                int socialColor = _context.getResources().getColor(R.color.social_normal);
                _changeStatusColor(normalColor, socialColor);

                startAction(new DeleteCurrentLeaveStatusAction());
            }
        }
    };
    /**
     * Dismisses the sheet first, then dials or opens the chosen app. It reads _model without a
     * null check, so a model must be bound before a row can be tapped.
     */
    private View.OnClickListener _onDlgPhoneItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _dlgPhoneSelection.dismiss();
            int id = view.getId();
            if(id == R.id.btnCallWorkPhone){
                BuiltinApp.phone(_context, UIHelper.phoneNumberFormat(_model.people.workPhone));
            }else if(id == R.id.btnCallMobile){
                BuiltinApp.phone(_context, UIHelper.phoneNumberFormat(_model.people.cellPhone));
            } else if(id == R.id.btnCallSkype){
                SkypeApp.call(_context, _model.people.skypeName);
            } else if(id == R.id.btnCallGoogleHangout){
                // The Hangouts username is copied to the clipboard before the app is opened.
                ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("hangoutsUsername", _model.people.hangoutsUsername);
                clipboard.setPrimaryClip(clip);
                GoogleHangout.call(_context, _model.people.hangoutsUsername);
            }
        }
    };
    /**
     * Mirrors the phone sheet, but sends SMS or opens a chat instead of calling.
     */
    private View.OnClickListener _onDlgMsgItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _dlgMsgSelection.dismiss();
            int id = view.getId();
            if(id == R.id.btnMobileMsg){
                BuiltinApp.sms(_context, UIHelper.phoneNumberFormat(_model.people.cellPhone));
            }else if(id == R.id.btnWorkMsg){
                BuiltinApp.sms(_context, UIHelper.phoneNumberFormat(_model.people.workPhone));
            }else if(id == R.id.btnSkypeMsg){
                SkypeApp.chat(_context, _model.people.skypeName);
            }else if(id == R.id.btnGoogleHangoutMsg){
                ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("hangoutsUsername", _model.people.hangoutsUsername);
                clipboard.setPrimaryClip(clip);
                GoogleHangout.chat(_context, _model.people.hangoutsUsername);
            }
        }
    };
    /**
     * Opens the email app with the work or the personal address, matching the tapped row.
     */
    private View.OnClickListener _onDlgEmailItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _dlgEmailSelection.dismiss();
            int id = view.getId();
            if(id == R.id.btnEmailWork){
                BuiltinApp.email(_context, _model.people.email);
            }else if(id == R.id.btnEmailPersonal){
                BuiltinApp.email(_context, _model.people.personalEmail);
            }
        }
    };
    /**
     * Plays a favorite or unfavorite animation and toggles the state at once. The icon is
     * refreshed again when the animation ends.
     */
    private View.OnClickListener _onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_model == null) {
                return;
            }
            Animation anim;
            // The animation is chosen from the state before the toggle below. For example, a
            // person not yet a favorite plays favorite_animation.
            if(!_model.getFavorite()) {
                anim  = AnimationUtils.loadAnimation(_context, R.anim.favorite_animation);
            }
            else {
                anim  = AnimationUtils.loadAnimation(_context, R.anim.un_favorite_animation);
            }
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _updateFavorite(_model);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _btnFavorite.startAnimation(anim);

            // The toggle and the server update happen right away, not at the end of the animation.
            _addOrRemoveFavorite();
        }
    };
    /**
     * Opens the kudos badge screen with only this employee's id as the recipient.
     */
    private View.OnClickListener _onAddKudosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_model != null && _model.people != null)
            {
                ArrayList<String> employeeIds = new ArrayList<>();
                employeeIds.add(_model.people.getId());
                KudosBadgeActivity.Companion.startActivity(_context, null, null, null, employeeIds);
            }
        }
    };

    //region Fragment & Tab
    @Override
    public void onSelectedTab(int position) {
        // Replaces the container's fragment with the stored instance for that position, tagged
        // "Fragment". The cast requires the context to be an ActivityBase.
        _currentFragment = _fragments.get(position);
        ((ActivityBase)_context).getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, _currentFragment, "Fragment").commit();
    }

    @Override
    public void onUnSelectedTab(int position) {

    }

    @Override
    public void onFocusSelectedTab(int position) {
        // When the bar reports focus on the current tab and that tab is the feed, the feed scrolls
        // back to the top.
        if(_currentFragment instanceof FeedFragment)
            ((FeedFragment)_currentFragment).scrollToTop();
    }
    private void _initFragments()
    {
        _profileFragment = new PeopleDetailProfileFragment();
        _profileFragment.setArguments(PeopleDetailProfileFragment.buildBundle(_empId));
        _fragments.add(_profileFragment);

        // The feed fragment receives this employee's id under the "employeeId" key.
        Bundle bundle = new Bundle();
        bundle.putString("employeeId", _empId);
        FeedFragment postFrag = new FeedFragment();
        postFrag.setArguments(bundle);
        _fragments.add(postFrag);

        PeopleDetailCalendarFragment calFrag = new PeopleDetailCalendarFragment();
        calFrag.setArguments(PeopleDetailCalendarFragment.buildBundle(_empId));
        _fragments.add(calFrag);

    }
    //endregion

    //region Favorite
    private void _updateFavorite(PeopleDetailUIModel model) {
        // Sets the filled or empty star from the isFavorite field. A null model leaves the icon
        // unchanged.
        if(model == null) {
            return;
        }
        if(_btnFavorite != null)
        {
            Resources resources = _btnFavorite.getResources();
            _btnFavorite.setImageDrawable((model.isFavorite) ? resources.getDrawable(R.drawable.ic_favorite_selected) : resources.getDrawable(R.drawable.ic_favorite_unselect));
        }
    }
    private void _addOrRemoveFavorite() {
        if (_model == null || _model.people == null) return;
        // The current time in milliseconds is used as the reference id passed to updateFavorite.
        String refId = String.valueOf(System.currentTimeMillis());
        List<String> employeeIds = new ArrayList<>();
        employeeIds.add(_model.people.getId());

        // Flips the local flag first, so the icon and any later click see the new state before the
        // server has answered.
        if(!_model.getFavorite()) {
            _model.isFavorite = true;
            PeopleHelper.updateFavorite(_context, refId, employeeIds, true);
        }
        else {
            _model.isFavorite = false;
            PeopleHelper.updateFavorite(_context, refId, employeeIds, false);
        }
        _updateFavorite(_model);
    }
    //endregion

    void showMessaging(boolean isShow) {
        // Shows or hides the Skype and Hangouts rows in both the phone and the message sheets. A
        // later _bindDlgData call sets these same rows again from the permissions.
        int visible = isShow ? View.VISIBLE : View.GONE;

        _dlgMsgSelection.findViewById(R.id.btnSkypeMsg).setVisibility(visible);
        _dlgPhoneSelection.findViewById(R.id.btnCallSkype).setVisibility(visible);

        _dlgMsgSelection.findViewById(R.id.btnGoogleHangoutMsg).setVisibility(visible);
        _dlgPhoneSelection.findViewById(R.id.btnCallGoogleHangout).setVisibility(visible);
    }

    void showChat(boolean isShow) {
        // Dims the inbox button to alpha 0.5 and disables it when chat is off.
        _btnInbox.setAlpha(isShow ? 1f : 0.5f);
        _btnInbox.setEnabled(isShow);
    }

    /**
     * Reads the tenant messaging flag from the settings model on every call.
     */
    private boolean isMessageEnabled() {
        return SettingStore.instance.getSettingsModel().tenant.isMessagingEnabled;
    }

    /**
     * Colors the tab labels and the profile fragment instantly, sets the scrim, and fades the
     * header from the previous background to statusColor.
     */
    private void _changeStatusColor(int targetColor, int statusColor){
        _txtSelectedCalendar.setTextColor(targetColor);
        _txtSelectedProfile.setTextColor(targetColor);
        _txtSelectedPost.setTextColor(targetColor);
        if(_profileFragment != null) {
            _profileFragment.changeColor(targetColor);
        }
        _collapsingToolbarLayout.setContentScrimColor(statusColor);
        // _statusColor still holds the previous background here, so the fade starts where the last
        // one ended. It is updated right after.
        ValueAnimator animator = _transformStatusBackgroundColor(_statusColor, statusColor);
        animator.start();
        _statusColor = statusColor;
    }
    /**
     * Loads the badge image when the badge has a non-empty id. Otherwise the image is cleared, so
     * a reused slot never keeps an earlier badge.
     */
    private void _loadKudosImageView(Kudos kudos, ImageView imageView) {
        if (kudos.badge != null && !StringHelper.isEmpty(kudos.badge.id)) {
            SocialItemHelper.loadKudosBadgeImage(imageView, kudos.badge, null);
        }else {
            imageView.setImageDrawable(null);
        }
    }

}
