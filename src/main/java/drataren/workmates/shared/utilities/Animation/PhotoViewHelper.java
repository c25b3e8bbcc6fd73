/*
 * Shows an image in a full-display, untitled, transparent dialog. It loads from the URL when that
 * is non-empty and from the file path otherwise, and tapping the image dismisses the dialog. The
 * four-argument show also offers a share or download icon. loadFile resolves that icon's file on a
 * background thread, then posts its visibility and click handling to the main thread. Both
 * variants enable scaling and reset zoom to 1, centred, once the image has loaded.
 */
package drataren.workmates.shared.utilities.Animation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import drataren.android.framework.helper.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.media.ScaleImageView;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class PhotoViewHelper
{
    /**
     * The URL branch needs both imgUrl and fileName to be non-null, although fileName only gates
     * the branch. The cached file's name is the URL's last path segment followed by the URL's
     * hashCode digits. If neither branch applies or nothing is found, the file stays null, the
     * icon is hidden, and its click does nothing.
     */
    private static void loadFile(Activity activity, View iconView, boolean isShareFileApp, String imgUrl, String filePath, String fileName)
    {
        ThreadHelper.INSTANCE.runBackground(() -> {
            File f = null;

            if (imgUrl != null && fileName != null) {
                Uri _uri = Uri.parse(imgUrl);
                String newFileName = _uri.getLastPathSegment() + imgUrl.hashCode();
                f = FileHelper.loadFile(FileHelper.Directory.IMAGES, newFileName);
            } else if (filePath != null) f = FileHelper.loadFileFromPath(filePath);

            final File resultFile = f;

            // View updates are posted to the main thread because this lambda runs on a background
            // thread.
            ThreadHelper.INSTANCE.runMain(() -> {
                ShareHelper.INSTANCE.visibleView(iconView,resultFile != null);
                iconView.setOnClickListener(v -> {
                    if (resultFile == null) return;
                    // Depending on isShareFileApp, the file is either shared or saved into a
                    // public directory.
                    if (isShareFileApp)
                        ShareHelper.INSTANCE.shareFile(activity, resultFile);
                    else UIHelper.saveFileToPublicDir(activity, resultFile);
                });
            });
        });
    }

    /**
     * The three-argument variant puts an ImageWrapper directly into the dialog. It dims the area
     * behind the image with black at alpha 136 of 255.
     */
    public static void show(Activity activity, String url, String filePath)
    {
        ImageWrapper imageWrapper = new ImageWrapper(activity);
        final Dialog settingsDialog = new Dialog(activity);

        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        settingsDialog.addContentView(imageWrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The window layout is set after the content is added, so the dialog covers the whole
        // display size.
        settingsDialog.getWindow().setLayout(width, height);

        // The dialog is shown before loading starts, so the loading indicator is visible while the
        // image arrives.
        settingsDialog.show();
        if (!StringHelper.isEmpty(url)) imageWrapper.fromUrl(url);
        else imageWrapper.fromFile(filePath);

        imageWrapper.isScalable(true).showLoadingIndicator(true)
            .onImageLoaded(new Delegate() {
                @Override
                public void execute(Object sender, Object args) {
                    ScaleImageView imgView = (ScaleImageView) sender;
                    // Resets the zoom to 1 with the focus at the image centre (0.5, 0.5).
                    imgView.setZoom(1, 0.5f, 0.5f, ImageView.ScaleType.MATRIX);
                }
            }).build();

        imageWrapper.getImageView().setBackground(new ColorDrawable(Color.argb(136, 0, 0, 0)));
        imageWrapper.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
    }

    /**
     * The four-argument variant inflates dialog_image_viewer, which adds a share or download icon.
     * Inflating with a non-null root attaches the layout to container and returns container, so
     * the ID lookups search the inflated layout. No dim background is set here.
     */
    public static void show(Activity activity, String url, String filePath, String fileName)
    {
        ViewGroup container = new FrameLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_image_viewer, container);
        ImageWrapper imageWrapper = view.findViewById(R.id.imgWrapper);

        boolean isShareFileApp = UIHelper.isShareFileApp();
        ImageView iconView = view.findViewById(R.id.imgShare);
        loadFile(activity, iconView, isShareFileApp, url, filePath, fileName);
        // The layout's default icon is kept for sharing, and a download icon replaces it when the
        // file will be saved instead.
        if(!isShareFileApp) iconView.setImageResource(R.drawable.ic_file_download);

        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        settingsDialog.addContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        settingsDialog.getWindow().setLayout(width, height);

        settingsDialog.show();
        if (!StringHelper.isEmpty(url)) imageWrapper.fromUrl(url);
        else imageWrapper.fromFile(filePath);

        imageWrapper.isScalable(true).showLoadingIndicator(true)
            .onImageLoaded((sender, args) -> {
                ScaleImageView imgView = (ScaleImageView) sender;
                imgView.setZoom(1, 0.5f, 0.5f, ImageView.ScaleType.MATRIX);
            }).build();

        imageWrapper.getImageView().setOnClickListener(v -> settingsDialog.dismiss());
    }
}
