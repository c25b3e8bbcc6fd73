/*
 * Renders the body of a bundled work-anniversary post: an animated image and a group of people.
 * The owning view holder hands over the people list through setPeoples, and onBindData later reads
 * that stored list together with the item's animation type, so setPeoples has to run before each
 * bind.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.models.constants.AnimationType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

public class AnniversaryBundleContentHolder extends ContentViewHolderBase<AnniversarySocialItem> {

    private ImageView _gifAnniversary;
    private List<People> _peoples;
    private GivenPeopleHolder _peopleHolder;

    public AnniversaryBundleContentHolder(ViewGroup container) {
        super(container);
    }

    @Override
    public void init(ViewGroup container) {
        super.init(container);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is true, so inflate returns the container itself, and the lookups below
        // search the whole container, which now holds the inflated layout.
        View parent = inflater.inflate(R.layout.anniversary_bundle_view, container, true);
        _gifAnniversary = parent.findViewById(R.id.gifAnniversary);
        _peopleHolder = new GivenPeopleHolder(parent.findViewById(R.id.givenGroupView), Color.BLACK);
        _peopleHolder.setOpenTitle(ShareHelper.INSTANCE.getString(container, R.string.Happy_Anniversary));
    }

    @Override
    public void onBindData(SocialItemUIModel<AnniversarySocialItem> model) {
        _peopleHolder.bindGivenPeople(_peoples);
        // Lion selects the lion image; every other value, including a null animation, falls back
        // to the panda image.
        int imageId = model.socialItem.animation == AnimationType.Lion ? R.drawable.anniversary_bundle_lion :
                R.drawable.anniversary_bundle_panda;
        _gifAnniversary.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(), imageId));
    }

    /**
     * Stores the list by reference for the next onBindData; nothing is shown until that bind runs.
     */
    public void setPeoples(List<People> peoples) {
        _peoples = peoples;
    }

}
