/*
 * Binds the header row for one organization type in the restrict list. The title shows a count and
 * turns bold while any organization of that type is selected. The arrow reflects whether the group
 * is expanded, and the icon reflects the type. A tap on the row hands the bound model to the click
 * action; a tap on the checkbox hands over the model and the checkbox's new state. The adapter
 * also calls bindSelected directly to refresh the count without a full rebind.
 */
package drataren.workmates.social.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class RestrictHeaderOrgViewHolder extends RecyclerViewHolder<RestrictOrgUIModel> {
    private TextView _txtTitle;
    private CheckBox _chkSelected;
    private ImageView _imgMore;
    private ImageView _imgOrganization;

    private Action2<RestrictOrgUIModel, Boolean> _selectAction;
    private Action1<RestrictOrgUIModel> _clickAction;

    /**
     * Caches the plain title from the last bind so bindSelected can rebuild the label without the
     * model.
     */
    private String text;

    // #region Constructors

    public RestrictHeaderOrgViewHolder(View itemView) {
        super(itemView);
    }

    // #endregion

    // #region Override


    @Override
    protected void onInitialize() {
        _txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        _chkSelected = (CheckBox) itemView.findViewById(R.id.chkSelected);
        _imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
        _imgOrganization = (ImageView) itemView.findViewById(R.id.imgOrganization);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // model is the item bound by the base holder, so a tap before any bind passes
                // null.
                if(_clickAction != null)
                    _clickAction.call(model);
            }
        });

        // By the time this click listener runs the checkbox has already toggled, so isChecked is
        // the state the user just chose.
        _chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_selectAction != null)
                    _selectAction.call(model, _chkSelected.isChecked());
            }
        });
    }

    @Override
    public void onBindData(RestrictOrgUIModel model) {
        text = model.text;
        bindSelected(model.selectedSize);
        // Arrow up while the group is expanded, down while it is collapsed.
        _imgMore.setImageResource(model.isExpand ? R.drawable.ic_keyboard_arrow_up : R.drawable.ic_keyboard_arrow_down);
        // LOCATION and DEPARTMENT have their own icons; any other type, DIVISION included, gets
        // the division icon.
        _imgOrganization.setImageResource(
                model.type == PostingType.LOCATION ? R.drawable.ic_location : (model.type == PostingType.DEPARTMENT ? R.drawable.ic_department : R.drawable.ic_division));
    }

    public PostingType getType() {
        // Null before the first bind; the adapter compares this with a type to decide which
        // headers to refresh.
        return model != null ? model.type : null;
    }

    // #endregion

    // #region Public Methods

    public void bindSelected(int total) {
        // onBindData must have run first so text is set. For example, with title "Location" and
        // total 3, the label is "Location (3)", bold and checked; with 0 it is plain "Location"
        // and unchecked.
        _chkSelected.setChecked(total > 0);
        _txtTitle.setText(total < 1 ? text : String.format("%s (%s)", text, String.valueOf(total)));
        _txtTitle.setTypeface(total > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setClickListener(Action1<RestrictOrgUIModel> action) {
        _clickAction = action;
    }

    public void setSelectListener(Action2<RestrictOrgUIModel, Boolean> action) {
        _selectAction = action;
    }

    // #endregion
}
