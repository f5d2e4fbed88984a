/*
 * Drives a VideoView for live TV: it picks a layout mode, sizes the surrounding FrameLayout to
 * match, and sets the surface pixel format from the stored render mode. The constructor wires
 * VideoView callbacks that start playback once prepared, ask the Player to reload on completion or
 * error, and show or hide the Player's EPG around buffering and size changes. setDataSource sends
 * a URL, by decoder type and URL form, to one of the Player's loading tasks or to the local
 * readMediaTask, which hands the URL and any rtmp options to the VideoView. Every layout change is
 * written back to the activity.
 */
package galsabex.sohutv4.ui;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.forcetech.android.ForceTV;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;
import galsabex.sohutv4.util.SwissArmyKnife;

public class MeleTVViewerFragment implements IPlayerSink{
	
	private MeleTVMainActivity mContext = null;
	
    private Player mPlayer = null;
    
    /**
     * Becomes true at the first buffering start after setDataSource resets it; only later
     * buffering starts may show the EPG.
     */
    private boolean mbBuffered;
    
    /**
     * Time of the most recent buffering start, used to skip EPG display when starts come within
     * 1000 ms of each other.
     */
    private long mLastBufferTime;
    
    public static final String TAG = "ffmpegPlayer";
    
	private FrameLayout mSurfaceFrame;
	
    private VideoView mVideoView = null;
    
    /**
     * One of the Const.SURFACE_* modes; changeSurfaceSize reads it, so set it before calling that
     * method.
     */
    private int mCurrentSize = Const.SURFACE_FILL;
    
    private MeleTVListFragment tvlistfm;
    
    private TextView percentText;
    
    float x1 = -1,y1 = -1, x2 = -1,y2 = -1;
    
    /**
     * Copied once from the activity in the constructor; while either is 0, changeSurfaceSize
     * leaves the frame untouched.
     */
    int screenWidth = 0;
    int screenHeight = 0;

