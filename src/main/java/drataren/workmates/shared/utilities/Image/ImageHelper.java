/*
 * Static entry points for image work: the loadImage family builds a URL, Office 365, API,
 * refreshing-API or file loader for an ImageView and starts it with an optional placeholder
 * resource and callback, where a placeholder of 0 keeps the current image. The decode helpers read
 * bitmaps in two passes, first only the bounds, then the pixels with a power-of-two sample size
 * from calculateInSampleSize, as FileImageLoader does. The remaining helpers tint a view, clear
 * it, and copy an image file into the public Pictures collection.
 */
package drataren.workmates.shared.utilities.Image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.FileHelper;

public class ImageHelper {

    /**
     * Both short overloads end in the callback overload below, with the flag false, the IMAGES
     * directory and no callback.
     */
    public static void loadImage(ImageView target, String url) {
        loadImage(target, url, 0);
    }

    public static void loadImage(ImageView target, String url, int defaultResource) {
        loadImage(target, url, defaultResource, null);
    }

    /**
     * isTagOrg is passed on as isCacheImage, with no callback and a null directory.
     */
    public static void loadImage(ImageView target, String url, int defaultResource, boolean isTagOrg) {
        loadImage(target, url, defaultResource, isTagOrg, null, null);
    }

    public static void loadImage(ImageView refView, String imgUrl, int defaultImage, Delegate<Object> callback) {
        new UrlImageLoader(refView, imgUrl, false, FileHelper.Directory.IMAGES).start(defaultImage, callback);
    }

    public static void loadImage(ImageView refView, String imgUrl, boolean isSmallImage, int defaultImage,
                                 Delegate<Object> callback) {
        new UrlImageLoader(refView, imgUrl, isSmallImage, FileHelper.Directory.IMAGES).start(defaultImage, callback);
    }

    public static void loadImage(ImageView refView, String imgUrl, int defaultImage, boolean isCacheImage,
                                 FileHelper.Directory directory, Delegate<Object> callback) {
        new UrlImageLoader(refView, imgUrl, isCacheImage, directory).start(defaultImage, callback);
    }

    /**
     * The header map is handed to UrlOffice365ImageLoader, the only overload here that takes
     * request headers.
     */
    public static void loadOffice365Image(Map<String, String> header, ImageView refView, String imgUrl,
                                          int defaultImage, Delegate<Object> callback) {
        new UrlOffice365ImageLoader(header, refView, imgUrl, false, FileHelper.Directory.IMAGES)
                .start(defaultImage, callback);
    }

    public static void loadImageFromApi(ImageView refView, String imgUrl, Delegate<Object> callback) {
        // A null view or URL returns without touching the view; the width and height overload
        // below has no such check.
        if (refView == null || imgUrl == null) {
            return;
        }

        new ApiImageLoader(refView, imgUrl, FileHelper.Directory.IMAGES).start(0, callback);
    }

    public static void loadImageFromApi(ImageView refView, String imgUrl, int width, int height,
                                        Delegate<Object> callback) {
        new ApiImageLoader(refView, imgUrl, width, height, FileHelper.Directory.IMAGES).start(0, callback);
    }

    public static void loadImageFromApi(ImageView refView, String imgUrl, String suffix, Delegate<Object> callback) {
        if (refView == null) {
            return;
        }

        // Only the view is checked here, so a null URL still reaches the loader.
        new ApiImageLoader(refView, imgUrl, suffix, FileHelper.Directory.IMAGES).start(0, callback);
    }

    public static void loadRefreshImageFromApi(ImageView refView, String imgUrl, Delegate<Object> callback) {
        new ApiRefreshImageLoader(refView, imgUrl, FileHelper.Directory.IMAGES).start(0, callback);
    }

    public static void loadImageFromFile(ImageView refView, String file, int width, int height,
                                         Delegate<Object> callback) {
        new FileImageLoader(refView, file, width, height).start(0, callback);
    }

    public static void loadImageFromFile(ImageView refView, String file, Delegate<Object> callback) {
        new FileImageLoader(refView, file).start(0, callback);
    }

    public static void setFilterColor(ImageView view, int color) {
        // In this 4x5 colour matrix each of the three colour rows has zeros in its first four
        // columns, so the source RGB is dropped and the channel is set from the fifth, constant
        // column, while the last row passes the source alpha through, keeping the image's shape.
        float[] colorTransform =
                {
                        0, 0, 0, 0, (0x00FF0000 & color) / 65535,
                        0, 0, 0, 0, (0x0000FF00 & color) / 255,
                        0, 0, 0, 0, (0x000000FF & color),
                        0, 0, 0, 1f, 0,
                };

        view.setColorFilter(new ColorMatrixColorFilter(colorTransform));
    }

