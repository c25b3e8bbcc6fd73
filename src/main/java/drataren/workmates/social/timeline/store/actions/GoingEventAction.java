/*
 * Records the user's attendance answer for an event post. applyChange builds a GoingEventResult
 * and immediately applies it to the company event, the social store and the feed.
 * backgroundExecutor then sends the answer to the server: a DELETE for None and a PUT for the
 * other values. Both requests map to an empty observable, so no result comes back and
 * applyChangeOnBackground has nothing to do.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.action.UpdateCompanyEventAction;
import drataren.workmates.kotlin.feed.action.UpdateEventAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.GoingEventModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class GoingEventAction extends AsyncActionBase<SocialStore.State, GoingEventAction.GoingEventResult> {
    private String _groupId;
    private String _postId;
    private GoingType _type;

    public GoingEventAction(String groupId, String postId, GoingType type) {
        _groupId = groupId;
        _postId = postId;
        _type = type;
    }

    //region AsyncActionBase override
    @Override
    protected void applyChange(SocialStore.State state) {
        GoingEventResult result = new GoingEventResult(_postId, _type);

        new UpdateCompanyEventAction(result).start();
        // Set on the group's list, and for group events also on the null-group list.
        state.setGoingEvent(_groupId, result);

        if (!StringHelper.isEmpty(_groupId)) {
            state.setGoingEvent(null, result);
        }

        new UpdateEventAction(_groupId, result).start();
    }

    @Override
    protected Observable<GoingEventResult> backgroundExecutor() {
        // None clears the answer by deleting the event action for the post.
        if (_type == GoingType.None) {
            return NetworkHelper.rx_2.delete(WebApiUrl.getSocialEventActionUrl(_postId)).flatMap(new Func1<HttpResult<String>, Observable<GoingEventResult>>() {
                @Override
                public Observable<GoingEventResult> call(HttpResult<String> result) {
                    return Observable.empty();
                }
            });
        }

        // Any other value is sent as its enum name, for example "Attending".
        GoingEventModel model = new GoingEventModel(_type.toString());
        return NetworkHelper.rx_2.put(WebApiUrl.getSocialEventActionUrl(_postId), JsonHelper.serialize(model)).flatMap(new Func1<HttpResult<String>, Observable<GoingEventResult>>() {
            @Override
            public Observable<GoingEventResult> call(HttpResult<String> result) {
                return Observable.empty();
            }
        });

    }

    /**
     * Left empty because both request paths complete without emitting a result.
     */
    @Override
    protected void applyChangeOnBackground(SocialStore.State state, GoingEventResult goingEventResult) {
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
    //endregion

    public enum GoingType {Attending, NotAttending, None}

    /**
     * Post id and answer as passed to the company event, social store and feed actions.
     */
    public class GoingEventResult {
        public String postId;
        public GoingType type;

        public GoingEventResult(String postId, GoingType type) {
            this.postId = postId;
            this.type = type;
        }
    }
}
