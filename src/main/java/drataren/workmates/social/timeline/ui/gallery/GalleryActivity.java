/*
 * Shows one post's pictures and videos, or a channel widget's pictures, in a ViewPager whose
 * adapter counts and builds pages from either _socialItem or _mediaItems. onCreateContentView
 * picks the source from whether a post id was passed and subscribes on the main thread. Each
 * emission rebinds that source and calls _refresh, which redraws the pages, moves to the requested
 * position once it exists and updates the counter. The single subscription is held in _disposable
 * and disposed in onDestroyView.
 */
package drataren.workmates.social.timeline.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedState;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.share.model.MediaItem;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.TextSocialItem;

/**
 * Full-screen pager over the pictures and videos of one post (postId), or, without a post, over
 * the pictures of a channel's media widget (widgetId). It opens at the given position; a video
 * page plays on tap.
 */
public class GalleryActivity extends ProcessActivity {
    private static final String GROUP_ID = "$groupId";
    private static final String POST_ID = "$postId";
    private static final String POSITION = "$position";
    private static final String WIDGET_ID = "$widgetId";

    private ViewPager _viewPager;
    private TextView _txtPosition;
    private SocialItem _socialItem;
    /**
     * Widget pictures; they supply the pages only while _socialItem is null, so in post mode this
     * list stays empty.
     */
    private final List<MediaItem> _mediaItems = new ArrayList<>();
    private Disposable _disposable;
    /**
     * Starts as the POSITION extra, then follows the user's swipes, so a later emission keeps the
     * current page instead of jumping back to the starting one.
     */
    private int _position;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        String groupId = getIntent().getStringExtra(GROUP_ID);
        String postId = getIntent().getStringExtra(POST_ID);
        String widgetId = getIntent().getStringExtra(WIDGET_ID);
        _position = getIntent().getIntExtra(POSITION, 0);

        findViewById(R.id.imgClose).setOnClickListener(v -> finish());
        _txtPosition = findViewById(R.id.txtPosition);
        _viewPager = findViewById(R.id.viewPager);
        _viewPager.setAdapter(_adapter);
        _viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                _position = position;
                _updatePosition();
            }
        });

        // A non-null post id selects post mode even when a widget id is also given; the widget id
        // is then not used.
        if (postId != null) {
            FeedStore store = StoreFactory.INSTANCE.getStore(FeedStore.class);
            // Each new feed state rebinds the post, so changes to it reach the pager; if the store
            // or the picture observable is missing, nothing subscribes and the pager keeps zero
            // pages.
            if (store != null) {
                _disposable = store.obsState()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> _bindPost(_getFeed(state, groupId, postId)), LogHelper.INSTANCE::error);
            }
        } else {
            Observable<Collection<MediaItem>> obs = ChannelHelper.INSTANCE.obsPicture(groupId, widgetId);
            if (obs != null) {
                _disposable = obs.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::_bindMedia, LogHelper.INSTANCE::error);
            }
        }
    }

    @Override
    protected void onDestroyView() {
        // Null when no subscription was made.
        if (_disposable != null) _disposable.dispose();
        super.onDestroyView();
    }

    /**
     * Looks the post up in the group's feed first, then among bundle feeds by post id alone; null
     * when neither has it.
     */
    private FeedItem _getFeed(FeedState state, String groupId, String postId) {
        FeedItem feed = state.getFeedById(groupId, postId);
        return feed != null ? feed : state.getBundleFeedById(postId);
    }

    private void _bindPost(FeedItem feed) {
        // A missing post or one that cannot be turned into an item leaves the current pages as
        // they are.
        if (feed == null) return;
        ApiSocialItem apiItem = SocialItemHelper.createItem(feed);
        if (apiItem == null) return;
        _socialItem = SocialItemFactory.getSocialItem(apiItem);
        _refresh();
    }

    private void _bindMedia(Collection<MediaItem> items) {
        _mediaItems.clear();
        // A null collection clears the pages rather than keeping the old ones.
        if (items != null) _mediaItems.addAll(items);
        _refresh();
    }

    private void _refresh() {
        _adapter.notifyDataSetChanged();
        // The starting position may not exist until data arrives: with _position 3 and two pages
        // nothing moves, and a later emission with four or more pages jumps to the fourth page
        // without animation.
        if (_position < _adapter.getCount() && _viewPager.getCurrentItem() != _position) {
            _viewPager.setCurrentItem(_position, false);
        }
        _updatePosition();
    }

    private void _updatePosition() {
        int count = _adapter.getCount();
        // Shows a 1-based counter, e.g. 2/5 for _position 1 of 5 pages; with one page or none the
        // text is cleared.
        _txtPosition.setText(count > 1 ? String.format("%d/%d", _position + 1, count) : null);
    }

    /**
     * In post mode only a TextSocialItem has pages: one per media entry, or a single page for an
     * article without media; any other item type gives zero.
     */
    private int _getPageCount() {
        if (_socialItem == null) return _mediaItems.size();
        TextSocialItem item = _socialItem instanceof TextSocialItem ? (TextSocialItem) _socialItem : null;
        if (item == null) return 0;
        if (!CollectionHelper.isEmpty(item.media)) return item.media.size();
        return item.articleDetails != null ? 1 : 0;
    }

    private final PagerAdapter _adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return _getPageCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the post or the media list changes.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every page gets a new view bound from the active source by its position; a tap plays
            // the video only on video pages.
            GalleryItemView view = new GalleryItemView(container.getContext());
            if (_socialItem != null) view.bindData(position, _socialItem);
            else view.bindData(position, _mediaItems);
            view.setOnClickListener(v -> {
                if (view.isVideo()) view.showVideo();
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Disposes the page view before detaching it, since views are never reused across
            // positions.
            GalleryItemView view = (GalleryItemView) object;
            view.dispose();
            container.removeView(view);
        }
    };

    public static void startActivity(Context context, String groupId, String postId, int position, String widgetId) {
        // Does nothing without a context; postId and widgetId may be null.
        if (context == null) return;
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(POSITION, position);
        intent.putExtra(WIDGET_ID, widgetId);
        context.startActivity(intent);
    }
}
