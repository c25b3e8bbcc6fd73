/*
 * Entry screen shown before sign-in: a swipeable pager of five intro pages, the first of which,
 * IntroductionFragmentIcon, runs the logins. On create it reads password-reset extras, shows
 * pending passcode dialogs, tries auto login with a stored API token and otherwise starts
 * processing a pending app link. Each resume then hands off to whichever external login info is
 * waiting, or to app-link handling or auto login. Store subscriptions open dialogs and snackbars,
 * and a static view stack lets the top open dialog act as the popup host.
 */
package drataren.workmates.introduction.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.action.ClearConfirmLogoutAction;
import drataren.workmates.account.business.ADPApp;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.MercatorApp;
import drataren.workmates.account.business.OfficeApp;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.UpdatePasswordModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.account.ui.RoutingActivity;
import drataren.workmates.account.ui.SentInstructionDialog;
import drataren.workmates.account.ui.VerifyEmailDialog;
import drataren.workmates.introduction.model.ChangePasswordModel;
import drataren.workmates.introduction.store.IntroductionStore;
import drataren.workmates.kotlin.auth.model.AppLinkModel;
import drataren.workmates.kotlin.auth.model.AppLinkType;
import drataren.workmates.kotlin.auth.store.AuthHelper;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.setting.ui.passcodeLock.PasscodeAttemptDialog;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.TabViewPager;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.SignAgainDialog;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class IntroductionActivity extends ProcessActivity {
    /**
     * Static, so every instance shares it and it outlives the activity; getPopupView returns its
     * top view when there is one.
     */
    private static final Stack<View> _dialogStack = new Stack<>();
    private final List<Fragment> _fragments = new ArrayList<>();
    private TabViewPager _viewPager;
    private IntroductionFragmentIcon _introFragment;
    private VerifyEmailDialog _verifyEmailDialog;
    private SentInstructionDialog _sentInstructionDialog;
    /**
     * Fixed at construction; it decides whether the cloud images are shown and animated.
     */
    private final UIHelper.AppType _appType;
    /**
     * Set by the app-link callback in onCreateContentView and consumed on the next resume, which
     * clears it through processSSOLogin.
     */
    private AppLinkModel _appLinkModel;

    private View _imgCloud1, _imgCloud2;
    /**
     * Intent extra keys read in onCreateContentView to fill _updatePasswordModel.
     */
    private static final String UPDATE_PASSWORD_USER_ID = "$updatePasswordUserId";
    private static final String UPDATE_PASSWORD_TOKEN = "$updatePasswordToken";
    private UpdatePasswordModel _updatePasswordModel;

    /**
     * Process-wide flags: hasLogin is set once this screen is created, and forceLogout is read and
     * cleared by _handlePasscodeSettingForceLogout.
     */
    public static boolean hasLogin = false;
    public static boolean forceLogout = false;
    public IntroductionActivity(){
        super();
        _appType = UIHelper.getCurrentAppType();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Runs on every resume. ADPApp info takes priority and skips every other branch; otherwise
        // the Office and Mercator logins may both run, and a pending app link returns early before
        // the web redirect and auto login.
        lifeCycle.addOnResume(() -> {
            if(_introFragment != null && ADPApp.hasADPInfo()) {
                _introFragment.loginADP();
                // The info is cleared after use so the next resume does not log in again.
                ADPApp.clearADPInfo();
            } else {
                if (_introFragment != null && OfficeApp.hasOffice()) {
                    _introFragment.loginOffice();
                    OfficeApp.clearOfficeInfo();
                }
                if (_introFragment != null && MercatorApp.hasMercatorInfo()) {
                    _introFragment.loginMercator();
                    MercatorApp.clearMercatorInfo();
                }
                if (_introFragment != null && _appLinkModel != null) {
                    // processSSOLogin clears _appLinkModel, so each link is handled only once.
                    processSSOLogin(_appLinkModel.getType());
                    return;
                }
                if (ActivityStartup.isGotoWeb) {
                    // The flag is reset first so the web page opens only once.
                    ActivityStartup.isGotoWeb = false;
                    ShareHelper.INSTANCE.openInChrome(this, "https://corehr.hrcloud.com");
                }
                if (_introFragment != null) {
                    // Reached only when no app link was pending.
                    _introFragment.autoLogin();
                }
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Four subscriptions, each pairing a store stream with the dialog or message it triggers.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<ChangePasswordModel>() {
                    @Override
                    protected Observable<ChangePasswordModel> createDataSource() {
                        return IntroductionStore.instance().passwordChanged;
                    }

                    @Override
                    protected void onDataChanging(ChangePasswordModel data) {
                        // A new dialog is built for each emission, unlike the reused verify-email
                        // dialog.
                        _sentInstructionDialog = new SentInstructionDialog(IntroductionActivity.this, data.email, data.isFogotPassword);
                        _sentInstructionDialog.show();
                    }
                },
                new SubscriptionInfo<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        return IntroductionStore.instance().verifyEmailChanged;
                    }

                    @Override
                    protected void onDataChanging(String data) {
                        // One dialog is created lazily and reused for later emails.
                        if(_verifyEmailDialog == null){
                            _verifyEmailDialog = new VerifyEmailDialog(IntroductionActivity.this);
                        }
                        _verifyEmailDialog.showByEmail(data);
                    }
                },

                new SubscriptionInfo<AuthenticationStore.ConfirmLogoutModel>() {
                    @Override
                    protected Observable<AuthenticationStore.ConfirmLogoutModel> createDataSource() {
                        return AuthenticationStore.instance.confirmLogout;
                    }

                    @Override
                    protected void onDataChanging(AuthenticationStore.ConfirmLogoutModel data) {
                        // Acts only while the store reports a confirmed logout: data.data is cast
                        // to a Uri for routing, then ClearConfirmLogoutAction clears the
                        // confirmation.
                        if(AuthenticationStore.isConfirmLogout()) {
                            RoutingActivity.startActivity(IntroductionActivity.this, (Uri) data.data);
                            ClearConfirmLogoutAction action = new ClearConfirmLogoutAction();
                            action.start();
                        }
                    }
                },

                new SubscriptionInfo<ErrorModel>() {
                    @Override
                    protected Observable<ErrorModel> createDataSource() {
                        return SignupStore.getInstance().getUpdatePasswordChanged();
                    }

                    @Override
                    protected void onDataChanging(ErrorModel data) {
                        // Null models and empty error codes show nothing; any other code is mapped
                        // to a sign-up message.
                        if(data != null && !StringHelper.isEmpty(data.error)){
                            SnackBarMessage.show(AccountHelper.getSignUpMessage(IntroductionActivity.this, data.error), SnackBarMessage.MessageType.Error);
                        }
                    }
                }
        };
    }

    @Override
    protected void processSSOLogin(AppLinkType type) {
        // Only MERCATOR links start a flow, but any type drops the pending model so it isn't
        // replayed.
        if (type == AppLinkType.MERCATOR) {
            this._introFragment.processMercator(this);
        }
        _appLinkModel = null;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        // Any extras at all create an update-password model, and a missing key leaves userId or
        // token null.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            _updatePasswordModel = new UpdatePasswordModel();
            _updatePasswordModel.userId = bundle.getString(UPDATE_PASSWORD_USER_ID);
            _updatePasswordModel.token = bundle.getString(UPDATE_PASSWORD_TOKEN);
        }

        hasLogin = true;

        // _createView must run before the login calls below because it creates _introFragment.
        _createView();
        _handlePasscodeSettingForceLogout();
        PasscodeSettingModel passcodeModel = PassCodeSettingHelper.getModel();
        // When is3TimesFailed is set, it is cleared and saved before the sign-again dialog shows,
        // so the dialog appears only once.
        if(passcodeModel.is3TimesFailed){
            passcodeModel.is3TimesFailed = false;
            PassCodeSettingHelper.updateSharePreference(this);

            SignAgainDialog dialog = new SignAgainDialog(ApplicationState.getCurrentActivity());
            dialog.show();
        }

        // Check auto login
        String token = AuthStore.Companion.getInstance().getApiToken();
        // Kept as the temporary access token so that onAcceptedPrivacy can fall back to it.
        AuthenticationStore.instance.tempAccessToken = token;
        if(_introFragment != null && !StringHelper.isEmpty(token)){
            _introFragment.loginEmail(this, token);
        }

        //SSO login
        String appLinkModelUrl = AppLinkActivity.Companion.getAppLinkUrl();
        // The stored link URL is taken and then cleared so it is processed only once.
        AppLinkActivity.Companion.setAppLinkUrl(null);
        // App links are handled only with no stored token and no authenticated session; the
        // resulting model waits in _appLinkModel for onResume, and the URL callback opens the URL
        // externally.
        if (StringHelper.isEmpty(token) && !StringHelper.isEmpty(appLinkModelUrl) && !AuthenticationStore.isAuthenticated()) {
            AuthHelper.INSTANCE.processAppLink(this, appLinkModelUrl, url -> ShareHelper.INSTANCE.openInChrome(this, url), model -> {
                this._appLinkModel = model;
                return null;
            });
        }
    }

    @Override
    protected void onAcceptedPrivacy() {
        // Prefers the stored API token and falls back to the temporary token saved in
        // onCreateContentView.
        String token = AuthStore.Companion.getInstance().getApiToken();
        if (StringHelper.isEmpty(token)) {
            token = AuthenticationStore.instance.tempAccessToken;
        }
        if(_introFragment != null) {
            _introFragment.loginEmail(this, token);
        }
    }

    private void _createView(){
        // The icon fragment is kept in a field and added first, so it is page 0 and runs the
        // logins.
        _introFragment = new IntroductionFragmentIcon();
        _fragments.add(_introFragment);
        _fragments.add(new IntroductionConnectFragment());
        _fragments.add(new IntroductionKnowPeopleFragment());
        _fragments.add(new IntroductionRecognizeKudosFragment());
        _fragments.add(new IntroductionStayInKnowFragment());

        _imgCloud1 = findViewById(R.id.imgCloud1);
        _imgCloud2 = findViewById(R.id.imgCloud2);

        int widthScreen = UIHelper.getWindowWidthSize(this);

        // For other app types the clouds are made invisible, which keeps their space in the
        // layout.
        if(_appType != UIHelper.AppType.HR_CLOUD){
            _imgCloud1.setVisibility(View.INVISIBLE);
            _imgCloud2.setVisibility(View.INVISIBLE);
        }else {
            // The two clouds drift in opposite directions at different speeds: left over 16 s with
            // an 80 dp offset, right over 12 s with a 60 dp offset.
            _imgCloud2.startAnimation(_loadAnimation(widthScreen, (int) drataren.android.utils.ui.UIHelper.dp2Px(80), true, 16000));
            _imgCloud1.startAnimation(_loadAnimation(widthScreen, (int) drataren.android.utils.ui.UIHelper.dp2Px(60), false, 12000));
        }

        _viewPager = (TabViewPager) findViewById(R.id.viewPager);
        _viewPager.setIndicator(R.id.indicator).setAdapter(getSupportFragmentManager(), _fragments);

        IndicatorBar indicatorBar = (IndicatorBar)findViewById(R.id.indicator);
        indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int index) {
                // Switching pages closes any open soft keyboard.
                UIHelper.hideKeyboard(_viewPager);
            }

            @Override
            public void onFocusSelectedTab(int index) {

            }

            @Override
            public void onUnSelectedTab(int index) {

            }
        });
    }

    private Animation _loadAnimation(int widthScreen, int offset, boolean isLeft, long duration){
        // Moves a full screen width plus the offset so the view travels fully off screen; e.g. a
        // width of 1080 px and an offset of 160 px, moving left, give a toXDelta of -1240.
        float toXDelta = (widthScreen + offset) * (isLeft ? -1 : 1);
        TranslateAnimation animation = new TranslateAnimation(0, toXDelta, 0, 0);
        // Repeats forever, restarting from the original position on each cycle.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(duration);
        return animation;
    }

    private void _handlePasscodeSettingForceLogout() {
        // Needs both a loaded passcode model and the forceLogout flag; the flag is cleared so the
        // dialog shows only once.
        if (PassCodeSettingHelper.model != null && forceLogout) {
            forceLogout = false;
            new PasscodeAttemptDialog(this).show();
        }
    }

    @Override
    public void onBackPressedCallback() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    public static void startActivity(Context context){
        startActivity(context, true);
    }

    public static void startActivityDirectly(Context context) {
        Intent intent = new Intent(context, IntroductionActivity.class);
        // Clears the existing task so this becomes its only activity, skipping the startup check.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, boolean moveToTop) {
        // If startup has not been initialized, ActivityStartup is launched instead of this screen.
        if(ActivityStartup.isInitialize()){
            Intent intent = new Intent(context, IntroductionActivity.class);
            // With moveToTop true the task is cleared; with false only NEW_TASK is set, so
            // existing activities stay.
            intent.setFlags(moveToTop ? Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ActivityStartup.startActivity(context);
        }
    }

    @Override
    public View getPopupView(){
        View dialogView = getDialogView();
        // Falls back to the default popup view when no dialog view is stacked.
        return (dialogView == null) ? super.getPopupView() : dialogView;
    }

    public static void pushDialogView(View view){
        _dialogStack.push(view);
    }
    public static void removeDialogView(){
        // Popping an empty stack is ignored instead of throwing EmptyStackException.
        if(_dialogStack.size() > 0) {
            _dialogStack.pop();
        }
    }
    public static View getDialogView(){
        // Returns null when the stack is empty, and never removes the top view.
        return (_dialogStack.size() > 0) ? _dialogStack.peek() : null;
    }
}
