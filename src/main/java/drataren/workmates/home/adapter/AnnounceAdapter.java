/*
 * Shows announcement social items in an endless pager, making an AnnouncementItemView per page and
 * binding each item to it. Whenever a new data source is set, the static colour cache shared by
 * all instances is cut down to posts in that source.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import drataren.workmates.home.ui.AnnouncementItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.item.SocialItem;

public class AnnounceAdapter extends InfinitePagerAdapter<SocialItem> {
	//colorMap is a cache for posts and its background color
	public static Map<String, Integer> colorMap = new HashMap<String, Integer>();//contains post_id vs color

	@Override
	protected View onCreateItem(View view, int position) {
		return new AnnouncementItemView(view.getContext());
	}

	@Override
	protected void onBindItem(View view, SocialItem item) {
		if (view instanceof AnnouncementItemView)
			((AnnouncementItemView) view).bindData(item);
	}

	@Override
	public void setDataSource(java.util.Collection<SocialItem> items) {
		super.setDataSource(items);
		// An empty source clears the cache; otherwise only colours of posts in the new items
		// survive, so cache {a, b} with items [b, c] leaves {b}.
		if (CollectionHelper.isEmpty(items))
			colorMap.clear();
		else {
			Map<String, Integer> tempColorMap = new HashMap<String, Integer>();
			for (SocialItem socialItem : items) {
				String key = socialItem.postId;
				if (!colorMap.containsKey(key))
					continue;
				tempColorMap.put(socialItem.postId, colorMap.get(key));
			}
			colorMap.clear();
			colorMap.putAll(tempColorMap);
		}

	}

}
