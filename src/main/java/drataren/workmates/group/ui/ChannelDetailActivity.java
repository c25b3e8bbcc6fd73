/*
 * Shows one channel, or the company feed when no channel id is passed, as a collapsing header with
 * image and title, a tab bar that swaps four fragments, join and request controls, and a menu with
 * favorite and files entries. On each resume it subscribes to three sources: the channel store
 * state, the channel UI model stream, and dispatcher events for channel-detail syncs. It pushes
 * each converted model into _groupSource, and a DataView in setupSubscribers reads that subject,
 * keeps it as _model and drives every visibility rule. The menu and the model can arrive in either
 * order, so the menu helpers check for null and are called from both sides.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction;
import drataren.workmates.kotlin.channel.action.SyncChannelWidgetAction;
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.channel.ui.ChannelFileActivity;
import drataren.workmates.kotlin.channel.ui.ChannelInfoFragment;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.ui.AlertDialog;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.KudosGivePointsMessageWrapper;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class ChannelDetailActivity extends ProcessActivity {
    private View _viewHeaderWrapper;
    private AppBarLayout _appbarLayout;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    protected Toolbar _toolbar;
    /**
     * Taken from the "$groupId" extra, or from GroupHelper.getCompanyId() when the extra is
     * absent; _isCompanyChannel is derived from it once in onCreateContentView.
     */
    private String _groupId;
    private boolean _isCompanyChannel;
    private TextView _txtTitle;
    private IndicatorItem _indRequest;
    private IndicatorItem _indInfo;
    private ImageView _imgGroup;
    private ImageView _imgUnFollow;
    private View _joinView;
    private View _requestJoinView;
    private View _cancelRequestView;
    private ViewGroup _joinGroupView;
    private FilterFeedFragment _feedFragment;
    private ChannelInfoFragment _infoFragment;
    private GroupDetailsAboutFragment _aboutFragment;
    private ChannelRequestFragment _requestFragment;
    private IndicatorBar _indMain;
    private LoadingLayout _loadingLayout;
    private MenuItem _mnGroupFavorite;
    private MenuItem _mnuGroupFolder;
    private GroupActionDataView _groupActionDataView;
    private GroupUIModel _model;
    /**
     * Links the model stream subscribed on resume to the DataView below. As a BehaviorSubject it
     * hands its latest model to a subscriber that arrives after the emission, and it lives as long
     * as the activity, so each resume feeds the same subject again.
     */
    private final BehaviorSubject<GroupUIModel> _groupSource = BehaviorSubject.create();
    private Fragment[] _fragments;
    /**
     * These three disposables are created on every resume and disposed and nulled on pause, so no
     * subscription outlives the foreground period.
     */
    private Disposable _disposable;
    private Disposable _channelDisposable;
    private Disposable _actionDisposable;
    /**
     * Favorite state the channel store holds as pending for this channel; null means nothing is
     * pending and _updateFavorite falls back to the group's own isFavorite.
     */
    private Boolean _pendingFavorite;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Fullscreen is set on start and cleared again on stop, so it only applies while the
        // screen is visible.
        lifeCycle.addOnStart(() -> getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        lifeCycle.addOnResume(() -> {
                    // A flag shared through SocialItemHelper; it is reset right after it is
                    // checked, so the approval warning shows once per post.
                    if (SocialItemHelper.isShowApproval)
                        SnackBarMessage.showWarning(getString(R.string.Your_post_has_been_submitted_and_is_pending_approval_by_an_admin_or_moderator));
                    SocialItemHelper.isShowApproval = false;
                    // Widget data is keyed by null for the company channel and by the channel id
                    // otherwise; getWidgetInfo below uses the same key.
                    new SyncChannelWidgetAction(_isCompanyChannel ? null : _groupId).start();

                    ChannelStore store = StoreFactory.INSTANCE.getStore(ChannelStore.class);
                    // If the store is not registered, the info tab visibility and the pending
                    // favorite are simply not updated from it.
                    if (store != null) {
                        _disposable = ShareHelper.INSTANCE.obsStore(
                                store.obsState(),
                                state -> {
                                    ChannelWidgetInfo widgetInfo = state.getWidgetInfo(_isCompanyChannel ? null : _groupId);
                                    ShareHelper.INSTANCE.visibleView(_indInfo, widgetInfo != null && widgetInfo.getHasWidget());

                                    // The pending favorite map is keyed by null for the company
                                    // feed, the same rule _isCompanyChannel was computed with.
                                    String id = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;
                                    _pendingFavorite = state.getPendingFavoriteMap().get(id);
                                    _updateFavorite();
                                }
                        );
                    }

                    // Each channel model is converted with GroupHelper.toGroup and pushed into
                    // _groupSource, which the DataView in setupSubscribers observes.
                    _channelDisposable = ShareHelper.INSTANCE.obsStore(
                            ChannelHelper.INSTANCE.obsChannelUIModel(_groupId),
                            model -> _groupSource.onNext(GroupHelper.toGroup(model))
                    );

                    _actionDisposable = ShareHelper.INSTANCE.obsStore(
                            Dispatcher.Companion.getActionSubject().filter(event -> event.getAction() instanceof SyncChannelDetailAction),
                            event -> {
                                SyncChannelDetailAction detailAction = (SyncChannelDetailAction) event.getAction();
                                if (!StringHelper.equals(detailAction.getChannelId(), _groupId))
                                    return;

                                // A 404 shows a dialog that cannot be cancelled, and the activity
                                // finishes once it closes with any answer.
                                if (detailAction.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(ChannelDetailActivity.this, R.drawable.attention_small, getString(R.string.Channel_does_not_exist), getString(R.string.ok))
                                            .hideSubBtn();
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.showForResult().subscribe(aBoolean -> finish());
                                } else if (detailAction.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    String name = _model != null ? _model.group.name : "";
                                    CharSequence message = null;
                                    if (StringHelper.equals(detailAction.getError(), "CurrentEmployeeIsNotMemberOfSecretGroup"))
                                        message = getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action);
                                    else if (StringHelper.equals(detailAction.getError(), "CurrentEmployeeIsOnlyAdmin"))
                                        message = LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(getString(R.string.leave_channel_last_admin), name), null);

                                    if (!StringHelper.isEmpty(message))
                                        new AlertDialog(ChannelDetailActivity.this, R.drawable.attention, message, getString(R.string.ok)).showForResult().subscribe(aBoolean -> {
                                        });
                                }
                            }
                    );
                });
        lifeCycle.addOnPause(() -> {
                    // Each disposable is disposed and then nulled, so the next resume starts fresh
                    // subscriptions and a second pause does nothing.
                    if (_disposable != null)
                        _disposable.dispose();
                    if (_channelDisposable != null)
                        _channelDisposable.dispose();
                    if (_actionDisposable != null)
                        _actionDisposable.dispose();
                    _disposable = _channelDisposable = _actionDisposable = null;
                });
        lifeCycle.addOnStop(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.group_details_fragment);

        // The same key getIntent writes; a missing id opens the company feed.
        _groupId = getIntent().getStringExtra("$groupId");
        if (_groupId == null)
            _groupId = GroupHelper.getCompanyId();
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        // Fragments are built once _groupId is known and before the indicator is set up, because
        // _onSelectionChange reads _fragments when a tab is selected.
        initFragments();

        _toolbar = findViewById(R.id.toolbar);

        UIHelper.setDefaultToolbarStyle(this, _toolbar, "", true);

        // The start inset takes the toolbar's current right inset and the end inset becomes 12 dp.
        _toolbar.setContentInsetsAbsolute(_toolbar.getContentInsetRight(), UIHelper.convertDpToPx(getResources(), 12));


        _indInfo = findViewById(R.id.indInfo);
        _imgGroup = findViewById(R.id.imgGroup);
        _indRequest = findViewById(R.id.indRequest);
        _imgUnFollow = findViewById(R.id.imgUnFollow);
        _txtTitle = findViewById(R.id.txtTitle);
        _loadingLayout = findViewById(R.id.loadingLayout);
        _joinView = findViewById(R.id.joinView);
        _requestJoinView = findViewById(R.id.requestJoinView);
        _cancelRequestView = findViewById(R.id.cancelRequestView);
        _joinGroupView = findViewById(R.id.joinGroupView);

        _collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        _collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.transparent));
        _collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        _appbarLayout = findViewById(R.id.app_bar);
        _viewHeaderWrapper = findViewById(R.id.viewHeaderWrapper);
        ViewGroup.LayoutParams layoutParams = _viewHeaderWrapper.getLayoutParams();
        if (layoutParams != null) {
            // Header height is 0.675 of the window width. For example, a 1080 px width gives 729
            // px; at 3 px per dp the 56 dp offset is 168 px, so the join bar gets a bottom margin
            // of 561 px.
            int totalHeight = (int) (UIHelper.getWindowWidthSize(this) * 0.675);
            int offset = UIHelper.convertDpToPx(getResources(), 56);
            int toolbarHeight = totalHeight - offset;
            layoutParams.height = totalHeight;

            ViewGroup.LayoutParams layoutJoinParams = _joinGroupView.getLayoutParams();
            if (layoutJoinParams instanceof ViewGroup.MarginLayoutParams)
                ((ViewGroup.MarginLayoutParams) layoutJoinParams).setMargins(0, 0, 0, toolbarHeight);
        }

        // verticalOffset is 0 when fully expanded and minus the scroll range when collapsed. With
        // a range of 600 and an offset of -300, the header alpha is 0.5, the title stays blank and
        // the join bar moves down 300 px. At -600 the alpha is 0 and the channel name shows.
        _appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int offsetAlpha = appBarLayout.getTotalScrollRange();
            int offsetToolbar = appBarLayout.getTotalScrollRange() + verticalOffset;

            boolean isShow = offsetToolbar == 0;
            if (_model != null && _model.group != null)
                _collapsingToolbarLayout.setTitle(isShow ? _model.group.name : " ");
            _viewHeaderWrapper.setAlpha(1 - Math.abs((float) verticalOffset / offsetAlpha));
            _joinGroupView.animate().translationY(verticalOffset * -1).setDuration(0).start();
        });

        _indMain = findViewById(R.id.indGroupDetails);
        _indMain.addOnSelectionChanged(_onSelectionChange);
        _indMain.setEnableIndicator(true);
        _indMain.setCurrentItem(0);

        // This is the first subscriber returned from setupSubscribers; the click listeners below
        // ignore taps until _model is set.
        _groupActionDataView = new GroupActionDataView();
        _joinView.setOnClickListener(_onJoinClick);
        _imgUnFollow.setOnClickListener(_onFollowClick);
        _requestJoinView.setOnClickListener(_onRequestJoinClick);
        _cancelRequestView.setOnClickListener(_onCancelRequestClick);
        // Before the menu is inflated _mnuGroupFolder is null and this returns early;
        // onCreateOptionsMenu calls it again.
        _showGroupAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_details_menu, menu);
        _mnGroupFavorite = menu.findItem(R.id.mnuFavorite);
        _mnuGroupFolder = menu.findItem(R.id.mnuFolder);

        // The model may already be loaded when the menu is inflated, so both menu states are
        // applied here as well.
        _showGroupAction();
        _updateFavorite();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.mnuFolder) {
            DataParams params = new DataParams();
            // File listing uses a null channel id for the company feed.
            params.setChannelId(GroupHelper.isCompanyFeed(_groupId) ? null : _groupId);
            ChannelFileActivity.Companion.startActivity(this, params);
        } else if (id == R.id.mnuFavorite && _model != null) {
            // The icon is refreshed at once; a pending favorite written by the store later reaches
            // _updateFavorite through the resume subscription. Neither this branch nor the folder
            // branch returns early, so both fall through to super.
            ChannelHelper.INSTANCE.updateFavorite(this, _model.group, true);
            _updateFavorite();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passed to the about fragment as its leave callback. It does nothing when GroupHelper returns
     * no action model; otherwise it passes the admin and member details so the leave flow can
     * handle the last-admin case, and it finishes this screen when done.
     */
    private Action0 _onLeaveAction = new Action0() {
        @Override
        public void call() {
            String employeeId = AuthenticationStore.getUserId();
            GroupActionModel actionModel = GroupHelper.getGroupActionModel(_model != null ? _model.group : null, employeeId);

            if (actionModel == null)
                return;

            GroupHelper.executeLeaveChannel(
                    ChannelDetailActivity.this,
                    employeeId,
                    _model.group,
                    actionModel.isAdmin,
                    actionModel.isLastAdmin,
                    actionModel.memberSize,
                    ChannelDetailActivity.this::finish
            );
        }
    };
    /**
     * Clicks before the model has loaded are ignored.
     */
    private View.OnClickListener _onFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.group == null)
                return;
            GroupHelper.showFollowDialog(ChannelDetailActivity.this, _model.group, false).show();
        }
    };
    /**
     * The join, request and cancel handlers all need a loaded group and hand it to the matching
     * GroupHelper call; which of them is visible is decided in onDataChanging.
     */
    private View.OnClickListener _onJoinClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_model != null && _model.group != null)
                GroupHelper.joinChannel(ChannelDetailActivity.this, _model.group);
        }
    };
    private View.OnClickListener _onRequestJoinClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_model != null && _model.group != null)
                GroupHelper.requestChannel(ChannelDetailActivity.this, _model.group);
        }
    };
    private View.OnClickListener _onCancelRequestClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_model != null && _model.group != null)
                GroupHelper.cancelRequestChannel(ChannelDetailActivity.this, _model.group);
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _groupActionDataView,
                new DataView<GroupUIModel>() {
                    // Makes sure the restricted-view warning is shown at most once for this
                    // DataView.
                    boolean hasShowVisible = false;

                    @Override
                    protected ActionBase onSyncData() {
                        // Only real channels are synced; the company feed skips it. The result
                        // comes back through the dispatcher subscription set up on resume.
                        if (_groupId != null && !_isCompanyChannel) {
                            SyncChannelDetailAction action = new SyncChannelDetailAction(_groupId);
                            action.start();
                        }
                        return null;
                    }

                    @Override
                    protected Observable<GroupUIModel> createDataSource() {
                        return _groupSource.asObservable();
                    }

                    @Override
                    protected void onDataChanging(GroupUIModel value) {
                        // A null model is stored too, but the views then keep their previous
                        // state.
                        _model = value;
                        if (_model == null)
                            return;

                        Date visibleDate = SettingHelper.INSTANCE.extraChannelVisibleDateToHrAdmin();

                        boolean hasImage = _model.group.header != null && !StringHelper.isEmpty(_model.group.header.headerResourceId);
                        boolean isSecret = _model.group.privacyType == GroupType.Secret;
                        boolean isClose = _model.group.privacyType == GroupType.Closed;
                        boolean isOpen = _model.group.privacyType == GroupType.Open;
                        boolean hasRequest = _model.group.hasPendingRequestToJoin;

                        _updateFavorite();
                        // Clears the previous bitmap so an old header does not remain when the new
                        // group has no image.
                        _imgGroup.setImageBitmap(null);
                        if (hasImage)
                            ImageHelper.loadImageFromApi(_imgGroup, WebApiUrl.getCropResourceUrl(_model.group.header.headerResourceId, _model.group.header.listResourceCropParametersCsv), null);

                        String groupName = _model.group.name != null ? _model.group.name : "";
                        // Secret uses ic_not_see, Closed uses ic_lock, and any other privacy type
                        // uses ic_unlock.
                        int resId = isSecret ? R.drawable.ic_not_see : isClose ? R.drawable.ic_lock : R.drawable.ic_unlock;

                        if (!_isCompanyChannel) {
                            // The first of the two leading spaces is replaced by the privacy icon
                            // through the ImageSpan on range 0 to 1; the second separates it from
                            // the name.
                            SpannableStringBuilder spanTxt = new SpannableStringBuilder("  ").append(groupName);
                            spanTxt.setSpan(new ImageSpan(ChannelDetailActivity.this, resId), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            _txtTitle.setText(spanTxt, TextView.BufferType.SPANNABLE);
                        } else
                            _txtTitle.setText(groupName);

                        if (_infoFragment != null)
                            _infoFragment.setChannelIncludeCurrentUser(_model.group.isMember);

                        _showGroupAction();

                        // The warning is for non-members of a closed or secret channel who are
                        // still allowed to view it, and names the date from which content is
                        // visible.
                        if (!isOpen && !_model.group.isMember && !hasShowVisible && ChannelHelper.INSTANCE.canViewCloseSecretChannel()) {
                            hasShowVisible = true;
                            SnackBarMessage.showWarning(String.format(getString(R.string.You_are_only_allowed_to_view_content_made_after_date), DateHelper.INSTANCE.getFullDateString(DateTimeHelper.utcToLocal(visibleDate))));
                        }

                        // For non-members, an Open group shows the join button. A Closed group
                        // shows either request or cancel, depending on hasPendingRequestToJoin,
                        // and the join bar shows for both. For example, a Closed non-member with a
                        // pending request sees the join bar with only the cancel button; members
                        // see none of these.
                        _joinView.setVisibility(!isOpen || _model.group.isMember ? View.GONE : View.VISIBLE);
                        _joinGroupView.setVisibility(!(!isOpen && !isClose) && !_model.group.isMember ? View.VISIBLE : View.GONE);
                        _requestJoinView.setVisibility(!isClose || _model.group.isMember || hasRequest ? View.GONE : View.VISIBLE);
                        _cancelRequestView.setVisibility(!isClose || _model.group.isMember || !hasRequest ? View.GONE : View.VISIBLE);

                        // Because && binds tighter than ||, the request tab shows only for members
                        // who are channel admins or moderators.
                        _indRequest.setVisibility(!_model.group.isMember || !_model.isChannelAdmin && !_model.isModerator ? View.GONE : View.VISIBLE);
                        // The follow icon appears for members of a non-company channel who are not
                        // following it.
                        _imgUnFollow.setVisibility(_isCompanyChannel || !_model.group.isMember || _model.group.isFollowing ? View.GONE : View.VISIBLE);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // combineLatest emits only after both stores have emitted. The spinner
                        // runs while people are loading, or while the group loading model is
                        // absent, belongs to another group or is still loading.
                        return Observable.combineLatest(
                                drataren.android.redux.stores.StoreFactory.get(PeopleStore.class).obsLoading,
                                drataren.android.redux.stores.StoreFactory.get(SocialStore.class).obsGroupLoading,
                                (isPeopleLoading, model) -> isPeopleLoading
                                        || model == null
                                        || !StringHelper.equals(_groupId, model.id)
                                        || model.isLoading
                        );
                    }

                    @Override
                    protected void onDataChanging(Boolean value) {
                        // A null value stops the animation.
                        _loadingLayout.toggleAnimation(value != null && value);
                    }
                },
                new SubscriptionInfo<KudosGivePointsMessageWrapper>() {

                    @Override
                    protected Observable<KudosGivePointsMessageWrapper> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(SocialStore.class).kudosGivePointsMessageChange();
                    }

                    @Override
                    protected void onDataChanging(KudosGivePointsMessageWrapper message) {
                        // The wrapper is marked as shown before display, so if the same object is
                        // emitted again it is not shown twice.
                        if (message != null && !message.isShown) {
                            message.isShown = true;
                            SnackBarMessage.show(message.msg, message.isError ? SnackBarMessage.MessageType.Error : SnackBarMessage.MessageType.Notification);
                        }
                    }
                }
        };
    }

    private IndicatorBar.OnSelectionChangedListener _onSelectionChange = new IndicatorBar.OnSelectionChangedListener() {
        @Override
        public void onUnSelectedTab(int position) {

        }

        @Override
        public void onSelectedTab(int position) {
            // The container is replaced with the same fragment instances each time; positions past
            // the four fragments are ignored.
            if (position < _fragments.length)
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, _fragments[position]).commit();
        }

        @Override
        public void onFocusSelectedTab(int position) {
            // Tapping the already selected feed tab scrolls the feed to the top.
            if (_feedFragment == _fragments[position])
                _feedFragment.scrollToTop();
        }
    };

    private void _updateFavorite() {
        // The menu and the model both have to exist; each path that supplies one of them calls
        // this again.
        if (_model == null || _mnGroupFavorite == null)
            return;

        // A pending store value wins over the group's stored flag, so the icon reflects a toggle
        // before the server confirms it.
        boolean isFavorite = (_pendingFavorite == null ? _model.group.isFavorite : _pendingFavorite);

        _mnGroupFavorite.setVisible(_model.group.isMember);
        // Only members see the item. A favorite channel shows icn_unfavorite, the action that
        // would remove it.
        _mnGroupFavorite.setIcon(isFavorite ? R.drawable.icn_unfavorite : R.drawable.icn_favorite);
    }

    private void _showGroupAction() {
        if (_mnuGroupFolder == null)
            return;

        // Files are available to members, to anyone on an Open channel, and to users allowed to
        // view closed or secret channels; the item stays hidden until the model loads.
        _mnuGroupFolder.setVisible(_model != null && (_model.group.isMember || _model.group.privacyType == GroupType.Open || ChannelHelper.INSTANCE.canViewCloseSecretChannel()));
    }

    private void initFragments() {
        _feedFragment = new FilterFeedFragment();
        Bundle params = new Bundle();
        // The feed fragment reads "#channelId" and "#isCompany", the info fragment gets a
        // DataParams bundle, and the about and request fragments get "$groupId" through
        // _buildBundle.
        params.putString("#channelId", _groupId);
        params.putBoolean("#isCompany", _isCompanyChannel);
        _feedFragment.setArguments(params);

        DataParams dataParams = new DataParams();
        dataParams.setChannelId(_groupId);
        _infoFragment = new ChannelInfoFragment();
        _infoFragment.setArguments(ActivityHelper.INSTANCE.getDataBundle(dataParams));

        _aboutFragment = new GroupDetailsAboutFragment();
        _aboutFragment.setArguments(_buildBundle(_groupId));
        _aboutFragment.setLeaveAction(_onLeaveAction);
        // Deleting the channel from the about tab closes this screen.
        _aboutFragment.setDeleteAction(() -> ChannelDetailActivity.this.finish());

        _requestFragment = new ChannelRequestFragment();
        _requestFragment.setArguments(_buildBundle(_groupId));

        // The array order matches the tab positions the indicator reports: feed, info, about,
        // requests.
        _fragments = new Fragment[]{
                _feedFragment,
                _infoFragment,
                _aboutFragment,
                _requestFragment,
        };
    }

    private Bundle _buildBundle(String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("$groupId", groupId);

        return bundle;
    }

    /**
     * A null groupId is allowed; onCreateContentView then opens the company feed.
     */
    public static Intent getIntent(Context context, String groupId) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("$groupId", groupId);

        return intent;
    }

    public static void startActivity(Context context, String groupId) {
        context.startActivity(getIntent(context, groupId));
    }
}
