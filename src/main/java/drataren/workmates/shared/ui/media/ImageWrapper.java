/*
 * Wraps one image in a frame with a delete button, duration label, remaining-count overlay and
 * loading indicator, all inflated from a layout. Callers chain setters to choose a single source
 * (resource, file path or URL), sizes and flags, then call build(). build() creates the inner
 * image view once, updates the decorations, and then loads the image at once or after layout when
 * no size is known. Removal and load completion reach subscribers through the shared listener
 * list, keyed by the two event names.
 */
package drataren.workmates.shared.ui.media;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.business.Disposable;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.dataStructure.EventListeners;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class ImageWrapper extends FrameLayout implements Disposable
{
    /**
     * Used by fadeIn() with no argument; _build stores it on the image view as a tag.
     */
    protected static final int DEFAULT_FADE_IN_DURATION = 250;
    /**
     * Event keys for _listeners; the removal event passes this wrapper as sender and _id as value.
     */
    public static final String EVENT_ON_IMAGE_REMOVED = "onImageRemoved";
    public static final String EVENT_ON_IMAGE_LOADED = "onImageLoaded";

    private String _id;

    /**
     * Only one of _url, _path and _resId is set at a time, because each from* setter clears the
     * other two; _build checks resource, then path, then URL.
     */
    private String _url;
    private String _path;
    private Integer _resId;
    private int _fadeInDuration;

    private ImageView _imgMain;
    private ImageView _imgDelete;
    private TextView _txtDuration;
    private LoadingIndicator _loadingIndicator;

    /**
     * Layout size is applied to the image view; bitmap size is the decode size and falls back to
     * the layout size when zero.
     */
    private int _layoutWidth;
    private int _layoutHeight;
    private int _bitmapWidth;
    private int _bitmapHeight;

    private boolean _isRemovable;
    private boolean _isScalable;
    private boolean _showPlaceHolder;
    private boolean _showLoadingIndicator;

    private int _radius;

    /**
     * When positive, build() shows the overlay with text "+N", for example "+3" for 3.
     */
    private int _remainingImageCount;

    private EventListeners _listeners = new EventListeners();

    /**
     * Shrinks the whole wrapper to zero over 200 ms, then hides it and raises the removal event,
     * so subscribers hear of it only after the animation ends.
     */
    private View.OnClickListener _onDeleteImage = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            animate().scaleX(0).scaleY(0).setDuration(200).setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    // GONE rather than INVISIBLE, so the wrapper also gives up its space in the
                    // parent.
                    setVisibility(GONE);
                    _listeners.notify(ImageWrapper.EVENT_ON_IMAGE_REMOVED, ImageWrapper.this, _id);
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            }).start();
        }
    };

    public ImageWrapper(Context context)
    {
        super(context);
        _initialize();
    }

    public ImageWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are read before _initialize inflates the layout; the one-argument constructor
        // skips this, so _radius stays 0.
        _initializeAttrs(attrs, context);
        _initialize();
    }

    public ImageWrapper(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        _initializeAttrs(attrs, context);
        _initialize();
    }

    public ImageView getImageView()
    {
        return _imgMain;
    }

    /**
     * Usable only after build() has created _imgMain, and its layout params have been set there.
     */
    public void setImageSize(int width, int height)
    {
        ViewGroup.LayoutParams lp = _imgMain.getLayoutParams();
        lp.width = width;
        lp.height = height;
        _imgMain.setLayoutParams(lp);
    }

    /**
     * Does nothing if build() was never called, since _imgMain is still null.
     */
    @Override
    public void dispose()
    {
        if (_imgMain != null)
        {
            ImageHelper.dispose(_imgMain);
        }
    }

    //region PUBLIC METHODS

    public ImageWrapper id(String id)
    {
        _id = id;
        return this;
    }

    public ImageWrapper isRemovable(boolean isRemovable)
    {
        _isRemovable = isRemovable;
        return this;
    }

    public ImageWrapper isScalable(boolean isScalable)
    {
        _isScalable = isScalable;
        return this;
    }

    public ImageWrapper layoutWidth(int width)
    {
        _layoutWidth = width;
        return this;
    }

    public ImageWrapper layoutHeight(int height)
    {
        _layoutHeight = height;
        return this;
    }

    public ImageWrapper bitmapWidth(int width)
    {
        _bitmapWidth = width;
        return this;
    }

    public ImageWrapper bitmapHeight(int height)
    {
        _bitmapHeight = height;
        return this;
    }

    public ImageWrapper showPlaceHolder(boolean show)
    {
        _showPlaceHolder = show;
        return this;
    }

    public ImageWrapper showLoadingIndicator(boolean show)
    {
        _showLoadingIndicator = show;
        return this;
    }

    public ImageWrapper remainingImageCount(int remainingCount)
    {
        _remainingImageCount = remainingCount;
        return this;
    }

    /**
     * Choosing a file clears any URL or resource, so the last from* call wins.
     */
    public ImageWrapper fromFile(String path)
    {
        _path = path;
        _url = null;
        _resId = null;
        return this;
    }

    public ImageWrapper fromUrl(String url)
    {
        _url = url;
        _resId = null;
        _path = null;
        return this;
    }

    public ImageWrapper fromRes(int resId)
    {
        _resId = resId;
        _path = null;
        _url = null;
        return this;
    }

    /**
     * The listener goes on the whole wrapper, not only the inner image.
     */
    public ImageWrapper onClick(View.OnClickListener onClick)
    {
        setOnClickListener(onClick);
        return this;
    }

    /**
     * Delegates are added, not replaced, so calling this twice registers two listeners.
     */
    public ImageWrapper onRemoved(Delegate clickEvent)
    {
        _listeners.addListener(EVENT_ON_IMAGE_REMOVED, clickEvent);
        return this;
    }

    public ImageWrapper onImageLoaded(Delegate imageLoadedEvent)
    {
        _listeners.addListener(EVENT_ON_IMAGE_LOADED, imageLoadedEvent);
        return this;
    }

    /**
     * Any positive duration makes _build tag the image view; 0 leaves it untagged.
     */
    public ImageWrapper fadeIn()
    {
        _fadeInDuration = DEFAULT_FADE_IN_DURATION;
        return this;
    }

    public ImageWrapper fadeIn(int duration)
    {
        _fadeInDuration = duration;
        return this;
    }

    /**
     * May be called again; the image view is created only the first time, later calls reapply the
     * flags and reload the source.
     */
    public ImageWrapper build()
    {
        if (_imgMain == null)
        {
            // isScalable takes effect only if set before the first build(), because the view type
            // is fixed once created.
            _imgMain = _isScalable ? new ScaleImageView(getContext()) : new ImageView(getContext());
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            _imgMain.setLayoutParams(flp);
            _imgMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
            _imgMain.setTransitionName("socialPostImageTrans");
            // Index 0 puts the image beneath the indicator's existing children, so the spinner
            // draws on top.
            _loadingIndicator.addView(_imgMain, 0);

            // Scalable images keep their aspect ratio but are capped at the window size.
            if (_imgMain instanceof ScaleImageView)
            {
                _imgMain.setAdjustViewBounds(true);
                Point displaySize = UIHelper.getWindowSize(getContext());
                _imgMain.setMaxWidth(displaySize.x);
                _imgMain.setMaxHeight(displaySize.y);
            }
        }

        _imgDelete.setVisibility(_isRemovable ? View.VISIBLE : View.GONE);

        if (_remainingImageCount > 0)
        {
            View overlayView = findViewById(R.id.overlayView);
            overlayView.setVisibility(_remainingImageCount <= 0 ? View.GONE : View.VISIBLE);
            ((TextView) findViewById(R.id.txtRemainingImageCount)).setText("+" + _remainingImageCount);
        }

        // Hiding first resets any indicator left from an earlier build before it is shown again.
        _loadingIndicator.hideIndicator();

        if (_showLoadingIndicator)
        {
            _loadingIndicator.showIndicator();
        }

        // Only when both sizes are zero is loading deferred to the message queue, so the view has
        // been laid out; if just one is set, _build runs now with the other still 0.
        if (_layoutWidth == 0 && _layoutHeight == 0)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Prefers an explicit size, then the laid-out width, then the measured width;
                    // e.g. width 0, getWidth() 0 and measured 320 gives 320.
                    _layoutWidth = _layoutWidth > 0 ? _layoutWidth : getWidth() > 0 ? getWidth() : getMeasuredWidth();
                    _layoutHeight = _layoutHeight > 0 ? _layoutHeight : getHeight() > 0 ? getHeight() : getMeasuredHeight();
                    _build();
                }
            });
        }
        else
        {
            _build();
        }
        return this;
    }

    /**
     * A duration of 0 or less hides the label and leaves its text unchanged.
     */
    public void showDuration(double duration)
    {
        UIHelper.setVisibility(_txtDuration, duration > 0);
        if (duration > 0)
            _txtDuration.setText(ShareHelper.getDurationText(duration));
    }
    //endregion

    //region PRIVATE METHODS

    private void _initialize()
    {
        // Inflating with this as root attaches the layout's children directly to the wrapper.
        LayoutInflater.from(getContext()).inflate(R.layout.social_post_image_wrapper, this);
        _imgDelete = (ImageView) findViewById(R.id.imgDelete);
        _txtDuration = (TextView) findViewById(R.id.txtDuration);
        _loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        _imgDelete.setOnClickListener(_onDeleteImage);
    }

    private void _initializeAttrs(AttributeSet attrs, Context context)
    {
        if (attrs != null)
        {
            // Reuses RoundImageView's styleable, so the same radius attribute works on both views.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            _radius = (int) a.getDimension(R.styleable.RoundImageView_radius, 0);
            a.recycle();
        }
    }

    private void _build()
    {
        setImageSize(_layoutWidth, _layoutHeight);

        if(_fadeInDuration > 0)
        {
            // The tag key is the string's hashCode, so only code that uses the same string can
            // find the duration.
            _imgMain.setTag("$fadeInDuration".hashCode(), _fadeInDuration);
        }

        // Resources load synchronously, so the indicator is hidden and the loaded event fires at
        // once with a null value.
        if (_resId != null)
        {
            _imgMain.setImageResource(_resId);
            _loadingIndicator.hideIndicator();
            _listeners.notify(ImageWrapper.EVENT_ON_IMAGE_LOADED, _imgMain, null);
        }
        else if (!StringHelper.isEmpty(_path))
        {
            // The gray background is set on the wrapper and shows around or behind the image while
            // it loads.
            if (_showPlaceHolder)
            {
                setBackgroundColor(getResources().getColor(R.color.gray300));
            }
            // Decode size example: bitmapWidth 0 and layoutWidth 480 requests a width of 480.
            ImageHelper.loadImageFromFile(_imgMain,
                    _path,
                    _bitmapWidth > 0 ? _bitmapWidth : _layoutWidth,
                    _bitmapHeight > 0 ? _bitmapHeight : _layoutHeight,
                    new Delegate<Object>()
                    {
                        @Override
                        public void execute(Object sender, Object value)
                        {
                            // Runs when ImageHelper reports completion; it passes the loader's
                            // value on to subscribers.
                            _loadingIndicator.hideIndicator();
                            _listeners.notify(ImageWrapper.EVENT_ON_IMAGE_LOADED, _imgMain, value);
                        }
                    });
        }
        else if (!StringHelper.isEmpty(_url))
        {
            if (_showPlaceHolder)
            {
                setBackgroundColor(getResources().getColor(R.color.gray300));
            }
            ImageHelper.loadImageFromApi(_imgMain,
                    _url,
                    _bitmapWidth > 0 ? _bitmapWidth : _layoutWidth,
                    _bitmapHeight > 0 ? _bitmapHeight : _layoutHeight,
                    new Delegate<Object>()
                    {
                        @Override
                        public void execute(Object sender, Object value)
                        {
                            _loadingIndicator.hideIndicator();
                            _listeners.notify(ImageWrapper.EVENT_ON_IMAGE_LOADED, _imgMain, value);
                        }
                    });
        }
    }
    //endregion
}
