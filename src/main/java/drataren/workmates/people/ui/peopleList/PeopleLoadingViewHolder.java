/*
 * Placeholder row shown while people are loading. It reuses the people row type but skips all data
 * binding, hides the header view, and starts the LoadingLayout animation when the item view is
 * one. It uses the one-argument parent constructor, so no click listeners are attached.
 */
package drataren.workmates.people.ui.peopleList;

import android.view.View;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.ui.view.LoadingLayout;

public class PeopleLoadingViewHolder extends PeopleListViewHolder {

    private View _headerView;

    public PeopleLoadingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {

        _headerView = itemView.findViewById(R.id.headerView);
        ShareHelper.INSTANCE.visibleView(_headerView, false);
    }

    @Override
    public void bindData(int index, List<PeopleUIModel> items) {
        // Overriding bindData directly means the index and the item list are ignored and
        // onBindData is never reached from here.
        if(itemView instanceof LoadingLayout) ((LoadingLayout) itemView).toggleAnimation(true);
    }

    @Override
    protected char getGroupCharacter(PeopleUIModel model) {
        // A blank character for every row, whatever the model holds.
        return ' ';
    }

    @Override
    public void onBindData(PeopleUIModel model) {
    }
}
