/*
 * Keeps the app's settings, policy documents, policy acceptance flags, inbox notification
 * preferences and related tenant data in memory, publishes each piece through Rx subjects, and
 * persists them to a file. Callers change data through the inner State's update methods. Most of
 * these change a field, emit the new value on the matching subject, and then call onSaveState,
 * which writes the array built by onSave. On startup, initState loads that file and onInitState
 * rebuilds State from the array by position, so both methods must list fields in the same order.
 * Public queries read State directly and answer false, null or a default when State is not yet
 * built.
 */
package drataren.workmates.setting.store;

import java.util.Date;

import drataren.android.redux.Config;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.storage.file.RxFile;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.AdministratorSettingModel;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantApplicationSettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.actions.AcceptPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.AcceptTermConditionAction;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncInboxSettingAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.setting.store.actions.UpdateInboxEmailAction;
import drataren.workmates.setting.store.actions.UpdateInboxPushAction;
import drataren.workmates.setting.store.actions.UpdateSettingsAction;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Shared through the static instance; as a NetworkStore it reacts to the network coming back by
 * re-syncing the policy documents.
 */
public class SettingStore extends MemoryStore<SettingStore.State> implements NetworkStore
{
    /**
     * Mutable snapshot owned by the store. As an inner class it writes straight to the outer
     * store's subjects and save method, so it is only built by the store itself in onInitState.
     */
    public class State {
        protected SettingsModel settingModel            = new SettingsModel();
        protected ExtraSettingModel extraSettingModel   = new ExtraSettingModel();
        protected CoreHrPresentAPIModel presentAPIModel = new CoreHrPresentAPIModel();
        protected boolean hasMandatory                  = false;

        /**
         * Null until loaded from file or set by an update; the tmp pair is stored and published
         * separately from the accepted pair.
         */
        protected PolicyModel privacyModel, termConditionModel, tmpPrivacyModel, tmpTermConditionModel;
        /**
         * Defaults to true, so with no saved value the user counts as having accepted both.
         */
        protected boolean acceptPrivacy = true, acceptTermCondition = true;
        protected InboxSettingModel inboxSettingModel = new InboxSettingModel();

        /**
         * Maps one switch to its field; the three task flags are string fields, so the boolean is
         * stored as "true" or "false". It marks the store changed and emits the whole model but
         * does not write the file, so the change reaches disk only with a later save call.
         */
        public void updateValue(UpdateSettingsAction.SettingType settingType, boolean flag) {
            _isChanged = true;

            switch (settingType) {
                case chat:
                    settingModel.push.chats = flag;
                    break;
                case mention:
                    settingModel.push.mentions = flag;
                    break;
                case comment:
                    settingModel.push.comments = flag;
                    break;
                case reaction:
                    settingModel.push.reactions = flag;
                    break;
                case dueReminder:
                    settingModel.push.dueSoonReminders = String.valueOf(flag);
                    break;
                case newTask:
                    settingModel.push.newTasks = String.valueOf(flag);
                    break;
                case updateTaskStatus:
                    settingModel.push.updatedTaskStatus = String.valueOf(flag);
                    break;
                case weeklyDigest:
                    settingModel.email.weeklyDigest = flag;
                    break;
                case feedUpdate:
                    settingModel.email.feedNotifications = flag;
                    break;
                case sound:
                    settingModel.soundsApp = flag;
                    break;
            }

            // Publish subject, so only subscribers already attached through settingModel(...)
            // receive this emission.
            _settingSource.onNext(settingModel);
        }
        public void updateModel(SettingsModel newModel) {
            if(newModel == null) return;

            _isChanged = true;

            // Carries the current soundsApp into the incoming model, so replacing the model does
            // not overwrite the sound switch set through updateValue(sound). Example: sound is
            // off, and a new model arrives with soundsApp true; the stored model ends up with
            // false.
            if(settingModel != null)
                newModel.soundsApp = settingModel.soundsApp;
            settingModel = newModel;
            _settingSource.onNext(settingModel);

            onSaveState();
        }
        /**
         * Replaces and emits the extra model but does not save to file; a null model is ignored.
         */
        public void updateExtraModel(ExtraSettingModel newModel) {
            if(newModel == null) return;

            extraSettingModel = newModel;
            _extraSettingSource.onNext(extraSettingModel);
        }
        /**
         * Accepts null and stores it as is; onNextSource later replays that same value.
         */
        public void updateCoreHrPresentModel(CoreHrPresentAPIModel model) {
            this.presentAPIModel = model;
            _coreHrPresentSource.onNext(model);

            onSaveState();
        }

