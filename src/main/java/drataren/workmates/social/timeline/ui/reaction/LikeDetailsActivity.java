/*
 * Screen that lists who liked one comment. The comment id arrives in the `"$commentId"` intent
 * extra written by `startActivity`. `onCreateContentView` builds the toolbar, the adapter and a
 * `ListDataView` that both syncs likes for that comment and combines the temporary people store
 * with the comment-like store into list rows. `setupSubscribers` returns that `ListDataView`,
 * which is only assigned in `onCreateContentView`. Each non-null data emission, or a sync result
 * for this comment, hides the loading indicator. Data also switches between the empty view and the
 * list, and a not-found sync shows a dialog whose action closes the screen.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.CommentLikeModel;
import drataren.workmates.social.models.CommentLikeUIModel;
import drataren.workmates.social.timeline.store.ReactionStore;
import drataren.workmates.social.timeline.store.actions.SyncCommentLikeAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func2;

public class LikeDetailsActivity extends ProcessActivity {

    private String _commentId;

    private RecyclerView _recyclerView;
    private View _emptyView;
    private ListDataView<CommentLikeUIModel> _listDataView;
    private LoadingIndicator loadingIndicator;

    @Override
    protected void onCreateContentView(final Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.like_detail_activity);

        Intent intent = getIntent();
        // The key must match the one written in `startActivity`; if it is absent, `_commentId` is
        // null.
        _commentId = intent.getStringExtra("$commentId");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Who_like_this_comment));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _emptyView = findViewById(R.id.emptyView);
        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        CommentLikeAdapter adapter = new CommentLikeAdapter() {

            @Override
            public LikeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.reaction_list_item, parent, false);

                LikeItemViewHolder viewHolder = new LikeItemViewHolder(view);

                // Opens the person's detail screen only when `people.isActive` is true. This runs
                // in addition to the holder's own `isActiveUser()` check before the callback is
                // called.
                viewHolder.setOnItemClickListener(new Action2<People, ImageView>() {
                    @Override
                    public void call(People people, ImageView itemView) {
                        if (people != null && people.isActive) {
                            PeopleDetailActivity.startActivity(LikeDetailsActivity.this, people.getId(), itemView);
                        }
                    }
                });

                return viewHolder;
            }
        };

        _listDataView = new ListDataView<CommentLikeUIModel>(_recyclerView, adapter) {
            @Override
            protected ActionBase onSyncData() {
                // The sync request is built for this screen's comment id.
                return new SyncCommentLikeAction(_commentId);
            }

            @Override
            protected void onActionExecuted(ActionBase actionBase, Throwable error) {
                if (actionBase instanceof SyncCommentLikeAction) {
                    SyncCommentLikeAction syncCommentLikeAction = (SyncCommentLikeAction) actionBase;
                    // The indicator is hidden only for a sync of this comment; results for other
                    // comment ids leave it showing.
                    if (StringHelper.equals(syncCommentLikeAction.getCommentId(), _commentId)) {
                        LikeDetailsActivity.this.loadingIndicator.hideIndicator();
                    }

                    if (syncCommentLikeAction.isNotFound()) {
                        UIHelper.showNotFoundDialog(LikeDetailsActivity.this, new Action0() {
                            @Override
                            public void call() {
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            protected Observable<Collection<CommentLikeUIModel>> createDataSource() {

                TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                ReactionStore reactionStore = StoreFactory.get(ReactionStore.class);
                // When either store is unavailable, the method returns null instead of a data
                // source.
                if (peopleStore == null || reactionStore == null) {
                    return null;
                }

                // `combineLatest` emits only after both streams have emitted at least once, and
                // then again whenever either one changes.
                return Observable.combineLatest(
                        peopleStore.obsTempPeople,
                        reactionStore.obsCommentLike,
                        new Func2<Map<String, People>, ImmutableSet<CommentLikeModel>, Collection<CommentLikeUIModel>>() {
                            @Override
                            public Collection<CommentLikeUIModel> call(Map<String, People> listPeople, ImmutableSet<CommentLikeModel> listLike) {
                                // Find the likes of this comment
                                CommentLikeModel commentLikeModel = null;
                                // Linear scan for the like entry whose id equals this comment's
                                // id; the first match wins.
                                if (listLike != null) {
                                    for (CommentLikeModel item : listLike) {
                                        if (StringHelper.equals(item.id, _commentId)) {
                                            commentLikeModel = item;
                                            break;
                                        }
                                    }
                                }

                                // Until the store holds an entry for this comment the result is
                                // null. `onDataChanged` ignores null lists, so the indicator and
                                // views stay as they are.
                                if (commentLikeModel == null)
                                    return null;

                                Collection<CommentLikeUIModel> listLikeUIModel = new ArrayList<>();

                                if (commentLikeModel.list != null) {
                                    for (String item : commentLikeModel.list) {
                                        // Ids with no matching person in the map are dropped.
                                        // Three like ids with two known people give two rows.
                                        People people = PeopleHelper.getPeople(listPeople, item);
                                        if (people != null) {
                                            listLikeUIModel.add(new CommentLikeUIModel(people));
                                        }
                                    }
                                }

                                return listLikeUIModel;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<CommentLikeUIModel> list) {
                super.onDataChanged(list);
                // Only a non-null list changes visibility. An empty list hides the indicator and
                // shows the empty view in place of the list.
                if (list != null) {
                    boolean hasItems = list.size() > 0;

                    LikeDetailsActivity.this.loadingIndicator.hideIndicator();
                    _emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                    _recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                }
            }
        };

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _listDataView,
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /************************************************************************
     FOR ACTIONS
     *********************************************************************/
    public static void startActivity(Context context, String commentId) {
        // Passes only the comment id, under the same `"$commentId"` key that `onCreateContentView`
        // reads.
        Intent intent = new Intent(context, LikeDetailsActivity.class);
        intent.putExtra("$commentId", commentId);
        context.startActivity(intent);
    }
}
