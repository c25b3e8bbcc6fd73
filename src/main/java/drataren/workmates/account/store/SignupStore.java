/*
 * A process-wide store that keeps signup data, profile data and the last password-validation error
 * in a Model, and reports each change on its own PublishSubject. Views subscribe to the read-only
 * Observables exposed beside each subject. Callers change state through State's methods, which
 * write the model field and then push the new value on the matching subject. Because
 * PublishSubject does not replay, a subscriber sees only values emitted after it subscribes.
 * getUpdatePasswordChanged instead gives a one-shot read of the stored error and then clears it.
 */
package drataren.workmates.account.store;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.model.SignupProfileModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

public class SignupStore extends MemoryStore<SignupStore.State> {

    /**
     * Sent by notifyCreateCompany and notifyCreateProfile on success, while failure sends an empty
     * string, so subscribers compare results against this constant.
     */
    public static final String HTTP_OK = "http_ok";
    private static SignupStore _instance;

    /**
     * Created with the field, so it already exists before the constructor body creates the other
     * subjects.
     */
    private final PublishSubject<String> _createSignUpToken = PublishSubject.create();
    public final Observable<String> obsCreateSignUp = _createSignUpToken.asObservable();

    /**
     * Mutable container written by State's methods. signupData and profile start as empty objects,
     * so updateSignupInfo can write into signupData without a null check, while errorModel starts
     * as null.
     */
    public class Model {
        protected SignupDataModel signupData = new SignupDataModel();
        protected SignupProfileModel profile = new SignupProfileModel();
        protected ErrorModel errorModel;
        public SignupDataModel getSignupData(){
            return signupData;
        }
        public ErrorModel getErrorModel(){
            return errorModel;
        }
        public void clearErrorModel(){
            errorModel = null;
        }
    }

    public class State extends ReadyState<Model> {
        public State(Model model){
            super(model);
        }

        /**
         * Replaces the whole object, so subscribers that kept the earlier instance keep seeing the
         * old data.
         */
        public void updateModel(SignupDataModel signupData){
            this.model.signupData = signupData;
            _modelChangedSource.onNext(model.signupData);
        }

        public void notifyCreateCompany(boolean valid){
            _createCompanySource.onNext(valid ? HTTP_OK : "");
        }

        public void updateProfile(SignupProfileModel profile){
            this.model.profile = profile;
            _profileSource.onNext(model.profile);
        }

        /**
         * An empty token causes no field change and no emission. Otherwise the signup is marked as
         * EMAIL type and the token is stored, then the data is sent on the same modelChanged
         * stream used by updateModel.
         */
        public void updateSignupInfo(String accessToken){
            if(!StringHelper.isEmpty(accessToken)){
                model.signupData.type = AccountHelper.SignUpType.EMAIL;
                model.signupData.apiSignupToken = accessToken;
                _modelChangedSource.onNext(model.signupData);
            }
        }

        public void notifyCreateProfile(boolean valid){
            _createProfileSource.onNext(valid ? HTTP_OK : "");
        }

        /**
         * Sends the current signup data again, unchanged, on modelProfileChanged, which is a
         * separate stream from modelChanged.
         */
        public void refeshSignupData(){
            _modelProfileChangedSource.onNext(model.signupData);
        }

        /**
         * A null error is stored and emitted just like a real one, and RoutingActivity reads a
         * null value as a successful validation.
         */
        public void validateUpdatePassword(ErrorModel errorModel){
            this.model.errorModel = errorModel;
            _validateUpdatePasswordSource.onNext(this.model.errorModel);
        }

        /**
         * Only emits the token; it is not written into the model.
         */
        public void updateCreateSignUpToken(String token){
            _createSignUpToken.onNext(token);
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards. The
     * constructor is public, so other instances can still be built next to it.
     */
    public static final SignupStore getInstance() {
        if (_instance == null) {
            _instance = new SignupStore();
        }
        return _instance;
    }

    //region Properties
    private PublishSubject<SignupDataModel> _modelChangedSource;
    public final Observable<SignupDataModel> modelChanged;//changes of general signup data like Token
    private PublishSubject<SignupDataModel> _modelProfileChangedSource;
    public final Observable<SignupDataModel> modelProfileChanged;//changes of creating profile steps
    private PublishSubject<SignupProfileModel> _profileSource;
    public final Observable<SignupProfileModel> profileChanged;//changes profile data
    private PublishSubject<String> _createCompanySource;
    public final Observable<String> createCompanyResult;//result of creating company
    private PublishSubject<String> _createProfileSource;
    public final Observable<String> createProfileResult;//result of creating profile
    private PublishSubject<ErrorModel> _validateUpdatePasswordSource;
    public final Observable<ErrorModel> validateUpdatePasswordChanged;//validate of updating password

    /**
     * Each subject stays private and is exposed only through asObservable, so subscribers cannot
     * push values into it.
     */
    public SignupStore(){
        state = new State(new Model());

        _modelChangedSource = PublishSubject.create();
        modelChanged = _modelChangedSource.asObservable();

        _modelProfileChangedSource = PublishSubject.create();
        modelProfileChanged = _modelProfileChangedSource.asObservable();

        _profileSource = PublishSubject.create();
        profileChanged = _profileSource.asObservable();

        _createCompanySource = PublishSubject.create();
        createCompanyResult = _createCompanySource.asObservable();

        _createProfileSource = PublishSubject.create();
        createProfileResult = _createProfileSource.asObservable();

        _validateUpdatePasswordSource = PublishSubject.create();
        validateUpdatePasswordChanged = _validateUpdatePasswordSource.asObservable();
    }
    //endregion

    public Observable<ErrorModel> getUpdatePasswordChanged(){
        // Each subscription receives the current error once and then clears it, so a later
        // subscriber gets null. onCompleted is never called.
        return Observable.create(new Observable.OnSubscribe<ErrorModel>() {

            @Override
            public void call(Subscriber<? super ErrorModel> subscriber) {
                subscriber.onNext(state.model().getErrorModel());
                state.model().clearErrorModel();
            }
        });
    }
}
