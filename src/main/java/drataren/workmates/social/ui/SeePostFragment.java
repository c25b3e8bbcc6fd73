/*
 * Lists the organizations of one posting type for a post or file restriction. The activity passes
 * a ParamModel in the arguments, and the view reads its type and restriction list from it. A
 * ListDataView then fills the RecyclerView by combining the organization stream for that type with
 * the restriction list. A sync request starts an organization sync.
 */
package drataren.workmates.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kotlin.org.action.SyncOrgAction;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;

public class SeePostFragment extends FragmentBase {
    private ListDataView<Organization> _listDataView;
    private RecyclerView _recyclerView;
    private PostingType _postingType;
    private List<RestrictModel> _privacies;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posting_fragment_view, container, false);
        _recyclerView = view.findViewById(R.id.recyclerView);
        // Arguments must be set before the view is created, as the activity does; if they do not
        // hold a ParamModel, type and privacies stay null.
        Serializable serializable = getArguments().getSerializable("#paramModel");
        if (serializable instanceof ParamModel) {
            ParamModel paramModel = (ParamModel) serializable;
            _postingType = paramModel.postingType;
            _privacies = paramModel.restricts;
        }
        OrganizationAdapter _adapter = new OrganizationAdapter(false, _postingType, null);
        _listDataView = new ListDataView<Organization>(_recyclerView, _adapter) {
            @Override
            protected ActionBase onSyncData() {
                // A refresh starts an organization sync and returns no action; new data arrives
                // through the organization stream.
                new SyncOrgAction(true).start();
                return null;
            }

            @Override
            protected Observable<Collection<Organization>> createDataSource() {
                Observable<ImmutableSet<Organization>> orgsListener = SocialUIHelper.obsOrganization(_postingType);
                // With no organization stream for this type the list gets no data source.
                if (orgsListener == null) return null;
                // The fixed restriction list is wrapped as a single-value Observable to combine
                // with the live organization stream.
                return SocialUIHelper.obsRestriction(_postingType, Observable.just(_privacies), orgsListener);
            }
        };
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list view is the only subscriber, so its data source follows this fragment's
        // lifecycle.
        return new SubscriptionInfo[]{_listDataView};
    }

    /**
     * Carries the type and restrictions in the argument Bundle through Serializable.
     */
    static class ParamModel implements Serializable {
        public PostingType postingType;
        public List<RestrictModel> restricts;

        public ParamModel(PostingType _type, List<RestrictModel> _restricts) {
            postingType = _type;
            restricts = _restricts;
        }
    }
}
