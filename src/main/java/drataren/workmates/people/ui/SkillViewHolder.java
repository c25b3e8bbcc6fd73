/*
 * Holds one skill row, made of a name label and a checkbox. A tap anywhere on the row toggles the
 * box, and a check change made by the user is passed to the check action together with the bound
 * model. showSelected sets the box from a selection list and uses _isChanged so that this
 * programmatic change does not reach the action.
 */
package drataren.workmates.people.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action2;

 class SkillViewHolder extends RecyclerViewHolder<SkillItem> {
    private CheckBox _chkCheck;
    private TextView _txtSkill;
    private Action2<SkillItem, Boolean> _checkAction;
    /**
     * This is true only between showSelected flipping the box and the listener consuming that
     * flip.
     */
    private boolean _isChanged;

    public SkillViewHolder(View view) {
        super(view);
    }

    protected void onInitialize(){
        _txtSkill = (TextView) itemView.findViewById(R.id.txtSkill);
        _chkCheck = (CheckBox) itemView.findViewById(R.id.chkCheck);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here fires the checked-change listener, so a tap on the row and a tap
                // on the box follow the same path.
                _chkCheck.setChecked(!_chkCheck.isChecked());
            }
        });

        _chkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(model != null && _checkAction != null && !_isChanged){
                    _checkAction.call(model, isChecked);
                }
                // The flag is cleared after every event, so only the first change after a bind is
                // suppressed.
                _isChanged = false;
            }
        });
    }

    public void onBindData(SkillItem item){
        // Only the name is set here; the check state comes from showSelected.
        _txtSkill.setText(item.name);
    }

    public void showSelected(List<SkillItem> selectedItems){
        // When the model or the list is null, the checkbox keeps its previous state.
        if(model == null || selectedItems == null) return;

        boolean checked = false;
        for(SkillItem item : selectedItems){
            if(StringHelper.equals(item.id, model.id) && StringHelper.equals(item.name, model.name)){
                checked = true;
                break;
            }
        }
        // Skip the check action for a state change made while binding
        _isChanged = _chkCheck.isChecked() != checked;
        // setChecked fires the listener only when the state really changes, so the flag is set
        // only in that case. Setting it when the state is unchanged would leave it true and
        // swallow the user's next toggle.
        _chkCheck.setChecked(checked);
    }

    public void setCheckAction(Action2<SkillItem, Boolean> checkAction) {
        _checkAction = checkAction;
    }
}
