/*
 * Serializable pair holding one spotlight question and its answer.
 */
package drataren.workmates.social.models.item;

import java.io.Serializable;

public class SpotlightQuestionAndAnswer implements Serializable {
    public String question;
    public String answer;

    public SpotlightQuestionAndAnswer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
