/*
 * Sends the profile entered during signup. It reads the signup API token from the store model,
 * optionally uploads a picture, then PUTs the serialized person to the signup profile URL. The
 * PUT's success flag goes to the store's notifyCreateProfile. An image path takes priority over a
 * bitmap, and with neither only the PUT runs.
 */
package drataren.workmates.account.action;

import android.graphics.Bitmap;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.people.models.SignUpPeople;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class UpdateSignupProfileAction extends ReadyStateAsyncActionBase<SignupStore.State, SignupStore.Model, Boolean> {

    private SignUpPeople _people;
    /**
     * Either image source may be absent; the path is checked for emptiness and the bitmap for
     * null.
     */
    private String _imgPath;
    private Bitmap _bitmap;

    public UpdateSignupProfileAction(SignUpPeople people, String imgPath, Bitmap bitmap) {
        _people = people;
        _imgPath = imgPath;
        _bitmap = bitmap;
    }

    @Override
    protected void applyChangeOnBackground(SignupStore.State state, Boolean result) {
        state.notifyCreateProfile(result);
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected Observable<Boolean> backgroundExecutor(SignupStore.Model model) {

        // The same signup token builds both the image upload URL and the profile URL.
        final String apiSignupToken = model.getSignupData().apiSignupToken;
        // Built once and used as the continuation of whichever branch runs below.
        final Observable<Boolean> profileObservable = NetworkHelper.rx.put(
                WebApiUrl.getSignUpProfileUrl(apiSignupToken),
                JsonHelper.serialize(_people)).flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final HttpResult<String> result) {
                // Only the PUT's success flag is emitted; the response body is dropped.
                return Observable.just(result.isSuccess());
            }
        });

        if (!StringHelper.isEmpty(_imgPath)) {
            // The upload's response is not inspected: each emission moves on to the profile PUT,
            // so only the PUT decides the reported result.
            return NetworkHelper.rx.apiPostImage(
                    WebApiUrl.getSignUpImageUploadUrl(apiSignupToken),
                    null,
                    _imgPath,
                    624,
                    624).flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(HttpResult<String> stringHttpResult) {
                    return profileObservable;
                }
            });

        } else if (_bitmap != null) {
            // Same chaining as the path branch, with the bitmap as the image source.
            return NetworkHelper.rx.apiPostImage(
                    WebApiUrl.getSignUpImageUploadUrl(apiSignupToken),
                    null,
                    _bitmap,
                    624,
                    624).flatMap(new Func1<HttpResult<String>, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(HttpResult<String> stringHttpResult) {
                    return profileObservable;
                }
            });
        } else {
            return profileObservable;
        }
    }
}
