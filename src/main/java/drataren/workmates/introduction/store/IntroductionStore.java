/*
 * Process-wide in-memory store for the introduction screens, created lazily by instance(). Actions
 * change the inner State, and its setters push each change to a subject that screens observe
 * through the public streams. The login, password and verify-email streams are PublishSubjects, so
 * a subscriber only sees values emitted after it subscribes. News uses a BehaviorSubject instead,
 * which replays the latest list to new subscribers and also backs getNewsModel.
 */
package drataren.workmates.introduction.store;

import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.introduction.model.ChangePasswordModel;
import drataren.workmates.introduction.model.NewsModel;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class IntroductionStore extends MemoryStore<IntroductionStore.State> {
    private static IntroductionStore _instance;

    /**
     * Non-static inner class, so its setters can reach the enclosing store's subjects.
     */
    public class State {
        protected String signInEmail;
        protected String signUpEmail;
        protected ChangePasswordModel changePasswordModel;
        protected List<NewsModel> newsModels;

        public void setLoginEmail(String signInEmail) {
            this.signInEmail = signInEmail;
            _loginSource.onNext(this.signInEmail);
        }

        public void setChangePasswordModel(ChangePasswordModel changePasswordModel) {
            this.changePasswordModel = changePasswordModel;
            _passwordSource.onNext(this.changePasswordModel);
        }

        /**
         * The email is only emitted and is not kept in any field.
         */
        public void setVerifyEmail(String email) {
            _verifyEmailSource.onNext(email);
        }

        public void updateNewsAction(List<NewsModel> newsModels) {
            // A null list is ignored, which leaves the previous news in place and emits nothing.
            if(newsModels != null) {
                this.newsModels = newsModels;
                _newsSource.onNext(newsModels);
            }
        }

        public List<NewsModel> getNewsInfo() {
            return newsModels;
        }
    }

    private PublishSubject<String> _loginSource;
    public final Observable<String> loginChanged;

    private PublishSubject<ChangePasswordModel> _passwordSource;
    public final Observable<ChangePasswordModel> passwordChanged;

    private PublishSubject<String> _verifyEmailSource;
    public final Observable<String> verifyEmailChanged;

    private final BehaviorSubject<List<NewsModel>> _newsSource = BehaviorSubject.create();
    public final Observable<List<NewsModel>> obsNews = _newsSource.asObservable();

    public List<NewsModel> getNewsModel(){
        // Returns null until the first news list has been emitted.
        return  _newsSource.getValue();
    }

    public IntroductionStore(){
        state = new State();
        _loginSource = PublishSubject.create();
        loginChanged = _loginSource.asObservable();

        _passwordSource =  PublishSubject.create();
        passwordChanged = _passwordSource.asObservable();

        _verifyEmailSource =  PublishSubject.create();
        verifyEmailChanged = _verifyEmailSource.asObservable();
    }

    public static IntroductionStore instance(){
        // The first call creates the single store, and later calls return that same object.
        if(_instance == null){
            _instance = new IntroductionStore();
        }
        return _instance;
    }
}