        /**
         * Only emits on acceptPolicy. No field holds the value, so the save writes otherwise
         * unchanged state, and late subscribers never see it.
         */
        public void updatePolicy(Boolean isAccepted) {
            _acceptPolicySource.onNext(isAccepted);

            onSaveState();
        }
        public void updatePrivacyPolicy(PolicyModel item) {
            privacyModel = item;
            _privacySource.onNext(privacyModel);

            onSaveState();
        }
        public void updateTermCondition(PolicyModel item) {
            termConditionModel = item;
            _termConditionSource.onNext(termConditionModel);

            onSaveState();
        }
        public void updateTmpTermCondition(PolicyModel item) {
            tmpTermConditionModel = item;
            _tmpTermConditionSource.onNext(tmpTermConditionModel);

            onSaveState();
        }
        public void updateTmpPrivacyPolicy(PolicyModel item) {
            tmpPrivacyModel = item;
            _tmpPrivacySource.onNext(tmpPrivacyModel);

            onSaveState();
        }
        public void acceptPrivacy(boolean accept) {
            acceptPrivacy = accept;
            _acceptPrivacySource.onNext(acceptPrivacy);

            onSaveState();
        }
        public void acceptTermCondition(boolean accept) {
            acceptTermCondition = accept;
            _acceptTermSource.onNext(acceptTermCondition);

            onSaveState();
        }
        /**
         * Resets the settings, all four policy models and both accept flags, then replays every
         * behavior subject. The inbox, extra and present models and hasMandatory keep their
         * values, and nothing is written to file or sent on _settingSource here.
         */
        public void clearState(){
            settingModel = new SettingsModel();
            termConditionModel = privacyModel = tmpTermConditionModel = tmpPrivacyModel = null;
            acceptPrivacy = acceptTermCondition = true;

            onNextSource();
        }
        public void updateInboxSetting(InboxSettingModel model) {
            if(model==null) return;
            inboxSettingModel = model;
            _inboxSettingSource.onNext(inboxSettingModel);

            onSaveState();
        }
        /**
         * Mutates the current model in place, so subscribers holding the previously emitted
         * reference see the same object change.
         */
        public void updateInboxPushSetting(boolean push) {
            inboxSettingModel.push = push;
            _inboxSettingSource.onNext(inboxSettingModel);

            onSaveState();
        }
        public void updateInboxEmailSetting(boolean email) {
            inboxSettingModel.email = email;
            _inboxSettingSource.onNext(inboxSettingModel);

            onSaveState();
        }
        public void updateMandatory(boolean hasMandatory) {
            // Skips the file write when the flag is unchanged.
            if(this.hasMandatory == hasMandatory) return;

            this.hasMandatory = hasMandatory;
            onSaveState();
        }

        /**
         * Publish-only events that are neither stored in State nor saved, so subscribers that join
         * after the emission miss them.
         */
        public void updateAcceptInvite(AcceptInviteModel model) {
            _acceptInviteSource.onNext(model);
        }

        public void updateSignUpInvite(SetupTokenModel model){
            _setupTokenSource.onNext(model);
        }
    }

    /**
     * Set by updateValue and updateModel and never cleared in this class, so hasChanged reports
     * true from the first such change on.
     */
    private boolean _isChanged;
    /**
     * Null until initState runs; onSaveState skips the write before then.
     */
    private RxFile _rxFile;
    /**
     * A publish subject rather than a behavior subject, so settingModel(...) supplies the current
     * value itself before relaying later ones.
     */
    private PublishSubject<SettingsModel> _settingSource            = PublishSubject.create();
    private BehaviorSubject<CoreHrPresentAPIModel> _coreHrPresentSource = BehaviorSubject.create();

