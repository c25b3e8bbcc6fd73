/*
 * Shows one restriction row as a title plus a checkbox, and reports what the user does through two
 * optional callbacks. Tapping the row flips the checkbox in code and then fires the click
 * callback. Tapping the checkbox itself fires the select callback with its new state. Because
 * setChecked does not run the checkbox's click listener, a row tap never reaches the select
 * callback.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class RestrictOrgViewHolder extends RecyclerViewHolder<RestrictOrgUIModel> {
    private CheckBox _chkSelected;
    private TextView _txtTitle;

    private Action1<RestrictOrgUIModel> _clickAction;
    private Action2<RestrictOrgUIModel, Boolean> _selectAction;

    public RestrictOrgViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtTitle = itemView.findViewById(R.id.txtTitle);
        _chkSelected = itemView.findViewById(R.id.chkSelected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first, so it already shows its new state by the time the
                // click callback runs.
                _chkSelected.setChecked(!_chkSelected.isChecked());
                if(_clickAction != null){
                    _clickAction.call(model);
                }
            }
        });

        _chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_selectAction != null){
                    // isChecked already reflects the toggle this tap made, so the flag passed is
                    // the new state.
                    _selectAction.call(model, _chkSelected.isChecked());
                }
            }
        });
    }

    @Override
    public void onBindData(RestrictOrgUIModel model) {
        _chkSelected.setChecked(model.isChecked);
        // A row without an organization gets an empty title, which overwrites any text left from a
        // recycled view.
        _txtTitle.setText(model.organization != null ? model.organization.title : "");
    }

    public void bindSelected(PostingType postingType, boolean isChecked){
        // Only rows of the given posting type change, and a holder with no model is skipped.
        if(model != null && model.type == postingType){
            _chkSelected.setChecked(isChecked);
        }
    }

    public void setClickListener(Action1<RestrictOrgUIModel> clickListener){
        _clickAction = clickListener;
    }

    public void setSelectListener(Action2<RestrictOrgUIModel, Boolean> selectListener){
        _selectAction = selectListener;
    }
}
