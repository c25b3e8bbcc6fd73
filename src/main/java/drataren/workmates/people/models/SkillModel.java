package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a list of skill ids and a flag saying whether they may be updated.
 */
public class SkillModel implements Serializable {
    public boolean canUpdate;
    public List<String> skillIds;
}
