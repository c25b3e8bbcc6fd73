/*
 * Provides a full-screen frame for list-based filters. It holds title, back, clear, apply and
 * cancel controls, a search box and a RecyclerView whose contents subclasses manage. Button taps
 * go to hook methods, with apply gated by isValid, and search text reaches onSearchChanged through
 * DelayTextChangedWatcher. Subclasses must implement validation, apply and cancel, and may
 * override the empty hooks for back, clear and search.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public abstract class ListFilterDialog extends DialogBase
{
    protected final TextView txtBack;
    protected final ImageView imgClear;
    protected final TextView txtClear;
    protected final TextView txtTitle;
    protected final TextView txtApply;
    protected final TextView txtCancel;
    protected final ViewGroup searchView;
    protected final EditText edtSearch;
    protected final RecyclerView recyclerView;
    protected final ViewGroup emptySearchView;
    protected final ViewGroup headerContentView;

    private final int _enableColor;
    private final int _disableColor;

    public ListFilterDialog(Context context)
    {
        super(context, R.layout.dialog_list_filter);

        this._enableColor = context.getResources().getColor(R.color.filter_application_text_color);
        this._disableColor = context.getResources().getColor(R.color.filter_text_clear_button_disable);
        this.txtBack = (TextView) this.findViewById(R.id.txtBack);
        this.imgClear = (ImageView) this.findViewById(R.id.imgClear);
        this.txtClear = (TextView) this.findViewById(R.id.txtClear);
        this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        this.txtApply = (TextView) this.findViewById(R.id.txtApply);
        this.txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        this.edtSearch = (EditText) this.findViewById(R.id.edtSearch);
        this.searchView = (ViewGroup) this.findViewById(R.id.searchView);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.emptySearchView = (ViewGroup) this.findViewById(R.id.emptySearchView);
        this.headerContentView = (ViewGroup) this.findViewById(R.id.headerContentView);

        // Back runs the onBack hook before dismissing.
        this.txtBack.setOnClickListener((o) -> {
            onBack();
            dismiss();
        });

        this.txtApply.setOnClickListener((v) -> {
            // When isValid returns false, the tap does nothing and the dialog stays open.
            if (!isValid()) return;
            onApply();
            dismiss();
        });

        // Cancel dismisses first and then calls onCancel, the reverse of the back and apply order.
        this.txtCancel.setOnClickListener((v) -> {
            dismiss();
            onCancel();
        });

        this.txtClear.setOnClickListener((v) -> onClear());

        // Clearing the text goes through the same watcher as typing, so the clear icon's
        // visibility is updated as for any edit.
        this.imgClear.setOnClickListener(v -> this.edtSearch.setText(""));

        this.edtSearch.addTextChangedListener(new DelayTextChangedWatcher()
        {
            @Override
            protected void onAfterChanged(Editable s)
            {
                // The clear icon shows only while the box holds non-empty text; it is updated in
                // onAfterChanged, separately from onDelayChanged, which drives the search hook.
                String key = s != null ? s.toString() : null;
                UIHelper.setVisibility(imgClear, !StringHelper.isEmpty(key));
            }

            @Override
            protected void onDelayChanged(String s)
            {
                onSearchChanged(s);
            }
        });

        // Apply starts disabled through UIHelper.enableUIView; a subclass has to enable it.
        UIHelper.enableUIView(this.txtApply, false);
    }

    protected void onSearchChanged(String keyword)
    {

    }

    /**
     * Only recolors the Clear text; taps still reach onClear either way.
     */
    protected void enableClear(boolean isEnable)
    {
        this.txtClear.setTextColor(isEnable ? _enableColor : _disableColor);
    }

    protected void onBack()
    {

    }

    protected void onClear()
    {

    }

    public void setTitleText(String title)
    {
        this.txtTitle.setText(title);
    }

    public void showBack(boolean show)
    {
        UIHelper.setVisibility(this.txtBack, show);
    }

    public void showClear(boolean show)
    {
        UIHelper.setVisibility(this.txtClear, show);
    }

    @Override
    protected boolean isFullScreen()
    {
        // Tells DialogBase to present this dialog full screen.
        return true;
    }

    protected abstract boolean isValid();

    protected abstract void onApply();

    protected abstract void onCancel();


}
