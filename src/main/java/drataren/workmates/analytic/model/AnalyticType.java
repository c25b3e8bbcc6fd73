/*
 * Analytic categories, each carrying the label that toString returns and that AnalyticAction sends
 * as the item category.
 */
package drataren.workmates.analytic.model;

public enum AnalyticType {
    Task("Task"),
    Feed("Feed"),
    Inbox("Inbox"),
    Invite("Invite"),
    Share("ShareWF"),
    People("People"),
    General("General"),
    Channels("Channels"),
    Settings("Settings"),
    Calendar("Calendar"),
    Dashboard("Dashboard"),
    Favourites("Favourites"),
    Notifications("NOTIFS");

    /**
     * The label can differ from the constant name, as it does for Share and Notifications.
     */
    private final String _name;
    AnalyticType(String name) {
        _name = name;
    }
    @Override
    public String toString() {
        return _name;
    }
}
