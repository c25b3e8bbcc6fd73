/*
 * Loads profile field definitions into TenantStore, skipping the request when fields are already
 * cached unless a reload is forced. backgroundExecutor takes the store's current field list from
 * obsField. When that list is empty or _forceLoad is set, it issues a GET for a list of
 * FieldDetailModel. applyChangeOnBackground drops built-in fields whose name and label both match
 * a fixed pair, then writes the rest to state. Both methods resolve TenantStore through
 * StoreFactory.
 */
package drataren.workmates.setting.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncFieldAction extends AsyncActionBase<TenantStore.State, List<FieldDetailModel>>
{
    /**
     * When true, fields are fetched again even if some are already held in the store.
     */
    private final boolean _forceLoad;


    public SyncFieldAction(boolean forceLoad)
    {
        _forceLoad = forceLoad;
    }

    @Override
    protected Observable<List<FieldDetailModel>> backgroundExecutor()
    {
        TenantStore store = StoreFactory.get(TenantStore.class);
        // Without a registered TenantStore there is nothing to fill, so no observable is built.
        if(store == null)
            return null;

        return store.obsField
                .first()
                .flatMap(fields -> {
                    // Example: with three cached fields and _forceLoad false, no request is made.
                    // A list that CollectionHelper.isEmpty reports as empty triggers the fetch.
                    if (!_forceLoad && !CollectionHelper.isEmpty(fields))
                        return null;

                    // The TypeToken subclass captures the generic List<FieldDetailModel> type for
                    // the deserializer, which a plain class literal cannot express.
                    Type type = new TypeToken<List<FieldDetailModel>>() { } .getType();
                    return NetworkHelper.rx_2.get(type, WebApiUrl.getFieldDetailUrl(), null);
                });
    }


    @Override
    protected void applyChangeOnBackground(TenantStore.State state, List<FieldDetailModel> resultList)
    {
        if(resultList != null && !resultList.isEmpty()) {
            // Matches are collected and removed after the loop, because removing from resultList
            // inside the for-each over it would break the iteration.
            List<FieldDetailModel> removeFieldList = new ArrayList<>();
            for(FieldDetailModel field : resultList) {
                // A field is dropped only when both its name and label equal the pair. For
                // example, fieldName "email" with label "Work Email" is kept. Every pair has a
                // distinct fieldName, so a field can match at most once and is added at most once.
                if (removeDefaultField(field, "aboutme", "About Me")) removeFieldList.add(field);
                if (removeDefaultField(field, "funthingsaboutme", "Fun Things About Me")) removeFieldList.add(field);
                if (removeDefaultField(field, "responsibilitiesatwork", "What are your day-to-day responsibilities at work")) removeFieldList.add(field);
                if (removeDefaultField(field, "email", "Email")) removeFieldList.add(field);
                if (removeDefaultField(field, "personalemail", "Personal Email")) removeFieldList.add(field);
                if (removeDefaultField(field, "workphone", "Work Phone")) removeFieldList.add(field);
                if (removeDefaultField(field, "cellphone", "Cell Phone")) removeFieldList.add(field);
                if (removeDefaultField(field, "skypename", "Skype Name")) removeFieldList.add(field);
                if (removeDefaultField(field, "hangoutsusername", "Google Hangouts Username")) removeFieldList.add(field);
                if (removeDefaultField(field, "firstname", "First Name")) removeFieldList.add(field);
                if (removeDefaultField(field, "lastname", "Last Name")) removeFieldList.add(field);
                if (removeDefaultField(field, "positionname", "Position")) removeFieldList.add(field);
                if (removeDefaultField(field, "locationname", "Location")) removeFieldList.add(field);
                if (removeDefaultField(field, "departmentname", "Department")) removeFieldList.add(field);
                if (removeDefaultField(field, "birthdate", "Date of Birth")) removeFieldList.add(field);
                if (removeDefaultField(field, "startdate", "Start Date")) removeFieldList.add(field);
                if (removeDefaultField(field, "twitterhandle", "Twitter Name")) removeFieldList.add(field);
            }
            resultList.removeAll(removeFieldList);
        }
        // This runs for a null or empty list too, so state receives that value as it is.
        state.updateFields(resultList);
    }


    @Override
    protected StoreBase<TenantStore.State> getStore()
    {
        return StoreFactory.get(TenantStore.class);
    }

    /**
     * Both comparisons go through StringHelper.equals. The method only tests for a match; the
     * caller does the removal.
     */
    private boolean removeDefaultField(FieldDetailModel field, String fieldName, String fieldLabel) {
        return StringHelper.equals(field.fieldName, fieldName)
                && StringHelper.equals(field.fieldLabel, fieldLabel);
    }
}
