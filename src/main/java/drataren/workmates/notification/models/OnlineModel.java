/*
 * Online flag for one user plus when it last changed; the constructor stamps the current time.
 */
package drataren.workmates.notification.models;

import java.util.Date;

public class OnlineModel {
    public boolean isOnline;
    public Date lastChanged;

    public OnlineModel(boolean isOnline) {
        this.isOnline = isOnline;
        this.lastChanged = new Date();
    }
}