    private BehaviorSubject<ExtraSettingModel> _extraSettingSource     = BehaviorSubject.create();
    public final Observable<ExtraSettingModel> obsExtraSetting = _extraSettingSource.asObservable();

    private BehaviorSubject<PolicyModel> _privacySource                        = BehaviorSubject.create();
    public final Observable<PolicyModel> obsPrivacy                     = _privacySource.asObservable();

    private BehaviorSubject<PolicyModel> _termConditionSource                     = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTermCondition                    = _termConditionSource.asObservable();

    private PublishSubject<Boolean> _acceptPolicySource                    = PublishSubject.create();
    public final Observable<Boolean> acceptPolicy                           = _acceptPolicySource.asObservable();

    private BehaviorSubject<Boolean> _acceptPrivacySource                      = BehaviorSubject.create();
    public final Observable<Boolean> obsAcceptPrivacy                     = _acceptPrivacySource.asObservable();

    private BehaviorSubject<Boolean> _acceptTermSource                = BehaviorSubject.create();
    public final Observable<Boolean> obsAcceptTermCondition           = _acceptTermSource.asObservable();

    private BehaviorSubject<PolicyModel> _tmpTermConditionSource                  = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTmpTermCondition                 = _tmpTermConditionSource.asObservable();
    private BehaviorSubject<PolicyModel> _tmpPrivacySource                  = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTmpPrivacy                 = _tmpPrivacySource.asObservable();

    private BehaviorSubject<InboxSettingModel> _inboxSettingSource              = BehaviorSubject.create();
    public final Observable<InboxSettingModel> inboxSetting              = _inboxSettingSource.asObservable();

    private final PublishSubject<AcceptInviteModel> _acceptInviteSource = PublishSubject.create();
    public final Observable<AcceptInviteModel> obsAcceptInvite = _acceptInviteSource.asObservable();
    private final PublishSubject<SetupTokenModel> _setupTokenSource = PublishSubject.create();
    public final Observable<SetupTokenModel> obsSetupToken = _setupTokenSource.asObservable();

    /**
     * Created eagerly when the class is loaded.
     */
    public static final SettingStore instance = new SettingStore();

    /**
     * Rebuilds State from the loaded array by index, checking length and type for each slot, so a
     * short, malformed or missing array falls back to defaults. Example: an array of 8 elements
     * fills slots 0 to 7 and leaves presentAPIModel, extraSettingModel and hasMandatory at their
     * defaults. Null from a load error becomes an empty array, so every field takes its default.
     */
    private void onInitState(Object data, Action0 completed) {
        state = new State();

        Object[] arrObj = (data instanceof Object[]) ? (Object[]) data: new Object[]{};

        state.settingModel     = arrObj.length > 0 && arrObj[0] instanceof SettingsModel            ? (SettingsModel)arrObj[0]      : state.settingModel;
        state.privacyModel            = arrObj.length > 1 && arrObj[1] instanceof PolicyModel            ? (PolicyModel)arrObj[1]       : state.privacyModel;
        state.termConditionModel      = arrObj.length > 2 && arrObj[2] instanceof PolicyModel        ? (PolicyModel)arrObj[2]        : state.termConditionModel;
        // A missing or non-Boolean slot means accepted, matching the field defaults.
        state.acceptPrivacy           = arrObj.length > 3 && arrObj[3] instanceof Boolean                ? (Boolean)arrObj[3]             : true;
        state.acceptTermCondition     = arrObj.length > 4 && arrObj[4] instanceof Boolean                ? (Boolean)arrObj[4]             : true;
        state.tmpPrivacyModel         = arrObj.length > 5 && arrObj[5] instanceof PolicyModel        ? (PolicyModel)arrObj[5]        : state.tmpPrivacyModel;
        state.tmpTermConditionModel   = arrObj.length > 6 && arrObj[6] instanceof PolicyModel    ? (PolicyModel)arrObj[6]       : state.tmpTermConditionModel;
        state.inboxSettingModel       = arrObj.length > 7 && arrObj[7] instanceof InboxSettingModel         ? (InboxSettingModel)arrObj[7]              : state.inboxSettingModel;
        state.presentAPIModel         = arrObj.length > 8 && arrObj[8] instanceof CoreHrPresentAPIModel            ? (CoreHrPresentAPIModel) arrObj[8]         : state.presentAPIModel;
        state.extraSettingModel       = arrObj.length > 9 && arrObj[9] instanceof ExtraSettingModel                        ? (ExtraSettingModel)arrObj[9]               : state.extraSettingModel;
        state.hasMandatory            = arrObj.length > 10 && arrObj[10] instanceof Boolean                ? (Boolean)arrObj[10]            : state.hasMandatory;

        // Signals completion before the subjects are replayed and before the tenant default below
        // is filled in.
        completed.call();
        onNextSource();

        // Gives a model without a tenant an empty tenant with admin and application settings.
        // After startup, settingModel(false) then emits the stored model instead of starting
        // GetSettingsAction, unless a later update brings a model without a tenant.
        if (state.settingModel.tenant == null){
            TenantSettingsModel tenant = new TenantSettingsModel();
            tenant.administratorSettings = new AdministratorSettingModel();
            tenant.applicationSettings = new TenantApplicationSettingsModel();
            state.settingModel.tenant = tenant;
        }
        SettingHelper.updateNewSetting(state.settingModel);
    }

