package drataren.android.media.structure;

/**
 * Width and height in pixels; empty (0 x 0) means no size is asked for.
 */
public class Size {
    public static final Size empty = new Size(0, 0);

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
