/*
 * Describes one image to upload: a generated id, its file path, an optional pixel size (0 by 0
 * with the one-argument constructor) and an upload flag that starts false.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

public class UploadImageInfo implements Serializable {

    public String id;
    public String path;
    public int width;
    public int height;
    public boolean isUploaded;

    public UploadImageInfo(String path) {
        // The id is generated for each instance, not derived from the path.
        this.id = StringHelper.createUniqueString();
        this.path = path;
    }

    public UploadImageInfo(String path, int width, int height) {
        this(path);
        this.width = width;
        this.height = height;
    }
}
