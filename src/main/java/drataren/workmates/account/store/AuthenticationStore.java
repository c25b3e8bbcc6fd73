/*
 * Keeps the signed-in session in a singleton memory store backed by a file. The session holds the
 * authentication model, the ids of users who logged in, device and push identifiers, and posting
 * restrictions. initState loads the file asynchronously, rebuilds State and then pushes the model
 * and restrictions to the login and restriction streams. Each State change that saves writes the
 * same five-slot array back. The static helpers all read the singleton's state, and processLogOut
 * tears down other services and dispatches its actions in a fixed order.
 */
package drataren.workmates.account.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.framework.StoreConfig;
import drataren.android.framework.helper.FileHelper;
import drataren.android.redux.Config;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.storage.file.FileManager;
import drataren.android.storage.file.RxFile;
import drataren.workmates.account.action.LogoutAction;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.action.UpdateDeviceTokenAction;
import drataren.workmates.account.action.ValidationAction;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.LoginModel;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.action.ResetLastSyncAction;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.actions.ClearSettingAction;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.model.TokenModel;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class AuthenticationStore extends MemoryStore<AuthenticationStore.State> {
    //region public
    private static FileManager _fileManager = new FileManager();
    /**
     * The static helpers read only this instance; a store built through the public constructor is
     * not seen by them.
     */
    public static final AuthenticationStore instance = new AuthenticationStore();


    /**
     * Set only in initState, so onSaveState skips writing until loading has started.
     */
    private RxFile _rxFile;

    /**
     * The behavior subjects replay their latest value, so a late subscriber to login,
     * confirmLogout or restriction still gets the current value. The logout subject does not
     * replay and reaches only subscribers present when it fires.
     */
    private BehaviorSubject<AuthenticationModel> _loginChangedSource;
    public final Observable<AuthenticationModel> login;

    private PublishSubject<Boolean> _logoutChangedSource;
    public final Observable<Boolean> logOut;

    private BehaviorSubject<ConfirmLogoutModel> _confirmLogoutChangedSource;
    public final Observable<ConfirmLogoutModel> confirmLogout;

    private BehaviorSubject<List<RestrictModel>> _restrictionSource;
    public final Observable<List<RestrictModel>> restriction;

    /**
     * These temporary values live on the store rather than in State, so onSave never writes them.
     * tempAccessToken still counts for hasAccessToken, and both login and logout clear it.
     */
    public String tempAccessToken;
    public TokenModel tempTokenModel;
    public String tempEmail;
    public String tempPassword;
    public String tempResendToken;
    //endregion

    //region constructor
    public AuthenticationStore() {
        state = new State();

        login = (_loginChangedSource = BehaviorSubject.create()).asObservable();
        logOut = (_logoutChangedSource = PublishSubject.create()).asObservable();
        confirmLogout = (_confirmLogoutChangedSource = BehaviorSubject.create()).asObservable();
        restriction = (_restrictionSource = BehaviorSubject.create()).asObservable();
    }
    //endregion

    //region methods
    @Override
    protected void initState(Action0 ready) {

        _rxFile = _fileManager.getFile(Config.diskStorageDirectory, getClass().getSimpleName());
        // A load error falls through to onInitState with null, which builds the default state and
        // still calls ready.
        _rxFile.obsLoad(null).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onInitState(o, ready);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onInitState(null, ready);
            }
        });
    }

    @Override
    protected void onSaveState() {
        if (_rxFile != null) {
            _rxFile.obsSave(onSave()).subscribe();
        }
    }

    private void onInitState(Object data, Action0 ready) {
        state = new State();

        // saved layout: model, userIds, deviceIdentifier, pushNotificationToken, restrictions
        Object[] states = data instanceof Object[] ? (Object[]) data : new Object[0];
        // Each slot is type-checked and falls back to a default, so a short or differently shaped
        // file still gives a usable state. For example, null data becomes an empty array, which
        // gives an empty AuthenticationModel, no user ids, empty device and push strings, and the
        // empty restriction list from the fresh State.
        state.model = states.length > 0 && states[0] instanceof AuthenticationModel ? (AuthenticationModel) states[0] : new AuthenticationModel();
        state.userIds = states.length > 1 && states[1] instanceof ArrayList ? (List<String>) states[1] : new ArrayList<String>();
        // A null device or push value loads as the empty string, not as null.
        state.deviceIdentifier = states.length > 2 && states[2] != null ? states[2].toString() : "";
        state.pushNotificationToken = states.length > 3 && states[3] != null ? states[3].toString() : "";
        state.restrictions = states.length > 4 && states[4] instanceof List ? (List<RestrictModel>) states[4] : state.restrictions;

        ready.call();

        _loginChangedSource.onNext(state.model);
        _restrictionSource.onNext(state.restrictions);
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new SequenceRule(ProcessDeviceTokenAction.class),
                new CancelDispatchingRule(ValidationAction.class),
                new SequenceRule(ProcessDeviceTokenAction.class, UpdateDeviceTokenAction.class)
        };
    }

    @Override
    protected boolean hasChanged(Date data) {
        return false;
    }

    private Object onSave() {
        // Slot order must match the indexes read in onInitState; a mismatch makes loaded values
        // fall back to defaults or land in the wrong field.
        return new Object[] {
                state.model,
                state.userIds,
                state.deviceIdentifier,
                state.pushNotificationToken,
                state.restrictions
        };
    }

    @Override
    protected void onClear() {}

    public static People getUser() {
        // Null-checked because logout sets model to null, while clearData and the default model
        // keep a model whose user is null; both cases read as not authenticated.
        return instance.state.model == null ? null : instance.state.model.user;
    }

    public static String getUserId() {
        People user = getUser();
        return user == null ? null : user.getId();
    }

    public static SecurityRoleType getSecurityRole() {
        People user = getUser();
        return user != null ? user.securityRole : SecurityRoleType.None;
    }

    public static boolean isHrAdminUser() {
        People user = getUser();
        return user != null && user.isHrAdmin();
    }

    public static boolean isAuthenticated() {
        return getUser() != null;
    }

    public static boolean isConfirmLogout() {
        return instance.state.hasConfirmLogout;
    }

    public static String getApiToken() {
        return instance.state.model != null ? instance.state.model.apiToken : null;
    }

    public static void clearData() {
        instance.state.model = new AuthenticationModel();
        // Only the model is replaced; user ids, device values and restrictions are kept and saved
        // with it.
        instance.onSaveState();
    }

    public static boolean isFirstLogin() {
        return instance.state.getIsFirstLogin();
    }

    public static void processLogOut() {
        new ResetLastSyncAction().start();

        ChannelHelper.INSTANCE.resetChannel();
        AuthStore.Companion.getInstance().removeData();
        InboxApp.disconnect();
        PubnubApp.stop();
        SettingStore.Companion.getInstance().resetData();

        // Reads the API token and device identifier from state after the other services are reset
        // and before StoreFactory.clear and the file deletion run.
        new ProcessDeviceTokenAction(AuthenticationStore.getApiToken(), instance.state.deviceIdentifier, null, null, false).start();

        StoreFactory.clear();
        FileHelper.INSTANCE.deleteChild(StoreConfig.INSTANCE.getFileDir());

        new LogoutAction().start();

        new ClearSettingAction().start();
    }

    public static boolean hasAccessToken() {
        // A temporary token counts even when the model has none, so this can be true before login
        // completes.
        return (!StringHelper.isEmpty(instance.tempAccessToken)) || (instance.state.model != null && !StringHelper.isEmpty(instance.state.model.apiToken));
    }

    public static boolean hasEveryone() {
        List<RestrictModel> restrictions = instance.state.restrictions;
        // A null or empty list means no Everyone restriction, and null entries inside the list are
        // skipped.
        if (CollectionHelper.isEmpty(restrictions)) return false;

        for (RestrictModel model : restrictions) {
            if (model != null && SocialUIHelper.isPostToEveryone(model.entityName)) return true;
        }

        return false;
    }
    //endregion

    //region state
    public enum ConfirmLogoutType {
        CHANGE_PASSWORD
    }

    public static class ConfirmLogoutModel {
        public ConfirmLogoutModel(ConfirmLogoutType type, Object data) {
            this.type = type;
            this.data = data;
        }

        public ConfirmLogoutType type;
        public Object data;
    }

    /**
     * Non-static inner class, so its methods reach the enclosing store's subjects and temporary
     * fields directly.
     */
    public class State {
        //region public
        protected String pushNotificationToken;
        protected String deviceIdentifier;
        protected AuthenticationModel model = new AuthenticationModel();
        protected List<String> userIds = new ArrayList<>();
        protected List<RestrictModel> restrictions = new ArrayList<>();
        protected boolean hasConfirmLogout;
        /**
         * Set by _processFirstLogin and cleared by the first getIsFirstLogin read. It is not
         * saved, so it resets on restart.
         */
        private boolean _isFirsLogin;
        //endregion

        //region methods
        public void updateCurrentUser(People newUser){
            // Keeps the login type and API token, swaps in the new user, sets the workmate flag to
            // true and saves at once.
            model = new AuthenticationModel(model.loginType, newUser, model.apiToken, true);
            AuthenticationStore.instance.onSaveState();
        }

        public void login(LoginModel loginModel) {
            tempAccessToken = null;
            // The new model must carry a non-null user, because _processFirstLogin reads its id
            // next.
            model = loginModel.authenticationModel;

            // process first login
            _processFirstLogin();

            // The login stream emits, and the file is saved, only inside this settings-store
            // callback, after the settings and core HR data are applied.
            drataren.workmates.setting.store.SettingStore.instance.applyChange(state -> {
                state.updateModel(loginModel.settingsModel);
                SettingHelper.updateNewSetting(loginModel.settingsModel);
                state.updateCoreHrPresentModel(loginModel.coreHrPresentAPIModel);

                _loginChangedSource.onNext(loginModel.authenticationModel);
                AuthenticationStore.this.onSaveState();
            });
        }

        public boolean getIsFirstLogin() {
            boolean isFirstLogin = _isFirsLogin;
            // Read and reset: after a new user's login, only the first call returns true.
            _isFirsLogin = false;

            return isFirstLogin;
        }

        public void logout() {
            // The model becomes null rather than an empty model. The static helpers handle null,
            // while the login stream below receives an empty model instead.
            model = null;
            tempAccessToken = null;
            _logoutChangedSource.onNext(true);

            _loginChangedSource.onNext(new AuthenticationModel());
            AuthenticationStore.this.onSaveState();
        }

        public void confirmLogout(ConfirmLogoutModel data) {
            // The flag and the stream change together. clearConfirmLogout emits null, so
            // confirmLogout subscribers must accept null.
            hasConfirmLogout = true;
            _confirmLogoutChangedSource.onNext(data);
        }

        public void clearConfirmLogout() {
            hasConfirmLogout = false;
            _confirmLogoutChangedSource.onNext(null);
        }

        public void forceLogout() {
            // Unlike logout, this only signals the logout stream; the model, temporary token and
            // file are left unchanged.
            _logoutChangedSource.onNext(true);
        }

        public void updateDeviceInfo(String deviceIdentifier, String pushNotificationToken) {
            // Not saved here; these values reach the file only on the next save.
            this.deviceIdentifier = deviceIdentifier;
            this.pushNotificationToken = pushNotificationToken;
        }

        public void updateRestriction(List<RestrictModel> restrictions) {
            // Copies the list, so later changes to the caller's list do not touch the stored
            // state. The argument must not be null.
            this.restrictions = new ArrayList<>(restrictions);
            _restrictionSource.onNext(this.restrictions);
            AuthenticationStore.this.onSaveState();
        }

        //region private
        private void _processFirstLogin() {
            // moves the user to the front of the known users; unknown users are first logins
            String userId = model.user.getId();
            // Example: with userIds [a, b], logging in as b gives index 1, the list becomes [b, a]
            // and first login is false. Logging in as c gives index -1, the list becomes [c, b, a]
            // and first login is true.
            int index = userIds.indexOf(userId);
            if(index >= 0){
                userIds.remove(index);
            }
            instance.state.userIds.add(0, userId);

            _isFirsLogin = index < 0;
        }
        //endregion
        //endregion
    }
    //endregion
}
