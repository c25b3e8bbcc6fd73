/*
 * Fills the signup store's profile from the third-party account chosen at signup. The ready-state
 * base passes the current signup model to the background step. That step picks a Google or
 * Microsoft profile lookup by signup type, and the resulting profile is then written into the
 * store state.
 */
package drataren.workmates.account.action;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.model.SignupProfileModel;
import drataren.workmates.account.store.SignupStore;

import rx.Observable;
import rx.Subscriber;

public class LoadThirdPartyProfileAction extends ReadyStateAsyncActionBase<SignupStore.State, SignupStore.Model, SignupProfileModel> {
    @Override
    protected void applyChangeOnBackground(SignupStore.State state, SignupProfileModel signupProfileModel) {
        state.updateProfile(signupProfileModel);
    }

    @Override
    protected StoreBase<SignupStore.State> getStore() {
        return SignupStore.getInstance();
    }

    @Override
    protected Observable<SignupProfileModel> backgroundExecutor(final SignupStore.Model model) {
        return Observable.create(new Observable.OnSubscribe<SignupProfileModel>() {
            @Override
            public void call(Subscriber<? super SignupProfileModel> subscriber) {
                // The lookup runs inside the subscribe callback, so the network work happens when
                // the observable is subscribed, not when it is built.
                SignupDataModel signupDataModel = model.getSignupData();
                SignupProfileModel profileModel;

                if (signupDataModel.type == AccountHelper.SignUpType.GOOGLE) {
                    profileModel = AccountHelper.getGoogleProfile(signupDataModel.thirdPartyToken);
                } else if (signupDataModel.type == AccountHelper.SignUpType.MICROSOFT) {
                    profileModel = AccountHelper.getOfficeProfile(signupDataModel.thirdPartyToken);
                } else {
                    // Any other signup type gets an empty profile instead of a lookup, so exactly
                    // one profile is still emitted before completion.
                    profileModel = new SignupProfileModel();
                }

                // The type is copied onto every profile, the empty one included, so the store
                // knows which signup path produced it.
                profileModel.type = signupDataModel.type;

                subscriber.onNext(profileModel);
                subscriber.onCompleted();
            }
        });
    }
}
