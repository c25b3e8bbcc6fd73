/*
 * Adds a photo view after the poll content of a text item: init inflates the photo layout, finds
 * its SocialPhotoView and appends the layout to the parent, and onBindData hands the item to that
 * view once the poll part is bound.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.SocialPhotoView;

public class ImageContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {
    private SocialPhotoView _socialPhotoView;

    public ImageContentViewHolder(ViewGroup parent) {
        this(parent, false);
    }

    public ImageContentViewHolder(ViewGroup parent, boolean isFixedSize) {
        super(parent, isFixedSize);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the layout's root is returned and added to parent
        // explicitly below.
        ViewGroup imageView = (ViewGroup) inflater.inflate(R.layout.social_photo_view, parent, false);
        _socialPhotoView = imageView.findViewById(R.id.socialPhotoView);
        parent.addView(imageView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> uiModel) {
        super.onBindData(uiModel);
        // Binding is skipped when the layout holds no socialPhotoView.
        if (_socialPhotoView != null) {
            _socialPhotoView.bindData(uiModel.socialItem);
        }
    }
}
