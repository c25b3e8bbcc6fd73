/*
 * Renders the body of a bundled birthday post: an animated image and a group of people under a
 * birthday title. The owning view holder stores the people through setPeoples, and onBindData
 * later binds that stored list and picks the image from the item's animation type, so setPeoples
 * must run before each bind.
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
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

public class BirthdayBundleContentHolder extends ContentViewHolderBase<BirthdaySocialItem> {

    private ImageView _gifBirthday;
    private List<People> _peoples;
    private GivenPeopleHolder _peopleHolder;

    public BirthdayBundleContentHolder(ViewGroup container) {
        super(container);
    }

    @Override
    public void init(ViewGroup container) {
        super.init(container);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is true, so inflate returns the container, and the lookups and the title
        // string below both work against the container.
        View parent = inflater.inflate(R.layout.birthday_bundle_view, container, true);
        _gifBirthday = parent.findViewById(R.id.gifBirthday);
        _peopleHolder = new GivenPeopleHolder(parent.findViewById(R.id.givenGroupView), Color.BLACK);
        _peopleHolder.setOpenTitle(ShareHelper.INSTANCE.getString(parent, R.string.Happy_Birthday));
    }

    @Override
    public void onBindData(SocialItemUIModel<BirthdaySocialItem> model) {
        _peopleHolder.bindGivenPeople(_peoples);
        // Shark picks the shark image; any other value, null included, falls back to the panda
        // image.
        int imageId = model.socialItem.animation == AnimationType.Shark ? R.drawable.birthday_bundle_shark :
                R.drawable.birthday_bundle_panda;
        _gifBirthday.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(), imageId));
    }

    /**
     * Kept by reference until the next onBindData reads it.
     */
    public void setPeoples(List<People> peoples) {
        this._peoples = peoples;
    }

}
