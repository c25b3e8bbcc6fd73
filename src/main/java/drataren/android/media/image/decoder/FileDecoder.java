package drataren.android.media.image.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import rx.Observable;

/**
 * Decodes an image file, sampled down while both sides stay at least the wanted size (0 x 0 keeps
 * the full size). Emits nothing when the file is no image.
 */
public class FileDecoder {
    public final Observable<Bitmap> rxBitmap;

    public FileDecoder(final String path, final int width, final int height) {
        rxBitmap = Observable.fromCallable(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }).filter(bitmap -> bitmap != null);
    }

    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) return sample;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        return sample;
    }
}
