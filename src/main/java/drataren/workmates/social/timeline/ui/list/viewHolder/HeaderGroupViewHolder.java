/*
 * Recycler row for a group or channel in a list. Binding chooses between a header image loaded
 * from a crop URL and a tinted placeholder. It shows a feed icon for the personal and company
 * feeds and a generic empty-channel icon otherwise, and it sets the group name. Tapping the row
 * starts an analytics action and opens the channel detail screen for the bound group.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class HeaderGroupViewHolder extends RecyclerViewHolder<GroupUIModel> {

	private ImageView _imgGroup;
	private TextView _txtTitle;
	private ImageView _imgChannel;
	private ImageView _imgEmptyChannel;
	private View _emptyChannelView;

	public HeaderGroupViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	protected void onInitialize() {
		_imgGroup = findViewById(R.id.imgGroup);
		_txtTitle = itemView.findViewById(R.id.txtTitle);
		_imgChannel = itemView.findViewById(R.id.imgChannel);
        _imgEmptyChannel = itemView.findViewById(R.id.imgEmptyChannel);
        _emptyChannelView = itemView.findViewById(R.id.emptyChannelView);

		// Acts only when both the context and the bound model are non-null, so a tap before the
		// first bind does nothing.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = itemView.getContext();
				if (context != null && model != null) {
                    AnalyticAction analyticAction = new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromMyChannel());
                    analyticAction.start();
					ChannelDetailActivity.startActivity(context, model.group.getId());
				}
			}
		});
	}

	@Override
	public void onBindData(GroupUIModel data) {
		boolean isFirstTypeGroup = GroupHelper.isMyFeed(data.group.id);
		boolean isCompanyPostGroup = GroupHelper.isCompanyFeed(data.group.id);
		// A header image needs the header object plus a non-empty resource id and non-empty crop
		// parameters; if any of them is missing, the row falls back to the placeholder.
		boolean hasHeaderImage = data.group.header != null && !StringHelper.isEmpty(data.group.header.headerResourceId)
				&& !StringHelper.isEmpty(data.group.header.listResourceCropParametersCsv);

		// An explicit group colour wins; otherwise the personal and company feeds get the light
		// colour and every other group the primary colour.
		int groupColor;
		if (data.groupColor != null) {
		    groupColor = GroupHelper.getColorHex(data.groupColor.color);

		} else if (isFirstTypeGroup || isCompanyPostGroup) {
			groupColor = this.itemView.getResources().getColor(R.color.color_EDFFFF);
		} else {
			groupColor = this.itemView.getResources().getColor(R.color.colorPrimary);
		}

		_imgChannel.setVisibility(hasHeaderImage ? View.VISIBLE : View.GONE);
        _emptyChannelView.setVisibility(hasHeaderImage ? View.GONE : View.VISIBLE);

		_imgGroup.setVisibility(isFirstTypeGroup || isCompanyPostGroup ? View.VISIBLE : View.GONE);
        _imgEmptyChannel.setVisibility(isFirstTypeGroup || isCompanyPostGroup ? View.GONE : View.VISIBLE);
        // Zero clears the image for other groups, whose icon is hidden anyway.
        int typeGroupMyFeedImageId = isFirstTypeGroup ? R.drawable.ic_new_feed :
                isCompanyPostGroup ? R.drawable.ic_company_feed : 0;
        _imgGroup.setImageResource(typeGroupMyFeedImageId);

		_txtTitle.setText(data.group.name);

		// Cleared first because a recycled row would otherwise keep the previous group's image
		// while the new one loads or while the placeholder is shown.
		_imgChannel.setImageBitmap(null);
		if (hasHeaderImage) {
			ImageHelper.loadImageFromApi(_imgChannel,
					WebApiUrl.getCropResourceUrl(data.group.header.headerResourceId, data.group.header.listResourceCropParametersCsv),
                    null);
		} else {
            Drawable storageDrawable = _emptyChannelView.getBackground();
            if (storageDrawable != null) {
                if (!isFirstTypeGroup && !isCompanyPostGroup) {
                    // For ordinary groups the background tint keeps the colour's red, green and
                    // blue but halves its alpha, rounded: an opaque colour with alpha 255 becomes
                    // 128, since 127.5 rounds up.
                    int alfaColor = Math.round(Color.alpha(groupColor) * 0.5f);
                    int redColor = Color.red(groupColor);
                    int blueColor = Color.blue(groupColor);
                    int greenColor = Color.green(groupColor);
                    storageDrawable.setColorFilter(Color.argb(alfaColor, redColor, greenColor, blueColor),
                            PorterDuff.Mode.MULTIPLY);
                } else {
                    // Feed groups use the colour unchanged.
                    storageDrawable.setColorFilter(groupColor, PorterDuff.Mode.MULTIPLY);
                }
            }
			// SRC_IN replaces the icon's colour with the group colour while keeping its shape.
			_imgEmptyChannel.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
		}
	}

}
