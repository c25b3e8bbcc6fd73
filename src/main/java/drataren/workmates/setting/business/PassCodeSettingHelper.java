/*
 * Keeps the passcode settings in one static model, persisted in SharedPreferences, and decides
 * when the passcode screen must appear. init loads the model, moving it once from the older file
 * storage if needed, and then registers activity lifecycle tracking. Later changes are saved
 * through updateSharePreference, which writes the whole model. The lifecycle callbacks record when
 * the app leaves the foreground and compare that time with the timeout on return. While the model
 * is timed out, they launch EnterPassCodeActivity over each resumed screen.
 */
package drataren.workmates.setting.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Date;

import drataren.android.redux.Config;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.setting.ui.EnterPassCodeActivity;

public class PassCodeSettingHelper
{
    public final static String PASS_CODE_SETTING = "passcode_setting";
    /**
     * Both callers and the lifecycle callbacks read this field; resetPassCodeSetting and clear
     * replace the instance, so a reference held elsewhere goes stale after those calls.
     */
    public static PasscodeSettingModel model = new PasscodeSettingModel();
    public static void init(Context context)
    {
        if (context == null)
            return;

        try{

            SharedPreferences sp = context.getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE);
            // Every save writes "passcodeSetting" as true, so the key's presence means the
            // preferences already hold a model; otherwise the older file store is tried.
            if (sp.contains("passcodeSetting"))
            {
                model.timeout = sp.getInt("timeout", 0);
                model.passcode = sp.getString("passcode", "");
                model.isTimeOut = sp.getBoolean("isTimeOut", false);
                model.forceLogout = sp.getBoolean("forceLogout", false);
                model.attemptRemaining = sp.getInt("attemptRemaining", 0);
                model.is3TimesFailed = sp.getBoolean("is3TimesFailed", false);
                model.isPasscodeEnable = sp.getBoolean("isPasscodeEnable", false);
                model.allowFingerprint = sp.getBoolean("allowFingerprint", false);
                // The time is stored as epoch milliseconds, with 0 meaning no recorded time.
                long timestamp = sp.getLong("startBackgroundTime", 0);
                model.startBackgroundTime = timestamp == 0 ? null : new Date(timestamp);
            }
            else
            {
                // If the file yields nothing, the default model stays; either way it is saved, so
                // the next init takes the preferences branch.
                PasscodeSettingModel oldModel = FileHelper.load(Config.diskStorageDirectory, PASS_CODE_SETTING, new DeserializeReadExecutor<>());
                if (oldModel != null)
                    model = oldModel;

                _updateSharePreference(sp);
            }
        }
        catch (Throwable throwable)
        {
            // A failure keeps whatever had been loaded so far, and tracking is still registered
            // below.
            throwable.printStackTrace();
        }
        _trackBackgroundTime(context);
    }

    /**
     * Stops the lifecycle callbacks from being registered more than once when init runs
     * repeatedly.
     */
    private static boolean _isTracking;
    /**
     * Number of activities currently started; the app counts as in the background when this drops
     * to zero.
     */
    private static int _startedCount;

    /**
     * Keeps startBackgroundTime while no activity of the app is started. Coming back after timeout
     * minutes (0: at once) with a passcode set marks the model timed out, and the passcode screen is
     * kept in front of every other screen until it clears the flag.
     */
    private static void _trackBackgroundTime(Context context)
    {
        if (_isTracking || !(context.getApplicationContext() instanceof Application))
            return;
        _isTracking = true;
        final Context appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityStarted(Activity activity)
            {
                // The post-increment runs before the early return, so the count stays right. Only
                // the first start after a background period with a recorded time goes on.
                if (_startedCount++ > 0 || model.startBackgroundTime == null)
                    return;
                // Timeout is in minutes. With timeout 5, an absence of 300000 ms or more sets the
                // flag, while 299999 ms does not.
                if (isSettingPassCode() && new Date().getTime() - model.startBackgroundTime.getTime() >= model.timeout * 60000L)
                    model.isTimeOut = true;
                // Clearing the time makes the check run once per return. A time left stored by a
                // process that ended in the background is checked on the first start after the
                // next init.
                model.startBackgroundTime = null;
                updateSharePreference(appContext);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                // Nothing is launched on the passcode screen itself, when not timed out, when no
                // passcode is enabled, or when no user is signed in.
                if (activity instanceof EnterPassCodeActivity || !model.isTimeOut || !isSettingPassCode() || !AuthenticationStore.isAuthenticated())
                    return;
                Intent intent = new Intent(activity, EnterPassCodeActivity.class);
                // REORDER_TO_FRONT brings an existing passcode screen forward instead of stacking
                // a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                // A screen rebuilt for a configuration change does not count as leaving the app.
                if (--_startedCount > 0 || activity.isChangingConfigurations())
                    return;
                // Saved right away so the time survives if the process ends while the app is in
                // the background.
                model.startBackgroundTime = new Date();
                updateSharePreference(appContext);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
    /**
     * A null context is ignored, and write errors are printed and swallowed, so after a failure
     * storage can differ from the in-memory model.
     */
    public static void updateSharePreference(Context context)
    {
        if(context == null) return;
        try
        {
            SharedPreferences sp = context.getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE);
            _updateSharePreference(sp);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    private static void _updateSharePreference(SharedPreferences sp)
    {
        // All fields go out in one apply, which commits asynchronously, and the passcodeSetting
        // marker is set on every save.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("timeout", model.timeout);
        editor.putBoolean("passcodeSetting", true);
        editor.putString("passcode",model.passcode);
        editor.putBoolean("isTimeOut", model.isTimeOut);
        editor.putBoolean("forceLogout", model.forceLogout);
        editor.putInt("attemptRemaining", model.attemptRemaining);
        editor.putBoolean("is3TimesFailed", model.is3TimesFailed);
        editor.putBoolean("isPasscodeEnable", model.isPasscodeEnable);
        editor.putBoolean("allowFingerprint",model.allowFingerprint);
        // A null time is written as 0, matching the read in init.
        editor.putLong("startBackgroundTime", model.startBackgroundTime == null ? 0 : model.startBackgroundTime.getTime());
        editor.apply();
    }
    public static PasscodeSettingModel getModel()
    {
        return model;
    }
    /**
     * Unlike clear, this keeps the preferences marker, so the next init reads the default values
     * instead of trying the file store.
     */
    public static void resetPassCodeSetting(Context c)
    {
        model = new PasscodeSettingModel();
        updateSharePreference(c);
    }

    public static boolean isSettingPassCode()
    {
        // False when model is null.
        return model != null && model.isPasscodeEnable;
    }

    /**
     * Removes every key, including the marker, so the next init falls back to the file store; the
     * in-memory model resets even if the write fails.
     */
    public static void clear(Context context)
    {
        if(context == null) return;
        model = new PasscodeSettingModel();
        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }
}
