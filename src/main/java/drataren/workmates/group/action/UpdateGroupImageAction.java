/*
 * Creates or edits a group on the server, first uploading a header image when a path is given,
 * then adds the group to the store. With an image, the returned resource id is written into the
 * group header before saving. The group object is changed in place, and that same object reaches
 * the store.
 */
package drataren.workmates.group.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.ResourceModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class UpdateGroupImageAction extends AsyncActionBase<GroupStore.State, Group> {

    protected Group group;
    protected String imgPath;

	public Group getGroup() {
		return group;
	}

	public UpdateGroupImageAction(Group group, String imgPath) {
        this.group = group;
        this.imgPath = imgPath;
		// Dereferences group, so it must not be null; a group with an id is logged as an edit, and
		// one without as a creation.
		new AnalyticAction(AnalyticType.Channels, !StringHelper.isEmpty(this.group.id) ? LocalizeUtil.localize.editChannel() : LocalizeUtil.localize.createChannel()).start();
	}

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<Group> backgroundExecutor() {
	    if(StringHelper.isEmpty(imgPath)) return _obsActions();
	    return Observable.create((Subscriber<? super ResourceModel> subscriber) -> {
		    HttpResult<String> result = NetworkHelper.apiPostImage(WebApiUrl.getUploadOriginalResourceUrl(), null, imgPath, 2048, 2048);
		    // A failed or missing upload result ends the stream with an error, so the group is not
		    // saved.
		    if(result == null || !result.isSuccess())
		    	subscriber.onError(new Throwable());
		    else {
	            subscriber.onNext(JsonHelper.deSerialize(ResourceModel.class, result.data, new ResourceModel()));
			    subscriber.onCompleted();
			}
	    }).flatMap((resourceModel) -> {
            group.header.headerResourceId = resourceModel.resourceId;
		    return _obsActions();
	    });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State currentState, Group response) {
	    // Adds the field, which is the same object that _obsActions returned as the response.
	    currentState.addGroup(group);
    }


    private Observable<Group > _obsActions() {
	    // An empty id sends a POST to create the group; any other id sends a PUT to that group's
	    // edit endpoint.
	    Observable<HttpResult<String>> httpResultObservable =
			    StringHelper.isEmpty(group.id) ?
					    NetworkHelper.rx_2.post(WebApiUrl.createGroup(), JsonHelper.serialize(group)) :
					    NetworkHelper.rx_2.put(WebApiUrl.editGroup(group.id), JsonHelper.serialize(group));
	    return httpResultObservable.map(new Func1<HttpResult<String>, Group>() {
		    @Override
		    public Group call(HttpResult<String> result) {
			    // A failed or null result sets group.id to null, even for a group that already had
			    // an id.
			    String id = result != null && result.isSuccess() ? JsonHelper.getJsonValue(result.data, "id") : null;
			    group.id = id;
			    return group;
		    }
	    });
    }
}
