/*
 * Plain holder of a file's path, name, type and size; sizeInBytes is a nullable Integer kept
 * beside the long fileSize.
 */
package drataren.workmates.shared.model;

public class FileInfo {
    public String path;
    public String name;
    public String extension;
    public Integer sizeInBytes;
    public long fileSize;
    public String mimeType;
    public String videoScaleSize;
}
