/*
 * Shows a short yellow notice on a MarqueeText and hides it again 3000 ms later. The last
 * constructed NoticeView is kept in a static field and reached through getInstance(), which
 * returns null until one is built. Each setMessage overload shows the view, sets colour and text
 * size, sets the text and restarts the hide timer through one shared Handler and Runnable.
 */
package galsabex.sohutv4.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;

public class NoticeView {
	static NoticeView mInstance = null;
	private MarqueeText mNotice = null;
	private Context mContext = null;
	private float fontsize = 1;
	
	/**
	 * Field initialisers, including the hide Handler, run before this body, so the Handler belongs
	 * to the thread that constructs the view.
	 */
	NoticeView(MarqueeText view){
		mInstance = this;
		mNotice = view;
		mContext = MeleTVMainActivity.instance;
		fontsize = MeleTVMainActivity.fontSize;
		
		mNotice.setTextColor(Color.YELLOW);
		// A positive font scale multiplies the base size, e.g. 1.5 on a screen over 6 inches gives
		// 45; zero or below uses 30 or 20 unscaled.
		if(fontsize > 0)
		{
			if(MeleTVMainActivity.mSreenInches > 6)
				mNotice.setTextSize(fontsize * 30);			
            else
                mNotice.setTextSize(fontsize * 20);
		}
		else
		{
		    if(MeleTVMainActivity.mSreenInches > 6)
		        mNotice.setTextSize(30);
		    else
		        mNotice.setTextSize(20);
		}
	}
	
	public static NoticeView getInstance(){
		return mInstance;
	}
	
	public void setMessage(String message)
	{
		// Does nothing, not even show the view, when there is no instance, view, context or
		// message.
		if(mInstance == null || mNotice == null || 
				mContext == null || message == null)
			return;
		
		mNotice.setVisibility(View.VISIBLE);
		
		mNotice.setTextColor(Color.YELLOW);
		
		if(fontsize > 0)
		{
			if(MeleTVMainActivity.mSreenInches > 6)
				mNotice.setTextSize(fontsize * 30);			
            else
                mNotice.setTextSize(fontsize * 20);
		}
		else{
		    if(MeleTVMainActivity.mSreenInches > 6)
		        mNotice.setTextSize(30);
		    else
		        mNotice.setTextSize(20);
		}

		mNotice.setText(message);
		delayedHide(3000);
	}
	
	public void setMessage(int messageId){
		if(mInstance == null || mNotice == null || mContext == null)
			return;
		
		mNotice.setVisibility(View.VISIBLE);
		
		String message = null;
		
		// An id not listed leaves message null, so the view is shown with null text and its colour
		// left unchanged.
		switch (messageId) {  
        case Const.NOTICE_SURFACE_ORIGINAL:  
            message = mContext.getResources().getString(R.string.NOTICE_SURFACE_ORIGINAL);  
            break;  
        case Const.NOTICE_SURFACE_4_3:  
        	message = mContext.getResources().getString(R.string.NOTICE_SURFACE_4_3);  
        	break;  
        case Const.NOTICE_SURFACE_FIT_HORIZONTAL:  
        	message = mContext.getResources().getString(R.string.NOTICE_SURFACE_FIT_HORIZONTAL);  
            break;  
        case Const.NOTICE_SURFACE_FILL:  
        	message = mContext.getResources().getString(R.string.NOTICE_SURFACE_FILL);  
            break;
        case Const.NOTICE_NOT_USE_SOFTDECODER:
        	message = mContext.getResources().getString(R.string.CAN_NOT_USE_SOFTDECODER);  
            break;  
        case Const.NOTICE_SWITCHTO_SOFTDECODER:
        	message = mContext.getResources().getString(R.string.CURRENT_DECODER_IS_SD);  
            break;  
        case Const.NOTICE_SWITCHTO_HARDERDECODER:
        	message = mContext.getResources().getString(R.string.CURRENT_DECODER_IS_HD);  
            break;
        default:  
            break;  
        }
		
		if(message != null)
			mNotice.setTextColor(Color.YELLOW);
		
		if(fontsize > 0)
		{
			if(MeleTVMainActivity.mSreenInches > 6)
				mNotice.setTextSize(fontsize * 30);
			else
				mNotice.setTextSize(fontsize * 20);
		}
		else
		{
		    if(MeleTVMainActivity.mSreenInches > 6)
		        mNotice.setTextSize(30);
		    else
		        mNotice.setTextSize(20);
		}
		
		mNotice.setText(message);
		delayedHide(3000);
	}
	
	/**
	 * Cancels any pending hide before posting, so each new message restarts the countdown instead
	 * of being hidden by an earlier timer.
	 */
	void delayedHide(int delayMillis) {
		if(mNotice != null)
		{
			mHideHandler.removeCallbacks(mHideRunnable);
			mHideHandler.postDelayed(mHideRunnable, delayMillis);
		}
	}

	void cancelHide() {
		if(mHideHandler != null && mHideRunnable != null)
			mHideHandler.removeCallbacks(mHideRunnable);
	}
	
	/**
	 * Handler() binds to the looper of the constructing thread, where hideMe will then run.
	 */
	private Handler mHideHandler = new Handler();
	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideMe();
		}
	};
	
	public void hideMe(){
		if(mNotice != null)
		    mNotice.setVisibility(View.GONE);
	}

    public void setMessage(SpannableStringBuilder spannable)
    {
        if(mInstance == null || mNotice == null || 
                mContext == null || spannable == null)
            return;
        
        mNotice.setVisibility(View.VISIBLE);
        
        mNotice.setTextColor(Color.YELLOW);
        
        // Unlike the other overloads, this one ignores the font scale.
        if(MeleTVMainActivity.mSreenInches > 6)
            mNotice.setTextSize(30);
        else
            mNotice.setTextSize(20);

        mNotice.setText(spannable);
        delayedHide(3000);
    }
}
