/*
 * Requests notifications around the anchor id with the flag false; the base class appends the
 * returned page.
 */
package drataren.workmates.InAppNotification.action;

import drataren.workmates.shared.business.WebApiUrl;

public class SyncNextAppNotificationListAction extends SyncInAppNotificationListAction {
    private final String _anchorId;

    public SyncNextAppNotificationListAction(String anchorId) {
        _anchorId = anchorId;
    }

    @Override
    protected String getUrl() {
        return WebApiUrl.getAllNotification(_anchorId, false);
    }
}
