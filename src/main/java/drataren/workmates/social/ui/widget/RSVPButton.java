/*
 * Switches between two looks. Active shows a caller-given title, the active background, white text
 * and no icon. Reset shows "RSVP", the plain background, gray text and the icon. Clicks on the
 * inner body are forwarded to the listener set on the button itself.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class RSVPButton extends RelativeLayout {

    private ImageView _imgIcon;
    private TextView _txtTitle;
    private LinearLayout _viewBody;
    private boolean _isActive;
    private Context _context;

    /**
     * _updateUI is not called here, so the inflated layout's own look holds until setActive or
     * reset is called.
     */
    public RSVPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rsvp_button_view, this);
        _txtTitle = view.findViewById(R.id.txtRsvpTitle);
        _imgIcon = view.findViewById(R.id.imgRsvpIcon);
        _viewBody = view.findViewById(R.id.viewRsvpBody);
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setActive(String title ) {
        this._isActive = true;
        _txtTitle.setText(title);
        _updateUI();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Each call replaces the body's listener with one that calls callOnClick, which runs the
        // listener just stored by super.
        _viewBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });
    }

    public void reset() {
        this._isActive = false;
        _txtTitle.setText("RSVP");
        _updateUI();
    }

    private void _updateUI() {
        _viewBody.setBackground(_context.getResources().getDrawable(_isActive ? R.drawable.rsvp_active_background : R.drawable.rsvp_none_background));
        _imgIcon.setVisibility(_isActive ? GONE : VISIBLE);
        _txtTitle.setTextColor(_context.getResources().getColor(_isActive ? R.color.white : R.color.gray700));
    }
}
