/*
 * Pairs a notification id with a mutable shown flag; both fields are public.
 */
package drataren.workmates.InAppNotification;

public class NotificationItemState {
    public NotificationItemState(String id, boolean isShow){
        this.id = id;
        this.isShow = isShow;
    }

    public String id;
    public boolean isShow;
}
