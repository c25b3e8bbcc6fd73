/*
 * Downloads the group colors from the web API and replaces GroupStore's color set with them,
 * recording each color's position in the response. No request is made when the Workmates setting
 * is off. A null or empty response leaves the existing colors in place.
 */
package drataren.workmates.group.store;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncGroupColor extends AsyncActionBase<GroupStore.State, List<GroupColor>>{
    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<List<GroupColor>> backgroundExecutor() {
        if (!SettingStore.instance.isWorkmatesEnabled()) return null;

        // The Gson TypeToken keeps the generic element type, so the response deserializes into
        // GroupColor objects.
        Type itemType = new TypeToken<List<GroupColor>>() { }.getType();
        return NetworkHelper.rx_2.get(itemType, WebApiUrl.getAllGroupColorUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, List<GroupColor> colors) {
        if (colors != null) {
            // Each color stores its response index as originalOrderFromAPI (the third color gets
            // 2), so the API order stays available once the colors are held in a set.
            for (int i = 0; i < colors.size(); i++) {
                colors.get(i).originalOrderFromAPI = i;
            }

            state.addGroupColors(colors);
        }
    }
}
