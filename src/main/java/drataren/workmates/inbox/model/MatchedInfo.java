/*
 * Describes why a search hit matched; entityType defaults to Message's code 2.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.Date;

public class MatchedInfo implements Serializable {
    /**
     * ThreadUISource compares this id with member ids to put the matched member first.
     */
    public String id;
    public int entityType = EntityType.Message.getValue();
    public String sentBy;
    public String content;
    public Date sortingDate;
}
