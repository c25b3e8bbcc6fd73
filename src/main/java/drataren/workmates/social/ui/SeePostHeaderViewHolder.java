/*
 * Binds a people group row that shows the group name and reports the group id through a click
 * action set separately.
 */
package drataren.workmates.social.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.ui.media.TransformImage;

import rx.functions.Action1;

public class SeePostHeaderViewHolder extends RecyclerViewHolder<PeopleUIModel> {
    private TextView txtText;
    private TransformImage imgDropDown;
    private Action1<String> _clickAction;

    public SeePostHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        txtText = findViewById(R.id.txtText);
        imgDropDown = findViewById(R.id.imgDropDown);
    }

    @Override
    public void onBindData(final PeopleUIModel model) {
        txtText.setText(model.groupName);

        // The touch listener returns false, so it never consumes touches and the click listener
        // below still fires.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's currently bound model rather than the one captured at bind
                // time, and ignores clicks when no model or no action is set.
                if (SeePostHeaderViewHolder.this.model == null || _clickAction == null) return;
                _clickAction.call(SeePostHeaderViewHolder.this.model.groupId);
            }
        });
    }

    public void setClickAction(Action1<String> clickAction) {
        _clickAction = clickAction;
    }
}
