/*
 * Shows kudos social items in an endless pager, creating a KudosItemView per page; binding skips
 * any page view of another type.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import drataren.workmates.home.ui.KudosItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

public class KudosAdapter extends InfinitePagerAdapter<SocialItem> {
    @Override
    protected View onCreateItem(View view, int position) {
        return new KudosItemView(view.getContext());
    }

    @Override
    protected void onBindItem(View view, SocialItem item) {
        if (view instanceof KudosItemView)
            ((KudosItemView) view).bindData(item);
    }
}
