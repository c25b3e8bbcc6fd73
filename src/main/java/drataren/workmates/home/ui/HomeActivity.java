/*
 * Runs the signed-in main screen. onCreateContentView wires the right-hand notification drawer,
 * the slide-out quick-create panel and the bottom bar, whose clicks go through _showTab; that
 * method builds each tab with _createTab once, hooks it up in _addTab and caches it in _tabs. Each
 * launch or new intent passes through _processPush, which opens what a push or an early post link
 * points at. Store subscriptions feed the notification list, the home badge, the inbox count and
 * sign-out. IBackStack lets tab fragments push and pop fragments over viewContent.
 */
package drataren.workmates.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.action.MarkAllReadInAppNotificationAction;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.InAppNotification.ui.InAppNotificationAdapter;
import drataren.workmates.InAppNotification.ui.InAppNotificationDataView;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.group.ui.MemberRequestActivity;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.inbox.ui.ThreadListFragment;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.setting.ui.MoreFragment;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.infrastructure.framework.NetworkActivityBase;
import drataren.workmates.shared.ui.fragment.BackStackFragment;
import drataren.workmates.shared.ui.fragment.IBackStack;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.ui.TaskListFragment;
import drataren.workmates.wallet.ui.WalletTransactionActivity;

import rx.Observable;

/**
 * The signed-in main screen: the bottom bar switches the tabs, the header menu slides in the
 * quick-create panel, and the header bell opens the in-app notification drawer.
 */
