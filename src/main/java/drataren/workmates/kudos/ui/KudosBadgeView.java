/*
 * Inflates kudos_badge_view and adds child views to its inner badgeView layout rather than to
 * itself. Every constructor runs _init once, so addGroupView works right after construction.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import drataren.workmates.R;

public class KudosBadgeView extends LinearLayout {

    private LinearLayout _badgeView;


    public KudosBadgeView(Context context) {
        super(context);
        _init(context);
    }

    public KudosBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public KudosBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KudosBadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    private void _init(Context context){
        LayoutInflater.from(context).inflate(R.layout.kudos_badge_view, this);

        _badgeView = (LinearLayout) findViewById(R.id.badgeView);
    }

    public void addGroupView(View view){
        // Appended at the end of the inner layout, so views appear in the order they are added.
        _badgeView.addView(view);
    }
}
