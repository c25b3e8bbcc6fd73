/*
 * Extends ProcessActivity to react to tenant settings and to app-rating requests. One DataView
 * subscriber syncs settings with GetSettingsAction and receives SettingsModel updates from
 * SettingStore. Tenant feature flags are cached in a private preferences file opened in
 * onCreateContentView, and the helpers return early when it is not yet open. When fresh settings
 * differ from the cache, the user is told, the new settings are saved and the session is logged
 * out while the API token is kept.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

@SuppressWarnings("deprecation")
public class SettingsObserverActivity extends ProcessActivity {
    private Disposable _disposableRating;

    public DataView settingsSubscriber = new DataView<SettingsModel>(){
        @Override
        protected ActionBase onSyncData() {
            return new GetSettingsAction();
        }

        @Override
        protected void onDataChanging(SettingsModel settings) {
            // Ignores updates when signed out or without a subscription plan.
            if(AuthenticationStore.isAuthenticated() &&  SettingStore.instance.hasSubscriptionPlan()) {
                // The isWorkmatesEnabled key marks that settings were saved before; without it
                // this is the first save, so there is nothing to compare.
                if (sharedPreferences != null && sharedPreferences.contains("isWorkmatesEnabled")) {
                    // Seeds missing kudos and directory keys first so hasChanged compares them
                    // from now on instead of ignoring them.
                    setExtraSettings(settings);
                    if (isSettingsChanged(settings)) {
                        UIHelper.showAccountTerminatedDialogLogout(SettingsObserverActivity.this, getString(R.string.Your_company_account_has_been_updated), (dialog, forceClose) -> {
                            // The API token is read before processLogOut and restored afterwards,
                            // so the login info survives the logout.
                            String apiToken = AuthStore.Companion.getInstance().getApiToken();
                            setSettings(settings);
                            AuthenticationStore.processLogOut();
                            AuthStore.Companion.getInstance().setLoginInfo(apiToken);
                        });
                    }
                } else {
                    setSettings(settings);
                }
            }
        }
        @Override
        protected Observable<SettingsModel> createDataSource() {
            return SettingStore.instance.settingModel(true);
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{settingsSubscriber};
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // A new rating subscription on each resume, paired with disposal on pause; a true value
        // shows the app review prompt on the main thread.
        lifeCycle.addOnResume(() -> {
            _disposableRating = RatingHelper.INSTANCE.getRatingSubject()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isShowRating -> {
                        if (isShowRating) {
                            RatingHelper.INSTANCE.showAppReview(this);
                        }
                    }, LogHelper.INSTANCE::error);
        });

        lifeCycle.addOnPause(() -> {
            if (_disposableRating != null)
                _disposableRating.dispose();
            _disposableRating = null;
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        // Opened here, so the settings helpers return early until content creation has run.
        sharedPreferences = getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }
    protected SharedPreferences sharedPreferences;

    /**
     * Writes only keys that are absent and leaves existing values alone, so stored values are not
     * overwritten before comparison.
     */
    private void setExtraSettings(SettingsModel settings){
        SharedPreferences pref = sharedPreferences;
        if(pref == null)
            return;
        boolean hasDir = pref.contains("showDirectory");
        boolean hasKudos = pref.contains("isKudosEnabled");
        if(!hasKudos || !hasDir){
            SharedPreferences.Editor editor = pref.edit();
            if(!hasKudos){
                editor.putBoolean("isKudosEnabled", settings.tenant.applicationSettings != null && settings.tenant.applicationSettings.isKudosEnabled);
            }
            if(!hasDir){
                editor.putBoolean("showDirectory", settings.tenant.showDirectory);
            }
            editor.apply();
        }
    }

    /**
     * Overwrites every cached flag, including keys that setExtraSettings only fills when missing.
     */
    private void setSettings(SettingsModel settings){
        SharedPreferences app = sharedPreferences;
        if(app == null)
            return;

        SharedPreferences.Editor editor = app.edit();
        editor.putString("tenantplan", settings.tenant.subscriptionPlan);
        editor.putBoolean("isWorkmatesEnabled", settings.tenant.isWorkmatesEnabled());
        editor.putBoolean("isTimeOffEnabled", settings.tenant.applicationSettings != null && settings.tenant.applicationSettings.isTimeOffEnabled);
        editor.putBoolean("isChatEnabled", settings.tenant.isChatEnabled);
        editor.putBoolean("isHomepageEnabled", settings.tenant.isHomepageEnabled);
        editor.putBoolean("isDashboardEnabled", settings.tenant.isDashboardEnabled);
        editor.putBoolean("isTimeClockEnabled", SettingHelper.INSTANCE.isTimeClockEnabled());
        editor.putBoolean("isKudosEnabled", settings.tenant.applicationSettings != null && settings.tenant.applicationSettings.isKudosEnabled);
        editor.putBoolean("showDirectory", settings.tenant.showDirectory);
        editor.apply();
    }


    private boolean isSettingsChanged(SettingsModel settings) {
        TenantSettingsModel tenant = settings.tenant;
        TenantApplicationSettingsModel application = settings.tenant.applicationSettings;
        // The first four flags are compared against defaults (false, or null for the plan), so a
        // missing key can count as a change. The rest use hasChanged, which ignores missing keys.
        // The directory flag is not compared for HR admin users.
        return application.isWorkmatesEnabled != sharedPreferences.getBoolean("isWorkmatesEnabled", false)
                || application.isTimeOffEnabled != sharedPreferences.getBoolean("isTimeOffEnabled", false)
                || !settings.tenant.subscriptionPlan.equals(sharedPreferences.getString("tenantplan", null))
                || tenant.isChatEnabled != sharedPreferences.getBoolean("isChatEnabled", false)
                || hasChanged("isDashboardEnabled", tenant.isDashboardEnabled)
                || hasChanged("isHomepageEnabled", tenant.isHomepageEnabled)
                || hasChanged("isTimeClockEnabled", SettingHelper.INSTANCE.isTimeClockEnabled())
                || hasChanged("isKudosEnabled", application.isKudosEnabled)
                || (!AuthenticationStore.isHrAdminUser() && hasChanged("showDirectory", tenant.showDirectory))
                ;
    }

    /**
     * Returns false when the key is absent. Example: stored false with value true gives true,
     * while an absent key with value true gives false.
     */
    private boolean hasChanged(String key, boolean value){
        boolean hasKey = sharedPreferences.contains(key);
        if(!hasKey)
            return false;
        boolean prefValue = sharedPreferences.getBoolean(key, false);
        return prefValue != value;
    }

    protected void onSettingChanged(SettingsModel settings){

    }
}
