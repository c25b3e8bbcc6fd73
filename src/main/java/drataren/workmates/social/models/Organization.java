package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;

/**
 * A location, division or department as the old social screens list it (see SocialUIHelper.getOldOrg).
 */
public class Organization implements Serializable, DetectableChange {
    public String id;
    public String title;
    public boolean isActive;
    private final Date lastChanged = new Date();

    @Override
    public Date getLastChanged() {
        return lastChanged;
    }
}
