/*
 * Compound row that inflates status_category_view into itself and fills its icon and title from
 * the status_category_icon and status_category_title XML attributes.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class StatusCategoryView extends LinearLayout {

    public StatusCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.status_category_view, this);

        // When built without attributes, the icon and title stay as the inflated layout defines
        // them.
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusCategoryView);
        ImageView imgIcon = findViewById(R.id.imgIcon);

        // A missing icon attribute yields resource id 0.
        int iconResourceId = typedArray.getResourceId(R.styleable.StatusCategoryView_status_category_icon, 0);
        imgIcon.setImageResource(iconResourceId);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(typedArray.getText(R.styleable.StatusCategoryView_status_category_title));

        // The TypedArray is recycled after its last read.
        typedArray.recycle();
    }
}
