/*
 * Loads people's leave records from the web API, optionally for a single channel, and routes them.
 * Without a channel, the leaves are filtered and added to PeopleLeaveStore. With a channel, they
 * are handed to UpdateEmployeeLeaveAction for that channel. The request is made only when
 * SettingStore reports the workmate tenant or the custom-with-WM flag.
 */
package drataren.workmates.people.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.channel.action.UpdateEmployeeLeaveAction;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncPeopleLeaveAction extends AsyncActionBase<PeopleLeaveStore.State, List<PeopleLeave>> {
    private final String _channelId;
    private final String _leavesAfter;

    public SyncPeopleLeaveAction(String leavesAfter)
    {
        // The single-argument form means no channel, so results go to PeopleLeaveStore through the
        // filtering branch.
        this(null, leavesAfter);
    }

    public SyncPeopleLeaveAction(String channelId, String leavesAfter)
    {
        _channelId = channelId;
        _leavesAfter = leavesAfter;
    }

    @Override
    protected StoreBase<PeopleLeaveStore.State> getStore(){
        return StoreFactory.get(PeopleLeaveStore.class);
    }

    @Override
    protected Observable<List<PeopleLeave>> backgroundExecutor() {
        final String url = WebApiUrl.getPeopleLeaveUrl(_channelId, _leavesAfter);
        final Type type = new TypeToken<PagingResult<PeopleLeave>>() {}.getType();

        Observable<PagingResult<PeopleLeave>> peopleLeaves = null;

        if(SettingStore.instance.isWorkmateTenant() || SettingStore.instance.isCustomWithWMEnabled())
        {
            peopleLeaves = NetworkHelper.rx_2.get(type, url, new PagingResult());
            // Only the page's items are passed on; the other paging fields are dropped.
            return peopleLeaves.map(result -> result.items);
        }

        // For any other tenant, this returns null instead of a stream.
        return null;
    }

    @Override
    protected void applyChangeOnBackground(PeopleLeaveStore.State state, List<PeopleLeave> leaves){

        if(_channelId == null){
            Collection<PeopleLeave> result = new ArrayList<>();
            // only keep leaves starting within 90 days
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The result of addDateByDay(90) is the cutoff. A leave is kept when its leavingOn is
            // on or before that cutoff and it has a non-empty returningOn. Only the upper bound is
            // checked, so leaves that started earlier also pass.
            Date afterDate = DateTimeHelper.addDateByDay(90);

            for(PeopleLeave leave: leaves)
            {
                try {
                    Date leavingDate = dateFormat.parse(leave.leavingOn);
                    if(leavingDate.compareTo(afterDate) <= 0 && !StringHelper.isEmpty(leave.returningOn))
                    {
                        result.add(leave);
                    }
                }catch (ParseException ex){}
            }
            state.addPeopleLeaves(result);
        }else {
            // In the channel case, a null list starts no action.
            if(leaves != null){
                UpdateEmployeeLeaveAction action = new UpdateEmployeeLeaveAction(_channelId, leaves);
                action.start();
            }
        }
    }
}
