package galsabex.sohutv4.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.forcetech.android.ForceTV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galsabex.sohutv4.R;
import galsabex.sohutv4.adapter.EpglistAdapter;
import galsabex.sohutv4.bean.EpgInfo;
import galsabex.sohutv4.bean.TVInfo;
import galsabex.sohutv4.util.EpgHelper;

/**
 * Plays one channel at a time through its sink. A channel's sources are its own url followed by
 * its backuptvlist rows; the EPG window shows today's programmes of the channel.
 */
public class Player {
	/** Reloads in a row that errors may cause before the source is given up. */
	private static final int MAX_RELOAD = 5;
	private static final Pattern STREAM_ADDRESS = Pattern
			.compile("(https?|rtmp|rtsp|mms)://[^\\s\"'<>]+");

	private MeleTVMainActivity mContext;
	private MeleTVListFragment mListfm;
	private IPlayerSink mSink;
	private boolean mLocked = false;
	private TVInfo mOrginTVInfo = null;
	private ArrayList<TVInfo> mSources = new ArrayList<TVInfo>();
	private int mSourceIndex = 0;
	private int mErrorCount = 0;
	private int mTypedNumber = 0;
	private ListView mEpgList;
	private EpglistAdapter mEpgAdapter;
	private ArrayList<EpgInfo> mEpgInfos = new ArrayList<EpgInfo>();
	private Handler mHandler = new Handler();

	private Runnable mPlayTypedNumber = new Runnable() {
		@Override
		public void run() {
			mListfm.playItem(mTypedNumber - 1);
			mTypedNumber = 0;
		}
	};

	private Runnable mHideEpg = new Runnable() {
		@Override
		public void run() {
			hideEpg();
		}
	};

	public Player(MeleTVMainActivity context, MeleTVListFragment listfm, IPlayerSink sink) {
		mContext = context;
		mListfm = listfm;
		mSink = sink;
	}

	/**
	 * Plays a channel from its own url; its backup sources are looked up for switchToBackup.
	 */
	public void play(TVInfo info) {
		mOrginTVInfo = info;
		mSources.clear();
		mSources.add(info);
		if (info.getIsSelfDefine() == 0)
			mListfm.mDBO.getBackupItems(String.valueOf(info.getId()), info.getTitle(),
					String.valueOf(info.getType()), info.getUrl(), mSources);
		mSourceIndex = 0;
		clearError();
		mSink.setDataSource(info.getUrl(), info.getMode());
	}

	public ArrayList<TVInfo> getSources() {
		return mSources;
	}

	/**
	 * Plays source index of the current channel and names it in the notice.
	 */
	public void playSource(int index) {
		if (index < 0 || index >= mSources.size())
			return;
		mSourceIndex = index;
		TVInfo source = mSources.get(index);
		clearError();
		mSink.setDataSource(source.getUrl(), source.getMode());
		NoticeView.getInstance().setMessage(
				String.format(mContext.getString(R.string.SOURCE), index + 1,
						mSources.size(), mListfm.getSourceName(source.getChannelID())));
	}

	public void switchToBackup(boolean next) {
		int count = mSources.size();
		if (count == 0)
			return;
		playSource((mSourceIndex + (next ? 1 : count - 1)) % count);
	}

	/**
	 * The source now playing becomes the channel's own url, and the old one takes its place among
	 * the backups, in TVInfo.db and in the list.
	 */
	public void updateDefaultUrl() {
		if (mSourceIndex == 0)
			return;
		TVInfo latest = mSources.get(mSourceIndex);
		mListfm.mDBO.updateMainUrl(mOrginTVInfo, latest);
		String url = mOrginTVInfo.getUrl();
		int channelID = mOrginTVInfo.getChannelID();
		int mode = mOrginTVInfo.getMode();
		mListfm.mAdapter.updateItem(mOrginTVInfo, latest);
		latest.setUrl(url);
		latest.setChannelID(channelID);
		latest.setMode(mode);
		mSourceIndex = 0;
	}

	public void saveLastPlaying() {
		String last = mListfm.getLastPlaying();
		if (last != null)
			MeleTVMainActivity.preferenceHandler.setLastPlaying(last);
	}

	public void switchLock() {
		mLocked = !mLocked;
		NoticeView.getInstance().setMessage(
				mContext.getString(mLocked ? R.string.LOCKED : R.string.UNLOCKED));
	}

	public boolean getLockStatus() {
		return mLocked;
	}

	public void hideorShowListView() {
		RelativeLayout ll = (RelativeLayout) mContext.findViewById(R.id.listlayout);
		mContext.dismissPopMenu(ll.getVisibility() != View.VISIBLE);
	}

