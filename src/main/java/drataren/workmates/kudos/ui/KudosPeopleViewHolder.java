/*
 * View holder for one person row in the kudos picker, showing full name, position and a status
 * icon. A tap toggles a local selected flag, which swaps the photo for a green check and changes
 * the background, then reports the person to a delegate. bindImageView applies a selection state
 * and lets the owner set it explicitly. The photo is loaded only through bindImageView, not
 * through onBindData.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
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

public class KudosPeopleViewHolder extends RecyclerViewHolder<People> {
    private ImageView _imgStatus;
    private ImageView _imgMain;
    private TextView _txtSub;
    private TextView _txtMain;

    private Delegate<People> _onItemClickListener;
    private boolean _isSelected;

    public KudosPeopleViewHolder(View view) {
        super(view);
    }

    /**
     * Taps before any model is bound do nothing. The flag and visuals are updated before the
     * delegate runs, so the delegate sees the new state.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null)
                return;
            _isSelected = !_isSelected;

            bindImageView(_isSelected);

            if (_onItemClickListener != null) {
                _onItemClickListener.execute(view, model);
            }
        }
    };

    @Override
    protected void onInitialize() {
        if (itemView == null)
            return;
        _imgMain = itemView.findViewById(R.id.imgMain);
        _imgStatus = itemView.findViewById(R.id.imgStatusType);
        _txtSub = itemView.findViewById(R.id.txtSub);
        _txtMain = itemView.findViewById(R.id.txtMain);
    }

    /**
     * Binding does not touch the background, photo or _isSelected; the owner must call
     * bindImageView to show the right selection for the bound person.
     */
    @Override
    public void onBindData(People data) {
        Context context = itemView.getContext();
        _txtSub.setText(data.positionName);
        _txtMain.setText(PeopleHelper.getFullName(context, data));
        // The position line is hidden when positionName is empty.
        _txtSub.setVisibility(StringHelper.isEmpty(data.positionName) ? View.GONE : View.VISIBLE);
        // The time-off setting is read from SettingStore on every bind, so a changed setting takes
        // effect the next time a row binds.
        boolean isTimeOffEnabled = SettingStore.instance.isTimeOffEnabled();
        PeopleHelper.bindPeopleStatus(_imgStatus, data, data.isActiveUser(), isTimeOffEnabled);
        itemView.setOnClickListener(_onClickListener);
    }

    public void bindImageView(boolean isSelected) {
        // Stores the state so that later taps toggle from the value given here.
        _isSelected = isSelected;
        if (_isSelected) {
            itemView.setBackgroundResource(R.drawable.kudos_selected_round_background);
            _imgMain.setImageResource(R.drawable.ic_green_check);
        } else {
            itemView.setBackgroundResource(R.drawable.kudos_round_background);
            // The delegate checks _isSelected again when it is invoked, so if the row was selected
            // in the meantime the check icon replaces the loaded photo.
            UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(model),
                    new Delegate<Object>() {
                        @Override
                        public void execute(Object sender, Object state) {
                            if (_isSelected) _imgMain.setImageResource(R.drawable.ic_green_check);
                        }
                    });
        }
    }

    public void setOnItemClickListener(Delegate<People> onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }
}
