/*
 * Static helpers for app settings: short UI sounds, gated by the sound setting and ringer mode;
 * hour formatting; a two-step calendar request; and feature checks. The feature checks read tenant
 * settings from SettingStore or from a passed model, and a missing model or tenant counts as
 * disabled. Every play method goes through _play. Two update methods copy tenant settings from the
 * legacy Java models into the Kotlin setting store. Both follow the same order: make sure a tenant
 * exists, copy the fields, save the model, then mirror three flags from the legacy store.
 */
package drataren.workmates.setting.business;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import drataren.android.framework.helper.LogHelper;
import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.setting.model.AdministratorSettingModel;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.model.TenantApplicationSettingModel;
import drataren.workmates.kotlin.setting.model.TenantSettingModel;
import drataren.workmates.setting.models.NewSettingModel;
import drataren.workmates.setting.models.NewTenantApplicationSettingsModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;
import rx.functions.Func1;

public class SettingHelper
{
    /**
     * Each play method only picks a raw resource; _play decides whether anything sounds.
     */
    public static void playAlert(Context context)
    {
        _play(context, R.raw.alert);
    }

    public static void playNewAppMessage(Context context)
    {
        _play(context, R.raw.app_message_new);
    }

    public static void playNewChatMessage(Context context)
    {
        _play(context, R.raw.chat_message_new);
    }

    public static void playError(Context context)
    {
        _play(context, R.raw.error);
    }

    public static void playSentMessage(Context context)
    {
        _play(context, R.raw.message_sent);
    }

    public static void playPush(Context context)
    {
        _play(context, R.raw.push);
    }

    public static void playRefresh(Context context)
    {
        _play(context, R.raw.refresh_v2);
    }

    public static void playTabSwitch(Context context)
    {
        _play(context, R.raw.tab_switch);
    }

    /**
     * False when the store has not been created yet, which silences every play method.
     */
    public static boolean isSoundOn()
    {
        return SettingStore.instance != null && SettingStore.instance.getSoundOn();
    }

    /**
     * Hours 0 and 12 pass through unchanged; every other hour goes through
     * DateTimeHelper.getHourByMeridian with "AM" first. The result is zero-padded to two digits,
     * so 0 gives "00" and 12 gives "12".
     */
    public static String getSettingHourFormat(int hour)
    {
        if (hour != 12 && hour != 0)
            hour = DateTimeHelper.getHourByMeridian(Integer.toString(hour), "AM");

        return String.format("%02d", hour);
    }

    /**
     * For example, 11 gives "AM" and 12 gives "PM".
     */
    public static String getMeridian(int hour)
    {
        return hour >= 12 ? "PM" : "AM";
    }

