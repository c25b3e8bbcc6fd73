/*
 * Shows a TextureVideoView under a solid placeholder that hides only after the player reports its
 * first rendered frame, so callers don't see an empty surface before playback. The children are
 * built in the constructors, added when the view attaches to a window and removed when it
 * detaches. When the window stops being visible, the render flag resets, so the next start covers
 * the video again.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import drataren.workmates.shared.ui.media.TextureVideoView;

public class VideoFrame extends FrameLayout
{
	private FrameLayout _placeHolder;
	private TextureVideoView _video;
	private boolean _isVideoRendered = false;

	public VideoFrame(Context context)
	{
		super(context);
		_initialize();
	}

	public VideoFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_initialize();
	}

	public VideoFrame(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		_initialize();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The video takes this frame's own layout params, and the placeholder is added second so
		// it draws on top.
		_video.setLayoutParams(getLayoutParams());
		addView(_video);
		addView(_placeHolder);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removing the children lets the next attach add them again without them still having a
		// parent.
		this.removeAllViews();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		if(visibility != View.VISIBLE)
		{
			_isVideoRendered = false;
			_placeHolder.setVisibility(View.VISIBLE);
		}
	}

	public void setVideoURI(Uri uri)
	{
		_video.setVideoURI(uri);
	}

	public void start()
	{
		if(!_video.isPlaying())
		{
			// If a frame has rendered since the window last became visible, the placeholder stays
			// hidden; otherwise it shows until the render-start callback.
			_placeHolder.setVisibility(_isVideoRendered ? View.GONE : View.VISIBLE);
			_video.start();
		}
	}

	public void stop()
	{
		if(_video.isPlaying())
		{
			_video.stopPlayback();
		}
	}

	private void _initialize()
	{
		_video = new TextureVideoView(getContext());
		_video.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
				{
					_isVideoRendered = true;

					// Hiding waits 50 ms after the render-start callback; returning false leaves
					// the info event unhandled.
					_placeHolder.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							_placeHolder.setVisibility(View.GONE);
						}
					}, 50);
				}

				return false;
			}
		});

		_placeHolder = new FrameLayout(getContext());
		_placeHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Drawable background = getBackground();
		// The background is read once here, so only a solid color carries over to the placeholder;
		// any other drawable gives white.
		_placeHolder.setBackgroundColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE);
	}
}
