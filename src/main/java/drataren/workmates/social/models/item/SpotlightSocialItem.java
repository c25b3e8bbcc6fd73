/*
 * Spotlight post that keeps the API item's question-and-answer list as given; unlike text post
 * lists, a null list stays null.
 */
package drataren.workmates.social.models.item;

import java.util.List;

import drataren.workmates.social.models.api.ApiSocialItem;

public class SpotlightSocialItem extends SocialItem {
    public List<SpotlightQuestionAndAnswer> spotlightQuestionsAndAnswers;

    public SpotlightSocialItem(ApiSocialItem item) {
        super(item);

        spotlightQuestionsAndAnswers = item.spotlightQuestionsAndAnswers;
    }
}
