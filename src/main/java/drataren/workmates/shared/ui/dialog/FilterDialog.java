/*
 * Builds a multi-select filter dialog whose rows come from Filter descriptors and are tracked in
 * _holders. Callers add rows with addFilters or setFilters, may insert headings with
 * addGroupFilter, and can preselect rows by key with selectFilters. Each row holder forwards
 * checkbox changes to one shared listener. That listener keeps a running count of checked rows and
 * switches the Clear text between its enabled and disabled colors. Apply passes the checked Filter
 * objects to the registered action and closes; Cancel closes without reporting.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public class FilterDialog  extends Dialog
{
    /**
     * Binds one inflated row to a Filter and relays every checkbox state change to the dialog's
     * callback.
     */
    protected static class FilterHolder
    {
        private final Action1<Boolean> _action;
        private final CheckBox _chkSelected;
        private final TextView _txtText;
        private final View _colorView;
        private final ImageView _imgIcon;

        private final Filter _filter;

        public FilterHolder(View view, final Filter filter, Action1<Boolean> action)
        {
            _filter = filter;
            _action = action;

            _imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            _imgIcon.setImageResource(filter.icon);

            _txtText = (TextView) view.findViewById(R.id.txtText);
            _txtText.setText(filter.text);

            _colorView = view.findViewById(R.id.colorView);
            _colorView.setBackgroundResource(filter.bgRes);

            // A zero icon or background resource hides that view, so a filter built with the
            // three-argument constructor shows no color view.
            UIHelper.setVisibility(_imgIcon, filter.icon != 0);
            UIHelper.setVisibility(_colorView, filter.bgRes != 0);

            // A tap anywhere on the row toggles the checkbox, which fires the checked-change
            // listener, so both row taps and direct checkbox taps reach _action.
            view.setOnClickListener(_onViewClickListener);

            _chkSelected = (CheckBox) view.findViewById(R.id.chkSelected);
            _chkSelected.setOnCheckedChangeListener(_onCheckedChangeListener);

        }

        private final View.OnClickListener _onViewClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                _chkSelected.setChecked(!_chkSelected.isChecked());
            }
        };

        private final CompoundButton.OnCheckedChangeListener _onCheckedChangeListener
                = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // CompoundButton calls this on every real state change, including programmatic
                // ones from setChecked, so selectFilters and clearFilter also move the dialog's
                // count.
                if (_action != null) _action.call(isChecked);
            }
        };

        public Filter getFilter() {
            return _filter;
        }

        public boolean isChecked() {
            return _chkSelected.isChecked();
        }

        public void setChecked(boolean isChecked) {
            _chkSelected.setChecked(isChecked);
        }
    }

    /**
     * Immutable description of one row; key identifies it in selectFilters and getFilterKeys,
     * while text, icon and bgRes are only displayed.
     */
    public static class Filter
    {
        public final String text;
        public final int icon;
        public final String key;
        public final int bgRes;

        public Filter(int icon, String text, String key)
        {
            // Delegates with a background resource of 0, which hides the row's color view.
            this(icon, text, key, 0);
        }

        public Filter(int icon, String text, String key, int bgRes)
        {
            this.bgRes = bgRes;
            this.icon = icon;
            this.text = text;
            this.key = key;
        }
    }

    /**
     * Clear text colors used when at least one row is checked and when none are.
     */
    private final int _enableColor;
    private final int _disableColor;
    private final TextView _txtTitle;
    private final TextView _txtClear;
    private final TextView _txtApply;
    private final TextView _txtCancel;

    private final List<FilterHolder> _holders = new ArrayList<>();

    /**
     * Single container that receives both group headings and filter rows, in the order they are
     * added.
     */
    protected final ViewGroup filterContentView;

    public FilterDialog(Context context)
    {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setContentView(R.layout.filter_dialog);

        this._enableColor = context.getResources().getColor(R.color.filter_application_text_color);
        this._disableColor = context.getResources().getColor(R.color.filter_text_clear_button_disable);

        this._txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        this._txtClear = (TextView) this.findViewById(R.id.txtClear);
        this._txtApply = (TextView) this.findViewById(R.id.txtApply);
        this._txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        this.filterContentView = (ViewGroup) this.findViewById(R.id.filterContentView);

        this._txtClear.setOnClickListener(this._onClearClickListener);
        this._txtApply.setOnClickListener(this._onApplyClickListener);
        this._txtCancel.setOnClickListener(this._onCancelClickListener);
    }

    public void addGroupFilter(String text)
    {
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.filter_group_item_view, this.filterContentView, false);
        TextView txtGroup = (TextView) view.findViewById(R.id.txtGroup);
        txtGroup.setText(text);
        this.filterContentView.addView(view);
    }

    public void addFilters(List<Filter> filters)
    {
        // A null or empty list adds nothing.
        if(CollectionHelper.isEmpty(filters))
        {
            return;
        }

        for (int i = 0; i < filters.size(); i++)
        {
            Filter filter = filters.get(i);
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.filter_item_view, this.filterContentView, false);

            // Only the final row of each call loses its background; rows from earlier calls keep
            // theirs.
            if (i == filters.size() - 1) view.setBackground(null);

            this._holders.add(new FilterHolder(view, filter, this._onItemFilterCheckedListener));

            this.filterContentView.addView(view);
        }
    }

    /**
     * Unchecking each row fires the item listener per change; afterwards the count is set to 0
     * directly and Clear gets the disabled color.
     */
    public void clearFilter()
    {
        for (FilterHolder holder : this._holders)
        {
            holder.setChecked(false);
        }

        this._numberCheckedItem = 0;
        this._txtClear.setTextColor(this._disableColor);

    }

    public void setFilters(List<Filter> filters)
    {
        // Only fills a dialog with no filter rows. Once any row exists the call is ignored, so
        // repeated calls do not duplicate rows; headings alone do not block it.
        if (this._holders.size() > 0) return;

        this.addFilters(filters);
    }

    public void selectFilters(List<String> filters)
    {
        for (FilterHolder holder : _holders)
        {
            Filter filter = holder.getFilter();

            if (filter == null) continue;

            // Each row's check becomes whether its key is in the list, and a null list unchecks
            // every row. For example, keys [a] over rows a and b checks a and unchecks b.
            holder.setChecked(filters != null && filters.contains(filter.key));
        }
    }

    public List<Filter> getSelectedFilters()
    {
        List<Filter> selectedFilters = new ArrayList<>();

        // Builds a new list on each call, in row order.
        for (FilterHolder holder: this._holders) if (holder.isChecked()) selectedFilters.add(holder.getFilter());

        return selectedFilters;
    }

    /**
     * Same scan as getSelectedFilters but collects keys, skipping holders whose filter is null.
     */
    public List<String> getFilterKeys()
    {
        List<String> selectedKeys = new ArrayList<>();

        for (FilterHolder holder: this._holders)
        {
            if (!holder.isChecked()) continue;
            Filter filter = holder.getFilter();
            if (filter != null) selectedKeys.add(filter.key);
        }

        return selectedKeys;
    }

    public void setTitle(String title)
    {
        this._txtTitle.setText(title);
    }

    /**
     * Running number of checked rows, raised and lowered by _onItemFilterCheckedListener.
     */
    private int _numberCheckedItem;

    private View.OnClickListener _onClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            clearFilter();
        }
    };

    private View.OnClickListener _onApplyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The action receives a list built at tap time; the dialog closes whether or not an
            // action is set.
            if (_onApplyAction != null) _onApplyAction.call(getSelectedFilters());
            dismiss();
        }
    };

    private Action1<List<Filter>> _onApplyAction;

    public void setApplyListener(Action1<List<Filter>> action)
    {
        this._onApplyAction = action;
    }

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    private Action1<Boolean> _onItemFilterCheckedListener = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean isChecked)
        {
            // Each state change moves the count by one. For example, checking two rows and
            // unchecking one leaves 1, so Clear keeps the enabled color.
            _numberCheckedItem = _numberCheckedItem + (isChecked ? 1 : -1);

            _txtClear.setTextColor(_numberCheckedItem == 0 ? _disableColor : _enableColor);
        }
    };
}
