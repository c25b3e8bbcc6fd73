/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * Keeps the data source factory the player would read through.
 */
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.datasource.DataSource;

public final class DefaultMediaSourceFactory {
    public DataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory setDataSourceFactory(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        return this;
    }
}
