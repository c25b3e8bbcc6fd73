/*
 * Poll post that, once the parent has built it, sorts the poll's answers in place by sortIndex. It
 * does nothing when pollDetails or its answers list is null.
 */
package drataren.workmates.social.models.item;

import java.util.Collections;
import java.util.Comparator;

import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.api.ApiSocialItem;

public class PollSocialItem extends TextSocialItem {

    public PollSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);

        if (pollDetails != null && pollDetails.answers != null) {
            Collections.sort(pollDetails.answers, new Comparator<PollAnswerItem>() {
                @Override
                public int compare(PollAnswerItem lhs, PollAnswerItem rhs) {
                    // Subtraction gives ascending order. For example, indexes 2 and 5 give -3, so
                    // the answer with index 2 comes first.
                    return lhs.sortIndex - rhs.sortIndex;
                }
            });
        }
    }
}
