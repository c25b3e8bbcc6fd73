/*
 * One poll answer with its order, vote count and whether the current user voted.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class PollAnswerItem implements Serializable {
    public String id;
    public String content;
    public int sortIndex;
    public int numberOfVotes;
    public boolean isLoggedInUserVoted;
}
