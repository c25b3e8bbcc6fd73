/*
 * Renders one channel card: a title with a privacy lock icon, a member count, a header image or a
 * tinted placeholder, and the action buttons that fit the viewer. onInitialize looks up the views
 * and attaches click handlers once. Each handler reads the currently bound model and does nothing
 * if the model or its group is null. onBindData decides visibility from three inputs: whether the
 * channel is the company feed, the _isMyGroup flag given at construction, and the group's privacy
 * type and follow or request state. Item taps go to the listener set through
 * setOnItemClickListener.
 */
package drataren.workmates.group.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.OverlayBorderButton;
import drataren.workmates.shared.ui.view.RoundRatioImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public class GroupViewHolder extends RecyclerViewHolder<GroupUIModel> {

    private OverlayBorderButton _txtJoin;
    private ImageView _imgAction;
    /**
     * Fixed per holder at construction. _isMyGroup switches between member actions (menu,
     * unfollow) and non-member actions (join, request, cancel).
     */
    private final boolean _isMyGroup;
    private final boolean _isAdminChannel;
    /**
     * Corner radius of the card background, 8dp converted to pixels.
     */
    private final float _radius;
    private final int _whiteColor;

    private TextView _txtTitle;
    private TextView _txtNumber;
    private ImageView _imgMember;
    private RoundRatioImageView _imgChannel;
    private ImageView _imgEmptyChannel;
    private View _memberView;
    private View _channelView;
    private ImageView _imgUnFollow;
    private OverlayBorderButton _txtRequestJoin;
    private OverlayBorderButton _txtCancelRequest;

    private Action1<GroupUIModel> _onItemViewClickListener;

    public GroupViewHolder(View view, boolean isMyGroup, boolean isAdminChannel) {
        super(view);
        _isMyGroup = isMyGroup;
        _isAdminChannel = isAdminChannel;
        _radius = UIHelper.convertDpToPx(view.getResources(), 8f);
        _whiteColor = ShareHelper.INSTANCE.getColor(view.getContext(), R.color.white);
    }

    @Override
    protected void onInitialize() {
        _imgAction = (ImageView) findViewById(R.id.imgAction);
        _imgMember = (ImageView) findViewById(R.id.imgMember);
        _imgChannel = (RoundRatioImageView) findViewById(R.id.imgChannel);
        _memberView = findViewById(R.id.memberView);
        _channelView = findViewById(R.id.channelView);
        _imgUnFollow = (ImageView) findViewById(R.id.imgUnFollow);
        _imgEmptyChannel = (ImageView) findViewById(R.id.imgEmptyChannel);
        _txtJoin = (OverlayBorderButton) findViewById(R.id.txtJoin);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtNumber = (TextView) findViewById(R.id.txtNumber);
        _txtRequestJoin = (OverlayBorderButton) findViewById(R.id.txtRequestJoin);
        _txtCancelRequest = (OverlayBorderButton) findViewById(R.id.txtCancelRequest);

        _imgChannel.setRatio(0.675f);

        itemView.setOnClickListener(view -> {
            // Taps are ignored until a listener is set. The listener receives the current model,
            // which may be null.
            if (_onItemViewClickListener != null) {
                _onItemViewClickListener.call(model);
            }
        });

        _txtJoin.setOnClickListener(view -> {
            if (model == null || model.group == null) {
                return;
            }

            GroupHelper.joinChannel(view.getContext(), model.group);
        });

        _imgAction.setOnClickListener(view -> {
            if (model == null || model.group == null) {
                return;
            }

            // Passes the company-feed check and _isMyGroup to the dialog along with the model.
            boolean isCompanyChannel = GroupHelper.isCompanyFeed(model.group.id);
            ChannelActionDialog dialog = new ChannelActionDialog(view.getContext(), model, isCompanyChannel, _isMyGroup);
            dialog.show();
        });

        _imgUnFollow.setOnClickListener(view -> {
            if (model == null || model.group == null) {
                return;
            }

            GroupHelper.showFollowDialog(itemView.getContext(), model.group, false).show();
        });

        _txtRequestJoin.setOnClickListener(view -> {
            if (model == null || model.group == null) {
                return;
            }

            GroupHelper.requestChannel(view.getContext(), model.group);
        });

        _txtCancelRequest.setOnClickListener(view -> {
            if (model == null || model.group == null) {
                return;
            }

            GroupHelper.cancelRequestChannel(view.getContext(), model.group);
        });
    }

    @Override
    public void onBindData(GroupUIModel data) {
        GroupType privacyType = data.group.privacyType;
        int numMembers = model.group.numberOfMembers;

        boolean isOpen = (privacyType == GroupType.Open);
        boolean isClosed = (privacyType == GroupType.Closed);
        boolean isSecret = (privacyType == GroupType.Secret);
        boolean isCompanyFeed = GroupHelper.isCompanyFeed(data.group.id);
        int color;
        // Without a groupColor, the theme's primary color is used for the placeholder tint.
        if (data.groupColor != null) {
            color = GroupHelper.getColorHex(data.groupColor.color);
        } else {
            color = itemView.getResources().getColor(R.color.colorPrimary);
        }
        // A header counts only when it exists and has a non-empty resource id; otherwise the
        // placeholder branch below runs.
        boolean hasHeader = (data.group.header != null && !StringHelper.isEmpty(data.group.header.headerResourceId));

        // The company feed shows its plain name with no lock icon.
        if (isCompanyFeed) {
            _txtTitle.setText(data.group.name);
        } else {
            int lockIcon;
            // Secret is checked before Closed, and any other type, including Open, gets the
            // unlocked icon.
            if (isSecret) {
                lockIcon = R.drawable.ic_not_see;
            } else if (isClosed) {
                lockIcon = R.drawable.ic_lock;
            } else {
                lockIcon = R.drawable.ic_unlock;
            }

            // Two leading spaces: the ImageSpan replaces the first character with the icon, and
            // the second leaves a gap before the name.
            String iconSpace = "  ";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(iconSpace + data.group.name);
            stringBuilder.setSpan(
                    new ImageSpan(itemView.getContext(), lockIcon), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            _txtTitle.setText(stringBuilder);
        }

        _txtNumber.setText(String.valueOf(numMembers));
        // The overflow menu appears only in the user's own list.
        _imgAction.setVisibility(_isMyGroup ? View.VISIBLE : View.GONE);
        _memberView.setVisibility(!isCompanyFeed ? View.VISIBLE : View.GONE);
        _imgEmptyChannel.setVisibility(!hasHeader ? View.VISIBLE : View.GONE);
        // Unfollow shows only for the user's own non-company channels that they are not following.
        _imgUnFollow.setVisibility(!isCompanyFeed && _isMyGroup && !data.group.isFollowing ? View.VISIBLE : View.GONE);
        // Non-members see at most one of join, request or cancel. Open gives join. Closed gives
        // request, or cancel when a join request is pending. Secret gives none.
        _txtJoin.setVisibility(!isCompanyFeed && !_isMyGroup && isOpen ? View.VISIBLE : View.GONE);
        _txtRequestJoin.setVisibility(!isCompanyFeed && !_isMyGroup && isClosed && !data.group.hasPendingRequestToJoin ? View.VISIBLE : View.GONE);
        _txtCancelRequest.setVisibility(!isCompanyFeed && !_isMyGroup && isClosed && data.group.hasPendingRequestToJoin ? View.VISIBLE : View.GONE);

        // Clears any bitmap left from an earlier bind of this recycled holder before the header
        // loads or the placeholder shows.
        _imgChannel.setImageBitmap(null);
        if (hasHeader) {
            _channelView.setBackground(_getChannelBackground(_whiteColor));
            String url = WebApiUrl.getCropResourceUrl(data.group.header.headerResourceId, data.group.header.listResourceCropParametersCsv);
            ImageHelper.loadImageFromApi(_imgChannel, url, null);
        } else {
            float transparency = .5f;
            // The placeholder keeps the channel color at half its alpha; an opaque color (alpha
            // 255) gives round(127.5) = 128.
            final int alpha = Math.round(transparency * Color.alpha(color));
            _imgChannel.setBackgroundResource(R.drawable.bg_channel_item);
            _channelView.setBackground(_getChannelBackground(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))));
            // Tints the empty-channel icon white whatever the channel color.
            _imgEmptyChannel.setColorFilter(_whiteColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds a new rounded drawable of the given color on each bind, using the radius computed in
     * the constructor.
     */
    private Drawable _getChannelBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(_radius);
        drawable.setColor(color);

        return drawable;
    }

    public void setOnItemClickListener(Action1<GroupUIModel> onItemViewClickListener) {
        _onItemViewClickListener = onItemViewClickListener;
    }
}
