/*
 * List row for choosing an audience organization: fixed text, posting type, order and
 * organization, plus mutable check, show, expand and selected-count state. Identity rests on the
 * organization, or on the text when neither row has one, and hashCode follows the same precedence
 * so that equal rows hash alike.
 */
package drataren.workmates.social.models;

import java.util.Objects;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.shared.utilities.StringHelper;

public class RestrictOrgUIModel extends DetectableChangeEntity {
    public final String text;
    public final PostingType type;
    public final int order;
    public boolean isChecked;
    public final Organization organization;
    public boolean isShow;
    public boolean isExpand;
    public int selectedSize;
    /**
     * Delegates with isExpand set to false.
     */
    public RestrictOrgUIModel(String text, Organization organization, PostingType type, int order, boolean isShow) {
        this(text, organization, type, order, isShow, false);


    }
    public RestrictOrgUIModel(String text, Organization organization, PostingType type, int order, boolean isShow, boolean isExpand) {
        this.type = type;
        this.text = text;
        this.order = order;
        this.isShow = isShow;
        this.isExpand = isExpand;
        this.organization = organization;
    }
    @Override
    public int hashCode() {
        // Uses the same order as equals: organization first, then text, then the base hash.
        if (organization != null)
            return organization.hashCode();
        else if (text != null)
            return text.hashCode();
        else return super.hashCode();
    }

    /**
     * Equal when the organizations are equal, or, when neither has an organization, when the texts match.
     */
    @Override
    public boolean equals(Object obj) {
        RestrictOrgUIModel other = obj instanceof RestrictOrgUIModel ? (RestrictOrgUIModel)obj : null;
        // Example: two rows with no organization and text "Sales" are equal; a row with an
        // organization never equals a row without one.
        return other != null && (organization != null || other.organization != null
                ? Objects.equals(organization, other.organization)
                : text != null || other.text != null ? StringHelper.equals(text, other.text) : super.equals(obj));
    }

    public void update(RestrictOrgUIModel data) {
        // Copies only the expand, check and selected-count state; text, type, order, organization
        // and isShow stay as they are.
        isExpand = data.isExpand;
        isChecked = data.isChecked;
        selectedSize = data.selectedSize;
    }

}
