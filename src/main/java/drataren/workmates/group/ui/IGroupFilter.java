/*
 * Callback that receives the GroupFilter chosen in a filter UI.
 */
package drataren.workmates.group.ui;

import drataren.workmates.group.model.GroupFilter;

public interface IGroupFilter {
    void onFilter(GroupFilter groupFilter);
}
