/*
 * Serializable flags recording which home sections were refreshed; restore re-emits only those.
 */
package drataren.workmates.home.model;

import java.io.Serializable;

public class HomeSyncModel implements Serializable {
    public boolean syncHomeEvents;
    public boolean syncKudos;
    public boolean syncAnnounces;
    public boolean syncPosts;
    public boolean syncEvents;
}
