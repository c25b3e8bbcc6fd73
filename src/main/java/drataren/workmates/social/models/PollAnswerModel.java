/*
 * One poll answer: an id, its content and a sortIndex position.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class PollAnswerModel implements Serializable {
	public String id;
	public String content;
	public int sortIndex;
}
