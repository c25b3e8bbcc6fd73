/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * A source of media data; the stand-in reads nothing.
 */
package androidx.media3.datasource;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
