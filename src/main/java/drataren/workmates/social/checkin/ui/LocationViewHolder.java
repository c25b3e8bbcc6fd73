/*
 * Shows one SocialLocation as a list row, with its name and address in two text views, and reports
 * taps on the row to a callback that can be set after construction.
 */
package drataren.workmates.social.checkin.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.social.models.SocialLocation;

import rx.functions.Action1;

public class LocationViewHolder extends RecyclerViewHolder<SocialLocation>
{
    private View.OnClickListener _onItemClickListener;
    private Action1<SocialLocation> _onClickListener;

    private TextView _txtMain;
    private TextView _txtSub;

    public LocationViewHolder(View itemView)
    {
        super(itemView);

        // A single listener is attached here and kept in a field. It reads the callback field on
        // each tap, so setOnItemClickListener may be called before or after construction.
        itemView.setOnClickListener(_onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onClickListener != null)
                {
                    // Passes the inherited model field as it stands at tap time.
                    _onClickListener.call(model);
                }
            }
        });

        _txtMain = findViewById(R.id.txtMain);
        _txtSub = findViewById(R.id.txtSub);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(SocialLocation model) {
        _txtMain.setText(model.name);
        _txtSub.setText(model.address);
    }

    public void setOnItemClickListener(Action1<SocialLocation> callback)
    {
        _onClickListener = callback;
    }

}
