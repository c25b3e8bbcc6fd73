/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 */
package androidx.media3.common;

public interface Player {
    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void pause();

    void release();
}