public class HomeActivity extends NetworkActivityBase implements IBackStack {
    private HomeDrawerLayout _drawerLayout;
    private SlideLayout _slideLayout;
    private BottomBarView _bottomBarView;
    private ViewGroup _overlayView;
    /**
     * Tab fragments by bottom-bar item id, created on first selection and kept, so switching back
     * reuses the same instance and its state.
     */
    private final Map<Integer, Fragment> _tabs = new HashMap<>();
    /**
     * The tab fragment now placed in viewContent; _showTab compares against it to skip replacing a
     * tab with itself.
     */
    private Fragment _currentFragment;
    /**
     * Fills the notification list; created in onCreateContentView and also handed back as a
     * subscriber from setupSubscribers.
     */
    private InAppNotificationDataView _notificationDataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.home_activity);

        _drawerLayout = findViewById(R.id.drawerLayout);
        _slideLayout = findViewById(R.id.slideLayout);
        _bottomBarView = findViewById(R.id.bottomBarView);
        _overlayView = findViewById(R.id.overlayView);

        // The drawer opens from the bell only; it takes touches only while it is open.
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        _drawerLayout.setInterceptOnTouch(true);
        _drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Once the drawer is open, unlocking lets the user swipe it shut, and the list
                // syncs new notifications each time the drawer is shown.
                _drawerLayout.setInterceptOnTouch(false);
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                _notificationDataView.syncNewNotification();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                _drawerLayout.setInterceptOnTouch(true);
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }
        });

        // Children: main view, left menu (quick create), right menu (unused), overlay.
        _slideLayout.startSlide();
        _slideLayout.hideRightMenu(true);
        _slideLayout.setCancelAction(() -> _slideLayout.closeMenu());

        ContentCreationFragment contentCreation = new ContentCreationFragment();
        // When the panel asks for a tab, the menu closes first and the bottom bar switches tab in
        // the close callback, so the switch comes after the slide ends.
        contentCreation.setGotoTab((sender, tabId) -> _slideLayout.closeMenu(b -> _bottomBarView.setSelectedItemId(tabId)), R.id.feedView, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.leftMenuView, contentCreation).commit();

        RecyclerView notificationList = findViewById(R.id.notificationList);
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        // Row taps go to _openNotification.
        InAppNotificationAdapter adapter = new InAppNotificationAdapter(this::_openNotification);
        notificationList.setAdapter(adapter);
        _notificationDataView = new InAppNotificationDataView(notificationList, adapter);
        // Only starts the mark-all-read action; nothing here changes the list directly.
        findViewById(R.id.txtAllRead).setOnClickListener(v -> new MarkAllReadInAppNotificationAction().start());

        // Bottom-bar clicks go to _showTab, which creates a tab the first time it is chosen.
        _bottomBarView.setOnItemClick(this::_showTab);
        // The home tab exists only when the settings show the home page.
        _bottomBarView.setSelectedItemId(findViewById(R.id.homeView) != null ? R.id.homeView : R.id.feedView);

        // Handles the push or link that launched the activity; onNewIntent does the same for later
        // ones while it is alive.
        _processPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent, whose chat extras _processPush
        // then removes.
        setIntent(intent);
        _processPush(intent);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Four subscriptions: the notification list, the unseen count for the home tab's badge,
        // the unread thread count for the inbox badge, and sign-out.
        return new SubscriptionInfo[]{
                _notificationDataView,
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        InAppNotificationStore store = StoreFactory.get(InAppNotificationStore.class);
                        // With no store registered the source is null; a null count below shows as
                        // 0.
                        return store == null ? null : store.unSeenChanged;
                    }

                    @Override
                    protected void onDataChanging(Integer count) {
                        // Only a home tab that has already been created receives the badge count.
                        Fragment home = _tabs.get(R.id.homeView);
                        if (home instanceof HomeListFragment)
                            ((HomeListFragment) home).updateNotificationBadge(count == null ? 0 : count);
                    }
                },
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        ThreadStore store = StoreFactory.get(ThreadStore.class);
                        return store == null ? null : store.obsUnread;
                    }

                    @Override
                    protected void onDataChanging(Integer count) {
                        _bottomBarView.showNotificationCount(R.id.inboxView, count == null ? 0 : count);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return AuthenticationStore.instance.logOut;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        // Any value on logOut, true or false, sends the user to the introduction
                        // screen and finishes home.
                        IntroductionActivity.startActivity(HomeActivity.this, true);
                        finish();
                    }
                }
        };
    }

    /**
     * Builds a new fragment for a bottom-bar id, or returns null for an id with no tab, which
     * makes _showTab do nothing.
     */
    private Fragment _createTab(int tabId) {
        if (tabId == R.id.homeView) {
            HomeListFragment fragment = new HomeListFragment();
            // Any header widget tap switches to the feed tab, whatever the widget type.
            fragment.setHeaderWidgetAction(type -> _bottomBarView.setSelectedItemId(R.id.feedView));
            // A tap on the task widget opens the task tab anew, filtered as the widget says.
            fragment.setOnTaskViewClickListener((filterOption, appType) -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("IsTaskView", true);
                bundle.putSerializable("AppType", appType);
                bundle.putSerializable("FilterOption", filterOption);
                bundle.putBoolean("IsMyTask", true);
                TaskListFragment tasks = new TaskListFragment();
                tasks.setArguments(bundle);
                // Overwrites any cached task tab in _tabs, so the switch to taskView shows this
                // filtered list rather than the earlier one.
                _addTab(R.id.taskView, tasks);
                _bottomBarView.setSelectedItemId(R.id.taskView);
            });
            return fragment;
        }
        if (tabId == R.id.taskView) return new TaskListFragment();
        if (tabId == R.id.feedView) {
            // The company feed, as FilterFeedActivity opens it.
            Bundle args = new Bundle();
            args.putBoolean("#isCompany", true);
            FilterFeedFragment feed = new FilterFeedFragment();
            feed.setArguments(args);
            return feed;
        }
        if (tabId == R.id.inboxView) return new ThreadListFragment();
        if (tabId == R.id.peopleView) return new FilterEmployeeFragment();
        if (tabId == R.id.moreView) return new MoreFragment();
        return null;
    }

    /**
     * Hooks a new tab into the activity before caching it: header fragments get the quick-create
     * menu and the bell drawer as their two actions, back-stack fragments get this activity as
     * their IBackStack.
     */
    private void _addTab(int tabId, Fragment fragment) {
        if (fragment instanceof HomeFragment)
            ((HomeFragment) fragment).setHeaderListener(() -> _slideLayout.showMenu(true), () -> _drawerLayout.openDrawer(GravityCompat.END));
        if (fragment instanceof BackStackFragment)
            ((BackStackFragment) fragment).setBackStack(this);
        _tabs.put(tabId, fragment);
    }

    private void _showTab(int tabId) {
        Fragment fragment = _tabs.get(tabId);
        if (fragment == null) {
            fragment = _createTab(tabId);
            if (fragment == null) return;
            _addTab(tabId, fragment);
        }
        // Reselecting the tab already shown does nothing, so fragments it pushed stay in place.
        if (fragment == _currentFragment) return;

        // Clears every fragment pushed through addFragment over the old tab, so back after a
        // switch cannot land in another tab's stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        _currentFragment = fragment;
        // commitAllowingStateLoss lets a switch go through even after state is saved, at the cost
        // of that change being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commitAllowingStateLoss();
    }

    /**
     * Opens what a push notification pointed at: GcmActivity keeps its data until it is reset here.
     */
    private void _processPush(Intent intent) {
        // Chat pushes carry a thread id or message id in the extras and open the conversation
        // directly; any other push is read from GcmActivity's static values.
        int threadId = intent.getIntExtra(FCMService.THREAD_ID, 0);
        String messageId = intent.getStringExtra(FCMService.MESSAGE_ID);
        if (threadId != 0 || !StringHelper.isEmpty(messageId)) {
            // The extras are removed so handling the same intent again does not reopen the
            // conversation.
            intent.removeExtra(FCMService.THREAD_ID);
            intent.removeExtra(FCMService.MESSAGE_ID);
            startActivity(MessageActivity.getIntent(this, threadId, messageId, false, false, false));
        } else if (GcmActivity.getActionType() != null || GcmActivity.getMessageType() != null) {
            Intent target = FCMService.startNotificationActivity(this, GcmActivity.getThreadId(), GcmActivity.getMessageId(),
                    GcmActivity.getGroupId(), GcmActivity.getReferenceId(), GcmActivity.getCommentId(), GcmActivity.getMessageType(),
                    GcmActivity.getCommentType(), GcmActivity.getActionType(), GcmActivity.getAppType(), GcmActivity.getRepliedId(),
                    GcmActivity.getPostOwnerId(), GcmActivity.getRepliedCommentOwnerId(), GcmActivity.getEmployeeId(),
                    GcmActivity.getNotificationMessage());
            // startNotificationActivity may return null, and then nothing opens.
            if (target != null) startActivity(target);
        }
        // The reset runs on each call, whichever branch was taken, so stored push data is acted on
        // at most once.
        GcmActivity.resetGcmValues();

        // A post link that arrived before startup.
        if (!StringHelper.isEmpty(ActivityStartup.postId)) {
            // The static postId is cleared before opening, so the post opens only once.
            String postId = ActivityStartup.postId;
            ActivityStartup.postId = null;
            FeedDetailActivity.Companion.startActivity(this, null, postId, false);
        }
    }

    /**
     * Opens what a tapped in-app notification names (its row marks it read): the post or comment, else
     * the screen a push with the same ids opens; the due-soon reminder opens the task tab.
     */
    private void _openNotification(Notification notification) {
        _drawerLayout.closeDrawer(GravityCompat.END);
        // The app type from the icon matters only in the task branch, where time-off and kudos
        // open the request screen.
        ApplicationType appType = TaskHelper.getApplicationType(notification.applicationIcon);
        Intent target = null;
        // The checks run in order and the first non-empty id wins: post, due-soon reminder,
        // transaction, group, task, bundled posts; e.g. a notification with both postId and
        // groupId opens the post. Comment detail opens with its last argument false only for
        // likes.
        if (!StringHelper.isEmpty(notification.postId))
            FeedHelper.INSTANCE.openCommentDetail(this, notification, notification.type != NotificationType.Like);
        else if (notification.type == NotificationType.TaskDueSoonReminder)
            _bottomBarView.setSelectedItemId(R.id.taskView);
        else if (!StringHelper.isEmpty(notification.transactionId))
            target = WalletTransactionActivity.getIntent(this, notification.transactionId);
        else if (!StringHelper.isEmpty(notification.groupId))
            target = notification.type == NotificationType.RequestToJoinGroup ? MemberRequestActivity.getIntent(this, notification.groupId, 0)
                    : ChannelDetailActivity.getIntent(this, notification.groupId);
        else if (!StringHelper.isEmpty(notification.taskId))
            target = appType == ApplicationType.TIME_OFF || appType == ApplicationType.KUDOS
                    ? TaskRequestDetailActivity.getIntent(this, notification.taskId, null, appType) : TaskDetailActivity.getIntent(this, notification.taskId);
        else if (!StringHelper.isEmpty(notification.bundledPostsNotificationId))
            target = FeedHelper.INSTANCE.getBundleIntent(this, String.valueOf(notification.type), notification.bundledPostsNotificationId);
        // The post and reminder branches leave target null, as does a notification with none of
        // these ids, so nothing more starts.
        if (target != null) startActivity(target);
    }

    @Override
    public void onBackPressedCallback() {
        // Back unwinds the innermost layer first: the notification drawer, the quick-create menu,
        // the current tab's own menu, then fragments added through addFragment.
        if (_drawerLayout.isDrawerOpen(GravityCompat.END)) {
            _drawerLayout.closeDrawer(GravityCompat.END);
        } else if (_slideLayout.isMenuShow()) {
            _slideLayout.closeMenu();
        } else if (_currentFragment instanceof BackStackFragment && ((BackStackFragment) _currentFragment).hasMenu()) {
            ((BackStackFragment) _currentFragment).closeMenu();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backFragment();
        } else {
            // With nothing left to unwind, the task goes to the background instead of the activity
            // finishing, so its tabs stay alive.
            moveTaskToBack(true);
        }
    }

    //region IBackStack
    @Override
    public void addFragment(BackStackFragment fragment) {
        // Each pushed fragment gets this activity as its back stack, replaces viewContent and
        // joins the back stack, which _showTab pops in full on a tab switch.
        fragment.setBackStack(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void backFragment() {
        // Pops one entry, bringing back the fragment under it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void touchMenu(int x, int y) {
        _slideLayout.setTouchMenu(x, y);
    }

    @Override
    public ViewGroup getOverlayParentView() {
        return _overlayView;
    }
    //endregion

    //region start
    public static Intent getIntent(Context context, boolean clearTask) {
        Intent intent = new Intent(context, HomeActivity.class);
        // clearTask starts a fresh task with home as its root; otherwise SINGLE_TOP reuses a home
        // already on top, whose onNewIntent then handles the intent.
        intent.setFlags(clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void startActivity(Activity activity, boolean clearTask, boolean isFirstLogin) {
        startActivity(activity, clearTask, isFirstLogin, null);
    }

    /**
     * Home is the same on a first sign-in; a sign-up link opened while signed in just opens home.
     */
    public static void startActivity(Context context, boolean clearTask, boolean isFirstLogin, String signupToken) {
        context.startActivity(getIntent(context, clearTask));
    }
    //endregion
}
