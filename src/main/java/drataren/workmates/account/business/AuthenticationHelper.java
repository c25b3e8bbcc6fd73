/*
 * Static helpers for account handling: small version files in app-private storage, error and
 * warning codes mapped to localized text, dotted version comparison, an app-info check, and
 * logout. The current, recommended and force-logout versions each live in their own file and go
 * through one private read/write pair that only prints failures. As a result, readers get null
 * when a file is missing or unreadable. checkAppVersion reads the force-logout file on a worker
 * thread and hands it, with the fetched app info, to the caller on the main thread.
 */
package drataren.workmates.account.business;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.model.AppInfoModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

public class AuthenticationHelper {

    private static final String FILE_VERSION = "fileVersion";
    private static final String RECOMMENDED_VERSION = "recommendedVersion";

    /**
     * The whole file is read into a buffer sized by available() and decoded with the platform
     * charset, the same one writeFileVersion's getBytes() uses. An empty file gives a zero-length
     * buffer, where read returns 0 rather than -1, so it yields an empty string. An open or read
     * error yields null.
     */
    private static String getFileVersion(Context context, String fileName) {
        String version = null;
        try (FileInputStream fis = context.openFileInput(fileName)) {
            byte[] buffer = new byte[fis.available()];
            if (fis.read(buffer) != -1) {
                version = new String(buffer);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * MODE_PRIVATE replaces earlier contents. A null version still creates the file, leaving it
     * empty, so a later read returns an empty string instead of the old value.
     */
    private static void writeFileVersion(Context context, String fileName, String version) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                if (version != null)
                    fos.write(version.getBytes());
                fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty or null code maps to the suspended message. An unknown code returns an empty
     * string, not a fallback message. Three codes share the company-change message.
     */
    public static String getTerminateMessage(Context context, String error) {
        if (StringHelper.isEmpty(error)) return context.getResources().getString(R.string.account_suspended_message);

        switch (error) {
            case "AccountTerminated":
                return context.getResources().getString(R.string.account_terminated_message);
            case "AccountIsBeingTerminated":
                return context.getResources().getString(R.string.account_being_terminated_message);
            case "CompanyTerminated":
                return context.getResources().getString(R.string.company_terminated_message);
            case "TimeOffIsDisabled":
            case "TenantApplicationChangedError":
            case "TenantNotSupportedError":
                return context.getResources().getString(R.string.company_account_change_message);
            case "WorkmatesIsDisabled":
                return context.getResources().getString(R.string.workmates_disabled_for_company);
        }
        return "";
    }

    /**
     * Only the three permission codes produce text; everything else, including null, gives an
     * empty string.
     */
    public static String getErrorMessage(Context context, String error) {
        if (StringHelper.isEmpty(error)) return "";

        switch (error) {
            case "NotAllowedToCreateComment":
            case "NotAllowedToViewPost":
            case "InsufficientUserRights":
                return context.getResources().getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action);
        }
        return "";
    }

    public static String getWarningMessage(Context context, String warn) {
        if (StringHelper.isEmpty(warn)) return "";

        switch (warn) {
            case "InsufficientPostSettings":
                return context.getResources().getString(R.string.insufficient_post_settings);
        }
        return "";
    }

    /**
     * Records the running versionName so that getAppVersion returns it until the file is
     * rewritten. If the package lookup fails, the stored file ends up empty.
     */
    public static void writeAppVersion(Context context) {
        writeFileVersion(context, FILE_VERSION, getCurrentVersion(context));
    }

    public static void writeRecommendVersion(Context context, String version) {
        writeFileVersion(context, RECOMMENDED_VERSION, version);
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public static String getCurrentVersion(Context context) {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    public static String getAppVersion(Context context) {
        return getFileVersion(context, FILE_VERSION);
    }

    /**
     * Returns an empty string without an application context and null when the file is absent.
     * checkAppVersion passes either to parseInteger with fallback 0.
     */
    public static String getForceLogoutVersion() {
        Context context = UIHelper.getApplicationContext();
        if (context == null) return "";

        return getFileVersion(context, "forceLogoutVersion");
    }

    /**
     * Stored as decimal text, for example 7 becomes "7", so getForceLogoutVersion can parse it
     * back.
     */
    public static void writeForceLogoutVersion(int version) {
        Context context = UIHelper.getApplicationContext();
        if (context == null) return;

        writeFileVersion(context, "forceLogoutVersion", String.valueOf(version));
    }


    public static boolean isValidEmail(String email) {
        return email != null && PatternHelper.EMAIL.matcher(email).matches();
    }

    public static boolean isAccountBeingTerminated(String error) {
        return StringHelper.equals(error, "AccountIsBeingTerminated");
    }

    public static String getRecommendedVersion(Context context) {
        return getFileVersion(context, RECOMMENDED_VERSION);
    }

    /**
     * An empty store id makes no request. The map step has no observeOn before it, so its file
     * read runs on the new thread; only the callback runs on the main thread. Errors go to
     * LogHelper and the callback is not called.
     */
    public static void checkAppVersion(String appStoreId, final Action2<AppInfoModel, Integer> callback) {
        if (StringHelper.isEmpty(appStoreId)) return;

        String appInfoUrl = WebApiUrl.getAppInfoUrl(appStoreId);
        NetworkHelper.rx_2.<AppInfoModel>get(AppInfoModel.class, appInfoUrl, null, null)
                .subscribeOn(Schedulers.newThread())
                .map(appInfo -> {
                    int forceLogoutVersion = StringHelper.parseInteger(getForceLogoutVersion(), 0);
                    return new Pair<>(appInfo, forceLogoutVersion);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultTemp -> {
                    if (callback != null && resultTemp != null)
                        callback.call(resultTemp.first, resultTemp.second);
                }, LogHelper.INSTANCE::error);
    }

    /**
     * Compares components numerically, not as text. For example, old "1.2" and new "1.10" differ
     * at index 1 where 10 > 2, so it returns true. Equal versions, or null on either side, give
     * false.
     */
    public static boolean isUpgrade(String oldVersion, String newVerion) {
        if (oldVersion == null || newVerion == null) return false;

        String[] oldTokens = oldVersion.split("\\.");
        String[] newTokens = newVerion.split("\\.");
        int oldLen = oldTokens.length;
        int newLen = newTokens.length;

        // return false if new version is invalid
        for (String t : newTokens) {
            int v = StringHelper.parseInteger(t, -1);
            if (v < 0) return false;
        }

        // The first differing shared component decides. Old components that fail to parse count as
        // 0.
        for (int i = 0; i < oldLen && newLen > i; i++) {
            int v1 = StringHelper.parseInteger(newTokens[i], 0);
            int v2 = StringHelper.parseInteger(oldTokens[i], 0);

            if (v1 < v2) {
                return false;
            } else if (v1 > v2) {
                return true;
            }
        }

        // When the shared prefix is equal, only extra new components matter. "1.2" to "1.2.0"
        // stays false because the trailing 0 is not above zero, while "1.2.1" is true. A longer
        // old version, such as "1.2.1" to "1.2", is false.
        if (oldLen < newLen)
            for (int i = oldLen; i < newLen; i++) {
                int v = StringHelper.parseInteger(newTokens[i], 0);
                if (v > 0) return true;
            }

        return false;
    }

    public static void forceLogout(final Activity activity) {
        if (activity == null) return;

        String message = activity.getString(R.string.Your_company_account_has_been_updated);
        // Logout happens only when the dialog's button fires, and it always keeps the API token
        // (needClearDB false).
        UIHelper.showAccountTerminatedDialogLogout(activity, message, (dialog, which) -> forceLogout(activity, false));
    }

    public static void forceLogout(Context context, boolean needClearDB) {
        if (context == null) return;

        // The token is captured before processLogOut so that, when needClearDB is false,
        // setLoginInfo can put it back after the employee store is cleared.
        String apiToken = AuthStore.Companion.getInstance().getApiToken();
        AuthenticationStore.processLogOut();
        EmployeeHelper.INSTANCE.clearStore(context);
        if (!needClearDB) AuthStore.Companion.getInstance().setLoginInfo(apiToken);
    }
}
