package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.widget.VideoView;

/**
 * The inline video player of VideoFrame: the platform VideoView (setVideoURI, start, isPlaying,
 * stopPlayback, setOnInfoListener).
 */
public class TextureVideoView extends VideoView {
    public TextureVideoView(Context context) {
        super(context);
    }
}
