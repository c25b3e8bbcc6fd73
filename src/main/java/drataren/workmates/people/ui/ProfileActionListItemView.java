/*
 * A list row with an action label, a value text and a tinted icon, which inflates its layout into
 * itself. When XML attributes are present they set the texts, the icon and its padding, an
 * optional tint, and whether the background draws a bottom border. The public setters change the
 * same parts later from code.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;

public class ProfileActionListItemView extends RelativeLayout{
    private TextView _txtAction;
    private TextView _txtValue;
    private TransformImage _imgAction;

    public ProfileActionListItemView(Context context) {
        super(context);
        // With no attributes, the texts, icon and background keep whatever the inflated layout
        // defines.
        _init(context, null);
    }

    public ProfileActionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs);
    }

    public ProfileActionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context, attrs);
    }

    private void _init(Context context, AttributeSet attrs){
        // Passing this as the root attaches the inflated children directly to this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_action_list_item, this);
        _txtValue = (TextView) view.findViewById(R.id.txtValue);
        _txtAction = (TextView) view.findViewById(R.id.txtAction);
        _imgAction = (TransformImage) view.findViewById(R.id.imgAction);

        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileActionListItemView);
            _txtAction.setText(ta.getString(R.styleable.ProfileActionListItemView_profile_action_name));
            _txtValue.setText(ta.getString(R.styleable.ProfileActionListItemView_profile_action_value));
            // When the divider attribute is absent, the default false picks the plain state-list
            // background.
            setBackground(ta.getBoolean(R.styleable.ProfileActionListItemView_profile_action_divider, false));

            // The dimension comes back in pixels and the cast drops the fraction; the same padding
            // goes on all four sides, and it is 0 when unset.
            int padding = (int) ta.getDimension(R.styleable.ProfileActionListItemView_profile_action_icon_padding, 0);
            // The resource id is 0 when no icon attribute is given.
            _imgAction.setImageResource(ta.getResourceId(R.styleable.ProfileActionListItemView_profile_action_icon, 0));
            _imgAction.setPadding(padding, padding, padding, padding);

            int color = ta.getColor(R.styleable.ProfileActionListItemView_profile_action_transform_color, -1);
            // Only a tint that is set gets applied; -1 is just the default when it is absent.
            if (ta.hasValue(R.styleable.ProfileActionListItemView_profile_action_transform_color)) _imgAction.setTransformColor(color);
            // The TypedArray is handed back for reuse, so no reads may follow this line.
            ta.recycle();
        }
    }

    /**
     * GONE also frees the space; a later setActionValue with non-empty text makes the value
     * visible again.
     */
    public void hideValue(){
        _txtValue.setVisibility(View.GONE);
    }

    public void removeLine(){
        // This uses the same plain drawable as setBackground(false).
        setBackground(getResources().getDrawable(R.drawable.white_gray_state_lst));
    }

    public void setActionText(String text){
        _txtAction.setText(text);
    }

    public void setActionValue(String value){
        // A null or empty value leaves both the old text and the visibility untouched, so hiding
        // the value needs hideValue.
        if(!StringHelper.isEmpty(value)) {
            _txtValue.setText(value);
            _txtValue.setVisibility(View.VISIBLE);
        }
    }

    public void setActionIcon(int resId, int tranformColor){
        _imgAction.setImageResource(resId);
        _imgAction.setTransformColor(tranformColor);
    }

    public void setActionTextColor(int color){
        _txtAction.setTextColor(color);
        _txtValue.setTextColor(color);
    }

    public void setActionIconColor(int tranformColor){
        _imgAction.setTransformColor(tranformColor);
    }

    /**
     * This boolean overload sits beside View.setBackground(Drawable). True picks the state list
     * with a bottom border and false picks the plain one.
     */
    public void setBackground(boolean divide){
        if(divide) setBackground(getResources().getDrawable(R.drawable.gray_border_bottom_state_lst));
        else setBackground(getResources().getDrawable(R.drawable.white_gray_state_lst));
    }
}
