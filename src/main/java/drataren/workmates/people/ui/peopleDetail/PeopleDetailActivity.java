/*
 * Shows one employee's profile screen and an action dialog of profile operations opened from the
 * toolbar menu. The employee id comes from an intent extra or, failing that, from the launching
 * URI. The main view delivers person data and employment links through callbacks, which set which
 * dialog buttons are visible; the menu entry is shown only while at least one dialog item is
 * visible. Store subscriptions feed network state, leave messages, chat and messaging settings and
 * kudos into the main view. The employee-store subscription is opened on resume and disposed on
 * pause, and it feeds segment data into a subject that the settings subscription combines with.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.employee.action.SyncNewHireAnnounceAction;
import drataren.workmates.kotlin.employee.model.ActionLink;
import drataren.workmates.kotlin.employee.model.ActionLinkType;
import drataren.workmates.kotlin.employee.model.ActionLinkUIModel;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.employee.store.EmployeeState;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.favorite.action.SyncFavoriteEmployeeAction;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.share.dialog.DialogBase;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kudos.action.SyncKudosAction;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.people.ui.ProfileActionListItemView;
import drataren.workmates.people.ui.peopleEdit.PeopleEditActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.LeaveMsgWrapper;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.ui.ReportUserActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class PeopleDetailActivity extends ProcessActivity {
    /**
     * Intent extra key; the flag is true when the screen was launched with a shared-element avatar
     * transition, which decides how the home button closes the screen.
     */
    private static final String HAS_ANIMATION = "HasSharedElement";
    /**
     * Intent extra key for the employee id; when it is absent, the id is taken from the intent's
     * data URI instead.
     */
    private static final String EMPLOYEE_ID = "$employeeId";

    /**
     * Employee-store subscription; it exists only between resume and pause and is null otherwise.
     */
    private Disposable _disposable;
    private PeopleDetailMainView _mainView;
    private View btnEditOnWeb, btnEditProfile, btnReportUser, btnRemoveUser, btnAnnounceHire;
    private ViewGroup employmentView;
    private DialogBase _dlgEditProfile;
    /**
     * Set from each links emission and read when the announce-hire button is tapped to prefill the
     * post's audience.
     */
    private PostingInfo _postingInfo;
    /**
     * Static, so the skill-sync throttle is shared by every instance in the process; it starts at
     * zero, so the first screen opened always syncs.
     */
    private static long _loadSkillTime;
    private boolean hasAnimation;
    private String _employeeId;
    /**
     * Replays its latest inbox segment list to late subscribers; it emits nothing until the
     * employee store reports on resume, so the settings-and-segments subscriber stays silent until
     * then.
     */
    private final BehaviorSubject<List<String>> segmentSubject = BehaviorSubject.create();

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // The field is copied to a local before disposing, then cleared so a later pause does not
        // dispose twice.
        lifeCycle.addOnPause(() -> {
            Disposable disposable = _disposable;
            if (disposable != null) {
                disposable.dispose();
            }
            _disposable = null;
        });

        lifeCycle.addOnResume(() -> {
            new SyncFavoriteEmployeeAction().start();
            EmployeeStore store = StoreFactory.INSTANCE.getStore(EmployeeStore.class);
            if (store != null) {
                // Each employee-state emission pushes the inbox segmentation, or null when the
                // state is null, which the settings subscriber reads as "not calculated".
                _disposable = ShareHelper.INSTANCE.obsStore(store.obsState(), (EmployeeState state) -> {
                    segmentSubject.onNext(state == null ? null : state.getSegmentation().getInbox());
                });
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.people_detail_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimaryDark));

        this.hasAnimation = getIntent().getBooleanExtra(HAS_ANIMATION, false);
        _employeeId = getIntent().getStringExtra(EMPLOYEE_ID);
        if (_employeeId == null) {
            Uri uri = getIntent().getData();
            if (null != uri) {
                String[] base = uri.toString().split("/");
                _employeeId = base[3];
            }
        }

        // Skills are synced at most once an hour
        if (System.currentTimeMillis() - DateTimeHelper.ONE_HOUR_TIME > _loadSkillTime) {
            // The timestamp is recorded right after starting the sync, so screens opened within
            // the interval skip it.
            new SyncSkillAction(true).start();
            _loadSkillTime = System.currentTimeMillis();
        }

        _mainView = new PeopleDetailMainView(findViewById(R.id.viewPeopleProfileMain), _employeeId, toolbar);

        SettingsModel setting = SettingStore.instance.getSettingsModel();
        _mainView.showChat(setting.tenant.isChatEnabled);
        _mainView.showMessaging(setting.tenant.isMessagingEnabled);
        // The dialog is built once per screen; its buttons are looked up from it below and shown
        // or hidden as data arrives.
        _dlgEditProfile = new DialogBase(this, R.layout.profile_action_edit_dlg_layout) {
            @Override
            protected void onAfterCreate() {
            }
        };
        _dlgEditProfile.findViewById(R.id.btnCancel).setOnClickListener(v -> _dlgEditProfile.dismiss());

        boolean isCurrentUser = StringHelper.equals(_employeeId, AuthenticationStore.getUserId());
        boolean isTestTenant = SettingHelper.isTestTenant(setting);
        btnEditOnWeb = _dlgEditProfile.findViewById(R.id.btnEditOnWeb);
        btnReportUser = _dlgEditProfile.findViewById(R.id.btnReportUser);
        btnRemoveUser = _dlgEditProfile.findViewById(R.id.btnRemoveUser);
        btnEditProfile = _dlgEditProfile.findViewById(R.id.btnEditProfile);
        btnAnnounceHire = _dlgEditProfile.findViewById(R.id.btnAnnounceHire);
        employmentView = _dlgEditProfile.findViewById(R.id.employmentActionView);

        // Reporting and removing a user are offered only when viewing someone else, in a test
        // tenant, and the signed-in user's email passes the test-email check.
        boolean isTest = _isTest(isCurrentUser, isTestTenant);
        // The calendar indicator is hidden for one app type, and for other people's profiles when
        // the setting to hide their calendars is on; it always shows on the user's own profile
        // otherwise.
        boolean showCalendar = UIHelper.getCurrentAppType() != UIHelper.AppType.TOYOTA_PRO_LIFT
                && (isCurrentUser || !drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.shouldHideOtherCalendarProfiles());
        // Edit-profile and announce-hire start hidden; the data and links callbacks below turn
        // them on once the person's data and links arrive.
        UIHelper.setVisibility(btnEditProfile, false);
        UIHelper.setVisibility(btnReportUser, isTest);
        UIHelper.setVisibility(btnRemoveUser, isTest);
        UIHelper.setVisibility(btnAnnounceHire, false);
        UIHelper.setVisibility(this.findViewById(R.id.indicatorCalendar), showCalendar);
        UIHelper.setVisibility(btnEditOnWeb, !SettingStore.instance.isWorkmateTenant() && UIHelper.showFullProfile());
        btnEditOnWeb.setOnClickListener(v -> {
            _dlgEditProfile.dismiss();
            if (!StringHelper.isEmpty(_employeeId)) {
                PeopleHelper.openProfileOnWeb(this, _employeeId);
            }
        });
        btnEditProfile.setOnClickListener(v -> {
            _dlgEditProfile.dismiss();
            // When the offline state is shown the dialog still closes, but the edit screen is not
            // opened.
            if (!UIHelper.isShowOffline()) {
                PeopleEditActivity.startActivity(this, _employeeId);
            }
        });
        btnReportUser.setOnClickListener(v -> {
            _dlgEditProfile.dismiss();
            PeopleDetailUIModel people = _mainView.getPeopleModel();
            // A null name is passed when the person model has not loaded yet.
            String name = people != null && people.people != null ? people.people.fullName : null;
            ReportUserActivity.startActivity(this, name);
        });
        btnRemoveUser.setOnClickListener(v -> {
            PeopleDetailUIModel people = _mainView.getPeopleModel();
            // Returning before dismissing keeps the action dialog open when no person id is
            // loaded.
            if (people == null || people.people == null || people.people.getId() == null) {
                return;
            }
            _dlgEditProfile.dismiss();
            String employeeId = people.people.getId();
            String fullName = people.people.fullName;
            String message = String.format(getString(R.string.name_will_not_be_able_to_access_the_system), fullName);

            ConfirmActionDialog dialog = new ConfirmActionDialog(this);
            dialog.setTitle("Block user account");
            dialog.setDescription(message);
            dialog.setAcceptText("Block user");
            dialog.setCancelText(getString(R.string.cancel));

            dialog.setAcceptClickListener(() -> {
                dialog.dismiss();
                UIHelper.showProgress(this);

                // Blocking is a PUT of {"accountStatus": InActive} to the employee's change-status
                // URL; the request runs on a new thread and its result is handled on the main
                // thread.
                String json = JsonHelper.getJsonString("accountStatus", AccountStatusType.InActive.toString());
                Observable<HttpResult<String>> obsRequest = NetworkHelper.rx_2.put(WebApiUrl.getChangeStatusUrl(employeeId), json);
                obsRequest.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // Progress is hidden on both the success and failure paths so the
                            // spinner never stays up.
                            UIHelper.hideProgress();
                            if (result.isSuccess()) {
                                // These are set before finishing so the closing screen can report
                                // the deactivation of the named employee.
                                showDeactivateReport = true;
                                employeeName = fullName;
                                finish();
                            } else {
                                SnackBarMessage.showGenericError();
                            }
                        }, error -> {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();
                        });
            });
            dialog.show();
        });

        btnAnnounceHire.setOnClickListener(v -> {
            _dlgEditProfile.dismiss();
            // With posting info and a channel, the post opens in that channel with the location,
            // division and department audience prefilled; otherwise a plain announce-hire post is
            // opened.
            if (_postingInfo != null && _postingInfo.getChannelId() != null) {
                HashMap<PostingType, ArrayList<String>> posting = _getPosting(_postingInfo);
                CreatePostActivity.startActivity(this, _postingInfo.getChannelId(), null, null, null, null, posting, null, false, true, false, false, false, ContentType.AnnounceHirePost, false, _employeeId);
            } else {
                CreatePostActivity.startActivity(this, null, null, ContentType.AnnounceHirePost, false, _employeeId);
            }
        });

        // The callback receives a triple: whether announcing the hire is allowed, the employment
        // action links, and the posting info used by the announce-hire button.
        _mainView.setLinksAction(it -> {
            boolean isEmptyLinks = CollectionHelper.isEmpty(it.getSecond());
            boolean linkVisible = !isEmptyLinks;

            TextView txtActionLink = _dlgEditProfile.findViewById(R.id.txtActionLink);
            _postingInfo = it.getThird();
            // The link list is rebuilt from scratch on every emission, so repeated emissions do
            // not duplicate rows.
            employmentView.removeAllViews();

            int padding = UIHelper.convertDpToPx(employmentView, 8);
            int color = UIHelper.getColor(this, R.color.colorPrimary);
            ProfileActionListItemView lastChild = null;

            if (!isEmptyLinks) {
                List<ActionLinkUIModel> links = new ArrayList<>();
                for (ActionLink link : it.getSecond()) {
                    // Each link is turned into an icon resource and label pair before its row is
                    // created.
                    Pair<Integer, String> pairData = PeopleHelper.getLinks(this, link);
                    links.add(new ActionLinkUIModel(pairData.getFirst(), pairData.getSecond(), link));
                }
                for (ActionLinkUIModel link : links) {
                    ActionLink _link = link.getLink();
                    ProfileActionListItemView actionView = createActionItem(this, padding, link.getIcon(), color, link.getText());
                    // Terminate actions get the error color on both icon and text to set them
                    // apart from the other rows.
                    if (_link.getActionType() == ActionLinkType.TerminateEmployee) {
                        int actionColor = UIHelper.getColor(this, R.color.errorBackground);
                        actionView.setActionIconColor(actionColor);
                        actionView.setActionTextColor(actionColor);
                    }
                    actionView.setOnClickListener(_onActionClick);
                    // The row's tag holds the action URL that the shared click listener reads.
                    actionView.setTag(_link.getActionUrl());
                    employmentView.addView(actionView);
                    lastChild = actionView;
                }
            }

            if (lastChild != null) {
                // Every row is created with setBackground(true); only the last one is switched to
                // false.
                lastChild.setBackground(false);
            }

            ShareHelper.INSTANCE.visibleView(txtActionLink, linkVisible);
            ShareHelper.INSTANCE.visibleView(employmentView, linkVisible);
            ShareHelper.INSTANCE.visibleView(btnAnnounceHire, it.getFirst());
            // The menu is shown when there are links, even if every dialog button is hidden,
            // because the link section then fills the dialog.
            _mainView.showMenuProfile(!isEmptyLinks || checkShowMenu());

        });

        _mainView.setDataAction(it -> {
            if (it.people != null) {
                // Edit visibility follows the model's canEdit flag, and the menu check runs after
                // it so the new visibility is counted.
                UIHelper.setVisibility(btnEditProfile, it.canEdit);
                _mainView.showMenuProfile(checkShowMenu());

                // For an inactive person, a dialog that cannot be cancelled or tapped away is
                // shown, and the screen closes whatever result it returns.
                if (!it.people.isActive) {
                    ConfirmDialog dialog = new ConfirmDialog(this, R.drawable.attention_small,
                            EmployeeHelper.INSTANCE.terminateSuccessFullyText(this, true),
                            getString(R.string.ok)).hideSubBtn();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.showForResult().subscribe(flag -> finish());
                }

            }
        });

        new AnalyticAction(AnalyticType.People, LocalizeUtil.localize.viewProfilePeople()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The main view is itself a subscription and comes first; the others push network,
        // message, settings and kudos updates into it.
        return new SubscriptionInfo[]{
                _mainView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isNetworkAvailable) {
                        _mainView.updateNetwork(isNetworkAvailable);
                    }
                },

                new SubscriptionInfo<LeaveMsgWrapper>() {
                    @Override
                    protected Observable<LeaveMsgWrapper> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(SocialStore.class).messageChange();
                    }

                    @Override
                    protected void onDataChanging(LeaveMsgWrapper data) {
                        // The wrapper is marked shown before the snackbar appears, so a re-emitted
                        // message is not displayed again.
                        if (data != null && !data.isShown) {
                            data.isShown = true;
                            String msgLeaveMe = ShareHelper.INSTANCE.getString(PeopleDetailActivity.this, data.resId);
                            SnackBarMessage.show(msgLeaveMe, SnackBarMessage.MessageType.Notification);
                        }
                    }
                },

                new SubscriptionInfo<Pair<SettingsModel, List<String>>>() {
                    @Override
                    protected Observable<Pair<SettingsModel, List<String>>> createDataSource() {
                        // combineLatest emits only after both sources have emitted, then again on
                        // every change of either one.
                        return Observable.combineLatest(
                                SettingStore.instance.settingModel(false),
                                segmentSubject.asObservable(),
                                (settings, segments) -> new Pair<>(settings, segments));
                    }

                    @Override
                    protected void onDataChanging(Pair<SettingsModel, List<String>> data) {
                        // segments = null: not calculated => true
                        if (data == null) {
                            return;
                        }

                        SettingsModel settings = data.getFirst();
                        List<String> segments = data.getSecond();
                        // Chat is allowed when segments are not calculated yet or when the inbox
                        // segment list contains this employee's id.
                        boolean canSegment = segments == null || segments.contains(_employeeId);
                        _mainView.showMessaging(settings.tenant.isMessagingEnabled);
                        _mainView.showChat(canSegment && settings.tenant.isChatEnabled);
                    }
                },

                new DataView<List<Kudos>>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The kudos sync for this employee is started by the data view.
                        return new SyncKudosAction(_employeeId);
                    }

                    @Override
                    protected Observable<List<Kudos>> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(KudosStore.class).getKudosSource(_employeeId).map(kudos -> {
                            if (kudos == null) return null;
                            List<Kudos> list = kudos.toList();
                            // Arguments are swapped so newer kudos come first; kudos created on
                            // day 5 sort before kudos from day 1.
                            list.sort((it1, it2) -> DateTimeHelper.compareDate(it2.createdOn, it1.createdOn));
                            return list;
                        });
                    }

                    @Override
                    protected void onDataChanging(List<Kudos> data) {
                        _mainView.bindKudos(data);
                    }
                }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _mainView.generateOptionsMenuItem(menu, getMenuInflater());
        // The menu is built after the dialog buttons' visibility is set, so its profile entry
        // reflects the current dialog contents.
        _mainView.showMenuProfile(checkShowMenu());
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The main view measures its height before the base class handles the focus change.
        _mainView.computeHeight();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // A screen opened with the avatar transition closes with the reverse transition;
            // otherwise it simply finishes.
            if (hasAnimation) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
            return true;
        } else if (itemId == R.id.mnuEditProfile) {
            if (_employeeId != null) {
                // The new-hire announcement state is refreshed each time the dialog opens, which
                // can bring a new links emission.
                new SyncNewHireAnnounceAction(_employeeId, null).start();
            }
            _dlgEditProfile.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when any dialog button or the employment link section is visible; used to decide
     * whether the menu entry is worth showing.
     */
    private boolean checkShowMenu() {
        return ShareHelper.INSTANCE.isVisibleView(btnAnnounceHire) ||
                ShareHelper.INSTANCE.isVisibleView(btnEditOnWeb) ||
                ShareHelper.INSTANCE.isVisibleView(btnReportUser) ||
                ShareHelper.INSTANCE.isVisibleView(btnRemoveUser) ||
                ShareHelper.INSTANCE.isVisibleView(btnEditProfile) ||
                ShareHelper.INSTANCE.isVisibleView(employmentView);
    }

    /**
     * Only non-empty id lists are added, so the map is empty when the posting info has no
     * location, division or department ids.
     */
    private HashMap<PostingType, ArrayList<String>> _getPosting(PostingInfo postingInfo) {
        ArrayList<String> locationIds = postingInfo.getLocationIds();
        ArrayList<String> divisionIds = postingInfo.getDivisionIds();
        ArrayList<String> departmentIds = postingInfo.getDepartmentIds();

        HashMap<PostingType, ArrayList<String>> posting = new HashMap<>();

        if (!CollectionHelper.isEmpty(locationIds)) {
            posting.put(PostingType.LOCATION, locationIds);
        }

        if (!CollectionHelper.isEmpty(divisionIds)) {
            posting.put(PostingType.DIVISION, divisionIds);
        }

        if (!CollectionHelper.isEmpty(departmentIds)) {
            posting.put(PostingType.DEPARTMENT, departmentIds);
        }

        return posting;
    }

    /**
     * Shared by every link row; rows whose tag is not a string are ignored and leave the dialog
     * open.
     */
    private final View.OnClickListener _onActionClick = v -> {
        Object obj = v.getTag();
        if (obj instanceof String) {
            this._dlgEditProfile.dismiss();
            String link = (String) obj;
            // Offline, the dialog closes but the link is not opened; online, it opens in the web
            // request screen with a cookie-carrying request.
            if (!NetworkMessageHelper.isShowOffline()) {
                WebRequestHelper.openWebRequestActivity(this, true, WebRequestHelper.obsCookieRequest(link));
            }
        }
    };

    /**
     * Builds one link row with equal padding on all sides, the given tinted icon and label, and
     * its value area hidden.
     */
    private ProfileActionListItemView createActionItem(Context context, int padding, int icon, int color, String text) {
        ProfileActionListItemView actionView = new ProfileActionListItemView(context);
        actionView.setPadding(padding, padding, padding, padding);
        actionView.setActionIcon(icon, color);
        actionView.setActionText(text);
        actionView.setBackground(true);
        actionView.hideValue();

        return actionView;
    }

    private boolean _isTest(boolean isCurrentUser, boolean isTestTenant) {
        // Returns false first for the user's own profile and for non-test tenants, so the email
        // check runs only otherwise.
        if (isCurrentUser) return false;
        if (!isTestTenant) return false;
        return PeopleHelper.isTestEmail(AuthenticationStore.getUser());
    }

    /**
     * Does nothing for a null context; passing an avatar view marks the intent as animated.
     */
    public static void startActivity(Context context, final String employeeId, View btnTransAvatar) {
        if (context == null) return;

        Intent intent = getIntent(context, employeeId, btnTransAvatar != null);

        Bundle option = null;
        // The scene transition needs an Activity context; for other contexts the intent still says
        // animated but starts with no options bundle.
        if (btnTransAvatar != null && (context instanceof Activity)) {
            // "transAvatar" is the shared-element name the transition matches between the two
            // screens.
            ActivityOptions ops = ActivityOptions.makeSceneTransitionAnimation((Activity) context, btnTransAvatar, "transAvatar");
            option = ops.toBundle();
        }
        context.startActivity(intent, option);
    }

    public static void startActivity(Context context, final String employeeId) {
        context.startActivity(getIntent(context, employeeId, false));
    }

    /**
     * Same intent as the three-argument form with the animation flag false.
     */
    public static Intent getIntent(Context context, final String employeeId) {
        return getIntent(context, employeeId, false);
    }

    /**
     * Builds the intent with the animation flag and employee id that onCreateContentView reads
     * back.
     */
    public static Intent getIntent(Context context, final String employeeId, boolean hasAnimation) {
        Intent intent = new Intent(context, PeopleDetailActivity.class);
        intent.putExtra(HAS_ANIMATION, hasAnimation);
        intent.putExtra(EMPLOYEE_ID, employeeId);
        return intent;
    }
}
