/*
 * Serializable payload for a kudos task: the giver, receiver, points, badge and post references,
 * and balances. The Double fields may be null when no value is present.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;

public class KudosDetail implements Serializable {
    public String kudosGiver;
    public String kudosReceiver;
    public Double points;
    public String groupId;
    public String badgeId;
    public String postId;
    public Double recipientPointsInWallet;
    public Double currentCompanyBalance;
}
