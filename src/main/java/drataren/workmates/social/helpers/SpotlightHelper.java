/*
 * Turns a person's spotlight profile into question-and-answer pairs and picks the first answered
 * one. getAllQuestions walks seven answer fields in a fixed order, attaches the localized question
 * text from _getQuestionText by id, and skips empty answers. getFirstQuestion then scans a list of
 * such pairs from the front.
 */
package drataren.workmates.social.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;

public class SpotlightHelper {

    /**
     * Ids 1 to 7 match the order used in getAllQuestions; any other id yields an empty string.
     */
    private static String _getQuestionText(Context context, int id){
        switch (id){
            case 1:
                return context.getResources().getString(R.string.spotlight_question_what_do_you_do_here);
            case 2:
                return context.getResources().getString(R.string.spotlight_question_hidden_talent);
            case 3:
                return context.getResources().getString(R.string.spotlight_question_doing_before);
            case 4:
                return context.getResources().getString(R.string.spotlight_question_another_job);
            case 5:
                return context.getResources().getString(R.string.spotlight_question_favorite_movie);
            case 6:
                return context.getResources().getString(R.string.spotlight_question_be_animal);
            case 7:
                return context.getResources().getString(R.string.spotlight_question_wish_to_do);
        }
        return "";
    }

    /**
     * Checks positions 0 through 6 in order and returns the first entry whose answer is non-empty.
     * A null or empty list, or no answered entry among those positions, gives null.
     */
    public static SpotlightQuestionAndAnswer getFirstQuestion(List<SpotlightQuestionAndAnswer> questions){
        if (questions == null || questions.size() == 0)
            return null;

        if (!StringHelper.isEmpty(questions.get(0).answer))
            return questions.get(0);

        if (!StringHelper.isEmpty(questions.get(1).answer))
            return questions.get(1);

        if (!StringHelper.isEmpty(questions.get(2).answer))
            return questions.get(2);

        if (!StringHelper.isEmpty(questions.get(3).answer))
            return questions.get(3);

        if (!StringHelper.isEmpty(questions.get(4).answer))
            return questions.get(4);

        if (!StringHelper.isEmpty(questions.get(5).answer))
            return questions.get(5);

        if (!StringHelper.isEmpty(questions.get(6).answer))
            return questions.get(6);

        return null;
    }

    /**
     * A null spotlight gives an empty list rather than null. Unanswered fields are skipped, so
     * list positions do not match question ids: if only hiddenTalent and animal are set, the list
     * holds ids 2 and 6 at positions 0 and 1.
     */
    public static List<SpotlightQuestionAndAnswer> getAllQuestions(Context context, People.Spotlight spotlight) {
        List<SpotlightQuestionAndAnswer> questions = new ArrayList<>();
        if(spotlight == null) {
            return questions;
        }
        if(!StringHelper.isEmpty(spotlight.doingNow)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 1), spotlight.doingNow));
        }

        if(!StringHelper.isEmpty(spotlight.hiddenTalent)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 2), spotlight.hiddenTalent));
        }

        if(!StringHelper.isEmpty(spotlight.doingBefore)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 3), spotlight.doingBefore));
        }

        if(!StringHelper.isEmpty(spotlight.anotherJob)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 4), spotlight.anotherJob));
        }

        // The favorites field is paired with the favorite-movie question, id 5.
        if(!StringHelper.isEmpty(spotlight.favorites)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 5), spotlight.favorites));
        }

        if(!StringHelper.isEmpty(spotlight.animal)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 6), spotlight.animal));
        }

        if(!StringHelper.isEmpty(spotlight.wishToDo)) {
            questions.add(new SpotlightQuestionAndAnswer(_getQuestionText(context, 7), spotlight.wishToDo));
        }

        return questions;
    }
}
