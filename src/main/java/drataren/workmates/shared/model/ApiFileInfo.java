/*
 * Plain serializable record of a file's metadata whose public fields are set and read directly;
 * durationInSeconds is a boxed Double, so it can stay null when no value was assigned.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class ApiFileInfo implements Serializable {

    public int width;
    public int height;

    public String id;
    public String name;
    public String path;
    public String extension;
    public String mimeType;
    public boolean isVideo;
    public String resourceId;
    public String cropPath;
    public long fileSize;
    public boolean hasScale;
    public String videoScaleSize;
    public String thumbnail;
    public String thumbnailResourceId;
    public Double durationInSeconds;

}