	@SuppressLint("NewApi")
	public MeleTVViewerFragment(MeleTVMainActivity instance, VideoView videoView, MeleTVListFragment mListfm, Player player) {

		mContext = instance;
		mPlayer  = player;
		
		screenWidth = mContext.screenWidth;
		screenHeight = mContext.screenHeight;
		
		mVideoView = videoView;
		// Runs only after mVideoView is assigned, since the method does nothing while the view is
		// null.
		changeSufaceFormat();
		
		tvlistfm = mListfm;

		mSurfaceFrame = (FrameLayout) mContext
				.findViewById(R.id.viewlayout);

		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mVideoView.start();
			}
		});
		
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
	      public void onCompletion(IMediaPlayer mp) {
	    	  // On completion the Player's error state is cleared before the stream is reloaded;
	    	  // the error path below reloads without clearing.
	    	  mPlayer.clearError();
	    	  mPlayer.reload();
	      }
		});
		
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override  
	        public boolean onError(IMediaPlayer mp, int what, int extra) {  
				mPlayer.reload();
				// Returning true reports the error as handled by this listener.
				return true;
	        }
		});
		
		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener(){
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				
				// The first buffering start only sets mbBuffered; each later one shows the EPG
				// unless it comes within 1000 ms of the previous start, e.g. starts at 0, 500 and
				// 2000 ms show it only at 2000.
				if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START)
				{
					if(!mbBuffered)
					{
						mbBuffered = true;
					}
					else
					{
						long time = System.currentTimeMillis();
						if(time - mLastBufferTime > 1000)mPlayer.getAndShowEpg(false);
					}
					
				    mLastBufferTime = System.currentTimeMillis();
				}else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
					// Buffering end schedules the EPG to hide after 4000 ms.
					mPlayer.delayedHideEpg(4000);
				}
				return false;
			}
		});
		
		mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
				// Size reports under 100 pixels in either dimension are ignored, so they neither
				// resize the frame nor show the EPG.
				if(width < 100 || height < 100)return;
				changeSurfaceSize();
				mPlayer.getAndShowEpg(true);
			}
		});
		
		// The mode stored on the activity overrides the field's default; setVideoSize applies it
		// and writes it back.
		mCurrentSize = MeleTVMainActivity.mRatio;
		setVideoSize(mCurrentSize);
	}

	@Override
	public void switchFullScreen() {
		// Cycles FILL to ORIGINAL to FIT_HORIZONTAL and back to FILL; SURFACE_4_3 joins the cycle
		// at FIT_HORIZONTAL, and any other value stays as is and becomes FILL in setVideoSize's
		// default branch.
		if (mCurrentSize == Const.SURFACE_FILL) {
			mCurrentSize = Const.SURFACE_ORIGINAL;
		} else if(mCurrentSize == Const.SURFACE_ORIGINAL ||
				mCurrentSize == Const.SURFACE_4_3){
			mCurrentSize = Const.SURFACE_FIT_HORIZONTAL;
		} else if(mCurrentSize == Const.SURFACE_FIT_HORIZONTAL){
			mCurrentSize = Const.SURFACE_FILL;
		}
		
		setVideoSize(mCurrentSize);
	}
	
	/**
	 * Each mode passes a layout code to the VideoView, resizes the frame and shows a notice;
	 * NoticeView must have been constructed first, since getInstance() is dereferenced.
	 */
	private void setVideoSize(int type){
		switch(type){
		case Const.SURFACE_FIT_HORIZONTAL:
			mVideoView.setVideoLayout(3);
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_FIT_HORIZONTAL);
			break;
			
		case Const.SURFACE_ORIGINAL:
			mVideoView.setVideoLayout(0);
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_ORIGINAL);
			break;
			
		case Const.SURFACE_FILL:
			mVideoView.setVideoLayout(2);
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_FILL);
			break;
			
		case Const.SURFACE_4_3:
			mVideoView.setVideoLayout(0);
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_ORIGINAL);
			break;

		default:
			// An unknown mode is replaced by FILL here, so mCurrentSize holds one of the four
			// listed modes before it is saved.
			mCurrentSize = Const.SURFACE_FILL;
			mVideoView.setVideoLayout(2);
			changeSurfaceSize();
			NoticeView.getInstance().setMessage(Const.NOTICE_SURFACE_FILL);
		    break;
		}
		
		// The resulting mode is saved on the activity on every call.
		mContext.setRatio(mCurrentSize);
	}
	
	private void changeSurfaceSize() {
		if (screenWidth == 0 || screenHeight == 0)
			return;
		// Padding and margins are cleared so the frame occupies exactly the width and height set
		// below.
		mSurfaceFrame.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mSurfaceFrame.getLayoutParams();
		lp2.setMargins(0, 0, 0, 0);

		switch(mCurrentSize){
		case Const.SURFACE_FIT_HORIZONTAL:
			lp2.width = screenWidth;
			// Integer 4:3 height from the width, e.g. 1920 wide gives 1920*3/4 = 1440 high.
			lp2.height = screenWidth * 3 / 4;
			mSurfaceFrame.setLayoutParams(lp2);
			break;
			
		// FILL, ORIGINAL and 4_3 all size the frame to the full screen; they differ only in the
		// layout code setVideoSize gives the VideoView.
		case Const.SURFACE_FILL:
			lp2.width = screenWidth;
			lp2.height = screenHeight;
			mSurfaceFrame.setLayoutParams(lp2);
			break;
			
		case Const.SURFACE_ORIGINAL:
			lp2.width = screenWidth;
			lp2.height = screenHeight;
			mSurfaceFrame.setLayoutParams(lp2);
			break;
			
		case Const.SURFACE_4_3:
			lp2.width = screenWidth;
			lp2.height = screenHeight;
			mSurfaceFrame.setLayoutParams(lp2);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void pause() {
		if (mVideoView != null)
			mVideoView.pause();
	}
	
	@Override
	public void resume() {
		if (mVideoView != null)
			mVideoView.resume();
	}
	
	@Override
	public void changeSufaceFormat() {
		if(mVideoView != null){
			// Playback is stopped first if running, before the holder's format is changed.
			if(mVideoView.isPlaying())
				mVideoView.stopPlayback();
			
			int rendermode = 0;
			try{
				// A render mode that does not parse as an integer falls back to 0.
				rendermode = Integer.parseInt(MeleTVMainActivity.mRenderMode);
			}catch(Exception e){}
					
			// YV12 is used only on Gingerbread or later with render mode 1; every other case uses
			// RGBX_8888, and the parsed mode is also passed to the VideoView.
			if (SwissArmyKnife.isGingerbreadOrLater() && rendermode == 1)
				mVideoView.getHolder().setFormat(ImageFormat.YV12);
			else
				mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
			
			mVideoView.setSufaceFormat(rendermode);
		}
	}
	
	@Override
	public void stop() {
		try{
			mVideoView.stopPlayback();
		}catch(Exception e){}
	}
	
	@Override
	public void invalidate() {
		if(mVideoView != null)
		{
			// Places the video surface in the media-overlay layer and re-applies the frame size
			// for the current mode.
			mVideoView.setZOrderMediaOverlay(true);
			changeSurfaceSize();
		}
	}
	
	@Override
	public void setDataSource(String url, int decodemode) {
		// Reset on every call, even for a null URL, so the next stream's first buffering start
		// does not show the EPG.
		mbBuffered = false;
		if( url != null)
		{
			// Decoder types 11 and 22 pick a Player task directly; otherwise the URL decides: the
			// three listed live hosts, a p2p prefix, or the local readMediaTask for everything
			// else.
			switch(decodemode)
			{
				case 11:
					mPlayer.new readMediaTask4().execute(url);
					break;
				case 22:
					mPlayer.new readMediaTask5().execute(url);
					break;
				default:
					if(url.contains("52itv.cn/live") || 
					        url.contains("myvst.net/live") || 
	                        url.contains("hdplay.cn/live"))
					{
						ForceTV.b();  
						mPlayer.new readMediaTask3().execute(url);
					}
					else if(url.startsWith("p2p"))
						mPlayer.new readMediaTask6().execute(url);
					else{
    					ForceTV.b();
						new readMediaTask().execute(url);
					}
					break;
			}
		}
	}
	
	@Override
	public void setCurrentSize(int size) {
		// Only records the mode; nothing is resized until changeSurfaceSize or setVideoSize runs.
		mCurrentSize = size;
	}
	
	@Override
	public void setCacheTime(int cachetime) {
	}
	
	@Override
	public int getCurrentSize(){
		return mCurrentSize;
	}
	
	/**
	 * Stops current playback on the background thread, then opens the URL on the UI thread in
	 * onPostExecute.
	 */
	private class readMediaTask extends AsyncTask<String, Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			mVideoView.stopPlayback();
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.startsWith("rtmp"))
			{
			    // rtmp URL followed by space-separated key=value options
			    String[] arrays = result.split(" ");
			    if(arrays != null && arrays.length > 0)
			    {
			        // A lone token is a plain URL with no options.
			        if(arrays.length == 1)
			            mVideoView.setVideoPath(arrays[0]);
			        else
			        {
			            // The option arrays have room for every token.
			            String[] keys = new String[arrays.length];
			            String[] values = new String[arrays.length];
			            int i = 0;
			            
			            for( String item : arrays)
			            {
			                // Tokens without '=' are skipped; the key is split at the first '=',
			                // lowercased and given an rtmp_ prefix, and a live option is sent as
			                // -1 whatever its value.
			                int equalsAt = item.indexOf("=");
			                if(equalsAt >= 0)
			                {
			                    String key = "rtmp_" + item.substring(0, equalsAt).toLowerCase();
			                    String value;
			                    if(key.equals("rtmp_live"))
			                        value = "-1";
			                    else
			                        value = item.substring(equalsAt + 1);
			                    
			                    keys[i] = key;
			                    values[i] = value;
			                    i++;
			                }
			            }
			            
			            // Only the first i slots are filled, so i tells the VideoView how many
			            // options to read.
			            mVideoView.setVideoPath(arrays[0], keys, values, i);
			        }
			    }
			}
			else
			    mVideoView.setVideoPath(result);
		}
	}

	@Override
	public void setPlayer(Player player) {
		mPlayer = player;
		// A newly bound Player gets its EPG window initialised at once.
		mPlayer.initEpgWindow();
	}

    @Override
    public void setVideoPath(String url) {
        mVideoView.setVideoPath(url);
    }
	
    @Override
    public void stopPlayback()
    {
        mVideoView.stopPlayback();
    }
}
