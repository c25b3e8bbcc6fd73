/*
 * Audience scopes for people posts. Each carries a string equal to its constant name, and toString
 * returns that string.
 */
package drataren.workmates.social.models.constants;

public enum PeoplePostType {
    MyPosts("MyPosts"),
    MyLocation("MyLocation"),
    MyDivision("MyDivision"),
    MyDepartment("MyDepartment"),
    MyDirectReports("MyDirectReports");

    private final String name;

    PeoplePostType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
