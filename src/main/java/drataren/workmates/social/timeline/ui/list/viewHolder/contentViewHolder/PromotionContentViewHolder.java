/*
 * Renders a promotion post: the promoted employee's name, photo and new position (taken from the
 * post title), an optional cropped cover image, and below them at most one extra content holder
 * for the post's media, GIF article, article or attachments. init inflates the promotion layout
 * into the parent and keeps the parent so that bindExtra can add the extra holder's views to it
 * later. Tapping the name or photo opens the promoted employee's detail screen, using the model
 * stored by the most recent onBindData. Each bind replaces the extra holder, so a recycled holder
 * shows only the current post's extras.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

import rx.functions.Action1;

public class PromotionContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {
    private TextView _txtEmployee;
    private TextView _txtPosition;
    private ImageView _imgEmployeePromote;
    private ImageView _imgCover;
    private TextView _txtContent;
    private int _searchColor;
    /**
     * The last bound model, read by the click listeners; before the first bind it is null and
     * clicks do nothing.
     */
    private SocialItemUIModel<T> model;
    private Action1<People> employeeAction;
    /**
     * Kept from init because the extra holders are created during binding and attach their views
     * to this same parent.
     */
    private ViewGroup _parent;

    private ImageContentViewHolder<T> _imageHolder;
    private ArticleContentViewHolder<T> _articleHolder;
    private AttachmentContentViewHolder<T> _attachHolder;
    private GifContentViewHolder<T> _gifHolder;

    public PromotionContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        _parent = parent;
        ViewGroup promotionLayout = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.promotion_item_view, parent, false);
        View promotionInfo = promotionLayout.findViewById(R.id.promotionView);
        _txtEmployee = (TextView) promotionInfo.findViewById(R.id.txtEmployee);
        _txtPosition = (TextView) promotionInfo.findViewById(R.id.txtPosition);
        _imgEmployeePromote = (ImageView) promotionInfo.findViewById(R.id.imgEmployeePromote);
        _imgCover = (ImageView) promotionLayout.findViewById(R.id.imgCover);
        _txtContent = (TextView) promotionLayout.findViewById(R.id.txtContent);
        _searchColor = parent.getResources().getColor(R.color.text_search_bg_color);
        // The promotion layout's text view is hidden; this holder never sets its text.
        UIHelper.setVisibility(_txtContent, false);
        this._txtEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                People employeePromote = null;
                if (PromotionContentViewHolder.this.model != null && PromotionContentViewHolder.this.model.socialItem != null) {
                    TextSocialItem socialItem = PromotionContentViewHolder.this.model.socialItem;
                    employeePromote = socialItem.promotedEmployee;
                }
                // Only an active promoted employee opens a detail screen. A missing employee or
                // one who is not active makes the tap a no-op.
                if (employeePromote != null && employeePromote.isActive) {
                    PeopleDetailActivity.startActivity(PromotionContentViewHolder.this.context, employeePromote.employeeId);
                }
            }
        });

        this._imgEmployeePromote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                People employeePromote = null;
                if (PromotionContentViewHolder.this.model != null && PromotionContentViewHolder.this.model.socialItem != null) {
                    TextSocialItem socialItem = PromotionContentViewHolder.this.model.socialItem;
                    employeePromote = socialItem.promotedEmployee;
                }
                if (employeePromote != null && employeePromote.isActive) {
                    // Same as the name click, but the photo view is also passed to startActivity.
                    PeopleDetailActivity.startActivity(PromotionContentViewHolder.this.context, employeePromote.employeeId, _imgEmployeePromote);
                }
            }
        });

        parent.addView(promotionLayout);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        this.model = model;
        boolean hasCover = !StringHelper.isEmpty(model.socialItem.coverImageId);
        String employeeName = PeopleHelper.getFullName(this.context, model.socialItem.promotedEmployee);
        this._txtEmployee.setText(employeeName);
        this._txtPosition.setText(model.socialItem.title);
        // Cleared first so a recycled holder does not keep the previous post's cover while the new
        // one loads or when there is none.
        this._imgCover.setImageDrawable(null);
        UIHelper.setPeopleImageView(this._imgEmployeePromote, PeopleHelper.getPeopleImageResourceUrl(model.socialItem.promotedEmployee));

        if (hasCover) {
            String imgUrl = WebApiUrl.getCropResourceUrl(model.socialItem.coverImageId, model.socialItem.coverResourceCropParametersCsv);
            ImageHelper.loadImageFromApi(_imgCover, imgUrl, null);
        }

        bindExtra(model);

        ShareHelper.INSTANCE.visibleView(_imgCover, hasCover);
    }

    /**
     * Picks the extra holder by priority: media gives an image holder, then a GIF article, then
     * any article, then attachments. For example, a post with both media and an article gets only
     * the image holder.
     */
    private void bindExtra(SocialItemUIModel<T> model) {
        TextSocialItem textSocialItem = null;
        SocialItem item = model.socialItem;

        // Because T extends TextSocialItem, this check in effect only excludes a null item.
        if (item instanceof TextSocialItem) {
            textSocialItem = (TextSocialItem) item;
        }

        if (_parent != null && textSocialItem != null) {
            // When the parent holds more than one child, the view at index 1 is removed so that
            // repeated binds do not stack extras from earlier posts.
            if(_parent.getChildCount() > 1) {
                _parent.removeViewAt(1);
            }
            // The references are dropped before the new choice, so only the holder created by this
            // bind, if any, stays referenced.
            _imageHolder = null;
            _articleHolder = null;
            _attachHolder = null;
            _gifHolder = null;
            if (!CollectionHelper.isEmpty(textSocialItem.media)) {
                _imageHolder = new ImageContentViewHolder<>(_parent);
                // Each sub-holder gets the inherited external-source and home-page flags before
                // init, then init and bind in that order, the same order this holder itself
                // follows.
                _imageHolder.setFromExternalSource(isExternalSource);
                _imageHolder.setFromHomePage(isFromHomePage);
                _imageHolder.init(_parent);
                _imageHolder.onBindData(model);
            } else {
                if (SocialItemHelper.isArticleGif(textSocialItem.articleDetails)) {
                    _gifHolder = new GifContentViewHolder<>(_parent);
                    _gifHolder.setFromExternalSource(isExternalSource);
                    _gifHolder.setFromHomePage(isFromHomePage);
                    _gifHolder.init(_parent);
                    _gifHolder.onBindData(model);
                } else {
                    if (textSocialItem.articleDetails != null) {
                        _articleHolder = new ArticleContentViewHolder<>(_parent);
                        _articleHolder.setFromExternalSource(isExternalSource);
                        _articleHolder.setFromHomePage(isFromHomePage);
                        _articleHolder.init(_parent);
                        _articleHolder.onBindData(model);
                    } else {
                        // A post with no media, no article and no attachments gets no extra
                        // holder.
                        if (!CollectionHelper.isEmpty(textSocialItem.attachments)) {
                            _attachHolder = new AttachmentContentViewHolder<>(_parent);
                            _attachHolder.setFromExternalSource(isExternalSource);
                            _attachHolder.setFromHomePage(isFromHomePage);
                            // In full-content mode the attachment list is expanded before init.
                            if(isShowContent) {
                                _attachHolder.setExpandAttachmentList();
                            }
                            _attachHolder.init(_parent);
                            _attachHolder.onBindData(model);
                        }
                    }
                }
            }
        }
    }

    public void setEmployeeAction(Action1<People> employeeAction) {
        this.employeeAction = employeeAction;
    }
}
