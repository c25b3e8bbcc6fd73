/*
 * Switches the inbox push-notification setting on or off. The requested value goes into the
 * setting store state through applyChange. backgroundExecutor calls the push-setting endpoint with
 * PUT for true and DELETE for false, and emits true when the call succeeds or signals an error
 * when it fails. Errors pause the action.
 */
package drataren.workmates.setting.store.actions;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;
import rx.Subscriber;

public class UpdateInboxPushAction extends AsyncActionBase<SettingStore.State, Boolean> implements Serializable
{
	private boolean _value;
	
	public UpdateInboxPushAction(boolean value)
	{
		_value = value;
	}
	
	@Override
	protected StoreBase<SettingStore.State> getStore()
	{
		return SettingStore.instance;
	}
	
	@Override
	protected void applyChange(SettingStore.State state)
	{
		state.updateInboxPushSetting(_value);
	}
	
	@Override
	protected Observable<Boolean> backgroundExecutor()
	{
		return Observable.create(new Observable.OnSubscribe<Boolean>() 
		{
			@Override
			public void call(Subscriber<? super Boolean> aSubscriber) 
			{	
				boolean result;
				String endPoint = InboxApp.getPushSettingUrl();
				
				// Enabling sends PUT and disabling sends DELETE to the same push-setting URL.
				if(_value)
					result = InboxApp.put(endPoint);
				else 
					result = InboxApp.delete(endPoint);
				
				if(result)
				{
					aSubscriber.onNext(true);
					aSubscriber.onCompleted();
				}
				else aSubscriber.onError(new Throwable());
			}
		});
	}
	
	/**
	 * Empty because the state change happens synchronously in applyChange and the emitted value
	 * holds no extra data.
	 */
	@Override
	protected void applyChangeOnBackground(SettingStore.State state, Boolean aValue)
	{

	}
	
	@Override
	protected ErrorDecision onError(Throwable ex, int retry)
	{
		// A non-null exception yields PAUSE regardless of how many retries have occurred.
		return ex != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
	}
}
