/*
 * Names the two dialog kinds that DialogData builds; each description string equals its constant's
 * name.
 */
package drataren.workmates.task.taskDetail.models.constants;

public enum DialogType {
    RemoveFile("RemoveFile"),
    GoBack ("GoBack");

    DialogType(String description) {
        this._description=description;
    }
    String _description;
    public String getDescription() {
        return this._description;
    }
}
