/*
 * Stand-in for the native soft-decoder's video view: a SurfaceView that keeps its info listener
 * and the path it is given, and decodes nothing, so it calls no other listener.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SurfaceView {
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private String mPath;
	private boolean mPlaying;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
	}

	public void setVideoPath(String path) {
		setVideoPath(path, null, null, 0);
	}

	public void setVideoPath(String path, String[] keys, String[] values, int count) {
		mPath = path;
	}

	public String getVideoPath() {
		return mPath;
	}

	public void setVideoLayout(int layout) {
	}

	public void setSufaceFormat(int format) {
	}

	public void start() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public void resume() {
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void stopPlayback() {
		mPlaying = false;
		mPath = null;
	}
}
