/*
 * Shows the people for one tab of the reaction screen, with the post id and reaction type taken
 * from the arguments set by ReactionDetailsActivity. A ReactionListAdapter subclass creates rows
 * whose clicks open PeopleDetailActivity. A ListDataView combines the reaction store with the
 * temporary people store into ReactionUIModel rows and rebuilds them whenever either source emits.
 * That ListDataView is the fragment's only subscriber, and it provides no sync action of its own.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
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
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Reaction;
import drataren.workmates.social.models.ReactionUIModel;
import drataren.workmates.social.timeline.store.ReactionStore;

import rx.Observable;
import rx.functions.Action2;
import rx.functions.Func2;

public class ReactionListFragment extends FragmentBase {
    private ListDataView<ReactionUIModel> _listDataView;
    private String _postId;
    private String _reactionType;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reaction_list_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerReactionView);
        // This anonymous subclass supplies the view holder that the abstract adapter leaves out.
        ReactionListAdapter adapter = new ReactionListAdapter() {
            @Override
            public ReactionItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                ReactionItemViewHolder viewHolder = new ReactionItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reaction_list_item, viewGroup, false));
                viewHolder.setOnItemClickListener(new Action2<People, ImageView>() {
                    @Override
                    public void call(People people, ImageView imageView) {
                        // Checks isActive here on top of the holder's isActiveUser check before
                        // opening the detail screen, handing over the tapped avatar along with the
                        // id.
                        if (people != null && people.isActive) {
                            PeopleDetailActivity.startActivity(getActivity(), people.getId(), imageView);
                        }
                    }
                });
                return viewHolder;
            }
        };

        _listDataView = new ListDataView<ReactionUIModel>(recyclerView, adapter) {
            private ReactionStore _reactionStore = StoreFactory.get(ReactionStore.class);
            private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

            @Override
            protected Observable<Collection<ReactionUIModel>> createDataSource() {
                // combineLatest emits once both streams have produced a value and then rebuilds
                // the whole list on each emission from either, e.g. when a person loads after the
                // reactions have arrived.
                return Observable.combineLatest(_reactionStore.reactions(false), _peopleStore.obsTempPeople, new Func2<ImmutableSet<Reaction>, Map<String, People>, Collection<ReactionUIModel>>() {
                    @Override
                    public Collection<ReactionUIModel> call(ImmutableSet<Reaction> reactions, Map<String, People> peopleMaps) {
                        Collection<ReactionUIModel> models = new ArrayList<>();
                        for (Reaction reaction : reactions) {
                            // Filter: with _reactionType "all" every reaction passes; otherwise
                            // only matching types do, e.g. the "like" tab keeps like and skips
                            // love. The field is read when this function runs, not when the data
                            // view is created.
                            if (!StringHelper.equals(ReactionDetailsIndicatorItem.REACTION_TYPE_ALL, _reactionType)
                                    && !StringHelper.equals(reaction.reactionType, _reactionType))
                                continue;

                            // Reactions whose author is not in the people map are left out, so a
                            // tab's list can be shorter than the count shown on its tab.
                            People people = PeopleHelper.getPeople(peopleMaps, reaction.authorId);
                            if (people != null) {
                                models.add(new ReactionUIModel(reaction, people));
                            }
                        }

                        return models;
                    }
                });
            }

            @Override
            protected ActionBase onSyncData() {
                // Returns no action here; the sync action for the post comes from the activity's
                // DataView.
                return null;
            }
        };

        // Both values come from the bundle built in ReactionDetailsActivity._generateFragment.
        _postId = getArguments().getString("postId");
        _reactionType = getArguments().getString("reactionType");
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }
}
