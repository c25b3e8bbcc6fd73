/*
 * Timeline row for a bundle of work anniversaries. It pairs itself with an
 * AnniversaryBundleContentHolder. On each bind it first copies the item's bundled people into its
 * own field and into the content holder, and only then delegates to the base bind, so the headline
 * text and the people group use the same list.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.functions.Action1;

public class AnniversaryBundleViewHolder extends SocialItemViewHolder<AnniversarySocialItem> {

    /**
     * Opens the person's detail screen only for a non-null, active person; taps on inactive people
     * do nothing.
     */
    private Action1<People> _onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive) {
                PeopleDetailActivity.startActivity(itemView.getContext(), people.getId(), null);
            }
        }
    };
    private Delegate _onTxtOthersClick = new Delegate() {
        @Override
        public void execute(Object o, Object o2) {
        }
    };
    private AnniversaryBundleContentHolder _contentHolder;
    private List<People> _peopleList;
    private int _textColor;

    public AnniversaryBundleViewHolder(ViewGroup itemView) {
        super(itemView, new AnniversaryBundleContentHolder(itemView));
        // Resolved once per holder and reused for every bind.
        _textColor = context.getResources().getColor(R.color.text_primary_color);
    }


    @Override
    public void onBindData(SocialItemUIModel<AnniversarySocialItem> socialItemUIModel) {
        _peopleList = socialItemUIModel.socialItem.bundles;
        // The cast holds because the constructor always supplies an
        // AnniversaryBundleContentHolder.
        _contentHolder = (AnniversaryBundleContentHolder) getContentHolder();
        _contentHolder.setPeoples(_peopleList);
        // Runs last so that, if the base bind goes on to build the main text or bind the content
        // holder, both read this item's list rather than one left from the previously bound item.
        super.onBindData(socialItemUIModel);
    }

    @Override
    protected CharSequence onCreateMainText(AnniversarySocialItem socialItem) {
        return SocialItemUIHelper.buildAnniversaryBundleText(
                _peopleList, _onEmployeeClicked, _onTxtOthersClick, context, _textColor);
    }

}
