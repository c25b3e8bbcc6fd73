/*
 * Post filter choices whose toString returns a carried string instead of the constant name, so
 * printing or concatenating a constant yields that string.
 */
package drataren.workmates.social.models.constants;

public enum FilterPostType {
    Polls("Polls"),
    Kudos("Kudos"),
    Status("Status"),
    Photos("Photos"),
    PagePosts("PagePosts"),
    Promotion("Promotion"),
    Birthdays("Birthdays"),
    /**
     * The only constant whose string differs from its name: Events prints as "CompanyEvents".
     */
    Events("CompanyEvents"),
    Spotlights("Spotlights"),
    Advocacies("Advocacies"),
    RecentHires("RecentHires"),
    SimplePosts("SimplePosts"),
    Anniversaries("Anniversaries"),
    Announcements("Announcements");

    private final String name;

    FilterPostType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
