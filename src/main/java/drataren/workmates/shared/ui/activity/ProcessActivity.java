/*
 * Base activity that, through lifecycle callbacks registered in attachedLifeCycle, keeps the app
 * locale and the device's registered language in sync, hides content while paused, and on every
 * resume runs a sequence of one-shot tasks: pending snackbar notices, deferred app links, an app
 * version check, the message stream and the privacy/terms policy check. Static flags such as
 * showMessageReport and checkApp are set elsewhere and consumed here, so they fire once in
 * whichever activity resumes next. _isResumed is shared by the asynchronous callbacks to decide
 * whether to act immediately or to park their result until the next resume.
 */
package drataren.workmates.shared.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.UpdateDeviceTokenAction;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.model.DeviceModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.model.AppLinkModel;
import drataren.workmates.kotlin.auth.model.AppLinkType;
import drataren.workmates.kotlin.auth.store.AuthHelper;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.MessageHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.MessageType;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscription;
import rx.schedulers.Schedulers;

@SuppressWarnings("deprecation")
public class ProcessActivity extends ActivityBase {
    /**
     * App link URL whose processing callback arrived while paused; replayed and cleared on the
     * next resume.
     */
    private String _appLink;
    private Disposable _message;
    /**
     * Parsed app link parked the same way as _appLink when its callback arrives while the activity
     * is not resumed.
     */
    protected AppLinkModel _linkModel;
    private Subscription _policySubscription;

    /**
     * One-shot request for the version check on the next resume; cleared as soon as the check
     * starts.
     */
    public static boolean checkApp;
    public static boolean showMessageReport;
    public static boolean showMessageUserReport;
    public static boolean showDeactivateReport;
    public static String employeeName;
    /**
     * True only between resume and pause; async callbacks read it to decide between acting now and
     * deferring.
     */
    private boolean _isResumed;

    //region life cycle
    @Override
    protected final boolean isValidated() {
        // When startup has not been initialised, the app is restarted and this instance finished,
        // and returning false signals the base class not to continue.
        boolean isInit = ActivityStartup.isInitialize();
        if (!isInit) {
            ActivityStartup.restartApp();
            this.finish();
        }
        return isInit;
    }

