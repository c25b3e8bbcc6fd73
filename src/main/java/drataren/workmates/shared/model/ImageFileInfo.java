/*
 * Describes an image or video file as an entity keyed by the string id, so EntityBase equality and
 * hashing go through id. The constructors set only id and, optionally, resourceId. Every other
 * field, including mResourceId, keeps its default until it is assigned directly.
 */
package drataren.workmates.shared.model;

import java.io.File;

public class ImageFileInfo extends EntityBase<String> {
    public String id;
    public String fileName;
    public int size;
    public String resourceId;
    public int width;
    public int height;

    public String extension;
    public String mimeType;
    public boolean hasScale;
    public long fileSize;
    public String videoScaleSize;
    public String thumbnail;
    public File file;
    public double durationInSecond;
    public String mResourceId;

    public ImageFileInfo() {

    }

    public ImageFileInfo(String id) {
        this.id = id;
    }

    public ImageFileInfo(String id, String resourceId) {
        this(id);
        this.resourceId = resourceId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
