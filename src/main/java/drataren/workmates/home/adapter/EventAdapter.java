/*
 * Shows company event social items in an endless pager through CompanyEventItemView pages, and
 * carries a flag telling each page whether the channel includes the current user.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import drataren.workmates.home.ui.CompanyEventItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

public class EventAdapter extends InfinitePagerAdapter<SocialItem> {
	private boolean isInclude=true;

	@Override
	protected View onCreateItem(View view, int position) {
		CompanyEventItemView eventView = new CompanyEventItemView(view.getContext());
		eventView.setChannelIncludeCurrentUser(isInclude);
		return eventView;
	}

	@Override
	protected void onBindItem(View view, SocialItem item) {
		if (view instanceof CompanyEventItemView)
			((CompanyEventItemView) view).bindData(item);
	}

	/**
	 * The flag is stored for pages created later and pushed to every view the pager already holds,
	 * so old and new pages agree.
	 */
	public void setChannelIncludeCurrentUser(boolean isInclude){
		this.isInclude=isInclude;
		for(View view:getViews()){
			if (view instanceof CompanyEventItemView)
				((CompanyEventItemView) view).setChannelIncludeCurrentUser(isInclude);
		}
	}
}
