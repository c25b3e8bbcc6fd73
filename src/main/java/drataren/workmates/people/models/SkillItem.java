package drataren.workmates.people.models;

import java.io.Serializable;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One skill tag. A skill the user has just typed has a name and no id yet.
 */
public class SkillItem extends DetectableChangeEntity implements Serializable {
    public String id;
    public String name;
}
