/*
 * Shows one badge: an inflated layout with a loading indicator, the badge name and an image view.
 * bindData shows the indicator and the name. The caller loads the picture into getImageBadge and
 * calls hideLoadingIndicator once it is done. Each constructor path runs _init once; the
 * three-argument one delegates to the four-argument one.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.shared.ui.LoadingIndicator;

public class KudosBadgeItemView extends LinearLayout {

    private KudosBadge _model;
    private ImageView _imgBadge;
    private TextView _txtBadgeInfo;
    private LoadingIndicator _indLoading;
    private int _imageWidth;
    private int _imageHeight;

    public KudosBadgeItemView(Context context) {
        super(context);
        _init(context);
    }

    public KudosBadgeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public KudosBadgeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KudosBadgeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    /**
     * The size is stored before _init because _init reads it. The other constructors leave both at
     * zero, so the indicator keeps its layout size.
     */
    public KudosBadgeItemView(Context context, int imageWidth, int imageHeight) {
        super(context);
        _imageWidth = imageWidth;
        _imageHeight = imageHeight;
        _init(context);
    }

    private void _init(Context context){
        LayoutInflater.from(context).inflate(R.layout.kudos_badge_item_view, this);

        _indLoading = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        _txtBadgeInfo = (TextView) findViewById(R.id.txtBadgeInfo);
        _imgBadge = (ImageView) findViewById(R.id.imgBadge);
        // Both values must be positive. For example, 0 by 120 leaves the indicator unchanged,
        // while 80 by 80 resizes it.
        if(_imageWidth > 0 && _imageHeight > 0) {
            ViewGroup.LayoutParams params = _indLoading.getLayoutParams();
            params.width = _imageWidth;
            params.height = _imageHeight;
        }
    }

    /**
     * The badge must be non-null because its name is read at once. Each bind shows the indicator
     * again until the caller hides it.
     */
    public void bindData(KudosBadge badge){
        _model = badge;

        _indLoading.showIndicator();
        _txtBadgeInfo.setText(_model.name);
    }

    public void hideLoadingIndicator(){
        _indLoading.hideIndicator();
    }

    public KudosBadge getModel(){
        return _model;
    }

    public ImageView getImageBadge(){
        return _imgBadge;
    }
}
