/*
 * Compound row that inflates its own layout and exposes setters for a posting-target icon, a
 * description, and the schedule, setting and more icons. The constructor looks up each child once
 * and applies optional line and text colors from XML attributes. It also wires the schedule icon's
 * tap to the action given to setScheduleAction. The other methods only change images, tints, alpha
 * and visibility of those children.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.framework.function.IAction0;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.media.TransformImage;

public class PostingToView extends LinearLayout {
    private IAction0 _scheduleAction;
    private final View _separatePostingTop;
    private final View _separatePostingBottom;
    private final TextView _txtPostingDes;
    private final TextView _txtPostingTo;
    private final TransformImage _imgPostingTo;
    private final TransformImage _imgSchedule;
    private final ImageView _imgSetting;
    private final ImageView _imgMore;

    public PostingToView(Context context) {
        this(context, null);
    }

    public PostingToView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostingToView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // returned group is this view itself.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.posting_to_layout, this);
        _separatePostingTop = view.findViewById(R.id.separatePostingTop);
        _separatePostingBottom = view.findViewById(R.id.separatePostingBottom);
        _txtPostingDes = view.findViewById(R.id.txtPostingDes);
        _txtPostingTo = view.findViewById(R.id.txtPostingTo);
        _imgPostingTo = view.findViewById(R.id.imgPostingTo);
        _imgSchedule = view.findViewById(R.id.imgSchedule);
        _imgSetting = view.findViewById(R.id.imgSetting);
        _imgMore = view.findViewById(R.id.imgMore);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PostingToView);

            int lineColor = array.getColor(R.styleable.PostingToView_posting_line_color, 0);
            // A color of 0 means the attribute was not set, so the layout's own separator colors
            // are kept; the text color below follows the same rule.
            if (lineColor != 0) {
                _separatePostingTop.setBackgroundColor(lineColor);
                _separatePostingBottom.setBackgroundColor(lineColor);
            }

            int textColor = array.getColor(R.styleable.PostingToView_posting_text_color, 0);
            if (textColor != 0) {
                _txtPostingTo.setTextColor(textColor);
                _txtPostingDes.setTextColor(textColor);
            }

            array.recycle();
        }

        // The tap calls whatever action was last passed to setScheduleAction.
        _imgSchedule.setOnClickListener(view1 -> _scheduleAction.call());
    }

    public void updateScheduleView(boolean isSchedule) {
        // A scheduled post shows the filled clock tinted with the primary color; otherwise it
        // shows the outline clock in gray.
        _imgSchedule.setImageResource(isSchedule ? R.drawable.ic_full_clock : R.drawable.icn_clock);
        _imgSchedule.setTransformColor(ShareHelper.INSTANCE.getColor(getContext(), isSchedule ? R.color.colorPrimary : R.color.gray500));
    }

    public void hideMore() {
        _imgMore.setVisibility(GONE);
    }

    public void setScheduleAction(IAction0 action) {
        _scheduleAction = action;
    }

    public void setDescription(String desc) {
        _txtPostingDes.setText(desc);
    }

    public void showSetting(boolean isShow) {
        _imgSetting.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showSchedule(boolean isShow) {
        _imgSchedule.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setPostingIcon(boolean isPostToAll, boolean isPostToPeople, boolean isPostToFavoritePeople, int color) {
        _imgPostingTo.setTransformColor(color);
        // The description is fully opaque when any audience flag is set and dimmed to 40% when
        // none is.
        _txtPostingDes.setAlpha(isPostToAll || isPostToPeople || isPostToFavoritePeople ? 1 : 0.4f);
        // Icon choice: world when posting to all; otherwise people, unless the favorite flag is
        // set, in which case channel. With all three flags false the people icon still shows, and
        // only the dimmed text marks the difference.
        _imgPostingTo.setImageResource(isPostToAll ? R.drawable.icn_world : !isPostToFavoritePeople ? R.drawable.ic_people : R.drawable.ic_channel);
    }
}
