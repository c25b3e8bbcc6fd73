/*
 * Records a poll vote in HomeStore without any network call in this class. It moves the user's
 * vote marker in the item's poll to answerId and adjusts the vote counts to match.
 */
package drataren.workmates.home.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.item.SocialItem;

public class HomeVotePollAction extends ActionBase<HomeStore.State> {

    protected String groupId;
    protected String socialId;
    protected String answerId;

    public HomeVotePollAction(String groupId, String socialId, String answerId) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.answerId = answerId;
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        SocialItem activity = state.model().getSocialItemById(socialId);
        // A missing item, or an item with no pollDetails, is ignored and the store is not touched.
        if (activity != null && activity.pollDetails != null) {
            // Leaves answerId as the only voted answer. For example, with a previous vote on A (5
            // votes) and answerId B (2 votes), A drops to 4 and is unmarked while B rises to 3 and
            // is marked. Voting for B again changes no counts. If answerId matches no answer, the
            // old vote is removed and no new one is added.
            for (PollAnswerItem answer : activity.pollDetails.answers) {
                boolean isAnswer = StringHelper.equals(answer.id, answerId);
                if (!isAnswer && answer.isLoggedInUserVoted) {
                    answer.numberOfVotes--;
                    answer.isLoggedInUserVoted = false;
                } else if (isAnswer && !answer.isLoggedInUserVoted) {
                    answer.numberOfVotes++;
                    answer.isLoggedInUserVoted = true;
                }
            }
            // This runs whenever the poll exists, even when the loop changed nothing.
            activity.lastChanged = new Date();
            state.updatePost(activity);
        }
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }
}
