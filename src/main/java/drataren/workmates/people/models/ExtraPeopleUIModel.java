/*
 * Pairs one person's skill data with a list of skill items. Both are fixed at construction.
 */
package drataren.workmates.people.models;

import java.util.List;

public class ExtraPeopleUIModel {
    public final PeopleSkill people;
    public final List<SkillItem> skills;

    public ExtraPeopleUIModel(PeopleSkill people, List<SkillItem> skills) {
        this.people = people;
        this.skills = skills;
    }
}
