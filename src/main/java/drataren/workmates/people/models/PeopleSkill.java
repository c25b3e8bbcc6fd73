package drataren.workmates.people.models;

/**
 * The skill ids of one employee, keyed by the employee id.
 */
public class PeopleSkill extends SkillModel {
    public String id;

    public void setId(String id) {
        this.id = id;
    }
}
