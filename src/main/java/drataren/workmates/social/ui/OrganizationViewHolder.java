/*
 * Shows one organization row that works in one of two modes fixed at construction. In select mode
 * the checkbox is visible, a row tap toggles it, and each checkbox change reports the organization
 * id and its state through the action set with setCheckedAction. Otherwise the detail icon is
 * visible and a tap opens GeneralActivity with an employee list filtered by that organization's id
 * under the field that matches the posting type.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

public class OrganizationViewHolder extends RecyclerViewHolder<Organization>
{
    private TextView _txtTitle;
    private ImageView _imgDetail;
    private CheckBox _chkSelected;

    private boolean _showSelected;
    /**
     * Set by the adapter right after construction; while it is null, checkbox changes are not
     * reported.
     */
    private Action2<String, Boolean> _checkedAction;

    private PostingType _type;
    public OrganizationViewHolder(View itemView, boolean showSelected, PostingType type)
    {
        super(itemView);
        _showSelected = showSelected;
        _type = type;
    }

    @Override protected void onInitialize()
    {
        _txtTitle = (TextView)findViewById(R.id.txtTitle);
        _imgDetail = (ImageView)findViewById(R.id.imgDetail);
        _chkSelected = (CheckBox)findViewById(R.id.chkSelected);
        // CompoundButton fires this listener for setChecked calls that change the state, not only
        // for taps, so changes made while binding are reported too.
        _chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Skips reporting when no action is set or no model is bound yet.
                if (_checkedAction != null && model != null)
                _checkedAction.call(model.id, isChecked);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // Toggling through the checkbox lets its listener report the change, so taps and
                // checkbox clicks follow the same path.
                if (_showSelected)
                    _chkSelected.setChecked(!_chkSelected.isChecked());
                else if (model != null && _type != null)   {
                    // Builds an employee query that shows people by ids, titled with the
                    // organization's name.
                    DataParams params = new DataParams(DataParamType.EMPLOYEE);
                    params.setShowByIds(true);
                    params.setTitle(model.title);
                    // At most one of these three branches matches; for any other posting type no
                    // id list is set, but the screen still opens.
                    if (_type == PostingType.LOCATION){
                        java.util.ArrayList<String> locationIds = new java.util.ArrayList<String>();
                        locationIds.add(model.id);
                        params.setLocationIds(locationIds);
                    }
                    if (_type == PostingType.DIVISION) {
                        java.util.ArrayList<String> divisionIds = new java.util.ArrayList<String>();
                        divisionIds.add(model.id);
                        params.setDivisionIds(divisionIds);
                    }
                    if (_type == PostingType.DEPARTMENT) {
                        java.util.ArrayList<String> departmentIds = new java.util.ArrayList<String>();
                        departmentIds.add(model.id);
                        params.setDepartmentIds(departmentIds);
                    }
                    GeneralActivity.Companion.startActivity(view.getContext(), params);
                }
            }
        });
    }

    @Override public void onBindData(Organization data)
    {
        _txtTitle.setText(data.title);
        // The detail icon and the checkbox swap visibility by mode, so only one of them shows on
        // each row.
        _imgDetail.setVisibility(_showSelected ? View.GONE : View.VISIBLE);
        _chkSelected.setVisibility(_showSelected ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked)
    {
        // No listener call occurs when the box already has this state.
        _chkSelected.setChecked(checked);
    }

    public void setCheckedAction(Action2<String, Boolean> action)
    {
        this._checkedAction = action;
    }

}
