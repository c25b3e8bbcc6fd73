/*
 * Shows one kudos post as a card: the author profile, the badge, the message, a background image
 * under a colour overlay, and the list of recipients. bindData fills these from a KudosSocialItem;
 * for any other item type only the profile is bound. Tapping the card opens the post's detail
 * screen. employeeAction, handed to SocialItemHelper.processContent, opens a person's detail
 * screen.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.kudos.store.KudosHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder;

import rx.functions.Action1;

public class KudosItemView extends FrameLayout {

    private final TextView _txtDesc;
    private final TextView _txtBadge;
    private final ImageView _imgBadge;
    private final ImageView _imgKudosBg;
    private final ViewGroup _overlayView;
    private final GivenPeopleHolder _holder;
    private final WidgetProfileView _profileView;

    private SocialItem _item;

    public KudosItemView(Context context) {
        this(context, null);
    }

    public KudosItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KudosItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KudosItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.view_kudos_widget_item, this);

        _txtDesc = findViewById(R.id.txtDesc);
        _txtBadge = findViewById(R.id.txtBadge);
        _imgBadge = findViewById(R.id.imgBadge);
        _imgKudosBg = findViewById(R.id.imgKudosBg);
        _profileView = findViewById(R.id.profileView);
        _overlayView = findViewById(R.id.overlayView);

        // The recipients row is driven by a holder that starts with the header text colour, and
        // bindData recolours it for each item.
        _holder = new GivenPeopleHolder(findViewById(R.id.givenEmployeeView), ShareHelper.INSTANCE.getColor(context, R.color.black_text_header_color));
        _holder.setOpenTitle(context.getString(R.string.Kudos_Received));

        setOnClickListener(v -> {
            // Nothing opens before an item is bound or while the bound item is not synchronized.
            if (_item != null && _item.isSynchronized()) {
                FeedDetailActivity.Companion.startActivity(getContext(), _item.groupId, _item.getId() , false);
            }
        });
    }

    /**
     * Null and inactive people are ignored.
     */
    protected Action1<People> employeeAction = p -> {
        if (p != null && p.isActive) {
            PeopleDetailActivity.startActivity(getContext(), p.getId(), null);
        }
    };

    public void bindData(SocialItem item) {
        _item = item;
        // A null item removes the click target but leaves the previously shown content on screen.
        if (item == null) {
            return;
        }

        _profileView.bindData(item);
        if (item instanceof KudosSocialItem) {
            KudosSocialItem kudosItem = (KudosSocialItem) item;
            KudosBadge badge = kudosItem.badge;
            // getColorHex is given 0 as the overlay fallback, which is a fully transparent colour,
            // and the header text colour as the text fallback.
            int overlayColor = ShareHelper.INSTANCE.getColorHex(item.kudosBackgroundOverlayColor, 0);
            int textColor = ShareHelper.INSTANCE.getColorHex(item.kudosBackgroundTextColor, ShareHelper.INSTANCE.getColor(getContext(), R.color.black_text_header_color));

            _txtBadge.setTextColor(textColor);
            _holder.changeTextColor(textColor);
            _txtDesc.setText(kudosItem.content);
            _overlayView.setBackgroundColor(overlayColor);
            _holder.bindGivenPeople(kudosItem.givenToEmployees);
            _txtBadge.setText(badge != null ? badge.name : null);

            KudosHelper.INSTANCE.loadKudosBg(_imgKudosBg,
                    item.kudosBackgroundImageId,
                    item.kudosBackgroundImageName,
                    item.kudosBackgroundCropParameters);

            // Without a badge, the badge name is cleared but the previously loaded badge image is
            // left in place.
            if (badge != null) {
                SocialItemHelper.loadKudosBadgeImage(_imgBadge, badge, null);
            }

            SocialItemHelper.processContent(_txtDesc, kudosItem, kudosItem.content, null, 0, employeeAction);
        }
    }
}