    @Override
    protected void onAfterCreate() {
        _setLocale(this);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Each registration below adds to the base class lifecycle; subclasses overriding this
        // method must call super to keep them.
        lifeCycle.addOnCreate(savedInstanceState -> {
            UIHelper.setStatusBarColor(ProcessActivity.this, R.color.header_status_bar_color);
        });

        lifeCycle.addOnStart(()->{
            String lang = ShareHelper.INSTANCE.getCountryLanguage();
            // Only acts when the language differs from the cached code. The cache is updated even
            // when the token, unique id or push token is missing, so the device language is not
            // re-sent until the language changes again.
            if(!StringHelper.equals(lang, ActivityStartup.currentLanguageCode)){
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
                String token = preferences.getString("apiToken", null);
                String uid = preferences.getString("uniqueId", null);
                String deviceToken = ActivityStartup.pushToken;
                ActivityStartup.currentLanguageCode = lang;

                if (token != null && uid != null && deviceToken != null) {
                    DeviceModel device = new DeviceModel(deviceToken, uid, null, null);
                    device.language = lang;
                    new UpdateDeviceTokenAction(device).start();
                }
            }
        });

        lifeCycle.addOnPause(() -> {
            // Hide the screen content while the activity is in the background
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // Disposed here because a new message subscription is created on every resume.
            if (_message != null)
                _message.dispose();
            // Later app-link and policy callbacks now defer or skip instead of touching a paused
            // screen.
            _isResumed = false;
        });

        lifeCycle.addOnResume(() -> {
            _isResumed = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            if (showMessageReport) {
                showMessageReport = false;
                SnackBarMessage.showNotification(getString(R.string.report_notification_message));
            }

            if (showMessageUserReport) {
                showMessageUserReport = false;
                SnackBarMessage.showNotification(getString(R.string.report_user_notification_message));
            }

            if (showDeactivateReport) {
                // Formats the deactivation notice with the employee name, or an empty string when
                // none was stored, then clears both so it shows once.
                String message = String.format(getString(R.string.deactivate_user_account_message),
                        employeeName != null ? employeeName : "");
                SnackBarMessage.showNotification(message);
                showDeactivateReport = false;
                employeeName = null;
            }
            // Only one of the three branches runs per resume: a fresh URL from AppLinkActivity
            // takes priority, and a parked _appLink or _linkModel waits for a later resume.
            if (handleAppLink()) {
                String currentAppLinkURL = AppLinkActivity.Companion.getAppLinkUrl();
                if (!StringHelper.isEmpty(currentAppLinkURL)) {
                    // Cleared before processing so the same link is not handled again on the next
                    // resume.
                    AppLinkActivity.Companion.setAppLinkUrl(null);
                    AuthHelper.INSTANCE.processAppLink(ProcessActivity.this, currentAppLinkURL,
                            url -> {
                                if (!_isResumed) {
                                    _appLink = url;
                                } else {
                                    _processAppLinkUrl(ProcessActivity.this, url);
                                }
                            },
                            linkModel -> {
                                // When paused, the model is parked and true is returned to the
                                // caller as if handled; it is processed on the next resume.
                                if (!_isResumed) {
                                    _linkModel = linkModel;
                                    return true;
                                } else {
                                    return _processAppLink(ProcessActivity.this, linkModel);
                                }
                            });
                } else if (_appLink != null) {
                    String appLinkUrl = _appLink;
                    _appLink = null;
                    _processAppLinkUrl(ProcessActivity.this, appLinkUrl);
                } else if (_linkModel != null) {
                    AppLinkModel linkModel = _linkModel;
                    _linkModel = null;
                    _processAppLink(ProcessActivity.this, linkModel);
                }
            }
            // Skipped while a force-update dialog is still showing, whose dismiss listener resets
            // _forceDialog to null.
            if (_forceDialog == null && checkApp) {
                checkApp = false;
                AuthenticationHelper.checkAppVersion("drataren.workmates", (appInfo, currentVersion) -> {
                    if(appInfo == null)
                        return;
                    String version = appInfo.androidForceUpgradeVersion;
                    // Literal version string compared against the server's force and recommended
                    // versions.
                    String curVersion = "3.74.1";
                    // A forced upgrade wins over every other outcome; the dialog reference is kept
                    // so later resumes do not stack a second one.
                    if (!StringHelper.isEmpty(version) && AuthenticationHelper.isUpgrade(curVersion, version)) {
                        _forceDialog = UIHelper.getForceUpdateDialog(ProcessActivity.this);
                        _forceDialog.setOnDismissListener(dialog -> _forceDialog = null);
                        _forceDialog.show();
                    } else if (!StringHelper.isEmpty(appInfo.androidRecommendedVersion)) {
                        final String newVersion = appInfo.androidRecommendedVersion;
                        // The last recommended version the user already answered, if stored,
                        // replaces the built-in version as the baseline, so a prompt is compared
                        // against what was last offered.
                        String recommendedVersion = AuthenticationHelper.getRecommendedVersion(ProcessActivity.this);
                        if (AuthenticationHelper.isUpgrade(recommendedVersion != null ? recommendedVersion : curVersion, newVersion)) {
                            ConfirmDialog dialog = new ConfirmDialog(this);
                            dialog.setActionText(getString(R.string.Update));
                            dialog.setCancelText(getString(R.string.No_Thanks));
                            dialog.setText(getString(R.string.There_is_a_newer_version));
                            dialog.setConfirmAction(() -> {
                                // Both confirm and cancel record the offered version, so the next
                                // check uses it as the baseline.
                                AuthenticationHelper.writeRecommendVersion(ProcessActivity.this, newVersion);
                                UIHelper.openAppOnPlayStore(ProcessActivity.this);
                            });
                            dialog.setCancelAction(() -> AuthenticationHelper.writeRecommendVersion(ProcessActivity.this, newVersion));
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // Force logout is only considered when no upgrade prompt is shown; the
                            // target version is stored before logging out.
                            if (appInfo.forceLogoutVersion > currentVersion) {
                                AuthenticationHelper.writeForceLogoutVersion(appInfo.forceLogoutVersion);
                                AuthenticationHelper.forceLogout(ProcessActivity.this);
                            }
                        }
                    } else {
                        if (appInfo.forceLogoutVersion > currentVersion) {
                            AuthenticationHelper.writeForceLogoutVersion(appInfo.forceLogoutVersion);
                            AuthenticationHelper.forceLogout(ProcessActivity.this);
                        }
                    }
                });
            }
            if (handleMessage()) {
                // Skips NONE values and shows each remaining message type on the main thread;
                // errors are only logged.
                _message = MessageHelper.INSTANCE.getMessageSubject()
                        .filter(messageType -> messageType != MessageType.NONE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(messageType -> MessageHelper.INSTANCE.showMessage(getResources(), messageType), LogHelper.INSTANCE::error);
            }

            // onResume runs repeatedly, so the previous policy subscription is dropped before a
            // new one is made.
            if (this._policySubscription != null && !this._policySubscription.isUnsubscribed())
                this._policySubscription.unsubscribe();
            this._policySubscription = rx.Observable.combineLatest(SettingStore.instance.obsAcceptPrivacy, SettingStore.instance.obsAcceptTermCondition, (accPrivacy, accTerm) -> {
                // A null flag counts as accepted. Example: privacy null and terms false gives
                // AcceptPolicy(true, false), which shows the terms dialog only when an access
                // token exists.
                return new AcceptPolicy(accPrivacy == null || accPrivacy, accTerm == null || accTerm);
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(policy -> {
                        // Emissions while paused or signed out are ignored; privacy is checked
                        // before terms, and onAcceptedPrivacy runs only when both pass.
                        if(_isResumed && AuthenticationStore.isAuthenticated()){
                            if(!policy.isPrivacyAccept){
                                UIHelper.showPrivacyPolicyDialog(this, true, false);
                            }
                            else if(!policy.isTermConditionAccept && AuthenticationStore.hasAccessToken()){
                                UIHelper.showTermConditionDialog(this, false);
                            } else{
                                onAcceptedPrivacy();
                            }
                        }

                    }, e -> e.printStackTrace());
        });

        lifeCycle.addOnDestroy(()->{
            // Needed here as well as on resume because the subscription is not dropped on pause.
            if(this._policySubscription != null && !this._policySubscription.isUnsubscribed())
                this._policySubscription.unsubscribe();
        });
    }

    /**
     * Hook for subclasses, called each time the policy check finds both privacy and terms accepted
     * while resumed and signed in.
     */
    protected void onAcceptedPrivacy(){}
    //endregion

    private Dialog _forceDialog;

    //region override
    protected boolean handleAppLink() {
        return true;
    }

    /**
     * Subclasses return false to skip subscribing to the message stream on resume.
     */
    protected boolean handleMessage() {
        return true;
    }

    /**
     * Hook for subclasses; called for MERCATOR links when the user is not signed in.
     */
    protected void processSSOLogin(AppLinkType linkType) {

    }
    //endregion

    private boolean _processAppLink(Context context, AppLinkModel linkModel) {
        if (linkModel == null)
            return false;
        // Signed-out users never get in-app handling: MERCATOR links go to processSSOLogin, any
        // other link opens in the browser, and false is returned.
        if (!AuthenticationStore.isAuthenticated()) {
            if (linkModel != null) {
                if (linkModel.getType() == AppLinkType.MERCATOR) {
                    processSSOLogin(linkModel.getType());
                } else {
                    ShareHelper.INSTANCE.openInChrome(context, linkModel.getUrl());
                }
            }
            return false;
        } else {
            return ShareHelper.INSTANCE.processLinkModel(context, linkModel);
        }
    }

    /**
     * Same authentication split as _processAppLink, for a raw URL.
     */
    private void _processAppLinkUrl(Context context, String url) {
        if (!AuthenticationStore.isAuthenticated()) {
            ShareHelper.INSTANCE.openInChrome(context, url);
        } else {
            ShareHelper.INSTANCE.processURL(context, url, false, false);
        }
    }

    public void openTaskList(String taskId) {
        // The id is passed as the URL with the first flag true, unlike _processAppLinkUrl, which
        // passes false for both flags.
        ShareHelper.INSTANCE.processURL(this, taskId, true,false);
    }

    /**
     * Tag of the last locale handled by _setLocale; static so repeated creations skip the work
     * until the locale changes.
     */
    private static String languageTag;

    /**
     * Adds a country to a few languages given only as a language code, e.g. "hr" becomes hr-HR;
     * Serbian keeps ME when present and otherwise becomes sr-RS. Returns null for every other
     * language.
     */
    private Locale _getLocale(Locale currentLocale) {
        if (StringHelper.equals(currentLocale.getLanguage(), new Locale("bs").getLanguage())) {
            return new Locale("bs", "BA");
        } else if (StringHelper.equals(currentLocale.getLanguage(), new Locale("el").getLanguage())) {
            return new Locale("el", "GR");
        } else if (StringHelper.equals(currentLocale.getLanguage(), new Locale("hr").getLanguage())) {
            return new Locale("hr", "HR");
        } else if (StringHelper.equals(currentLocale.getLanguage(), new Locale("sl").getLanguage())) {
            return new Locale("sl", "SI");
        } else if (StringHelper.equals(currentLocale.getLanguage(), new Locale("uk").getLanguage())) {
            return new Locale("uk", "UA");
        } else if (currentLocale.getLanguage().equals(new Locale("sr").getLanguage())) {
            if (StringHelper.equalsIgnoreCase(currentLocale.getCountry(), "ME")) {
                return new Locale("sr", "ME");
            } else {
                return new Locale("sr", "RS");
            }
        } else {
            return null;
        }
    }

    /**
     * Runs after each creation. When the locale tag differs from the cached one, mapped locales
     * are applied to the default locale and to the resources configuration; unmapped locales only
     * update the cached tag. Failures are logged and leave the locale unchanged.
     */
    private void _setLocale(Activity context) {
        try {
            Locale currentLocale = ShareHelper.INSTANCE.getCurrentLocale();
            if (currentLocale != null && !StringHelper.equals(languageTag, currentLocale.toLanguageTag())) {
                Locale appLocale = _getLocale(currentLocale);
                if (appLocale != null) {
                    Resources resources = context.getResources();
                    Configuration configuration = resources.getConfiguration();
                    Locale.setDefault(appLocale);
                    configuration.setLocale(appLocale);
                    languageTag = appLocale.toLanguageTag();
                    context.createConfigurationContext(configuration);
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                } else {
                    languageTag = currentLocale.toLanguageTag();
                }
            }
        } catch (Throwable ex) {
            LogHelper.INSTANCE.error(ex);
        }
    }

    /**
     * Pairs the two policy flags from combineLatest for the main-thread subscriber.
     */
    private class AcceptPolicy{
        public boolean isPrivacyAccept;
        public boolean isTermConditionAccept;

        public AcceptPolicy(boolean _isPrivacyAccept, boolean _isTermConditionAccept){
            this.isPrivacyAccept = _isPrivacyAccept;
            this.isTermConditionAccept = _isTermConditionAccept;
        }
    }
}
