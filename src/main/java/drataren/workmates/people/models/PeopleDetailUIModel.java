/*
 * Adds favorite and edit flags to the person view model used on a detail screen.
 */
package drataren.workmates.people.models;

public class PeopleDetailUIModel extends PeopleUIModel{
    public boolean isFavorite;
    /**
     * Not set by the constructor, so it is false until assigned.
     */
    public boolean canEdit;

    public PeopleDetailUIModel(People people, boolean isOnline, boolean isFavorite, boolean hasTimeOff) {
        // Passes null as the date, so lastChanged comes from DateHelper.max of the person's
        // lastChanged and null.
        super(people, isOnline, null, hasTimeOff);
        this.isFavorite = isFavorite;
    }

    public boolean getFavorite(){
        return isFavorite;
    }
}
