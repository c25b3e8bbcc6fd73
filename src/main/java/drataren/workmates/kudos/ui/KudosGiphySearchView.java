/*
 * Restyles the shared Giphy search view with the kudos colour scheme and list margins.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import drataren.workmates.R;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosGiphySearchView extends GiphySearchView {


    public KudosGiphySearchView(Context context) {
        super(context);
    }

    public KudosGiphySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KudosGiphySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        // The base initialize runs first, so the settings below are applied after whatever it sets
        // up.
        super.initialize();
        // The recycler's existing FrameLayout params are edited in place. A 5-unit margin from
        // UIHelper.convertPxToDp goes on the left, top and right, with none at the bottom.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)recyclerView.getLayoutParams();
        int margin = UIHelper.convertPxToDp(recyclerView, 5);
        layoutParams.setMargins(margin,margin,margin,0);
        txtTextSearch.setTextColor(getResources().getColor(R.color.kudos_text_color));
        txtTextSearch.setBackgroundResource(R.drawable.kudos_round_right);
        imgSearch.setImageResource(drataren.android.common.R.drawable.white_search);
        txtSearch.setTextColor(getResources().getColor(R.color.white));
        txtSearch.setHintTextColor(getResources().getColor(R.color.white_transparent));
        searchViewContainer.setBackgroundColor(getResources().getColor(R.color.background_kudos_search_color));
    }
}
