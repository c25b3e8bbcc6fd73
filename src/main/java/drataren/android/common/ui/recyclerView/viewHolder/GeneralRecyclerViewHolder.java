/*
 * Looks up the general row's views once, from the holder's item view, and wraps the optional
 * selection box so each change is reported with this holder as sender and the item bound at that
 * moment. Filling the views is left to subclasses through onBindData; GeneralRecyclerAdapter reads
 * chkSelected to show the box, set its checked state and listen to it.
 */
package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.R;
import drataren.android.common.ui.recyclerView.CheckBoxWrapper;

import rx.functions.Action3;

/**
 * Holder of the general row (R.layout.general_recycler_item): image, main and sub text, inactive
 * label, status images and a selection check box. Views the layout lacks stay null.
 */
public abstract class GeneralRecyclerViewHolder<T> extends RecyclerViewHolder<T> {
    /**
     * No field here may get an initializer: onInitialize runs inside the base constructor, and an
     * initializer would run after it and overwrite the view it found.
     */
    protected ImageView imgMain;
    protected ImageView imgSub;
    protected ImageView imgStatusType;
    protected TextView txtMain;
    protected TextView txtSub;
    protected TextView txtInActive;
    public CheckBoxWrapper<T> chkSelected;

    public GeneralRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        imgMain = findViewById(R.id.imgMain);
        imgSub = findViewById(R.id.imgSub);
        imgStatusType = findViewById(R.id.imgStatusType);
        txtMain = findViewById(R.id.txtMain);
        txtSub = findViewById(R.id.txtSub);
        txtInActive = findViewById(R.id.txtInactive);
        CompoundButton checkBox = findViewById(R.id.chkSelected);
        // Stays null when the layout has no chkSelected view, and GeneralRecyclerAdapter skips the
        // whole box setup in that case.
        chkSelected = checkBox == null ? null : new SelectedCheckBox(checkBox);
    }

    /**
     * Reports each change of the box with the item bound at that time.
     */
    private class SelectedCheckBox implements CheckBoxWrapper<T>, CompoundButton.OnCheckedChangeListener {
        private final CompoundButton _view;
        private Action3<Object, T, Boolean> _listener;

        SelectedCheckBox(CompoundButton view) {
            _view = view;
            // The wrapper is the button's listener for its whole life and callers swap _listener
            // instead, so the adapter can clear _listener before calling setChecked and the stored
            // state it restores is not reported as a change.
            _view.setOnCheckedChangeListener(this);
        }

        @Override
        public void setOnCheckedChangeListener(Action3<Object, T, Boolean> checkedChangeListener) {
            _listener = checkedChangeListener;
        }

        @Override
        public void setChecked(Boolean checked) {
            _view.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return _view.isChecked();
        }

        @Override
        public View getView() {
            return _view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // model is read when the change happens, so a recycled holder reports the item bound
            // last, not the one it first showed.
            if (_listener != null) _listener.call(GeneralRecyclerViewHolder.this, model, isChecked);
        }
    }
}
