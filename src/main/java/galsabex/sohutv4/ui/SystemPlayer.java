/*
 * Plays live TV through a VideoView and keeps the video and its parent frame sized to one of
 * several aspect modes. The constructor wires MediaPlayer callbacks: playback starts once the
 * stream is prepared, completion and errors are handed to the shared Player so it reloads, and
 * buffering events show or hide the EPG through Player. setDataSource decides whether a URL goes
 * to one of Player's background tasks or straight to the VideoView. The chosen mode lives in
 * mCurrentSize, is saved through MeleTVMainActivity.setRatio, and only changeSurfaceSize applies
 * it to the views.
 */
package galsabex.sohutv4.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.forcetech.android.ForceTV;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;

public class SystemPlayer implements IPlayerSink {

	public final static String TAG = "SystemPlayer";
	private Player mPlayer;
	private MeleTVMainActivity mContext;
	private MeleTVListFragment tvlistfm;
	private VideoView mVideoView;
	private FrameLayout mSurfaceFrame;
	/**
	 * Reset to false by setDataSource, so the first buffering start of each new stream does not
	 * bring up the EPG.
	 */
	private boolean mbBuffered;
	/**
	 * Time in ms of the latest buffering start; a later start shows the EPG only when more than
	 * 1000 ms have passed since it.
	 */
	protected long mLastBufferTime;
	private boolean bCanGetBufferingInfo = false;
	
	private int mCurrentSize = Const.SURFACE_FILL;
	float x1 = -1;
	float y1 = -1;
	float x2 = -1;
	float y2 = -1;

	protected int mCurrentVideoWidth = 0;
	protected int mCurrentVideoHeight = 0;
	
	int screenWidth = 0;
	int screenHeight = 0;
	

