/*
 * Renders a time-off leave post in the timeline. On each bind it tints the top border, shows a
 * time-off sub-icon, and rebuilds an inner container with at most one content holder, chosen from
 * the item's media, article GIF, article or attachments. The header text comes from one of two
 * localized strings, present or past tense, filled with the author's action, the formatted return
 * date and the availability status. The text is then formatted so that action segments become
 * employee text wired to onEmployeeClick.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import drataren.android.framework.function.IFunction1;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ArticleContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AttachmentContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.GifContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ImageContentViewHolder;

class TimeOffLeaveViewHolder extends TextViewHolder<TimeOffLeaveSocialItem> {
    /**
     * Holds the dynamically built inner content. If the layout has no view with this id, it stays
     * null and onBindData skips the content rebuild entirely.
     */
    private ViewGroup _childContainer;

    /**
     * After a bind, at most one of these four holders is non-null. All four are reset to null at
     * the start of every bind that reaches the container.
     */
    private GifContentViewHolder _gifHolder;
    private ImageContentViewHolder _imageHolder;
    private AttachmentContentViewHolder _attachHolder;
    private ArticleContentViewHolder _articleHolder;

    /**
     * The factory passes null for contentHolder here, because this holder builds its inner content
     * itself on each bind.
     */
    public TimeOffLeaveViewHolder(ViewGroup parent, ContentViewHolderBase<TimeOffLeaveSocialItem> contentHolder) {
        super(parent, contentHolder);
        _childContainer = (ViewGroup) findViewById(R.id.childContainer);
    }

    @Override
    public void onBindData(SocialItemUIModel<TimeOffLeaveSocialItem> itemUIModel) {
        super.onBindData(itemUIModel);

        TimeOffLeaveSocialItem item = itemUIModel.socialItem;
        // Tint and icon are only applied when the model carries an item; a null item leaves
        // whatever the base bind set.
        if (item != null) {
            changeTopLineColor(itemView.getResources().getColor(R.color.color_7DBB45));
            imgSub.setImageResource(R.drawable.ic_time_off_list);
            imgSub.setVisibility(View.VISIBLE);
        }

        // Each bind starts from an empty container, so content views from an earlier bind of this
        // holder are not left alongside the new ones.
        if (_childContainer != null) {
            _gifHolder = null;
            _imageHolder = null;
            _attachHolder = null;
            _articleHolder = null;

            _childContainer.removeAllViews();
            if (item == null)
                return;

            // Branch order sets precedence: media, then an article GIF, then any other article,
            // then attachments. Only the first match is shown, so an item with both media and
            // attachments shows only the images.
            if (!CollectionHelper.isEmpty(item.media)) {
                _imageHolder = new ImageContentViewHolder<>(_childContainer);
                // Every branch follows the same order: copy the external-source and home-page
                // flags, then init on the container, then bind the same model.
                _imageHolder.setFromExternalSource(isExternalSource);
                _imageHolder.setFromHomePage(isFromHomePage);
                _imageHolder.init(_childContainer);
                _imageHolder.onBindData(itemUIModel);
            } else if (SocialItemHelper.isArticleGif(item.articleDetails)) {
                _gifHolder = new GifContentViewHolder<>(_childContainer);
                _gifHolder.setFromExternalSource(isExternalSource);
                _gifHolder.setFromHomePage(isFromHomePage);
                _gifHolder.init(_childContainer);
                _gifHolder.onBindData(itemUIModel);
            } else if (item.articleDetails != null) {
                _articleHolder = new ArticleContentViewHolder<>(_childContainer);
                _articleHolder.setFromExternalSource(isExternalSource);
                _articleHolder.setFromHomePage(isFromHomePage);
                _articleHolder.init(_childContainer);
                _articleHolder.onBindData(itemUIModel);
            } else if (!CollectionHelper.isEmpty(item.attachments)) {
                _attachHolder = new AttachmentContentViewHolder<>(_childContainer);
                _attachHolder.setFromExternalSource(isExternalSource);
                _attachHolder.setFromHomePage(isFromHomePage);
                _attachHolder.init(_childContainer);
                _attachHolder.onBindData(itemUIModel);
            }
        }
    }

    @Override
    protected CharSequence createChildText(final TimeOffLeaveSocialItem item) {
        // Receives the detail callback below, which LocalizeHelper.format uses when building the
        // spans.
        LocalizeFunc f = new LocalizeFunc();

        String format;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ActionModel source = SocialItemHelper.peopleAction(item.author);

        // Both branches pass the same arguments; only the string resource differs, selected by
        // whether the status is still active.
        if (item.isStatusNowActive) {
            format = LocalizeHelper.INSTANCE.strFormat(itemView.getResources().getString(R.string.name_is_out_of_office_until_date_with_time_off), source.getText(), source.getValue(), FeedHelper.INSTANCE.getDateFormat(item.returningOn),item.timeOffAvailabilityStatus);
        } else {
            format = LocalizeHelper.INSTANCE.strFormat(itemView.getResources().getString(R.string.name_was_out_of_office_until_date_with_time_off), source.getText(), source.getValue(), FeedHelper.INSTANCE.getDateFormat(item.returningOn),item.timeOffAvailabilityStatus);
        }

        // Turns each action segment into employee text built by FeedHelper, using this view's
        // context and the onEmployeeClick handler.
        f.setDetail(new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel action) {
                return FeedHelper.INSTANCE.employeeText(itemView.getContext(), action, onEmployeeClick, null);
            }
        });

        // Fills builder from the already formatted string, with f supplying the rendering of
        // action segments; the builder itself is returned as the CharSequence.
        LocalizeHelper.INSTANCE.format(format, builder, f);
        return builder;
    }

    /**
     * getDrawable can hand back a drawable that shares state with other users of the same
     * resource. mutate() gives this view its own copy, so setColor below does not recolor other
     * posts' borders.
     */
    protected void changeTopLineColor(int color) {
        //Change top line color
        viewStatusWrapper.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.post_item_border_top).mutate());
        // The layer with id borderTopColor must be a GradientDrawable, or the cast fails.
        LayerDrawable d = (LayerDrawable)viewStatusWrapper.getBackground();
        ((GradientDrawable)d.findDrawableByLayerId(R.id.borderTopColor)).setColor(color);
    }
}
