/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * A data source whose DataSpec is first passed through a resolver (e.g. to add headers), then read by the upstream source.
 */
package androidx.media3.datasource;

public final class ResolvingDataSource implements DataSource {
    public interface Resolver {
        DataSpec resolveDataSpec(DataSpec dataSpec);
    }

    public final DataSource upstream;
    public final Resolver resolver;

    private ResolvingDataSource(DataSource upstream, Resolver resolver) {
        this.upstream = upstream;
        this.resolver = resolver;
    }

    public static final class Factory implements DataSource.Factory {
        private final DataSource.Factory upstreamFactory;
        private final Resolver resolver;

        public Factory(DataSource.Factory upstreamFactory, Resolver resolver) {
            this.upstreamFactory = upstreamFactory;
            this.resolver = resolver;
        }

        @Override
        public ResolvingDataSource createDataSource() {
            return new ResolvingDataSource(upstreamFactory.createDataSource(), resolver);
        }
    }
}
