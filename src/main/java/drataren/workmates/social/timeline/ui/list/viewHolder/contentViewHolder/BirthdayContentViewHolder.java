/*
 * Shows a birthday post either as an animated GIF or as a static employee tag card. The inherited
 * isStatic flag decides which of the two views is visible on each bind. The static card is filled
 * with fixed birthday strings, the month of the post's local creation time, the post's custom
 * background and its author. The GIF drawable is chosen from the item's animation type, and
 * setFixedSize lets the caller scale it.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.EmployeeTagView;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.AnimationType;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class BirthdayContentViewHolder extends ContentViewHolderBase<BirthdaySocialItem> {
    private ResizeGifImageView _gifView;
    private EmployeeTagView _employeeTagView;

    public BirthdayContentViewHolder(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    public void init(ViewGroup parentView) {
        super.init(parentView);

        // With attachToRoot true, inflate attaches the layout to parentView and returns parentView
        // itself, so no addView is needed and the lookups search the whole parent.
        View view = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.birthday_post_view, parentView, true);

        _employeeTagView = (EmployeeTagView) view.findViewById(R.id.employeeTagView);
        _gifView = (ResizeGifImageView) view.findViewById(R.id.imgBirthday);
    }

    @Override
    public void onBindData(SocialItemUIModel<BirthdaySocialItem> model) {
        BirthdaySocialItem socialItem = model.socialItem;
        // Visibility is set even when the item is null, so exactly one of the GIF and the tag card
        // is visible on every bind.
        UIHelper.setVisibility(_gifView, !isStatic);
        UIHelper.setVisibility(_employeeTagView, isStatic);
        if (socialItem != null) {
            if (isStatic) {
                _employeeTagView.update(R.drawable.birthday_bg
                        , R.drawable.bg_birthday_text
                        , context.getString(R.string.Happy_Birthday)
                        , context.getString(R.string.Best_wishes_to_you)
                        , null
                        , DateHelper.INSTANCE.getMonthString(DateTimeHelper.utcToLocal(model.socialItem.createdOn))
                        , model.socialItem.customPostBackground);

                _employeeTagView.updateEmployee(socialItem.author);
            }

            // Only the Shark animation picks the shark GIF; every other value, including a missing
            // one, falls back to the red panda.
            int resId = socialItem.animation == AnimationType.Shark ? R.drawable.birthday_shark : R.drawable.birthday_red_panda;
            // The GIF is set in both modes, even when the GIF view is hidden because the static
            // card is showing.
            _gifView.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(), resId));
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        // The null check covers calls made before init has created the GIF view.
        if (_gifView != null) {
            _gifView.setScaleSize(width, height);
        }
    }
}
