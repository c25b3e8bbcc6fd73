/*
 * Carries a list of skill items and a flag saying whether new skills may be created.
 */
package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

public class CreateSkillModel implements Serializable {
    public boolean canCreate;
    public List<SkillItem> skills;
}