	@SuppressLint("NewApi") 
	public SystemPlayer(MeleTVMainActivity instance, VideoView videoView,MeleTVListFragment mListfm,Player player){
		mContext = instance;
		mPlayer = player;
		
		// The screen size is read once here; if it is still 0, changeSurfaceSize returns at once
		// for the life of this object.
		screenWidth = MeleTVMainActivity.screenWidth;
		screenHeight = MeleTVMainActivity.screenHeight;
		
		mVideoView = videoView;
		tvlistfm = mListfm;

		// changeSurfaceSize casts this view's layout params to FrameLayout.LayoutParams, so the
		// view must sit inside a FrameLayout.
		mSurfaceFrame=(FrameLayout)mContext.findViewById(R.id.viewlayout);
		
		// The listeners read mPlayer when they fire, so a Player passed to setPlayer later
		// receives these events too.
		mVideoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mPlayer.delayedHideEpg(4000);
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// setVideoPath prepares the stream without blocking, so playback starts here
				// rather than right after the path is set.
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.clearError();
				mPlayer.reload();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlayer.reload();
				return true;
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Example: the first start after a new URL only sets mbBuffered. A later start at
				// t=5000 with the previous one at t=3500 is 1500 ms apart, so the EPG shows; a
				// start at t=3900 would not show it.
				if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					bCanGetBufferingInfo = true;
					if(!mbBuffered) {
						mbBuffered = true;
					} else {
						long time = System.currentTimeMillis();
						if(time - mLastBufferTime > 1000) {
							mPlayer.getAndShowEpg(false);
						}
					}
					mLastBufferTime = System.currentTimeMillis();
				} else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mPlayer.delayedHideEpg(4000);
					bCanGetBufferingInfo = true;
				}
				// Returning false leaves the info event unconsumed.
				return false;
			}
		});
			
		// The saved ratio replaces the field's default before the first sizing pass.
		mCurrentSize = MeleTVMainActivity.mRatio;	
		changeSurfaceSize();
	}
	
	@Override
	public void switchFullScreen() {
		// cycles the size modes 3 -> 5 -> 1 -> 3
		if(mCurrentSize == Const.SURFACE_FILL) {
			mCurrentSize = Const.SURFACE_4_3;
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_4_3);
		} else if(mCurrentSize == Const.SURFACE_4_3 || mCurrentSize == Const.SURFACE_ORIGINAL){
			mCurrentSize = Const.SURFACE_FIT_HORIZONTAL;
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_FIT_HORIZONTAL);
		} else if(mCurrentSize == Const.SURFACE_FIT_HORIZONTAL){
			mCurrentSize = Const.SURFACE_FILL;
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_FILL);
		}
		MeleTVMainActivity.setRatio(mCurrentSize);
	}
	
	private void changeSurfaceSize() {
		
		if(screenWidth == 0 || screenHeight == 0)
			return;
		
		ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
		// For a 1280x720 screen, FIT_HORIZONTAL gives 1280x960, FILL gives 1280x720, and 4:3 or
		// ORIGINAL give 960x720. Multiplying before dividing keeps integer results close: 1366*3/4
		// is 1024. An unlisted mode skips both switches, and only the current params are
		// re-applied.
		switch(mCurrentSize) {
		case Const.SURFACE_FIT_HORIZONTAL:
			mVideoView.getHolder().setFixedSize(screenWidth, screenWidth*3/4);
			lp.width = screenWidth;
			lp.height = screenWidth*3/4;
			break;
		case Const.SURFACE_FILL:
			mVideoView.getHolder().setFixedSize(screenWidth, screenHeight);	
			lp.width = screenWidth;
			lp.height = screenHeight;
			break;
		case Const.SURFACE_4_3:
		case Const.SURFACE_ORIGINAL:
			mVideoView.getHolder().setFixedSize(screenHeight*4/3, screenHeight);	
			lp.width = screenHeight*4/3;
			lp.height = screenHeight;
			break;
		}

		mVideoView.setLayoutParams(lp);
		mVideoView.invalidate();
		
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)mSurfaceFrame.getLayoutParams();
		// Padding and margins are zeroed so the frame matches the video view's size exactly.
		mSurfaceFrame.setPadding(0, 0, 0, 0);
		lp2.setMargins(0, 0, 0, 0);

		switch(mCurrentSize) {
		case Const.SURFACE_FIT_HORIZONTAL:
			lp2.width = screenWidth;
			lp2.height = screenWidth*3/4;
			mSurfaceFrame.setLayoutParams(lp2);			
			break;
		case Const.SURFACE_FILL:
			lp2.width = screenWidth;
			lp2.height = screenHeight;
			mSurfaceFrame.setLayoutParams(lp2);	
			break;
		case Const.SURFACE_4_3:
		case Const.SURFACE_ORIGINAL:
			lp2.width = screenHeight*4/3;
			lp2.height = screenHeight;
			mSurfaceFrame.setLayoutParams(lp2);			
			break;
		}
	}

	@Override
	public void pause() {
		if(mVideoView!=null)
			mVideoView.pause();
	}

	@Override
	public void resume() {
		if(mVideoView!=null)
			mVideoView.resume();
	}

	@Override
	public void changeSufaceFormat(){
	}

	@Override
	public void stop() {
		try{
			mVideoView.stopPlayback();
		}catch(Exception e){
			
		}
	}

	@Override
	public void invalidate() {
		if(mVideoView!=null){
			// Puts the video surface in the media-overlay layer, then re-applies the size so a
			// value given to setCurrentSize takes effect.
			mVideoView.setZOrderMediaOverlay(true);
			changeSurfaceSize();
		}
	}

	@Override
	public void setDataSource(String tvUrl,int mode) {
		mbBuffered = false;
		if(tvUrl!=null){
			// Modes 11 and 22 hand the URL to Player's tasks; any other mode chooses the route
			// from the URL itself, and a null URL does nothing.
			switch(mode){
			case 11:
				mPlayer.new readMediaTask4().execute(tvUrl);
				break;
			case 22:
				mPlayer.new readMediaTask5().execute(tvUrl);
				
				break;
			default:
				// URLs with one of the three listed "/live" paths call ForceTV.b() and then go
				// through readMediaTask3. A "p2p" prefix goes to readMediaTask6 without that call.
				// Any other URL calls ForceTV.b() and is opened directly by the VideoView.
				if(tvUrl.contains("52itv.cn/live") || tvUrl.contains("myvst.net/live") || tvUrl.contains("hdplay.cn/live") ) {
					ForceTV.b();
					mPlayer.new readMediaTask3().execute(tvUrl);
				}else if(tvUrl.startsWith("p2p")){
					mPlayer.new readMediaTask6().execute(tvUrl);
				} else {	
					ForceTV.b();
					mVideoView.setVideoPath(tvUrl);
				}
				
				break;
			}
		}
	}

	@Override
	public void setCurrentSize(int size) {
		// Only stores the mode; nothing is resized until invalidate or switchFullScreen runs
		// changeSurfaceSize.
		mCurrentSize = size;
	}

	@Override
	public void setCacheTime(int value) {
		
	}

	@Override
	public int getCurrentSize() {
		return mCurrentSize;
	}

	@Override
	public void setPlayer(Player p) {
		mPlayer = p;
		// The new Player's EPG window is initialised at once.
		mPlayer.initEpgWindow();
	}

	@Override
	public void setVideoPath(String tvUrl) {
		mVideoView.setVideoPath(tvUrl);
	}

	@Override
	public void stopPlayback() {
		mVideoView.stopPlayback();
	}
	
	private class readMediaTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			mVideoView.stopPlayback();
			mVideoView.setVideoPath(params[0]);
			return null;
		}
	}
}
