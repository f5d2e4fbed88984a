package galsabex.sohutv4.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The system player view. android.widget.VideoView keeps its MediaPlayer to itself, so the size
 * listener is told the video's size once it is prepared.
 */
public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnVideoSizeChangedListener mSizeListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mPreparedListener != null)
					mPreparedListener.onPrepared(mp);
				if (mSizeListener != null)
					mSizeListener.onVideoSizeChanged(mp, mp.getVideoWidth(),
							mp.getVideoHeight());
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener l) {
		mSizeListener = l;
	}
}
