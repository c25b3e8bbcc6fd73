/*
 * Fetches the employee's current point balance from the wallet endpoint and writes it into the
 * wallet store state. This is skipped when the kudos-with-rewards setting is off.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncEmployeeWalletAction extends AsyncActionBase<WalletStore.State, Integer> {
    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }

    @Override
    protected Observable<Integer> backgroundExecutor() {
        // With the setting off, no request is built at all.
        if (!SettingHelper.INSTANCE.isKudosWithRewardsEnabled()) {
            return null; //Kudos with Rewards is off
        }

        return NetworkHelper.rx_2.get(WebApiUrl.getEmployeeWalletUrl())
                .map(new Func1<HttpResult<String>, Integer>() {
                    @Override
                    public Integer call(HttpResult<String> result) {
                        // A failed request maps to null, which applyChangeOnBackground ignores, so
                        // the previously stored points stay in place.
                        if (!result.isSuccess()) {
                            return null;
                        }

                        // The points field is read from the JSON body as a string. It is converted
                        // by StringHelper.parseInteger, which is given 0 as its second argument.
                        String points = JsonHelper.getJsonValue(result.data, "points");
                        return StringHelper.parseInteger(points, 0);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, Integer points) {
        if (points != null) {
            state.updateCurrentPoint(points);
        }
    }
}
