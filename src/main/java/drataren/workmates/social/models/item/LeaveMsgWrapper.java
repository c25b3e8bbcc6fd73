/*
 * Pairs an int resId, set at construction, with an isShown flag that starts false.
 */
package drataren.workmates.social.models.item;

public class LeaveMsgWrapper {
    public int resId;
    public boolean isShown;

    public LeaveMsgWrapper(int resId) {
        this.resId = resId;
    }
}
