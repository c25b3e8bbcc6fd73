package drataren.android.media.image.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import rx.Observable;

/**
 * Decodes a drawable resource like FileDecoder decodes a file. Emits nothing when the resources
 * are gone or the resource is no bitmap.
 */
public class ResourceDecoder {
    public final Observable<Bitmap> rxBitmap;

    public ResourceDecoder(final Resources resources, final int resId, final int width, final int height) {
        rxBitmap = Observable.fromCallable(() -> {
            if (resources == null) return (Bitmap) null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            options.inSampleSize = FileDecoder.sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resId, options);
        }).filter(bitmap -> bitmap != null);
    }
}
