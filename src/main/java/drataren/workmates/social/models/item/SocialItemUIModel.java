/*
 * Wraps a SocialItem with what a feed row shows beyond the post itself: search text, online flag,
 * action permission, author details read from the local database and a nested model for a shared
 * post. Shorter constructors chain into the five-argument one.
 */
package drataren.workmates.social.models.item;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.social.models.constants.ContentType;

@SuppressWarnings("ALL")
public class SocialItemUIModel<T extends SocialItem> extends DetectableChangeEntity {
    public String search;
    public boolean isOnline;
    public boolean allowAction;
    public T socialItem;
    public List<String> memberIds;
    public String hireAboutMe;
    public Date authorStartDate;
    public SocialItemUIModel<T> shared;
    public boolean emptySharePost;

    public SocialItemUIModel(T socialItem, OnlineModel status) {
        // Defaults allowAction to true and takes the change time from the item itself.
        this(true, socialItem, socialItem.lastChanged, status);
    }

    public SocialItemUIModel(T socialItem, OnlineModel status, String search) {
        this(true, socialItem, socialItem.lastChanged, status, search);
    }

    public SocialItemUIModel(boolean allowAction, T socialItem, Date lastChanged, OnlineModel status) {
        this(allowAction, socialItem, lastChanged, status, null);
    }

    /**
     * socialItem and status must be non-null, as their fields are read directly.
     */
    public SocialItemUIModel(boolean allowAction, T socialItem, Date lastChanged, OnlineModel status, String search) {
        this.search = search;
        this.socialItem = socialItem;
        this.allowAction = allowAction;
        this.lastChanged = lastChanged;
        this.isOnline = status.isOnline;

        // Author extras load only when an author exists: hire posts get the about-me text,
        // anniversary posts the start date.
        if (socialItem.author != null) {
            if (socialItem instanceof HireSocialItem)
                this.hireAboutMe = SQLiteHelper.INSTANCE.getEmployeeAboutMe(socialItem.author.employeeId);

            if (socialItem.contentType == ContentType.WorkAnniversaryPost) {
                this.authorStartDate = SQLiteHelper.INSTANCE.getEmployeeStartDate(socialItem.author.employeeId);
            }
        }

        // Unsynchronized items take the later of the two change times, e.g. item 10:00 and status
        // 10:05 give 10:05.
        if (!socialItem.isSynchronized()) {
            this.lastChanged = DateHelper.max(this.lastChanged, status.lastChanged);
        }

        if (socialItem.sharedPost != null) {
            // A shared post with no ID, or outside the current employee's audience, becomes a
            // placeholder flag; otherwise it gets its own model marked offline.
            if (StringHelper.isEmpty(socialItem.sharedPost.postId) || !socialItem.sharedPost.isCurrentEmployeeAudience) {
                emptySharePost = true;
            } else {
                shared = new SocialItemUIModel(socialItem.sharedPost, new OnlineModel(false));
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashing and equality use only the wrapped item, ignoring search, online state and other
        // fields.
        return socialItem.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        SocialItemUIModel<SocialItem> other = o instanceof SocialItemUIModel ? (SocialItemUIModel)o : null;
        return other != null && socialItem.equals(other.socialItem);
    }
}
