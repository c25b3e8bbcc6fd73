/*
 * Shows one GIF as a tappable item with a loading indicator and an optional remove button.
 * bindData(GifData) stores the original-size image for click callbacks and then displays the
 * fixed-width image. bindData(GifImageData) sizes the view from fixedHeight, shows the spinner,
 * clears the previous drawable and loads the URL, and it hides the spinner when the load callback
 * fires. setFixedHeight and setRemovable only store values, so they take effect on the next
 * bindData call. Image taps pass the stored original image to the click delegate, and remove taps
 * call the remove delegate with null data.
 */
package drataren.workmates.shared.ui.giphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class GiphyItemView extends LinearLayout {
    protected ViewGroup         gifContainer;
    protected ImageView         btnRemove;
    protected LoadingIndicator  indLoading;
    protected ResizeGifImageView gifImageView;
    protected Delegate<GifData.GifImageData> onItemClickListener;
    protected Delegate<Void> onItemRemoveListener;

    protected boolean isRemovable;
    /**
     * Zero or less leaves the image at its own size. A value above zero makes bindData derive the
     * width from the aspect ratio.
     */
    protected int fixedHeight;

    /**
     * Only bindData(GifData) sets this, so bindData(GifImageData) leaves whatever image the last
     * GifData stored.
     */
    protected GifData.GifImageData original;

    public GiphyItemView(Context context) {
        super(context);
        initialize();
    }

    public GiphyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GiphyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.giphy_item_view, this);
        gifContainer =      (ViewGroup) findViewById(R.id.gifContainer);
        indLoading = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        gifImageView =    (ResizeGifImageView) findViewById(R.id.gifImageView);

        gifImageView.setOnClickListener(gifImageViewOnClick);

        btnRemove =         (ImageView) findViewById(R.id.imgDelete);

        btnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemRemoveListener != null) onItemRemoveListener.execute(v, null);
            }
        });
    }

    public void setMatchParent() {
        gifContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gifContainer.setBackgroundResource(R.color.transparent);
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setRemovable(boolean isRemovable) {
        this.isRemovable = isRemovable;
    }

    public void bindData(GifData giphy) {
        original = giphy.images.original;
        bindData(giphy.images.fixedWidth);
    }

    public void bindData(GifData.GifImageData image) {
        // A null image only clears the picture, so the indicator, the remove button and the size
        // keep their previous state.
        if(image == null) {
            gifImageView.setImageDrawable(null);
            return;
        }

        if(fixedHeight > 0) {
            // Rounds up to keep the aspect ratio. For example, a 200x100 image at fixedHeight 70
            // gives ceil(200*70/100) = 140.
            int width = (int)Math.ceil((float)image.width * fixedHeight / image.height);

            gifImageView.setFixedSize(width, fixedHeight);
        }

        indLoading.showIndicator();
        btnRemove.setVisibility(isRemovable ? VISIBLE : GONE);

        // Clears the old drawable so a reused view does not show the previous GIF while the new
        // one loads.
        gifImageView.setImageDrawable(null);

        ImageHelper.loadImageFromApi(gifImageView, image.url, new Delegate() {
            @Override
            public void execute(Object view, Object data) {
                indLoading.hideIndicator();
            }
        });
    }

    public void setItemClickListener(Delegate<GifData.GifImageData> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItemRemoveListener(Delegate<Void> onItemRemoveListener) {
        this.onItemRemoveListener = onItemRemoveListener;
    }

    private OnClickListener gifImageViewOnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onItemClickListener != null) {
                onItemClickListener.execute(view, original);
            }
        }
    };
}
