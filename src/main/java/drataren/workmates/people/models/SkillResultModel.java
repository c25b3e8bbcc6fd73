package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a list of skill items returned as a result.
 */
public class SkillResultModel implements Serializable {
    public List<SkillItem> skills;
}
