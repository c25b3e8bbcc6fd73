/*
 * Restriction entries to show, plus a hasGroup flag, both set through the constructor.
 */
package drataren.workmates.social.models;

import java.util.List;

public class RestrictUIModel {
    public List<RestrictModel> data;
    public boolean hasGroup;

    public RestrictUIModel(List<RestrictModel> data, boolean hasGroup) {
        this.data = data;
        this.hasGroup = hasGroup;
    }
}
