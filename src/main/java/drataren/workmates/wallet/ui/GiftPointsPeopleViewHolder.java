/*
 * Binds one person into a list row: full name, an optional position line, an avatar and a status
 * icon. onInitialize looks up the child views once, and every onBindData reuses them. A tap on the
 * row passes the holder's model to a delegate set by the owning adapter.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class GiftPointsPeopleViewHolder extends RecyclerViewHolder<People> {
    private ImageView _imgMain;
    private ImageView _imgStatus;
    private TextView _txtMain;
    private TextView _txtSub;
    /**
     * Stays null until setOnItemClickListener is called; until then, taps do nothing.
     */
    private Delegate<People> _onItemClickListener;
    private View.OnClickListener _onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(_onItemClickListener != null) {
                // Passes the holder's model field as it is at click time, along with the tapped
                // view.
                _onItemClickListener.execute(view, model);
            }
        }
    };

    public GiftPointsPeopleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        // Without an item view there is nothing to look up, so the view fields stay null.
        if(itemView == null) {
            return;
        }

        _imgMain = (ImageView) itemView.findViewById(R.id.imgMain);
        _imgStatus = (ImageView) itemView.findViewById(R.id.imgStatusType);
        _txtSub = (TextView) itemView.findViewById(R.id.txtSub);
        _txtMain = (TextView) itemView.findViewById(R.id.txtMain);
    }

    @Override
    public void onBindData(People model) {
        // The bound person is also stored as the row view's tag.
        itemView.setTag(model);
        // The position line is hidden when positionName is empty. Its text is still set, so an
        // empty value simply shows nothing.
        _txtSub.setVisibility(StringHelper.isEmpty(model.positionName) ? View.GONE : View.VISIBLE);
        _txtMain.setText(model.fullName);
        _txtSub.setText(model.positionName);

        UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(model));
        // The status icon depends on the person's active flag and on the global time-off setting.
        // Both are read at bind time, so a setting change shows up only on the next bind.
        PeopleHelper.bindPeopleStatus(_imgStatus, model, model.isActiveUser(), SettingStore.instance.isTimeOffEnabled());

        // The same listener object is reused for every bind instead of allocating one per row.
        itemView.setOnClickListener(_onClickListener);
    }

    public void setOnItemClickListener(Delegate<People> onClickListener) {
        this._onItemClickListener = onClickListener;
    }
}
