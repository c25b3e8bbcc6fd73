/*
 * Serializable holder for one access token, kept in a snake_case field.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class OfficeModel implements Serializable {

    public String access_token;
}
