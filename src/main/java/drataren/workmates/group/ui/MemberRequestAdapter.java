/*
 * Supplies the member request rows, ordered by request creation time, and passes the group id to
 * every view holder it creates so the holder's approve and deny buttons act on that group.
 */
package drataren.workmates.group.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.MemberRequestUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class MemberRequestAdapter extends DetectChangesRecyclerAdapter<MemberRequestUIModel,MemberRequestViewHolder>
{
    private String _groupId;

    public MemberRequestAdapter(String groupId){
        _groupId = groupId;
    }

    @Override
    protected int onSort(MemberRequestUIModel left, MemberRequestUIModel right){
        // Right comes before left here, which reverses the date comparison for the sort.
        return DateTimeHelper.compareDate(right.item.createdOn, left.item.createdOn);
    }

    @Override
    public MemberRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_request_item_view, parent, false);
        return new MemberRequestViewHolder(view, _groupId);
    }
}
