/*
 * Binds one group row in a picker of posting targets, showing the group name, either its cropped
 * header image from the web API or a placeholder tinted with the group's color, and a channel icon
 * when the group is the company feed. A tap marks the row checked at once and hands the holder and
 * its group to the select action. bindSelected and bindDescription read the bound model and treat
 * a missing one as not the company feed. setShowSelected has to be called before bindSelected,
 * because that flag decides whether any selection mark appears.
 */
package drataren.workmates.social.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupHeader;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

public class ChannelPostingViewHolder extends RecyclerViewHolder<GroupUIModel>
{
    /**
     * Set by setSelectAction; while it is null a tap still shows the checked mark but reports
     * nothing.
     */
    private Action2<ChannelPostingViewHolder, Group> _selectAction;
    private ImageView _imgGroup;
    private ImageView _imgEmptyGroup;
    private TextView _txtTitle;
    private View _placeHolderGroup;
    private ImageView _imgChannel;
    private ImageView _imgChecked;
    private ImageView _imgForward;
    private ImageView _imgUnChecked;
    /**
     * When false, bindSelected hides the checked, unchecked and forward marks, whatever selection
     * it is given.
     */
    private boolean _showSelected;

    private View _descView;
    private TextView _txtDesc;
    private ImageView _imgDesc;

    public ChannelPostingViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        _imgDesc = (ImageView) findViewById(R.id.imgDesc);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
        _descView = findViewById(R.id.descView);

        _imgGroup = (ImageView) findViewById(R.id.imgGroup);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _imgChannel = (ImageView) findViewById(R.id.imgChannel);
        _imgChecked = (ImageView) findViewById(R.id.imgChecked);
        _imgForward = (ImageView) findViewById(R.id.imgForward);
        _imgUnChecked = (ImageView) findViewById(R.id.imgUnChecked);
        _imgEmptyGroup = (ImageView) findViewById(R.id.imgEmptyGroup);
        _placeHolderGroup = findViewById(R.id.placeHolderGroup);

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mark changes here, before the callback runs, so the row responds
                // immediately; removeSelected puts it back.
                _imgChecked.setVisibility(View.VISIBLE);
                _imgUnChecked.setVisibility(View.GONE);
                // The callback gets this holder, so the owner can later call removeSelected on it.
                if(_selectAction != null) _selectAction.call(ChannelPostingViewHolder.this, model.group);
            }
        });
    }

    @Override
    public void onBindData(GroupUIModel model)
    {
        // Falls back to the theme's primary color when the model carries no group color.
        int groupColor = model.groupColor != null ? GroupHelper.getColorHex(model.groupColor.color) : itemView.getResources().getColor(R.color.colorPrimary);

        // An image is shown only if the header has both a resource id and crop parameters; if
        // either is empty, the row shows the tinted placeholder instead.
        boolean hasGroupImage = model.group.header != null && !StringHelper.isEmpty(model.group.header.headerResourceId) && !StringHelper.isEmpty(model.group.header.listResourceCropParametersCsv);
        boolean isCompanyFeed = GroupHelper.isCompanyFeed(model.group.id);

        // Cleared first because holders are recycled; otherwise the previous group's picture stays
        // visible until the new load finishes.
        _imgGroup.setImageBitmap(null);
        _txtTitle.setText(model.group.name);
        _imgChannel.setColorFilter(groupColor, PorterDuff.Mode.MULTIPLY);
        _imgGroup.setVisibility(hasGroupImage ? View.VISIBLE : View.GONE);
        _imgChannel.setVisibility(isCompanyFeed ? View.VISIBLE : View.GONE);
        _imgEmptyGroup.setVisibility(isCompanyFeed ? View.GONE : View.VISIBLE);
        _placeHolderGroup.setVisibility(hasGroupImage ? View.GONE : View.VISIBLE);

        if(hasGroupImage)
        {
            String url = WebApiUrl.getCropResourceUrl(model.group.header.headerResourceId, model.group.header.listResourceCropParametersCsv);
            ImageHelper.loadImageFromApi(_imgGroup, url, null);
        }
        else
        {
            Drawable drawable = _placeHolderGroup.getBackground();
            if(drawable != null)
            {
                // The placeholder tint keeps the group's RGB but halves its alpha, rounded; an
                // opaque color with alpha 255 becomes 128.
                int alpha = Math.round(Color.alpha(groupColor) * 0.5f);
                drawable.setColorFilter(Color.argb(alpha, Color.red(groupColor), Color.green(groupColor), Color.blue(groupColor)), PorterDuff.Mode.MULTIPLY);
            }
            // SRC_IN paints the icon's whole shape in the group color, unlike the MULTIPLY filter
            // used on the channel icon.
            _imgEmptyGroup.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void removeSelected()
    {
        _imgChecked.setVisibility(View.GONE);
        _imgUnChecked.setVisibility(View.VISIBLE);
    }

    public void bindSelected(boolean isSelected)
    {
        UIHelper.setVisibility(_imgChecked, _showSelected ? isSelected : false);
        UIHelper.setVisibility(_imgUnChecked, _showSelected ? !isSelected : false);
        // The forward arrow appears only for the company feed, and only while selection marks are
        // shown.
        UIHelper.setVisibility(_imgForward, _showSelected ? model != null && GroupHelper.isCompanyFeed(model.group.id) : false);
    }

    public void bindDescription(PostingType postingType)
    {
        boolean isCompanyFeed = model != null && GroupHelper.isCompanyFeed(model.group.id);
        // The text and icon below are set even when the view is hidden; a null posting type falls
        // into the Custom text and the people icon.
        _descView.setVisibility(isCompanyFeed && postingType != null ? View.VISIBLE : View.GONE);
        _txtDesc.setText(postingType == PostingType.EVERYONE ? "Everyone" : "Custom");
        _imgDesc.setImageResource(postingType == PostingType.EVERYONE ?
                    R.drawable.ic_world :
                    R.drawable.ic_people);
    }

    public void setShowSelected(boolean showSelected)
    {
        _showSelected = showSelected;
    }

    public void setSelectAction(Action2<ChannelPostingViewHolder, Group> selectAction)
    {
        _selectAction = selectAction;
    }
}
