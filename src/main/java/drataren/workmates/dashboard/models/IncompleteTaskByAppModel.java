/*
 * Per-application counts of incomplete tasks, one int per application, nested inside
 * TaskWidgetModel.
 */
package drataren.workmates.dashboard.models;

import java.io.Serializable;

@SuppressWarnings("unused")
public class IncompleteTaskByAppModel implements Serializable {
    public int Assets;
    public int Benefits;
    public int Kudos;
    public int Offboard;
    public int Onboard;
    public int PE;
    public int People;
    public int TimeOff;
}
