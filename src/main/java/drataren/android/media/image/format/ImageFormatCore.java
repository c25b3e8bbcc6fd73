/*
 * Drives one image request for an ImageView. Fluent setters collect options, apply builds a loader
 * from the subclass, and the result is drawn on the main thread. The view is held weakly and
 * tagged with the format that owns it. When a recycled view gets a new request, the older
 * subscription and layout listener are dropped and late results from the old format are ignored.
 * The target size reaches the loader through the hasSize subject, fed from the view's measured
 * size or its layout changes. Setters must be called before apply, because apply reads them once
 * when it builds the loader.
 */
package drataren.android.media.image.format;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import drataren.android.media.image.loader.ImageLoader;
import drataren.android.media.image.loader.ResourceImageLoader;
import drataren.android.media.structure.Size;
import drataren.android.utils.ui.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

abstract class ImageFormatCore<ME extends ImageFormatCore>
{
    /**
     * Key under which the owning format is stored on the view, wrapped in a weak reference.
     */
    private static final int TAG_FORMAT = ("TAG_FORMAT").hashCode();
    /**
     * Counts placeholder renders for this format, so that only the first placeholder bitmap is
     * drawn.
     */
    private int _renderCount;
    /**
     * Subscription to the loader's bitmap stream. It is cancelled when the view detaches or when
     * another format takes over the view.
     */
    private Subscription _subscription;
    private ImageLoader _loader;

    protected int fadeDurationMills;
    protected Size size;
    protected int placeHolderResId;
    protected boolean forceReload;
    protected boolean notUseMemoryCache;
    protected WeakReference<ImageView> refImageView;
    protected Action1<Bitmap> onSuccess;
    /**
     * Shared with formats made by copyTo, and handed to the loader as its size source in
     * _setupHasSize.
     */
    protected BehaviorSubject<Size> hasSize = BehaviorSubject.create();

