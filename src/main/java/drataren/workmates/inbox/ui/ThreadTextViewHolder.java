/*
 * Renders a section row of the thread list: the label reads messages for a Message entry and
 * Participants for any other, and the see-more link shows as the model's showSeeMore flag says.
 * setMoreAction wires that link to a callback that receives the model bound at click time.
 */
package drataren.workmates.inbox.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.inbox.model.EntityType;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.kotlin.share.helper.ShareHelper;

public class ThreadTextViewHolder extends RecyclerViewHolder<ThreadUIModel> {
    private TextView _txtText;
    private TextView _txtSeeMore;

    public ThreadTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtText = itemView.findViewById(R.id.txtText);
        _txtSeeMore = itemView.findViewById(R.id.txtSeeMore);
    }

    @Override
    public void onBindData(ThreadUIModel data) {
        // fetch data
        if (data.entityType == EntityType.Message)
            _txtText.setText(itemView.getContext().getString(R.string.messages));
        else
            _txtText.setText(itemView.getContext().getString(R.string.Participants));

        // showSeeMore alone decides whether the link is shown, so an entry without it offers no
        // way to expand.
        ShareHelper.INSTANCE.visibleView(_txtSeeMore, data.showSeeMore);
    }

    public void setMoreAction(IAction1<ThreadUIModel> action) {
        _txtSeeMore.setOnClickListener(v -> {
            // Clicks that ShareHelper.validClick rejects are dropped before the action runs.
            if (!ShareHelper.INSTANCE.validClick()) return;

            // model is read when the click happens, so after the holder is rebound the callback
            // gets the new row's data.
            if (action != null)
                action.call(model);
        });
    }
}
