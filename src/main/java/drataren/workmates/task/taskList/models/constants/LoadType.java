/*
 * Three load modes whose descriptions match their constant names exactly, so getDescription
 * returns the same text as name().
 */
package drataren.workmates.task.taskList.models.constants;

public enum LoadType {
    Latest("Latest"),
    LoadMore("LoadMore"),
    LoadChange("LoadChange");

    String _description;

    LoadType(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

}