	/**
	 * Typed digits make a number, shown in the notice; two seconds after the last digit channel
	 * number N of the list plays.
	 */
	public void showNumber(int digit) {
		mTypedNumber = mTypedNumber * 10 + digit;
		NoticeView.getInstance().setMessage(String.valueOf(mTypedNumber));
		mHandler.removeCallbacks(mPlayTypedNumber);
		mHandler.postDelayed(mPlayTypedNumber, 2000);
	}

	public void initEpgWindow() {
		mEpgList = (ListView) mContext.findViewById(R.id.epglist);
		mEpgAdapter = new EpglistAdapter(mContext, R.layout.list_item);
		mEpgAdapter.setEpgInfoList(mEpgInfos);
		mEpgList.setAdapter(mEpgAdapter);
		setEpgSize();
	}

	public void setEpgSize() {
		ViewGroup.LayoutParams lp = mEpgList.getLayoutParams();
		lp.width = MeleTVMainActivity.screenWidth * 2 / 5;
		mEpgList.setLayoutParams(lp);
		mEpgAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows today's programmes of the channel playing: from epginfo when stored, else, with fetch,
	 * from the EPG site, stored for the next time.
	 */
	public void getAndShowEpg(boolean fetch) {
		final TVInfo info = mOrginTVInfo;
		if (info == null || mEpgList == null)
			return;
		if (mListfm.mDBO.epginfoExist(info.getId(), info.getType(), mEpgInfos)) {
			showEpg();
			return;
		}
		// epginfoExist emptied the list the window shows.
		mEpgAdapter.notifyDataSetChanged();
		hideEpg();
		if (!fetch || info.getEpgUrl() == null || "".equals(info.getEpgUrl()))
			return;
		new AsyncTask<Void, Void, ArrayList<EpgInfo>>() {
			@Override
			protected ArrayList<EpgInfo> doInBackground(Void... params) {
				ArrayList<EpgInfo> list = new ArrayList<EpgInfo>();
				new EpgHelper().getEpgInfo(info.getEpgUrl(), new String[2], info.getId(),
						info.getType(), list);
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<EpgInfo> list) {
				if (list.isEmpty())
					return;
				mListfm.mDBO.clearEpgInfo();
				mListfm.mDBO.insertEpgInfo(list);
				if (info == mOrginTVInfo) {
					mEpgInfos.clear();
					mEpgInfos.addAll(list);
					showEpg();
				}
			}
		}.execute();
	}

	private void showEpg() {
		int position = mEpgAdapter.getPosition();
		mEpgAdapter.notifyDataSetChanged();
		mEpgList.setSelection(position);
		mEpgList.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns whether the EPG window was open.
	 */
	public boolean hideEpg() {
		if (mEpgList.getVisibility() != View.VISIBLE)
			return false;
		mEpgList.setVisibility(View.GONE);
		return true;
	}

	public void delayedHideEpg(int delayMillis) {
		mHandler.removeCallbacks(mHideEpg);
		mHandler.postDelayed(mHideEpg, delayMillis);
	}

	public void switchFullScreen() {
		mSink.switchFullScreen();
	}

	public void setCurrentSize(int size) {
		mSink.setCurrentSize(size);
		mSink.invalidate();
	}

	public int getCurrentSize() {
		return mSink.getCurrentSize();
	}

	public void setSink(IPlayerSink sink) {
		mSink = sink;
	}

	public void pause() {
		mSink.pause();
	}

	public void resume() {
		mSink.resume();
	}

	public void stop() {
		mSink.stop();
	}

	public void setCacheTime(int cachetime) {
		mSink.setCacheTime(cachetime);
	}

	public void changeSufaceFormat() {
		mSink.changeSufaceFormat();
	}

	public void clearError() {
		mErrorCount = 0;
	}

	/**
	 * Plays the current source again, after an error or the end of the stream.
	 */
	public void reload() {
		if (mOrginTVInfo == null || mErrorCount >= MAX_RELOAD)
			return;
		mErrorCount++;
		TVInfo source = mSources.get(mSourceIndex);
		mSink.setDataSource(source.getUrl(), source.getMode());
	}

	/**
	 * Live-host urls: the ForceTV client gives the address to play.
	 */
	public class readMediaTask3 extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return ForceTV.start(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null)
				reload();
			else
				mSink.setVideoPath(result);
		}
	}

	/**
	 * Mode 11: the url answers with the address of the stream.
	 */
	public class readMediaTask4 extends readMediaTask3 {
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1)
					page.write(buffer, 0, read);
				in.close();
				Matcher matcher = STREAM_ADDRESS.matcher(page.toString("UTF-8"));
				return matcher.find() ? matcher.group() : null;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Mode 22: a page that names the stream's address.
	 */
	public class readMediaTask5 extends readMediaTask4 {
	}

	/**
	 * p2p urls, through the ForceTV client.
	 */
	public class readMediaTask6 extends readMediaTask3 {
	}
}
