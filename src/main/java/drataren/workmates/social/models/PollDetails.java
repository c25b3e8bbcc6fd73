/*
 * The answers of a poll as a list of PollAnswerItem, empty at start.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PollDetails implements Serializable{

    public List<PollAnswerItem> answers = new ArrayList<>();
}
