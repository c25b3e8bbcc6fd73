/*
 * Timeline row for spotlight items that creates its own spotlight content holder and builds its
 * main text from an HTML string naming the author and the count of anniversary years.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.Html;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.SpotlightContentViewHolder;

public class SpotlightViewHolder extends SocialItemViewHolder<SpotlightSocialItem> {

    public SpotlightViewHolder(ViewGroup parent) {
        super(parent, new SpotlightContentViewHolder(parent));
    }

    @Override
    public void onBindData(SocialItemUIModel<SpotlightSocialItem> employeeModel) {
        super.onBindData(employeeModel);
    }

    @Override
    protected CharSequence onCreateMainText(SpotlightSocialItem item) {
        // The unit follows the year count: 1 gives "1 year" and 3 gives "3 years", while the
        // author's full name is wrapped in bold tags.
        return Html.fromHtml("It's <b>" + item.author.fullName + "'s</b> Spotlight!" +
                "\nThank you for " + item.numberOfAnniversaryYears + (item.numberOfAnniversaryYears > 1 ? " years" : " year") + " of hard work!");
    }
}
