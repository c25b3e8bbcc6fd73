/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * A media item keeps the URI it was built with.
 */
package androidx.media3.common;

public final class MediaItem {
    public final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static final class Builder {
        private String uri;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
