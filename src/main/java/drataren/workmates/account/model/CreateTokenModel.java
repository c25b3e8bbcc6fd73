/*
 * Serializable carrier for one issued account-creation token.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class CreateTokenModel implements Serializable {

    public String issuedCreateAccountToken;
}
