package drataren.workmates.shared.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * An item of a filter list: its id and the name shown.
 */
public class SelectFilterModel extends DetectableChangeEntity {
    public String id;
    public String name;

    public SelectFilterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
