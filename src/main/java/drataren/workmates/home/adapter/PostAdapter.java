/*
 * Shows post social items in an endless pager, making a PostItemView per page. After each new data
 * source reaches the base adapter, the static postColorMap shared by all instances is rebuilt to
 * hold only posts in that source.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import drataren.workmates.home.ui.PostItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.item.SocialItem;

public class PostAdapter extends InfinitePagerAdapter<SocialItem> {
	//postColorMap is a cache for posts and its background color
	public static Map<String, Integer> postColorMap = new HashMap<String, Integer>();//contains post_id vs color

	@Override
	protected View onCreateItem(View view, int position) {
		return new PostItemView(view.getContext());
	}

	@Override
	protected void onBindItem(View view, SocialItem item) {
		if (view instanceof PostItemView)
			((PostItemView) view).bindData(item);
	}

	@Override
	public void setDataSource(java.util.Collection<SocialItem> items) {
		super.setDataSource(items);
		// An empty source empties the cache and returns; otherwise, for example, cache {p1, p2}
		// with items [p2, p3] keeps only p2, and p3 gets no entry here.
		if (CollectionHelper.isEmpty(items)) {
			postColorMap.clear();
			return;
		}
		
		Map<String, Integer> tempColorMap = new HashMap<String, Integer>();
		for (SocialItem socialItem : items) {
			String key = socialItem.postId;
			if (postColorMap.containsKey(key))
				tempColorMap.put(socialItem.postId, postColorMap.get(key));
		}
		postColorMap.clear();
		postColorMap.putAll(tempColorMap);
	}

}
