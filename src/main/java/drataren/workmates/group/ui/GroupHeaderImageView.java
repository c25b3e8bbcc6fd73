/*
 * Lets a user pick and crop a group header image. The view shows an add button, a loading state,
 * or a preview in which one decoded image is cropped two ways: a wide main header and a square sub
 * image. showImagePreview resets all state and decodes the image off the main thread through
 * DropImageHelper, using either a local path or a header resource id. On the main thread it then
 * applies the stored crop points from the GroupHeader CSV fields. editMainImage and editSubImage
 * open DropImageActivity with the current ratio and points, and the host passes new points back
 * through updateMainImage and updateSubImage; the CSV getters then serialise the crops.
 */
package drataren.workmates.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupHeader;
import drataren.workmates.shared.business.DropImageHelper;
import drataren.workmates.shared.ui.activity.DropImageActivity;
import drataren.workmates.shared.ui.view.DropImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class GroupHeaderImageView extends LinearLayout {
    private DropImageView _subImageView;
    private DropImageView _mainImageView;
    private View _overlayHeaderView;
    private View _overlayItemView;
    private View _loadingImageView;
    private View _txtCancelLoading;
    private View _subImageContainer;
    private View _subImageTitle;
    private View _previewImageView;
    private View _addImageView;

    /**
     * The last crop points applied; null means no crop was parsed or set, and the CSV getters then
     * read the view's own drop point.
     */
    private float[] _subPoints;
    private float[] _mainPoints;

    /**
     * A drop height is its width times the ratio, so the sub crop is square and the main crop is
     * one third as tall as it is wide.
     */
    private float _subRatioWidth = 1f;
    private float _mainRatioWidth = 0.33333334f;

    private int _windowWidth;

    private int _subHeight;
    private int _subWidth;
    private int _mainWidth;
    private int _mainHeight;

    /**
     * Set by the cancel tap and checked when the decode result arrives, so a result that lands
     * after cancelling is discarded.
     */
    private boolean _cancelLoading;
    /**
     * Gate the CSV getters: a getter returns null unless its image is present.
     */
    private boolean _hasSubImage;
    private boolean _hasGroupImage;

    private String _imgPath;
    private ImageHelper.DecodeInfo _decodeInfo;
    private Action0 _addImageAction;
    private Action0 _subImageAction;
    private Action0 _mainImageAction;
    private Subscription _decodeSubscription;

    public GroupHeaderImageView(Context context) {
        this(context, null);
    }

    public GroupHeaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GroupHeaderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(context).inflate(R.layout.group_header_image_view, this);

        _windowWidth = UIHelper.getWindowWidthSize(context);
        // Example: a 1080px-wide window at density 3 loses 96px for the 32dp margin, giving a main
        // width of 984px and a height of (int)(984 * 0.33333334) = 328px.
        _mainWidth = _windowWidth - UIHelper.convertDpToPx(this, 32);
        _mainHeight = (int) (_mainWidth * _mainRatioWidth);

        // The sub crop area is a fixed 120dp square, regardless of window width.
        _subWidth = _subHeight = UIHelper.convertDpToPx(this, 120);

        _addImageView = view.findViewById(R.id.addImageView);
        _overlayItemView = view.findViewById(R.id.overlayItemView);
        _previewImageView = view.findViewById(R.id.previewImageView);
        _overlayHeaderView = view.findViewById(R.id.overlayHeaderView);
        _subImageView = view.findViewById(R.id.subImageView);
        _mainImageView = view.findViewById(R.id.mainImageView);
        _loadingImageView = view.findViewById(R.id.loadingImageView);
        _txtCancelLoading = view.findViewById(R.id.txtCancelLoading);
        _subImageTitle = view.findViewById(R.id.subImageTitle);
        _subImageContainer = view.findViewById(R.id.subImageContainer);

        _subImageView.setRatioWidth(_subRatioWidth);
        _mainImageView.setRatioWidth(_mainRatioWidth);

        _addImageView.setOnClickListener(addImageViewClickListener);
        _overlayItemView.setOnClickListener(overlayItemClickListener);
        _overlayHeaderView.setOnClickListener(overlayHeaderClickListener);
        _txtCancelLoading.setOnClickListener(_onCancelLoadingClickListener);
    }

    /**
     * _showHeaderImage makes exactly one of these three states visible at a time.
     */
    private enum ShowType {
        ADD,
        LOADING,
        PREVIEW
    }

    private OnClickListener addImageViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_addImageAction != null)
                _addImageAction.call();
        }
    };

    /**
     * Preview taps are ignored until a decode has set _imgPath.
     */
    private OnClickListener overlayHeaderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringHelper.isEmpty(_imgPath) && _mainImageAction != null)
                _mainImageAction.call();
        }
    };

    private OnClickListener overlayItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringHelper.isEmpty(_imgPath) && _subImageAction != null)
                _subImageAction.call();
        }
    };

    /**
     * Cancels the pending decode, returns to the add state and sets _cancelLoading so the
     * subscriber in showImagePreview drops any result that still arrives.
     */
    private OnClickListener _onCancelLoadingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DropImageHelper.cancelDecodeInfo();
            _showHeaderImage(ShowType.ADD);
            clearSubImage();
            _cancelLoading = true;
        }
    };

    private void _showHeaderImage(ShowType showType) {
        _addImageView.setVisibility(showType == ShowType.ADD ? VISIBLE : GONE);
        _previewImageView.setVisibility(showType == ShowType.PREVIEW ? VISIBLE : GONE);
        _loadingImageView.setVisibility(showType == ShowType.LOADING ? VISIBLE : GONE);
    }

    /**
     * Drops the loaded path so the preview taps and getImagePath stop returning it, clears the
     * main flag so getMainDropCsv returns null, and returns to the add state.
     */
    public void clearImagePreview() {
        _imgPath = null;
        _hasGroupImage = false;

        _showHeaderImage(ShowType.ADD);
        _mainImageView.clearDrop();
        clearSubImage();
    }

    public void clearSubImage() {
        _hasSubImage = false;

        _subImageView.clearDrop();
        _subImageTitle.setVisibility(GONE);
        _subImageContainer.setVisibility(GONE);
    }

    /**
     * Redraws from the cached _decodeInfo, so it is meant to be called after a decode has
     * finished; the stored points feed getSubDropCsv and editSubImage.
     */
    public void updateSubImage(float[] points) {
        _subImageView.setDropImage(_decodeInfo, points, _subRatioWidth);
        _subPoints = points;
    }

    public void updateMainImage(float[] points) {
        _mainImageView.setDropImage(_decodeInfo, points, _mainRatioWidth);
        _mainPoints = points;
    }

    public String getImagePath() {
        return _imgPath;
    }

    public String getSubDropCsv() {
        if (!_hasSubImage) return null;

        // Points set by a decode or an update take precedence over the view's current drop point.
        final float[] dropPoint = _subPoints != null ? _subPoints : _subImageView.getDropPoint();
        return StringHelper.getDropCsv(dropPoint);
    }

    public String getMainDropCsv() {
        if (!_hasGroupImage) return null;

        final float[] dropPoint = _mainPoints != null ? _mainPoints : _mainImageView.getDropPoint();
        return StringHelper.getDropCsv(dropPoint);
    }

    public void setOnAddImageListener(Action0 addImageListener) {
        this._addImageAction = addImageListener;
    }

    public void setOnSubImageClickListener(Action0 onOverlayItemClickListener) {
        this._subImageAction = onOverlayItemClickListener;
    }

    public void setOnMainImageClickListener(Action0 onOverlayHeaderClickListener) {
        this._mainImageAction = onOverlayHeaderClickListener;
    }

    /**
     * Unsubscribing any earlier decode first stops an older result from overwriting this one;
     * every flag and point is reset before the new load starts.
     */
    public void showImagePreview(String imgPath, GroupHeader model) {
        if (_decodeSubscription != null) _decodeSubscription.unsubscribe();
        this._imgPath = null;
        this._subPoints = null;
        this._mainPoints = null;
        this._decodeInfo = null;
        this._hasSubImage = false;
        this._hasGroupImage = false;
        this._cancelLoading = false;

        final String headerResourceId = model != null ? model.headerResourceId : null;
        // With neither a local path nor a header resource id there is nothing to decode, so the
        // view stays in the add state.
        if (StringHelper.isEmpty(imgPath) && StringHelper.isEmpty(headerResourceId)) {
            _showHeaderImage(ShowType.ADD);
            return;
        }

        // The sub image is shown when a local path is given or a saved list crop exists; for
        // example, a header resource with an empty listResourceCropParametersCsv hides the sub
        // section.
        _hasSubImage = !StringHelper.isEmpty(imgPath) || (model != null && !StringHelper.isEmpty(model.listResourceCropParametersCsv));
        _subImageTitle.setVisibility(_hasSubImage ? VISIBLE : GONE);
        _subImageContainer.setVisibility(_hasSubImage ? VISIBLE : GONE);

        _showHeaderImage(ShowType.LOADING);
        // Drop sizes are set before decoding so both views already have their target dimensions
        // when the image arrives.
        _subImageView.setDropSize(_subWidth, _subHeight);
        _mainImageView.setDropSize(_mainWidth, _mainHeight);

        Observable<ImageHelper.DecodeInfo> decodeInfoObservable = DropImageHelper.getDecodeInfo(imgPath, headerResourceId);
        // Decoding is subscribed on a new thread, and its result is observed on the main thread
        // because the handler updates views.
        _decodeSubscription = decodeInfoObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(decodeInfo -> {
            // A null result or a cancel both fall back to the add state, with the sub image
            // cleared.
            if (decodeInfo == null || _cancelLoading) {
                _showHeaderImage(ShowType.ADD);
                clearSubImage();
                return;
            }

            this._hasGroupImage = true;
            this._decodeInfo = decodeInfo;
            this._imgPath = decodeInfo.imgPath;

            // Stored crops come from the model; with no model, null is passed to parseCropCsv for
            // both crops.
            this._subPoints = StringHelper.parseCropCsv(model != null ? model.listResourceCropParametersCsv : null);
            this._mainPoints = StringHelper.parseCropCsv(model != null ? model.headerResourceCropParametersCsv : null);

            _showHeaderImage(ShowType.PREVIEW);
            updateMainImage(_mainPoints);
            updateSubImage(_subPoints);
        });
    }

    public void editMainImage() {
        // Uses the foreground activity from ApplicationState rather than this view's context to
        // start the crop screen.
        final Activity context = ApplicationState.getCurrentActivity();
        DropImageActivity.startActivityResult(context, _mainRatioWidth, _mainPoints, 998);
    }

    public void editSubImage() {
        final Activity context = ApplicationState.getCurrentActivity();
        DropImageActivity.startActivityResult(context, _subRatioWidth, _subPoints, 999);
    }
}
