/*
 * Serializable holder for a single access token string.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class AccessToken implements Serializable {
    public String accessToken;
}
