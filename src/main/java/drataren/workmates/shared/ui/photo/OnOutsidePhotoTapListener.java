package drataren.workmates.shared.ui.photo;

import android.widget.ImageView;

/**
 * Counterpart of OnPhotoTapListener for taps that miss the image area.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps on the view outside of the area of the photo that contains the image.
     *
     * @param imageView - ImageView the user has tapped on.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