    protected ImageFormatCore(final ImageView imageView)
    {
        // Subclasses pass null here and get refImageView and hasSize through copyTo instead, so
        // only the view-bound constructor registers the detach cleanup.
        if (imageView == null)
            return;

        refImageView = new WeakReference<>(imageView);

        /*
        * Free Memory while detach view
        * */
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {

            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                // Removes itself first so the cleanup runs once per registration.
                v.removeOnAttachStateChangeListener(this);

                ImageFormatCore imageFormat = _getTag(imageView);
                // Skips the cleanup when the view is now tagged with a format that is not equal to
                // this one.
                if (!ImageFormatCore.this.equals(imageFormat)) return;

                if (_subscription != null && !_subscription.isUnsubscribed())
                    _subscription.unsubscribe();

                _setTag(imageView, null);
                imageView.removeOnLayoutChangeListener(_onLayoutChangeListener);
                // Clearing the drawable drops the view's reference to the last bitmap.
                imageView.setImageDrawable(null);
            }
        });
    }

    /*
    * Specify the desired image size.
    * */
    public ME expectedSize(final int width, final int height)
    {
        this.size = new Size(width, height);
        return (ME) this;
    }

    /*
    * Specify the duration of the fade switching
    * */
    public ME fade(final int durationMills)
    {
        this.fadeDurationMills = durationMills;
        return (ME) this;
    }

    /*
    * Specify the default image when the image is loading
    * */
    public ME placeHolder(final int resourceID)
    {
        this.placeHolderResId = resourceID;
        return (ME) this;
    }

    /*
    * Don't use to cache both storage and memory
    * */
    public ME forceReload()
    {
        this.forceReload = true;
        return (ME) this;
    }

    /*
    * Don't put the loaded image into the memory cache
    * */
    public ME notUseMemoryCache()
    {
        this.notUseMemoryCache = true;
        return (ME) this;
    }

    public ME setup(final Action1<ImageView> setup)
    {
        // Runs the caller's action on whatever view the weak reference still holds.
        setup.call(refImageView.get());
        return (ME) this;
    }

    public void apply()
    {
        apply(null);
    }

    private void apply(final Action1<Bitmap> onSuccess)
    {
        this.onSuccess = onSuccess;
        _start();
    }

    @Override
    public boolean equals(Object o)
    {
        ImageFormatCore otherFormat = null;

        if (o != null && o instanceof ImageFormatCore)
            otherFormat = (ImageFormatCore) o;

        // Two formats count as equal when they are the same object, or when both have loaders that
        // equal each other. This lets a second request for the same source on the same view match
        // the one already tagged.
        return super.equals(o) ||
                otherFormat != null && _loader != null
                        && _loader.equals(otherFormat._loader);
    }

    private void _start()
    {
        // Stops silently when the view has been collected.
        final ImageView imageView = refImageView.get();
        if (imageView == null) return;

        /*create a new instance of the imageLoader*/
        _loader = _buildImageLoader();
        // A null loader ends the request without touching the view.
        if (_loader == null) return;

        /*replaceImageLoaderIfNeeded*/
        if (!_replacePreviousLoader(imageView))
            return;

        // Reached only when this format has just taken over the view. If an equal request already
        // owns it, nothing restarts. The placeholder is started before the main load is
        // subscribed, so it can cover the view while the real bitmap loads.
        _renderPlaceHolder(imageView).subscribe();

        /*only use the set its size when _hasSize is not null*/
        _setupHasSize(imageView);

        /*executeImageLoader*/
        _subscription = _loader
                .rxBitmap
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>()
                {
                    @Override
                    public void call(final Bitmap bitmap)
                    {
                        // Goes through the tag check in _renderImage, so a bitmap that arrives
                        // after the view was reused is not drawn, although the success callback
                        // still runs.
                        _renderImage(bitmap, ImageFormatCore.this, false);

                        if (onSuccess != null)
                            onSuccess.call(bitmap);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(final Throwable throwable)
                    {
                        // Load errors are only printed; the view keeps its placeholder or previous
                        // drawable.
                        throwable.printStackTrace();
                    }
                });
    }

    protected abstract ImageLoader onCreateLoader();

    private ImageLoader _buildImageLoader()
    {
        // Copies the format's cache flags and size onto the fresh loader. Calling expectedSize on
        // the loader also gives it a non-null hasSize, which _setupHasSize uses as its switch.
        final ImageLoader loader = onCreateLoader();
        if (loader == null) return null;
        loader.forceReload = forceReload;
        loader.notUseMemoryCache = notUseMemoryCache;

        if (size != null) loader.expectedSize(size.width, size.height);
        return loader;
    }

    /**
     * Replace previous loader if current loader is difference with previous loader;
     * */
    private boolean _replacePreviousLoader(final ImageView imageView)
    {
        final ImageFormatCore format = _getTag(imageView);
        // A null tag is never equal, so the first request on a view always takes it over.
        final boolean isReplaced = !(this.equals(format));

        if (isReplaced)
        {
            // Stops the old owner's load and its size listener so it can't deliver into the reused
            // view.
            if (format != null && format._subscription != null)
            {
                format._subscription.unsubscribe();
                imageView.removeOnLayoutChangeListener(format._onLayoutChangeListener);
            }

            _setTag(imageView, this);
        }

        // False means an equal request already owns the view, and _start returns without
        // reloading.
        return isReplaced;
    }

    private Observable _renderPlaceHolder(final ImageView imageView)
    {
        final int width = UIHelper.getPossibleWidth(imageView);
        final int height = UIHelper.getPossibleHeight(imageView);

        // The placeholder needs a resource id and a view size above 1 pixel on both sides;
        // otherwise nothing is drawn for it.
        if (placeHolderResId > 0 && width > 1 && height > 1)
        {
            /*set PlaceHolderLoader*/
            final ResourceImageLoader placeHolderLoader = new ResourceImageLoader(imageView.getResources(), placeHolderResId);
                placeHolderLoader.expectedSize(width, height);

            return placeHolderLoader.rxBitmap
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Bitmap>()
                    {
                        @Override
                        public void call(final Bitmap bitmap)
                        {
                            final ImageView imageView = refImageView.get();
                            // Checks the view again, because the placeholder decode finishes later
                            // on the main thread.
                            if (bitmap != null && imageView != null)
                                _renderImage(bitmap, ImageFormatCore.this, true);
                        }
                    });
        }

        return Observable.empty();
    }

    private void _setupHasSize(final ImageView imageView)
    {
        // Only loaders given an expected size have a subject here, so view-size tracking happens
        // only after expectedSize was called. Without it, the loader builds its own empty size
        // later.
        if (_loader.hasSize == null) return;

        final int width = UIHelper.getPossibleWidth(imageView);
        final int height = UIHelper.getPossibleHeight(imageView);

        // From here the loader waits on the format's subject, so the size it uses comes from the
        // view rather than from the numbers passed to expectedSize.
        _loader.hasSize = this.hasSize;

        // A view already laid out, for example at 320x240, sends that size at once.
        if (width > 1 && height > 1)
            hasSize.onNext(new Size(width, height));

        else
        {
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

            // When both sides are wrap_content there is no size to wait for, so an empty size is
            // sent. Otherwise the size arrives from the next layout pass.
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                hasSize.onNext(Size.empty);
            else
                imageView.addOnLayoutChangeListener(_onLayoutChangeListener);
        }
    }

    private static Subscription _executeLoader(final ImageFormatCore format)
    {
        return format._loader.rxBitmap
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>()
                {
                    @Override
                    public void call(final Bitmap bitmap)
                    {
                        _renderImage(bitmap, format, false);

                        if (format.onSuccess != null)
                            format.onSuccess.call(bitmap);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(final Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Draws a bitmap only if the view still exists and is still tagged with an equal format.
     */
    private static void _renderImage(final Bitmap bitmap, final ImageFormatCore format, final boolean placeHolder)
    {
        final ImageView imageView = (ImageView) format.refImageView.get();

        /*avoid using wrong instance because of recycler view*/
        if (imageView == null || !format.equals(_getTag(imageView)) || bitmap == null)
            return;

        // The counter only advances on placeholder calls, so the first placeholder is drawn and
        // any later ones for this format are skipped.
        if (placeHolder && format._renderCount++ > 0)
            return;

        // With a fade, a transition runs over the given milliseconds from the current drawable (or
        // transparent when there is none) to the new bitmap. With a duration of 0 or less, the
        // bitmap is set at once.
        if (format.fadeDurationMills > 0)
        {
            final TransitionDrawable transit = new TransitionDrawable(
                    new Drawable[]
                            {
                                    imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(Color.TRANSPARENT),
                                    new BitmapDrawable(imageView.getResources(), bitmap)
                            });

            imageView.setImageDrawable(transit);
            transit.startTransition(format.fadeDurationMills);
        } else
            imageView.setImageBitmap(bitmap);
    }

    private static ImageFormatCore _getTag(final View view)
    {
        if (view == null)
            return null;

        final Object value = view.getTag(TAG_FORMAT);
        // A missing tag, a value of another type or a collected reference all give null.
        final WeakReference<ImageFormatCore> refValue = value instanceof WeakReference ?
                (WeakReference<ImageFormatCore>) value : null;

        return refValue != null ? refValue.get() : null;
    }

    private static void _setTag(final View view, final ImageFormatCore imageFormat)
    {
        if (view != null)
            view.setTag(TAG_FORMAT, new WeakReference<>(imageFormat));
    }

    /**
     * Sends the view's size whenever its width or height differs from the last pair seen, starting
     * from 0x0. Layout passes with an unchanged size emit nothing.
     */
    private View.OnLayoutChangeListener _onLayoutChangeListener = new View.OnLayoutChangeListener()
    {
        int w, h;

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
        {
            if (v.getWidth() != w || v.getHeight() != h)
            {
                w = v.getWidth();
                h = v.getHeight();

                Log.i("mylog-" + Thread.currentThread().getName(),
                        String.format("onSizeChanged %s %s", v.getWidth(), v.getHeight()));
                hasSize.onNext(new Size(w, h));
            }
        }
    };

    /**
     * Called from subclass constructors to carry the base format's options, view and size subject
     * into the source-specific format. The subject and the view reference are shared, not copied.
     */
    protected void copyTo(final ImageFormatCore context)
    {
        context.size = this.size;
        context.placeHolderResId = this.placeHolderResId;
        context.forceReload = this.forceReload;
        context.notUseMemoryCache = this.notUseMemoryCache;
        context.fadeDurationMills = this.fadeDurationMills;
        context.onSuccess = this.onSuccess;

        context.hasSize = this.hasSize;
        context.refImageView = this.refImageView;
    }
}
