package drataren.workmates.social.timeline.ui.gallery;

import androidx.media3.datasource.DataSource;

/**
 * The HTTP source VideoActivity streams a resource video through (wrapped in a ResolvingDataSource
 * that adds the video headers). It keeps whether redirects between http and https are followed.
 */
public class MediaHttpDataSource implements DataSource {
    public final boolean allowCrossProtocolRedirects;

    private MediaHttpDataSource(boolean allowCrossProtocolRedirects) {
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public static final class Factory implements DataSource.Factory {
        private boolean allowCrossProtocolRedirects;

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        @Override
        public MediaHttpDataSource createDataSource() {
            return new MediaHttpDataSource(allowCrossProtocolRedirects);
        }
    }
}
