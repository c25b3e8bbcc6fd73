/*
 * Immutable record of one login: the user, the login type, the API token and a workmate flag, each
 * set once in the constructor.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

import drataren.workmates.account.action.LoginAction;
import drataren.workmates.people.models.People;

public class AuthenticationModel implements Serializable {
    //region public
    public final People user;
    public final LoginAction.Type loginType;
    public final String apiToken;
    public final Boolean isWorkmate;
    //endregion

    public AuthenticationModel() {
        // Empty session: login type NONE, with no user and no token. AuthenticationStore treats a
        // null user as not authenticated.
        this(LoginAction.Type.NONE, null, null, false);
    }

    public AuthenticationModel(LoginAction.Type loginType, People user, String apiToken, boolean isWorkmate) {
        this.loginType = loginType;
        this.user = user;
        this.apiToken = apiToken;
        this.isWorkmate = isWorkmate;
    }
}
