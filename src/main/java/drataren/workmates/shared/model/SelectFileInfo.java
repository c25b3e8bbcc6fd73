/*
 * Mutable record describing one selected file: its ResourceType, path, identifiers, MIME type,
 * pixel size, byte size, video details and thumbnail. Each field keeps Java's default value until
 * assigned.
 */
package drataren.workmates.shared.model;

import drataren.workmates.kotlin.share.model.ResourceType;

public class SelectFileInfo {
    public ResourceType type;
    public String path;
    public String resourceId;
    public String name;
    public String mimeType;
    public int height;
    public int width;
    public long sizeInBytes;
    public long videoDuration;
    public long id;
    public String videoScaleSize;
    public boolean hasScale;
    public String extension;
    public String thumbnail;
}
