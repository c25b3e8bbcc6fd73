/*
 * Provides a single-choice dialog whose rows are keyed by values of T. Subclasses add rows with
 * addHolder, and a tap on any row goes through the shared _onItemClick action to onItemSelected
 * with that row's key. Marking is up to the caller: selectKey checks the matching row and
 * selectDesc sets a description on it, both by scanning every holder. The dialog's own Cancel only
 * dismisses.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public abstract class SingleFilterDialog<T> extends Dialog
{
    /**
     * Wraps one inflated row; key is stored by bindData and read at tap time, so rebinding changes
     * what later taps report.
     */
    private static class FilterHolder<T>
    {
        private final Action1<T> action;
        private final TransformImage imgChecked;
        private final TransformImage imgForward;
        private final TransformImage imgUnChecked;
        private final TextView txtText;
        private final TextView txtDesc;
        private T key;

        public FilterHolder(View view, final Action1<T> action)
        {
            this.action = action;
            this.txtText = (TextView) view.findViewById(R.id.txtText);
            this.txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            this.imgChecked = (TransformImage)view.findViewById(R.id.imgChecked);
            this.imgForward = (TransformImage)view.findViewById(R.id.imgForward);
            this.imgUnChecked = (TransformImage)view.findViewById(R.id.imgUnChecked);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A row tapped before bindData would report a null key.
                    if (action != null) action.call(key);
                }
            });
        }

        public void bindData(T key, String text, boolean hideForward)
        {
            this.key = key;
            this.txtText.setText(text);

            // Passing true for hideForward hides the forward arrow.
            UIHelper.setVisibility(this.imgForward, !hideForward);
        }

        public void setDescription(String desc)
        {
            this.txtDesc.setText(desc);
            // A null or empty description hides the description view.
            UIHelper.setVisibility(this.txtDesc, !StringHelper.isEmpty(desc));
        }

        public void setChecked(boolean checked)
        {
            // The checked and unchecked images are toggled together, so only one of them is
            // visible.
            UIHelper.setVisibility(this.imgChecked, checked);
            UIHelper.setVisibility(this.imgUnChecked, !checked);
        }
    }

    private final Action1<T> _onItemClick = new Action1<T>()
    {
        @Override
        public void call(T key)
        {
            onItemSelected(key);
        }
    };

    protected final TextView txtBack;
    protected final TextView txtTitle;
    protected final TextView txtCancel;
    protected final ViewGroup contentView;
    /**
     * Holders in insertion order, the same order their views were added to contentView.
     */
    protected final List<FilterHolder<T>> holders = new ArrayList<>();

    public SingleFilterDialog(Context context)
    {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setContentView(R.layout.dialog_single_filter);

        this.txtBack = (TextView) this.findViewById(R.id.txtBack);
        this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        this.txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        this.contentView = (ViewGroup) this.findViewById(R.id.contentView);

        this.txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    protected void addHolder(T key, String text, boolean hideForward)
    {
        // Inflated with attachToRoot false, then added explicitly, so contentView's layout params
        // apply.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_single_filter_item, this.contentView, false);

        FilterHolder<T> holder = new FilterHolder<>(view, this._onItemClick);

        holder.bindData(key, text, hideForward);

        this.contentView.addView(view);

        this.holders.add(holder);
    }

    public void selectKey(T key)
    {
        for (FilterHolder<T> holder : this.holders)
        {
            // Keys are compared with ==, so a match needs the same instance, such as an enum
            // constant. A null key checks only a row whose key is null.
            holder.setChecked(holder.key == key);
        }
    }

    public void selectDesc(T key, String desc)
    {
        for (FilterHolder<T> holder : this.holders)
        {
            // The matching row gets desc and every other row is cleared, so selectDesc(null, null)
            // clears all rows whose key is not null.
            holder.setDescription(holder.key == key? desc : null);
        }
    }

    protected abstract void onItemSelected(T key);
}
