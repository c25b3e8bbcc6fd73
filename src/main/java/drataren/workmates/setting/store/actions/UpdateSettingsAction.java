/*
 * Toggles one notification or sound setting, identified by SettingType, locally and on the server.
 * applyChange copies the value into the matching field of the Kotlin setting store's model
 * (in-app, email or push group), saves that model back, then records it in this store's state.
 * backgroundExecutor sends PUT to the supplied URL to enable or DELETE to disable, and sends
 * nothing for sound. onError pauses on any real error.
 */
package drataren.workmates.setting.store.actions;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class UpdateSettingsAction extends AsyncActionBase<SettingStore.State, Void> implements Serializable
{
	/**
	 * The type selects both which model field is changed and whether a network call is made at
	 * all.
	 */
	private final SettingType _type;
	/**
	 * Endpoint supplied by the caller; the type is not used to build it.
	 */
	private final String _url;
	private final boolean _value;
	
	public UpdateSettingsAction(SettingType type, String url, boolean value)
	{
		_url = url;
		_value = value;
		_type = type;
	}
	
	@Override
	protected StoreBase<SettingStore.State> getStore() 
	{
		return SettingStore.instance;
	}

	@Override
	protected void applyChange(SettingStore.State state) 
	{
		// The model is read from the Kotlin store, changed in place, and then handed back through
		// updateSettingModel.
		SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
		// In-app types change the model only when its in-app section exists; otherwise they skip
		// straight to updateValue.
		if((_type == SettingType.inAppComment || _type == SettingType.inAppMention
				|| _type == SettingType.inAppReaction || _type == SettingType.inAppPostComment) && settingModel.getInApp() != null){
			if(_type == SettingType.inAppComment){
				settingModel.getInApp().setComments(_value);
			}
			if(_type == SettingType.inAppMention){
				settingModel.getInApp().setMentions(_value);
			}
			if(_type == SettingType.inAppReaction){
				settingModel.getInApp().setReactions(_value);
			}
			if(_type == SettingType.inAppPostComment){
				settingModel.getInApp().setFollowPostComments(_value);
			}
			drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
		}
		// Email types follow the same rule and require a non-null email section before the model
		// is touched or saved.
		if((_type == SettingType.emailPost || _type == SettingType.dailyDigest || _type == SettingType.emailMention
				|| _type == SettingType.emailComment || _type == SettingType.emailReaction
				|| _type == SettingType.emailPostComment) && settingModel.getEmail() != null)
		{
			if(_type == SettingType.emailPost){
				settingModel.getEmail().setPosts(_value);
			}
			if(_type == SettingType.dailyDigest){
				settingModel.getEmail().setDailyDigest(_value);
			}
			if(_type == SettingType.emailMention){
				settingModel.getEmail().setMentions(_value);
			}
			if(_type == SettingType.emailComment){
				settingModel.getEmail().setComments(_value);
			}
			if(_type == SettingType.emailReaction){
				settingModel.getEmail().setReactions(_value);
			}
			if(_type == SettingType.emailPostComment){
				settingModel.getEmail().setFollowPostComments(_value);
			}
			drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
		}
		// For pushPostComment the model is saved back even when its push section is null, in which
		// case nothing in it changes.
		if(_type == SettingType.pushPostComment)
		{
			if(settingModel.getPush() != null){
				settingModel.getPush().setFollowPostComments(_value);
			}
			drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
		}
		// Runs for every type. For example, sound or chat changes nothing in the Kotlin model and
		// is stored only through this call.
		state.updateValue(_type, _value);
	}

	@Override
	protected Observable<Void> backgroundExecutor()
	{
		// Sound is a local preference, so no request is built and a null Observable is returned.
		if(_type == SettingType.sound)
			return null;

		if(_value)
			return NetworkHelper.rx_2.put(_url).map(result -> null);

		return NetworkHelper.rx_2.delete(_url).map(result -> null);
	}

	@Override
    protected ErrorDecision onError(Throwable ex, int retry)
    {
        // A null exception completes the action and any other exception pauses it; retry is
        // ignored.
        return ex != null? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, Void aValue) {
        //not implemented
    }

    /**
     * Only the in-app, email and pushPostComment values change the Kotlin model; the remaining
     * values affect only this store's state and the network call.
     */
    public enum SettingType
    {
        mention,
        comment,
        reaction,
        chat,
        weeklyDigest,
        feedUpdate, 
        sound,
		dueReminder, 
		newTask, 
		updateTaskStatus, 
		dailyDigest,
		emailMention, 
		emailComment, 
		emailReaction, pushPostComment, 
		emailPostComment, inAppPostComment, inAppMention, 
		inAppReaction, inAppComment, emailPost
    }
}
