/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * The player only keeps its item and whether it is prepared, playing or released.
 */
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public interface ExoPlayer extends Player {
    final class Builder {
        private DefaultMediaSourceFactory mediaSourceFactory;

        public Builder(Context context) {
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public ExoPlayer build() {
            return new StandInPlayer(mediaSourceFactory);
        }
    }

    final class StandInPlayer implements ExoPlayer {
        public final DefaultMediaSourceFactory mediaSourceFactory;
        public MediaItem mediaItem;
        public boolean isPrepared, isPlaying, isReleased;

        StandInPlayer(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
        }

        @Override public void setMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }
        @Override public void prepare() { isPrepared = true; }
        /**
         * Unlike a real ExoPlayer, which loads and plays the item, play and pause here only set
         * isPlaying, and they still do so after release.
         */
        @Override public void play() { isPlaying = true; }
        @Override public void pause() { isPlaying = false; }
        @Override public void release() { isPlaying = false; isReleased = true; }
    }
}
