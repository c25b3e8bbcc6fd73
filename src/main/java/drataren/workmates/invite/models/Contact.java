/*
 * A selectable contact with name parts, an email, either an image URL or a photo id, and a long id
 * kept in _id.
 */
package drataren.workmates.invite.models;

import java.io.Serializable;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;

public class Contact extends EntityBase<Long> implements Serializable {
    public String lastName;
    public String firstName;
    public String fullName;
    public String email;
    public String imageUrl;
    public String photoId;

    private long _id;

    public Contact(String firstName, String lastName, String email, String imageUrl) {
        this.lastName = lastName;
        this.firstName = firstName;
        // The display name falls back to the email when both name parts are empty; otherwise the
        // parts are joined and trimmed, so a null last name yields just the first name.
        this.fullName = StringHelper.isEmpty(firstName) && StringHelper.isEmpty(lastName) ? email : ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        this.email = email;
        this.imageUrl = imageUrl;
    }

    /**
     * This form sets fullName directly and leaves the name parts null; isPhotoId decides whether
     * image is stored as photoId or as imageUrl.
     */
    public Contact(long id, String name, String email, String image, Boolean isPhotoId) {
        super();
        setId(id);

        fullName = name;
        this.email = email;

        if (isPhotoId) photoId = image;
        else imageUrl = image;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long ids) {
        _id = ids;
    }

    /**
     * The name is rebuilt from its parts only when fullName is null; an empty fullName is returned
     * as it is.
     */
    public String getFullName() {
        if (fullName != null) {
            return fullName;
        }
        else {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }
}
