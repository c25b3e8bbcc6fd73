/*
 * Shows a birthday or anniversary bundle of posts in a searchable timeline list. Posts come from
 * one of two sources, chosen by whether a post id was passed. With a single post id, a FeedStore
 * subscription that exists only between resume and pause rebuilds that post and its related bundle
 * posts and pushes it into _sharePostSubject. With a list of ids, SocialUISource loads the posts
 * directly. In both modes the header's search text flows through _searchSource into the list's
 * data source.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.feed.model.BundleItem;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.ui.list.TimelineAdapter;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class BundleActivity extends ProcessActivity {
    private boolean _isCompany;
    private boolean _isBirthday;
    private String _postId;
    private ArrayList<String> _postIds;
    private ReactRecyclerView _recyclerView;
    private ListDataView<SocialItemUIModel<SocialItem>> _listDataView;
    private BackHeaderView _headerView;

    /**
     * A BehaviorSubject replays the latest built post, so the list source receives it even if the
     * store emitted before the list subscribed.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    /**
     * Seeded with an empty query, so the search stream has a value before the user types anything.
     */
    private BehaviorSubject<String> _searchSource = BehaviorSubject.create("");
    private Observable<String> _obsSearch = _searchSource.asObservable();

    /**
     * Each row's view holder reports through this delegate, and the Boolean it passes is forwarded
     * unchanged to the recycler's touch interception.
     */
    private Delegate<Boolean> _onItemReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object parameters, Boolean data) {
            _recyclerView.setInterceptOnTouch(data);
        }
    };

    /**
     * Holds the FeedStore subscription opened on resume, so that pause can dispose it.
     */
    private Disposable _disposable;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycleModel) {
        super.attachedLifeCycle(lifeCycleModel);
        // In the list-of-ids mode _postId is empty, and no store subscription is made.
        lifeCycleModel.addOnResume(() -> {
            if (StringHelper.isEmpty(_postId))
                return;
            // Every FeedStore state emission rebuilds the post, so the shown item follows later
            // edits and reactions while the screen is resumed.
            _disposable = StoreFactory.INSTANCE.getStore(FeedStore.class).obsState().subscribe(state -> {
                FeedItem feedItem = state.getFeedById(null, _postId);
                if (feedItem == null)
                    return;
                List<BundleItem> posts = feedItem.getRelatedBundlePosts();
                ApiSocialItem apiSocialItem = SocialItemHelper.createItem(feedItem);
                // Related ids that the current state cannot resolve are skipped, so
                // relatedBundlePosts may hold fewer items than the bundle lists.
                if (!CollectionHelper.isEmpty(posts)) {
                    List<ApiSocialItem> relatedPost = new ArrayList<>();
                    for (BundleItem bi :posts) {
                        FeedItem item =  state.getFeedById(null ,  bi.getId());
                        if (item != null)
                            relatedPost.add( SocialItemHelper.createItem(item));
                    }
                    apiSocialItem.relatedBundlePosts = relatedPost;
                }
                if (apiSocialItem != null)
                    _sharePostSubject.onNext(SocialItemFactory.getSocialItem(apiSocialItem));
            }, throwable -> {
            });
        });

        // Disposing on pause stops the updates while the screen is hidden. The next resume opens a
        // new subscription.
        lifeCycleModel.addOnPause(() -> {
            if (_disposable != null)
                _disposable.dispose();
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.bundle_activity);

        // These keys must match the ones written by the two startActivity helpers below.
        _postId = getIntent().getStringExtra("$postId");
        _postIds = getIntent().getStringArrayListExtra("$postIds");
        _isCompany = getIntent().getBooleanExtra("$isCompany", false);
        _isBirthday = getIntent().getBooleanExtra("$isBirthday", false);
        _headerView = findViewById(R.id.headerView);
        _recyclerView = findViewById(R.id.recyclerView);

        // The birthday flag picks the title, and any other bundle is titled as an anniversary.
        _headerView.setTitle(ShareHelper.INSTANCE.getString(_headerView, _isBirthday ? R.string.Happy_Birthday : R.string.Happy_Anniversary));

        _headerView.showSearch(true);

        _recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(_recyclerView, 8)));
        ((SimpleItemAnimator)_recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Every created view holder gets the reaction delegate, and the rows are ordered by
        // SortHelper on their social items.
        TimelineAdapter _timelineAdapter = new TimelineAdapter() {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                SocialItemViewHolder viewHolder = ViewHolderFactory.getView(parent, viewType);
                viewHolder.setOnReactionListener(_onItemReactionListener);

                return viewHolder;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> arg1, SocialItemUIModel<SocialItem> arg2) {
                return SortHelper.onSort(arg1.socialItem, arg2.socialItem);
            }
        };

        _listDataView = new ListDataView<SocialItemUIModel<SocialItem>>(_recyclerView, _timelineAdapter) {
            private SocialUISource uiSource = new SocialUISource();

            @Override
            protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource() {
                // An empty _postId selects the id-list source, which also takes the company flag.
                // Otherwise the list is fed by the store-driven subject.
                if (StringHelper.isEmpty(_postId))
                    return uiSource.getBundlePosts(_postIds, _obsSearch, _isCompany);

                return uiSource.getBundlePosts(_sharePostSubject.asObservable(), _obsSearch);
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };


        // Each text change in the header pushes the query into _searchSource, and the data source
        // then re-emits with the new filter.
        _headerView.setSearchChangedAction(new Action1<String>() {
            @Override
            public void call(String text) {
                _searchSource.onNext(text);
            }
        });

        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView is the only subscriber handed to the base activity.
        return new SubscriptionInfo[]{_listDataView};
    }

    /**
     * Starts the single-post mode. $postIds is not set, so _postIds stays null.
     */
    public static void startActivity(Context context, String postId, boolean isBirthday, boolean isCompany) {
        Intent intent = new Intent(context, BundleActivity.class);
        intent.putExtra("$isBirthday", isBirthday);
        intent.putExtra("$isCompany", isCompany);
        intent.putExtra("$postId", postId);
        context.startActivity(intent);
    }

    /**
     * Starts the id-list mode. $postId is not set, so _postId is null and createDataSource takes
     * the id-list branch.
     */
    public static void startActivity(Context context, ArrayList<String> postIds, boolean isBirthday, boolean isCompany) {
        Intent intent = new Intent(context, BundleActivity.class);
        intent.putStringArrayListExtra("$postIds", postIds);
        intent.putExtra("$isBirthday", isBirthday);
        intent.putExtra("$isCompany", isCompany);
        context.startActivity(intent);
    }
}
