/*
 * View holder for one selected person: it shows the first name and photo, and a tap on the close
 * image reports the bound person to the delegate given to setOnClickListener. onInitialize looks
 * the views up once, and onBindData fills them for each person.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosPeopleSelectedViewHolder extends RecyclerViewHolder<People> {
    private ImageView _imgMain;
    private ImageView _imgClose;
    private TextView _txtSub;
    private Delegate<People> _onCloseClickListener;

    public KudosPeopleSelectedViewHolder(View view) {
        super(view);
    }

    /**
     * The listener reads model at click time, so the one instance reused across binds always
     * reports the person currently bound. With no delegate set, clicks are ignored.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_onCloseClickListener != null) {
                _onCloseClickListener.execute(view, model);
            }
        }
    };

    @Override
    protected void onInitialize() {
        // With no item view there is nothing to look up, so the view fields stay null.
        if (itemView == null)
            return;
        _imgMain = itemView.findViewById(R.id.imgMain);
        _imgClose = itemView.findViewById(R.id.imgStatusType);
        _txtSub = itemView.findViewById(R.id.txtMain);
    }

    @Override
    public void onBindData(People data) {
        _txtSub.setText(data.firstName);
        // The close image gets the same listener instance on every bind.
        _imgClose.setOnClickListener(_onClickListener);
        UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(data));

    }

    /**
     * May be called before or after binding, because the click listener reads this field on each
     * click.
     */
    public void setOnClickListener(Delegate<People> onClickLitener) {
        _onCloseClickListener = onClickLitener;
    }
}
