/*
 * Recycler adapter for news items: it inflates one news_item_view row per holder and leaves
 * binding to NewsViewHolder and change detection to the base adapter.
 */
package drataren.workmates.introduction.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.introduction.model.NewsModel;

public class NewsAdapter extends DetectChangesRecyclerAdapter<NewsModel, NewsViewHolder> {
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_view, parent, false));
    }

    @Override
    protected int onSort(NewsModel lhs, NewsModel rhs) {
        // Returning 0 reports every pair of items as equal, so this sort ranks no news item above
        // another.
        return 0;
    }
}
