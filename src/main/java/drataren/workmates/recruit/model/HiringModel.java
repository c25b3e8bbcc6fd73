/*
 * Serializable group of employee ids with a group name and an active flag.
 */
package drataren.workmates.recruit.model;

import java.io.Serializable;
import java.util.List;

public class HiringModel implements Serializable {
    public List<String> employeeIds;
    public String groupName;
    public boolean isActive;
}