    public static DecodeSize decodeSize(String file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; any
            // Throwable makes the method return null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            return new DecodeSize(options.outWidth, options.outHeight);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream stream, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The caller chooses the sample size: 4 reads every fourth pixel in each direction, giving
        // a quarter of the width and height.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeStream(stream, null, options);
    }

    public static Bitmap decodeFile(String file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions, which calculateInSampleSize turns into a
        // sample size before the second pass allocates the smaller bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = ImageHelper.calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Decodes at full resolution with no sampling, so a large file costs its full pixel memory.
     */
    public static Bitmap decodeOrgFile(String file) {
        return BitmapFactory.decodeFile(file);
    }

    /**
     * Same two-pass scheme as decodeFile, for a drawable resource id.
     */
    public static Bitmap decodeResource(Resources res, int id, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = ImageHelper.calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        return calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
    }

    public static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        // Non-positive limits, such as MATCH_PARENT from an unmeasured view, fall back to 800.
        maxWidth = maxWidth > 0 ? maxWidth : 800;
        maxHeight = maxHeight > 0 ? maxHeight : 800;

        int inSampleSize = 1;
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        // The sample doubles while both halved sides, divided by it, still exceed the limits:
        // 4000x3000 with 800x800 gives halves 2000 and 1500; at 1, both exceed 800 so it becomes
        // 2; at 2, 750 does not, so 2 is returned and the image decodes at 2000x1500. A zero or
        // tiny image returns 1.
        while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Clearing both the bitmap and the drawable drops the view's reference to the image;
     * requestLayout lets the view re-measure without it.
     */
    public static void dispose(ImageView imageView) {
        imageView.setImageBitmap(null);
        imageView.setImageDrawable(null);
        imageView.requestLayout();
    }

    public static boolean saveImageToPublicDir(Context context, File sourceFile) {
        if (sourceFile == null || !sourceFile.exists()) {
            return false;
        }

        // One timestamp feeds the file name and both MediaStore dates, keeping them consistent.
        final long currentTime = System.currentTimeMillis();
        boolean result = false;

        // The name always ends in .png, whatever the source file's format.
        final String fileName = "image_" + currentTime + ".png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues values = new ContentValues();
            // IS_PENDING hides the new entry from other apps until it is cleared after the copy.
            values.put(MediaStore.Images.Media.IS_PENDING, true);
            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division by
            // 1000.
            values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            final ContentResolver contentResolver = context
                    .getContentResolver();

            final Uri uri = contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // A null Uri from insert means no entry was created, and false is returned.
            if (uri != null) {
                OutputStream stream = null;

                try {
                    stream = contentResolver.openOutputStream(uri);
                    result = drataren.android.framework.helper.FileHelper.INSTANCE.saveFile(sourceFile, stream);
                    // Reusing the same values with IS_PENDING false publishes the finished entry.
                    values.put(MediaStore.Images.Media.IS_PENDING, false);
                    contentResolver.update(uri, values, null, null);
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                } finally {
                    try {
                        stream.close();
                    } catch (Throwable e) {
                        LogHelper.INSTANCE.error(e);
                    }
                }
            }
        } else {
            OutputStream stream = null;

            try {
                // Before Android 10 the file is written straight into the public Pictures
                // directory, and the scanner broadcast makes it appear in the media index.
                final File picturesDirectory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                );

                final File file = new File(picturesDirectory, fileName);
                stream = new FileOutputStream(file);
                result = drataren.android.framework.helper.FileHelper.INSTANCE.saveFile(sourceFile, stream);
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            } catch (Throwable e) {
                LogHelper.INSTANCE.error(e);
            } finally {
                try {
                    stream.close();
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            }
        }

        // True only when the source existed and saveFile reported success; failures along the way
        // are logged rather than thrown.
        return result;
    }

    /**
     * Immutable holder pairing a decoded bitmap with its size and source path.
     */
    public static class DecodeInfo {
        public final int width;
        public final int height;
        public final Bitmap bitmap;
        public final String imgPath;

        public DecodeInfo(int width, int height, Bitmap bitmap, String imgPath) {
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
            this.imgPath = imgPath;
        }
    }

    /**
     * Immutable width and height pair returned by decodeSize.
     */
    public static class DecodeSize {
        public final int width;
        public final int height;

        public DecodeSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
