/*
 * Builds one tab of the reaction indicator bar: it inflates its own layout, fills it with either
 * an "All" count label or a reaction icon plus a count, and adds that view to the bar during
 * construction. Background, selection styling and click handling all go to the inflated container
 * view rather than to the item itself, which is why the activity measures and scrolls using
 * getContainer().
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kotlin.Pair;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.shared.utilities.StringHelper;

public class ReactionDetailsIndicatorItem extends IndicatorItem {
    private final TextView _txtNumberOfReactors;
    private final ImageView _imgReaction;
    private View _container;

    /**
     * Sentinel type shared with ReactionDetailsActivity and ReactionListFragment; a real reaction
     * type equal to it would be shown and filtered as the combined tab.
     */
    public static final String REACTION_TYPE_ALL = "all";

    public ReactionDetailsIndicatorItem(IndicatorBar indicatorBar, String reactionType, int numberOfReactions) {
        super(indicatorBar.getContext());
        // Inflated without attaching and then added explicitly at the end, so constructing an item
        // already places its view in the bar.
        View view = LayoutInflater.from(indicatorBar.getContext()).inflate(R.layout.reaction_details_indicator_item, indicatorBar, false);

        _container = view.findViewById(R.id.container);
        _txtNumberOfReactors = view.findViewById(R.id.txtNumberOfReactors);
        _imgReaction = view.findViewById(R.id.imgReaction);
        _imgReaction.setVisibility(StringHelper.equals(reactionType, REACTION_TYPE_ALL) ? View.GONE : View.VISIBLE);

        if (StringHelper.equals(reactionType, REACTION_TYPE_ALL)) {
            _txtNumberOfReactors.setText(String.format(getContext().getString(R.string.All_number), numberOfReactions));
        } else {
            // Only the second element of the pair, a drawable resource id, is used here.
            Pair<String, Integer> reactInfo = FeedHelper.INSTANCE.getReactInfo(getContext(), reactionType);
            _txtNumberOfReactors.setText(String.valueOf(numberOfReactions));
            _imgReaction.setImageResource(reactInfo.getSecond());
        }

        indicatorBar.addView(view);
    }

    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundResource(R.drawable.border_bottom);
            _txtNumberOfReactors.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        } else {
            // Resource 0 clears the background of the unselected tab.
            setBackgroundResource(0);
            _txtNumberOfReactors.setTextColor(ContextCompat.getColor(getContext(), R.color.darkGray));
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Setting a background can replace a view's padding with the drawable's own padding, so
        // the current padding is captured here and reapplied afterwards.
        int paddingLeft = _container.getPaddingLeft();
        int paddingTop = _container.getPaddingTop();
        int paddingRight = _container.getPaddingRight();
        int paddingBottom = _container.getPaddingBottom();

        _container.setBackgroundResource(resId);
        _container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public View getContainer() {
        return _container;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        _container.setOnClickListener(onClickListener);
    }
}