    @Override
    protected void initState(final Action0 completed) {
        // The store file lives in the configured disk directory, named after this class's simple
        // name. The error branch still builds a defaulted State, so completed is called on both
        // paths.
        _rxFile = new RxFile(Config.diskStorageDirectory, getClass().getSimpleName());
        _rxFile.obsLoad(null).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onInitState(o, completed);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onInitState(null, completed);
            }
        });
    }

    @Override
    protected void onSaveState() {
        // Each call writes the whole snapshot from onSave, not just the field that changed.
        if (_rxFile != null)
            _rxFile.obsSave(onSave()).subscribe();
    }

    @Override
    protected boolean hasChanged(Date lastTime) {
        // Ignores lastTime and returns the flag alone.
        return _isChanged;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // The cancel rules keep a second fetch, acceptance or policy sync from being dispatched
        // while one of the same kind is processing. The sequence rules pair the settings get and
        // update actions and the inbox sync and update actions, each pair listed in both
        // directions.
        return new Rule[]{
                new CancelDispatchingRule(GetSettingsAction.class),
                new CancelDispatchingRule(AcceptPrivacyPolicyAction.class),
                new CancelDispatchingRule(AcceptTermConditionAction.class),
                new CancelDispatchingRule(SyncPrivacyPolicyAction.class),
                new CancelDispatchingRule(SyncTermConditionAction.class),

                new SequenceRule(UpdateSettingsAction.class, GetSettingsAction.class),
                new SequenceRule(GetSettingsAction.class, UpdateSettingsAction.class),
                new SequenceRule(SyncInboxSettingAction.class, UpdateInboxPushAction.class),
                new SequenceRule(UpdateInboxPushAction.class, SyncInboxSettingAction.class),
                new SequenceRule(SyncInboxSettingAction.class, UpdateInboxEmailAction.class),
                new SequenceRule(UpdateInboxEmailAction.class, SyncInboxSettingAction.class),
        };
    }

    /**
     * Slot order defines the file format: index i here must match index i read in onInitState. New
     * fields belong at the end, since missing trailing slots fall back to defaults when read.
     */
    protected Object onSave() {
        return new Object[]{
                state.settingModel,
                state.privacyModel,
                state.termConditionModel,
                state.acceptPrivacy,
                state.acceptTermCondition,
                state.tmpPrivacyModel,
                state.tmpTermConditionModel,
                state.inboxSettingModel,
                state.presentAPIModel,
                state.extraSettingModel,
                state.hasMandatory
        };
    }

    /**
     * Pushes the current State values, nulls included, to every behavior subject, so new and
     * existing subscribers see the same snapshot. _settingSource and the publish-only subjects are
     * not touched.
     */
    protected void onNextSource(){
        _privacySource.onNext(state.privacyModel);
        _termConditionSource.onNext(state.termConditionModel);
        _extraSettingSource.onNext(state.extraSettingModel);
        _acceptPrivacySource.onNext(state.acceptPrivacy);
        _acceptTermSource.onNext(state.acceptTermCondition);
        _tmpPrivacySource.onNext(state.tmpPrivacyModel);
        _tmpTermConditionSource.onNext(state.tmpTermConditionModel);
        _inboxSettingSource.onNext(state.inboxSettingModel);
        _coreHrPresentSource.onNext(state.presentAPIModel);
    }

    public void onNetworkTurnOn()
    {
        // On reconnect both policy documents are re-synced before the paused dispatcher resumes.
        new SyncTermConditionAction(null, true).start();
        new SyncPrivacyPolicyAction(true).start();

        dispatcher.resume();
    }

    public void onNetworkTurnOff()
    {
    }

    public static final String BLANK_URL = "about:blank";


    /**
     * Settings Model
     */
    public Observable<SettingsModel> settingModel(final boolean isCached){
        // Waits for obsReady, then for each subscriber: with isCached false it emits the stored
        // model if that has a tenant, otherwise it starts GetSettingsAction and waits for its
        // result. With isCached true it emits nothing at first. Either way it then relays later
        // emissions from _settingSource, such as those from updateModel and updateValue.
        return obsReady.flatMap(done -> Observable.create((Observable.OnSubscribe<SettingsModel>) subscriber -> {
            if (!isCached) {
                if (state.settingModel != null && state.settingModel.tenant != null)
                    subscriber.onNext(state.settingModel);
                else
                    new GetSettingsAction().start();
            }

            _settingSource.subscribe(subscriber);
        }));
    }

    public Observable<CoreHrPresentAPIModel> coreHrPresentAPIModelObservable(){
        // Waits for readiness, then hands out the behavior subject, so the latest model, whether
        // loaded or updated, is replayed at once.
        return obsReady.flatMap(new Func1<Boolean, Observable<CoreHrPresentAPIModel>>() {
            @Override
            public Observable<CoreHrPresentAPIModel> call(Boolean f) {
                return _coreHrPresentSource.asObservable();
            }
        });
    }

    public boolean getSoundOn(){
        // Sound counts as on before State exists.
        return state == null || state.settingModel.soundsApp;
    }
    public SettingsModel getSettingsModel(){
        // Before init this returns a new empty model on each call that is stored nowhere, so
        // changes made to it are lost.
        return state != null ? state.settingModel : new SettingsModel();
    }

    public boolean isWorkmateTenant(){
        // This and the feature queries below return false before init or when any object in the
        // chain is null.
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isWorkmateTenant();
    }

    public boolean isCustomWithWMEnabled(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isNotWMTenantAndWMEnabled();
    }

    public boolean hasSubscriptionPlan(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && !StringHelper.isEmpty(state.settingModel.tenant.subscriptionPlan);
    }

    public boolean isTimeOffEnabled(){
        return state != null && state.settingModel != null && state.settingModel.isTimeOffEnabled();
    }

    public boolean isChannelEnabled(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isChannelEnabled();
    }

    public boolean isChatEnabled(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isChatEnabled;
    }

    public boolean isMessageEnabled(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isMessagingEnabled;
    }

    public boolean isWorkmatesEnabled(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.isWorkmatesEnabled();
    }

    public boolean isShowDirectory(){
        return state != null && state.settingModel != null && state.settingModel.tenant != null && state.settingModel.tenant.showDirectory;
    }

    public boolean isKudosWithReward(){
        return state != null && state.settingModel != null && state.settingModel.isKudosWithRewards();
    }

    public boolean isSkillEnabled(){
        // Reads the extra settings model, not the main settings model.
        return state != null && state.extraSettingModel != null && state.extraSettingModel.tenant != null && state.extraSettingModel.tenant.isEmployeeSkillSectionEnabled;
    }

    public boolean hasMandatory() {
        return state != null && state.hasMandatory;
    }

    public ExtraSettingModel getExtraSetting() {
        // Returns null before init, unlike getSettingsModel, which returns an empty model.
        return state != null ? state.extraSettingModel  : null;
    }

    public boolean isTestTenant() {
        return state != null && state.settingModel != null && state.settingModel.tenant!= null && state.settingModel.tenant.isTestTenant;
    }
}
