package drataren.workmates.social.timeline.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.ResolvingDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * VideoActivity — full-screen video player activity.
 * Uses ExoPlayer to stream a video URL resolved from resourceId.
 * Supports both internal resources (via WebApiUrl) and external URLs.
 */
public class VideoActivity extends ProcessActivity {

    protected ImageView imgClose;
    protected PlayerView playerView;
    private ExoPlayer player;

    /**
     * Sets up the ExoPlayer and configures the media source.
     * If resourceId contains "/", uses it directly as the URI;
     * otherwise resolves via WebApiUrl with the video headers.
     */
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.social_video_view);
        // The extra key must match the one written in startActivity; a mismatch yields null, which
        // is treated like an empty id.
        String resourceId = getIntent().getStringExtra("$resourceId");

        imgClose = findViewById(R.id.imgClose);
        playerView = findViewById(R.id.playerView);
        // The close listener is attached before the empty-id return, so the screen can still be
        // dismissed when nothing plays.
        imgClose.setOnClickListener(view -> finish());

        // Returning here leaves player null, which the lifecycle callbacks check for.
        if (StringHelper.isEmpty(resourceId)) return;

        MediaItem.Builder mediaBuilder = new MediaItem.Builder();
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        // External URL (contains "/") — use directly without extra headers
        if (resourceId.contains("/")) {
            mediaBuilder.setUri(resourceId);
        } else {
            String videoUrl = WebApiUrl.getVideoResourceUrl(resourceId);
            // Internal resource — resolve via WebApiUrl with video headers
            MediaHttpDataSource.Factory firstFactory = new MediaHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true);
            // The resolver runs on every DataSpec the player opens through this source, so each
            // request for this item carries the headers. External URLs use the player's default
            // factory and never get them.
            ResolvingDataSource.Factory secondFactory = new ResolvingDataSource.Factory(firstFactory,
                    dataSpec -> {
                        // add the video headers only for the web api resource
                        return dataSpec.withAdditionalHeaders(NetworkHelper.getVideoHeader());
                    });
            // Only the data source is replaced; the media source type is still chosen from the
            // URI.
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this).setDataSourceFactory(secondFactory);

            mediaBuilder.setUri(videoUrl);
            playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        }
        MediaItem mediaItem = mediaBuilder.build();
        player = playerBuilder.build();
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem);
        // prepare starts loading; play only sets play-when-ready, so playback begins once enough
        // is buffered.
        player.prepare();
        player.play();
    }

    /** Binds player lifecycle to Activity lifecycle (pause on pause, play on resume, release on destroy). */
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // player stays null when no resource id was passed
        lifeCycle.addOnPause(() -> {
            if (player != null) player.pause();
        });
        lifeCycle.addOnResume(() -> {
            if (player != null) player.play();
        });
        lifeCycle.addOnDestroy(() -> {
            // The player is released but not cleared, so it must not be used after destroy.
            if (player != null) player.release();
        });
    }

    /**
     * Factory method to launch VideoActivity.
     *
     * @param context    the calling context
     * @param resourceId the video resource ID or external URL
     */
    public static void startActivity(Context context, String resourceId) {
        Intent intent = new Intent(context, VideoActivity.class);
        // The key must stay identical to the one read in onCreateContentView.
        intent.putExtra("$resourceId", resourceId);
        context.startActivity(intent);
    }
}
