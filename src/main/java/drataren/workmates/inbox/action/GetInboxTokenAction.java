/*
 * Gets an inbox access token and connects the inbox client with it. A token already stored in
 * AuthStore is reused; otherwise one is fetched from the web API. When chat is disabled, null is
 * emitted instead, so nothing connects. A non-empty token connects InboxApp and is stored back in
 * AuthStore. Any error leads to a retry, with the retry delay set to 5000.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.model.AccessToken;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class GetInboxTokenAction extends AsyncActionBase<ThreadStore.State, String>
{
    private final String _mobileToken;

    public GetInboxTokenAction(String mobileToken)
    {
        _mobileToken = mobileToken;
        // Sets the retry delay held in the base class.
        sleepForNextRetry = 5000;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<String> backgroundExecutor()
    {
        // An empty mobile token fails at once; onError then asks for a retry.
        if (StringHelper.isEmpty(_mobileToken))
            return Observable.error(new Throwable());

        String authInboxToken = AuthStore.Companion.getInstance().getInboxToken();
        if (!StringHelper.isEmpty(authInboxToken))
            return !SettingStore.instance.isChatEnabled() ? Observable.just(null) : Observable.just(authInboxToken);

        // A response with no token object maps to null, which is then skipped like a disabled
        // chat.
        return !SettingStore.instance.isChatEnabled() ? Observable.just(null) : NetworkHelper.rx_2.get(AccessToken.class, WebApiUrl.getInboxAccessTokenUrl(), new AccessToken())
                .map(token -> token != null ? token.accessToken : null);
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, String inboxToken)
    {
        // An empty or null token neither connects the client nor replaces the stored token.
        if (!StringHelper.isEmpty(inboxToken)) {
            InboxApp.connect(inboxToken);
            AuthStore.Companion.getInstance().setInboxToken(inboxToken);
        }
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberOfAttempts)
    {
        // Every non-null error asks for a retry, and numberOfAttempts is not looked at.
        return error != null ? ErrorDecision.RETRY : ErrorDecision.COMPLETE;
    }
}
