/*
 * Plays a Movie by drawing the frame for the time elapsed since playback began, then invalidating
 * so drawing continues while a movie is set. setMovie computes a scale and a measured size. By
 * default the movie is fitted within maxSize and then raised to minSize; after setFixedWidth or
 * setFixedHeight it is scaled to that dimension; after setAutoFit it is fitted inside the given
 * container, which overrides both. These setters must be called before setMovie or
 * loadFromResource, because the size is only computed there. onMeasure reports that size whatever
 * the parent allows.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import drataren.workmates.shared.utilities.UIHelper;

public class GifView extends View {
    protected boolean isAutoFitInsideContainer;
    protected float scale;
    protected long movieStart;
    protected Movie movie;
    protected int movieWidth;
    protected int movieHeight;
    protected boolean hasFixedSize;
    protected int fixedWidth;
    protected int fixedHeight;
    protected int minSize;
    protected int maxSize;
    /**
     * These stay -1 until setAutoFit supplies the container.
     */
    protected int containerWidth = -1;
    protected int containerHeight = -1;

    public GifView(Context context) {
        super(context);
        isAutoFitInsideContainer = false;
        _init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isAutoFitInsideContainer = false;
        _init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isAutoFitInsideContainer = false;
        _init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored.
        setMeasuredDimension(movieWidth, movieHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // 0 marks a fresh movie, so timing restarts from this frame.
        if (movieStart == 0) {
            movieStart = now;
        }
        if (movie != null) {
            int duration = movie.duration();
            // A zero duration is treated as 1000 ms, so the modulo never divides by zero.
            if (duration == 0) {
                duration = 1000;
            }
            // For example, 2500 ms elapsed with a 1000 ms movie shows the frame at 500 ms.
            int relTime = (int) ((now - movieStart) % duration);
            canvas.scale(scale, scale);
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            // Requesting another draw keeps the animation looping.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the movie, so a re-attached view draws nothing until a movie is set again.
        setMovie(null, 0, 0);
        super.onDetachedFromWindow();
    }

    /**
     * If both a fixed width and a fixed height are set, the width wins in _scaleByFixedSize.
     */
    public void setFixedHeight(final int fixedHeight) {
        hasFixedSize = true;
        this.fixedHeight = fixedHeight;
    }

    public void setFixedWidth(final int fixedWidth) {
        hasFixedSize = true;
        this.fixedWidth = fixedWidth;
    }

    public void setMovie(final Movie movie, int movieWidth, int movieHeight) {
        scale = 1;
        this.movie = movie;
        movieStart = 0;
        _setMovieSize(movieWidth, movieHeight);
    }

    public void loadFromResource(int resourceId) {
        try (InputStream stream = getResources().openRawResource(resourceId)) {
            Movie movie = Movie.decodeStream(stream);
            setMovie(movie, movie.width(), movie.height());
        } catch (IOException ignored) {
            // Only closing the stream can throw here; the movie is already set.
        }
    }

    public void setAutoFit(int containerWidth, int containerHeight) {
        isAutoFitInsideContainer = true;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    /**
     * Rewinds the movie before dropping it.
     */
    public void dispose() {
        if (movie != null) {
            movie.setTime(0);
        }

        setMovie(null, 0, 0);
    }

    private void _init() {
        scale = 1;
        minSize = UIHelper.convertDpToPx(this, 100);
        maxSize = UIHelper.convertDpToPx(this, 250);
        // The Movie is drawn on a software layer because it does not render through hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void _setMovieSize(int movieWidth, int movieHeight) {
        if (!hasFixedSize) {
            _scaleByMaxSize(movieWidth, movieHeight);
        } else {
            _scaleByFixedSize(movieWidth, movieHeight);
        }
        // Auto-fit runs last and replaces the scale and size set above.
        if (isAutoFitInsideContainer) {
            _scaleToFit(movieWidth, movieHeight);
        }

        invalidate();
        requestLayout();
    }

    private void _scaleToFit(int movieWidth, int movieHeight) {
        // Fits the width first and falls back to the height if the result is too tall. A 600×300
        // movie in a 300×200 container gets scale 0.5 and size 300×150. A 400×400 movie first gets
        // 0.75, but its height of 300 exceeds 200, so it ends at scale 0.5 and 200×200.
        scale = (float) containerWidth / (float) movieWidth;
        int newHeight = (int) (scale * movieHeight);
        int newWidth = containerWidth;
        if (newHeight > containerHeight) {
            scale = (float) containerHeight / (float) movieHeight;
            newWidth = (int) (scale * movieWidth);
            newHeight = containerHeight;
        }

        this.movieWidth = newWidth;
        this.movieHeight = newHeight;
    }

    private void _scaleByMaxSize(int movieWidth, int movieHeight) {
        // Shrinks the longer side to maxSize; then, if either side is under minSize, enlarges
        // until the shorter side reaches minSize, which can go past maxSize. With max 500 and min
        // 200 px, a 1000×100 movie becomes 500×50 at scale 0.5, then minScale 4 gives 2000×200 and
        // scale 2.
        if (movieWidth > maxSize || movieHeight > maxSize) {
            if (movieWidth > movieHeight) {
                scale = (float) maxSize / (float) movieWidth;
            } else {
                scale = (float) maxSize / (float) movieHeight;
            }
            movieWidth = (int) (movieWidth * scale);
            movieHeight = (int) (movieHeight * scale);
        }
        if (movieWidth < minSize || movieHeight < minSize) {
            float minScale;
            if (movieWidth > movieHeight) {
                minScale = (float) minSize / (float) movieHeight;
            } else {
                minScale = (float) minSize / (float) movieWidth;
            }
            movieWidth = (int) (movieWidth * minScale);
            movieHeight = (int) (movieHeight * minScale);
            scale *= minScale;
        }

        this.movieWidth = movieWidth;
        this.movieHeight = movieHeight;
    }

    private void _scaleByFixedSize(int movieWidth, int movieHeight) {
        // Only one dimension is applied, width before height, and the other is scaled in
        // proportion. If neither is positive, the native size is kept with the scale of 1 set by
        // setMovie.
        if (fixedWidth > 0) {
            scale = (float) fixedWidth / (float) movieWidth;
            movieWidth = fixedWidth;
            movieHeight = (int) (movieHeight * scale);
        } else if (fixedHeight > 0) {
            scale = (float) fixedHeight / (float) movieHeight;
            movieWidth = (int) (movieWidth * scale);
            movieHeight = fixedHeight;
        }

        this.movieWidth = movieWidth;
        this.movieHeight = movieHeight;
    }
}
