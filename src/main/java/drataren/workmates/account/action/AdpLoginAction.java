/*
 * Builds the JSON body for an ADP third-party login, adding the ADP client app, system type and
 * market to the access token and provider.
 */
package drataren.workmates.account.action;

import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.utilities.JsonHelper;

import java.util.Locale;

public class AdpLoginAction extends ThirdPartyLoginAction {
    protected final AdpType _adpType;
    protected final AdpSystemType _systemType;
    /**
     * The market is fixed to US for every instance.
     */
    protected final MarketType _marketType = MarketType.US;

    public AdpLoginAction(Type type, String accessToken, AdpType adpType, AdpSystemType systemType) {
        super(type, accessToken);
        _adpType = adpType;
        _systemType = systemType;
    }

    @Override
    protected String getData() {
        // If type, ADP type or system type is missing, no body is built.
        if (type == null || _adpType == null || _systemType == null) {
            return null;
        }

        // Keys and values are paired by index, so both arrays must keep the same order.
        // Locale.ROOT keeps the lower-cased provider the same whatever the device language.
        String[] keys = new String[]{"accessToken", "provider", "clientApp", "clientType", "marketPlace", "androidAppId"};
        String[] values = new String[]{
                _accessToken,
                type.toString().toLowerCase(Locale.ROOT),
                _adpType.toString(),
                _systemType.toString(),
                _marketType.toString(),
                ShareHelper.getApplicationId()
        };
        return JsonHelper.getJsonString(keys, values);
    }
}
