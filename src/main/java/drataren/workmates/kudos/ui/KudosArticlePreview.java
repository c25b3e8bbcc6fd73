/*
 * Restyles the shared article preview for kudos: its own background colour, a clear icon on the
 * remove button, and white title, url and description text. All constructors chain to the
 * four-argument base constructor. init calls super.init before recolouring, so these settings
 * override the base styling of the fields it provides.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;

import drataren.workmates.R;
import drataren.workmates.social.ui.widget.ArticlePreview;

public class KudosArticlePreview extends ArticlePreview {
    public KudosArticlePreview(Context context) {
        this(context, null);
    }

    public KudosArticlePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KudosArticlePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KudosArticlePreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setBackgroundColor(getResources().getColor(R.color.kudos_preview_background));

        imgRemove.setImageResource(R.drawable.ic_clear);

        int color = getResources().getColor(R.color.white);
        txtTitle.setTextColor(color);
        txtUrl.setTextColor(color);
        txtDes.setTextColor(color);
    }
}
