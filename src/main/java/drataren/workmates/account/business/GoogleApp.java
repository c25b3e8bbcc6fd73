/*
 * Runs Google Sign-In and returns an Observable carrying the account's ID token and email as an
 * AccessTokenResult for third-party login. It signs out any previously signed-in Google account,
 * then launches the sign-in intent when the Observable is subscribed. A successful result is
 * emitted once, a cancelled one as null, and failures as errors.
 */
package drataren.workmates.account.business;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleApp {

    public static Observable<ThirdPartyLoginAction.AccessTokenResult> getAccessToken(ActivityBase activity) {
        // A null activity yields an Observable that errors at once with an empty-message
        // ActionThrowable.
        if (activity == null)
            return Observable.error(new ActionThrowable(""));

        String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        // requestIdToken makes the returned account carry an ID token for the server client id,
        // and requestEmail fills getEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        try {
            // signOut returns a Task that is not awaited; only exceptions thrown synchronously are
            // caught here.
            mGoogleSignInClient.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Observable.create(emitter -> {
            try {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // A cancelled or failed activity result emits null and then completes,
                            // so subscribers must treat null as no sign-in.
                            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                                try {
                                    String token = null;
                                    Intent data = result.getResultData();
                                    Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                                    // getResult throws when sign-in failed; the catch below
                                    // reports that as an error carrying its message.
                                    GoogleSignInAccount account = completedTask.getResult();
                                    if (account != null)
                                        token = account.getIdToken();

                                    if (StringHelper.isEmpty(token)) {
                                        emitter.onError(new Exception("Id Token is empty"));
                                        return;
                                    }

                                    ThirdPartyLoginAction.AccessTokenResult accessTokenResult = new ThirdPartyLoginAction.AccessTokenResult();
                                    accessTokenResult.email = account.getEmail();
                                    accessTokenResult.token = token;
                                    emitter.onNext(accessTokenResult);
                                    emitter.onCompleted();
                                } catch (Throwable ex) {
                                    emitter.onError(new Exception(ex.getMessage()));
                                }
                            } else {
                                emitter.onNext(null);
                                emitter.onCompleted();
                            }
                        });
            } catch (Throwable e) {
                emitter.onError(new Exception(e.getMessage()));
            }
        });
    }
}