    private static void _play(Context context, final int soundId)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Plays only when sound is on and the ringer is in normal mode, so silent and vibrate
        // modes mute every sound.
        if (!isSoundOn() || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            return;

        // create returns null when the resource cannot be prepared, and then nothing is played.
        MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player != null)
        {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // Each call creates its own player, so releasing it on completion keeps
                    // finished players from holding media resources.
                    player.reset();
                    player.release();
                }
            });
            player.start();
        }
    }

    /**
     * Sends two requests in sequence. The first fetches a response holding the calendar address,
     * and the second is a cookie request to that address. The observable emits what the second
     * request emits, or a single WebRequest carrying only an error built from the first result.
     */
    public static Observable<WebRequest> getCalendarRequest()
    {
        return NetworkHelper.rx_2
                .get(WebApiUrl.getCalendarUrl())
                .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>()
                {
                    @Override
                    public Observable<WebRequest> call(HttpResult<String> result)
                    {
                        String url = null;
                        if (result.isSuccess())
                            url = _getCalendarUrl(result.data);

                        // This covers both a failed first request and a successful response with
                        // no calendarUrl value.
                        if (!StringHelper.isEmpty(url))
                            return WebRequestHelper.obsCookieRequest(url);
                        else
                            return Observable.just(new WebRequest(null, null, NetworkHelper.getError(result)));
                    }
                });
    }

    private static String _getCalendarUrl(String response)
    {
        return JsonHelper.getJsonValue(response, "calendarUrl");
    }

    /**
     * True when time off is enabled, when the tenant is a workmates tenant, or when workmates is
     * enabled, so it holds whenever hasWorkmates does.
     */
    public static boolean showPeopleOut()
    {
        SettingsModel model = SettingStore.instance.getSettingsModel();
        return model != null && model.tenant != null && (model.isTimeOffEnabled() || model.tenant.isWorkmateTenant() || model.tenant.isWorkmatesEnabled());
    }

    public static boolean hasWorkmates()
    {
        SettingsModel model = SettingStore.instance.getSettingsModel();
        return model != null && model.tenant != null && (model.tenant.isWorkmateTenant() || model.tenant.isWorkmatesEnabled());
    }

    public static boolean isKudosEnabled()
    {
        SettingsModel model = SettingStore.instance.getSettingsModel();
        // Needs the whole chain down to applicationSettings; a null at any step gives false.
        return model != null && model.tenant != null && model.tenant.applicationSettings != null
                && model.tenant.applicationSettings.isKudosEnabled;
    }

    public static boolean isTimeOffBalanceTrackingEnabled()
    {
        SettingsModel model = SettingStore.instance.getSettingsModel();
        return model != null && model.tenant != null && model.tenant.isTimeOffBalanceTrackingEnabled;
    }

    public static boolean showTask(TenantSettingsModel tenant)
    {
        // isKudosTenant handles a null tenant itself, so it can run before the null check below.
        boolean isKudos = SettingHelper.isKudosTenant(tenant);
        // Because && binds tighter than ||, this is true for a tenant that is neither a workmates
        // nor a Kudos tenant, or for any tenant when the user is an HR admin or surveys are
        // enabled. For example, a Kudos tenant with a non-admin user and surveys off gives false.
        return tenant != null && (!tenant.isWorkmateTenant() && !isKudos || AuthenticationStore.isHrAdminUser()
                || drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isSurveyEnabled());
    }

    public static boolean showPost(TenantSettingsModel tenant)
    {
        // True for a workmates tenant, for a tenant that hasKudos accepts, or for one whose
        // application settings enable workmates.
        return tenant != null && (tenant.isWorkmateTenant() || hasKudos(tenant)
                || (tenant.applicationSettings != null && tenant.applicationSettings.isWorkmatesEnabled));
    }

    public static boolean hasKudos(TenantSettingsModel tenant)
    {
        if (tenant == null)
            return false;
        // The tenant only guards against null; the answer comes from the Kotlin setting helper,
        // not from this tenant's fields.
        return drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.hasKudos();
    }

    public static boolean isKudosTenant(TenantSettingsModel tenant)
    {
        return (tenant != null && StringHelper.equals(tenant.subscriptionPlan, "Kudos"));
    }

    public static boolean isSpotlightEnabled(TenantSettingsModel tenant)
    {
        return tenant != null && tenant.isSpotlightEnabled;
    }

    public static boolean showHomePage(SettingsModel model)
    {
        // A non-workmates tenant always shows the home page; a workmates tenant needs the home
        // page or dashboard flag.
        return model != null && model.tenant != null && (!model.tenant.isWorkmateTenant() || model.tenant.isHomepageEnabled || model.tenant.isDashboardEnabled);
    }

    public static boolean isTestTenant(SettingsModel model)
    {
        return model != null && model.tenant != null && model.tenant.isTestTenant;
    }

    /**
     * Copies the legacy tenant settings into the existing Kotlin SettingStore model; when that
     * model is null, nothing changes.
     */
    public static void updateNewSetting(SettingsModel tenant)
    {
        if (tenant == null || tenant.tenant == null) return;
        try
        {
            SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
            if (settingModel == null) return;

            // A missing tenant is created with empty application and administrator settings, so
            // the setters below have objects to write to.
            if (settingModel.getTenant() == null)
            {
                TenantSettingModel newTenant = new TenantSettingModel();
                AdministratorSettingModel administratorSettingsModel = new AdministratorSettingModel();
                newTenant.setApplicationSettings(new TenantApplicationSettingModel());
                newTenant.setAdministratorSettings(administratorSettingsModel);
                settingModel.setTenant(newTenant);
            }
            Boolean isSurveyEnabled = drataren.workmates.kotlin.setting.store.SettingStore.Companion.isSurveyEnabled();
            TenantApplicationSettingsModel application = tenant.tenant.applicationSettings;
            settingModel.getTenant().setSubscriptionPlan(tenant.tenant.subscriptionPlan);
            // A null application block turns each of these five flags off instead of keeping the
            // old values.
            settingModel.getTenant().getApplicationSettings().setKudosEnabled(application != null && application.isKudosEnabled);
            settingModel.getTenant().getApplicationSettings().setTimeOffEnabled(application != null && application.isTimeOffEnabled);
            settingModel.getTenant().getApplicationSettings().setWorkmatesEnabled(application != null && application.isWorkmatesEnabled);
            settingModel.getTenant().getApplicationSettings().setSpendingLimitEnabled(application != null && application.isSpendingLimitEnabled);
            settingModel.getTenant().getApplicationSettings().setKudosWithRewardsEnabled(application != null && application.isKudosWithRewardsEnabled);
            // A stored survey flag wins; when it is null, the value comes from the Kotlin helper
            // instead.
            if (isSurveyEnabled != null)
                settingModel.getTenant().getApplicationSettings().setSurveysEnabled(isSurveyEnabled);
            else
                settingModel.getTenant().getApplicationSettings().setSurveysEnabled(drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isSurveyEnabled());

            // The model is saved first, and then three flags are mirrored from the legacy store
            // into the Kotlin store.
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setSkillEnabled(drataren.workmates.setting.store.SettingStore.instance.isSkillEnabled());
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setTimeOffEnabled(drataren.workmates.setting.store.SettingStore.instance.isTimeOffEnabled());
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setWorkmatesTenant(drataren.workmates.setting.store.SettingStore.instance.isWorkmateTenant());
        }
        catch (Throwable throwable)
        {
            // Any exception is logged and dropped, so callers never see a failure.
            LogHelper.INSTANCE.error(throwable);
        }

    }

    /**
     * Follows the same flow as updateNewSetting for the newer settings model, but copies ten
     * application flags and leaves the survey flag untouched.
     */
    public static void updateExtraNewSetting(NewSettingModel tenant)
    {
        if (tenant == null || tenant.tenant == null) return;
        try
        {
            SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
            if (settingModel == null) return;

            if (settingModel.getTenant() == null)
            {
                TenantSettingModel newTenant = new TenantSettingModel();
                AdministratorSettingModel administratorSettingsModel = new AdministratorSettingModel();
                newTenant.setApplicationSettings(new TenantApplicationSettingModel());
                newTenant.setAdministratorSettings(administratorSettingsModel);
                settingModel.setTenant(newTenant);
            }

            // Copied as given, even when null.
            settingModel.getTenant().setSubscriptionPlan(tenant.tenant.subscriptionPlan);

            NewTenantApplicationSettingsModel applicationSettings = tenant.tenant.applicationSettings;
            // Without application settings, the existing flags stay as they are, whereas
            // updateNewSetting turns them off.
            if(applicationSettings != null)
            {
                TenantApplicationSettingModel application = settingModel.getTenant().getApplicationSettings();

                application.setKudosEnabled(applicationSettings.isKudosEnabled);
                application.setPortalEnabled(applicationSettings.isPortalEnabled);
                application.setTimeOffEnabled(applicationSettings.isTimeOffEnabled);
                application.setGiftCardEnabled(applicationSettings.isGiftCardEnabled);
                application.setWorkmatesEnabled(applicationSettings.isWorkmatesEnabled);
                application.setTimeClockEnabled(applicationSettings.isTimeClockEnabled);
                application.setCustomRewardEnabled(applicationSettings.isCustomRewardEnabled);
                application.setTransferPointEnabled(applicationSettings.isTransferPointEnabled);
                application.setSpendingLimitEnabled(applicationSettings.isSpendingLimitEnabled);
                application.setKudosWithRewardsEnabled(applicationSettings.isKudosWithRewardsEnabled);
            }

            drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setSkillEnabled(drataren.workmates.setting.store.SettingStore.instance.isSkillEnabled());
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setTimeOffEnabled(drataren.workmates.setting.store.SettingStore.instance.isTimeOffEnabled());
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.setWorkmatesTenant(drataren.workmates.setting.store.SettingStore.instance.isWorkmateTenant());
        }
        catch (Throwable throwable)
        {
            LogHelper.INSTANCE.error(throwable);
        }
    }
}
