/*
 * Serializable per-kind permission flags saying which post types, and whether comments, may be
 * created; every flag defaults to false.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

public class GroupPostRestriction implements Serializable {

    public boolean canPostSimplePosts;
    public boolean canPostKudos;
    public boolean canPostPages;
    public boolean canPostAnnouncements;
    public boolean canPostEvents;
    public boolean canPostPolls;
    public boolean canPostAdvocacies;
    public boolean canPostTimeOff;
    public boolean canPostPromotions;
    public boolean canPostNewHires;
    public boolean canPostComments;
}
