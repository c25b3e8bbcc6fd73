/*
 * Describes a GIF with an id and two renditions, original and fixed-width. The no-argument
 * constructor creates both renditions empty, while the article constructor fills only the original
 * from a Giphy article.
 */
package drataren.workmates.chat.chatDetail.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.social.models.ArticleDetails;

public class GifData extends DetectableChangeEntity {
    public static class GifImage {
        public GifImageData fixedWidth;
        public GifImageData original;
    }

    public static class GifImageData {
        public String url;
        public int width;
        public int height;
    }

    public String id;
    public GifImage images;

    public GifData() {
        images = new GifImage();
        images.original = new GifImageData();
        images.fixedWidth = new GifImageData();
    }

    public GifData(ArticleDetails article) {
        // For a null or non-Giphy article, images stays null; otherwise fixedWidth stays null, so
        // readers must check both.
        if (article != null && article.type == ArticleDetails.AttachmentType.Giphy) {
            images = new GifImage();
            images.original = new GifImageData();
            images.original.url = article.getUrl();
            // A missing width or height becomes 0.
            images.original.width = article.imageWidth == null ? 0 : article.imageWidth.intValue();
            images.original.height = article.imageHeight == null ? 0 : article.imageHeight.intValue();
        }
    }
}
