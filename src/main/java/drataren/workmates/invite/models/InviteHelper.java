/*
 * Fetches an invite link from the web API and reads error messages from failed responses, parsing
 * both with JsonHelper. Both link methods issue the same GET, map the JSON body to InviteLink and
 * emit its url once. They do the network work on a new thread and deliver the result on the main
 * thread.
 */
package drataren.workmates.invite.models;

import drataren.android.network.HttpResult;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InviteHelper {
    public static Observable<String> createObsForInviteLink() {
        return NetworkHelper.rx_2.get(WebApiUrl.getInviteLinkUrl()).flatMap(new Func1<HttpResult<String>, Observable<String>>() {
            @Override
            public Observable<String> call(HttpResult<String> response) {
                // If parsing yields null, reading url throws inside flatMap, and the subscriber
                // receives the exception through onError.
                InviteLink inviteLink = JsonHelper.deSerialize(InviteLink.class, response.data, null);
                return Observable.just(inviteLink.url);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same request and mapping as createObsForInviteLink.
     */
    public static Observable<String> createObsForInviteLinkTrailPlan() {
        return NetworkHelper.rx_2.get(WebApiUrl.getInviteLinkUrl()).flatMap(new Func1<HttpResult<String>, Observable<String>>() {
            @Override
            public Observable<String> call(HttpResult<String> response) {
                InviteLink inviteLink = JsonHelper.deSerialize(InviteLink.class, response.data, null);
                return Observable.just(inviteLink.url);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public static String getInviteError(HttpResult<String> response) {
        String rs = null;
        // A null response is parsed as null data; the method returns null whenever no error
        // message can be read.
        String data = response == null ?null: response.data;
        InviteError inviteError = JsonHelper.deSerialize(InviteError.class, data, null);

        if(inviteError != null && inviteError.error!=null){
            rs = inviteError.error.message;
        }

        return rs;
    }
}
