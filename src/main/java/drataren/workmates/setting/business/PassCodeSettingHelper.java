package drataren.workmates.setting.business;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import drataren.android.redux.Config;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.workmates.setting.models.PasscodeSettingModel;

/**
 * Keeps the passcode settings in one static model, mirrored to the "pass_code_setting" shared
 * preferences.
 */
public class PassCodeSettingHelper
{
    public final static String PASS_CODE_SETTING = "passcode_setting";
    public static PasscodeSettingModel model = new PasscodeSettingModel();
    public static void init(Context context)
    {
        if (context == null)
            return;

        try{

            SharedPreferences sp = context.getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE);
            // "passcodeSetting" is only a marker written by _updateSharePreference. Its presence
            // means these preferences were saved at least once.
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
                long timestamp = sp.getLong("startBackgroundTime", 0);
                // A stored 0 stands for "no background time" and reads back as null.
                model.startBackgroundTime = timestamp == 0 ? null : new Date(timestamp);
            }
            else
            {
                // With no marker, the model is loaded from the file store instead. If that gives
                // null, the defaults stay. Writing them back adds the marker, so the next init
                // reads preferences.
                PasscodeSettingModel oldModel = FileHelper.load(Config.diskStorageDirectory, PASS_CODE_SETTING, new DeserializeReadExecutor<>());
                if (oldModel != null)
                    model = oldModel;

                _updateSharePreference(sp);
            }
        }
        catch (Throwable throwable)
        {
            // Any failure is only printed, and the model keeps whatever it held before.
            throwable.printStackTrace();
        }
    }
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
        // A null time is stored as 0, which init turns back into null.
        editor.putLong("startBackgroundTime", model.startBackgroundTime == null ? 0 : model.startBackgroundTime.getTime());
        editor.apply();
    }
    public static PasscodeSettingModel getModel()
    {
        return model;
    }
    /**
     * Writes the defaults with the marker, unlike clear, which removes every key.
     */
    public static void resetPassCodeSetting(Context c)
    {
        model = new PasscodeSettingModel();
        updateSharePreference(c);
    }

    public static boolean isSettingPassCode()
    {
        return model != null && model.isPasscodeEnable;
    }

    /**
     * With a null context nothing changes, not even the in-memory model.
     */
    public static void clear(Context context)
    {
        if(context == null) return;
        model = new PasscodeSettingModel();
        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE).edit();
            // Removing the marker too means the next init falls back to the file store.
            editor.clear();
            editor.apply();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }
}
