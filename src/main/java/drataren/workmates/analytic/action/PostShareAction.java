/*
 * Records that a post was shared through another app. The constructor labels the share with an app
 * name derived from the target package, and the background step hands the item to
 * SocialItemHelper.postShare. Like AnalyticAction, it uses AnalyticStore, changes no state with
 * the result, and pauses only on unknown-host errors.
 */
package drataren.workmates.analytic.action;

import java.io.Serializable;
import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.analytic.store.AnalyticStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.PostShareModel;

import rx.Observable;

public class PostShareAction extends AsyncActionBase<AnalyticStore.State, PostShareModel> implements Serializable {

    private PostShareItem _shareItem;

    public PostShareAction(PostShareItem shareItem, String packageName) {
        // The caller's item is kept by reference, so the appName written below also changes the
        // object the caller holds.
        _shareItem = shareItem;

        if (shareItem == null) {
            return;
        }

        // Known packages map to a fixed label; for example, "com.twitter.android" gives "Twitter".
        // Any other package gives "Other", which overwrites whatever appName the item was built
        // with.
        _shareItem.appName = StringHelper.equals(packageName, "com.facebook.katana") ? "Facebook" :
            StringHelper.equals(packageName, "com.twitter.android") ? "Twitter" :
            StringHelper.equals(packageName, "com.linkedin.android") ? "LinkedIn" :
            StringHelper.equals(packageName, "com.google.android.gm") ? "Email" : "Other";
    }

    @Override
    protected Observable<PostShareModel> backgroundExecutor() {
        // With no item there is nothing to post, and null is returned instead of an Observable.
        return _shareItem == null ? null : SocialItemHelper.postShare(_shareItem);
    }

    @Override
    protected void applyChangeOnBackground(AnalyticStore.State state, PostShareModel model) {

    }

    @Override
    protected StoreBase<AnalyticStore.State> getStore() {
        return StoreFactory.get(AnalyticStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int requestCount) {
        if (error instanceof UnknownHostException) {
            return ErrorDecision.PAUSE;
        }

        return ErrorDecision.COMPLETE;
    }
}
