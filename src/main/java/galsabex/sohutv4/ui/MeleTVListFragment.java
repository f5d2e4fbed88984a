/*
 * Keeps the channel list shown for one category and the three grids of categories, sources and
 * actions, and records which list and position is playing. onCreate reads the categories, syncing
 * first when the activity flags a new database; onCreateView builds the list; onActivityCreated,
 * once the grids exist, restores the saved category and position and plays it. mCataIndex indexes
 * getShownCatas, the shown categories plus the self-defined entry, and loadItems swaps in a fresh
 * mTvList for it. play remembers mPlayList and mPlayPos, which next, prev, collect and
 * getLastPlaying use, while a saved position waits in mPendingPos for the self-defined list read
 * in the background.
 */
package galsabex.sohutv4.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import galsabex.sohutv4.R;
import galsabex.sohutv4.adapter.GridviewAdapter;
import galsabex.sohutv4.adapter.GridviewAdapter2;
import galsabex.sohutv4.adapter.GridviewAdapter3;
import galsabex.sohutv4.adapter.GridviewAdapter4;
import galsabex.sohutv4.adapter.TvlistAdapter;
import galsabex.sohutv4.bean.CataInfo;
import galsabex.sohutv4.bean.TVInfo;
import galsabex.sohutv4.db.DBOperator;
import galsabex.sohutv4.db.MyDBOperator;

/**
 * The channel list of one category at a time, and the grids of categories, sources and actions.
 * The categories are the user's copy in MyTVInfo.db; type 0 lists every channel, type 1 the
 * favourites, and the self-defined list is one more category.
 */
public class MeleTVListFragment extends Fragment {
	/**
	 * Type of the self-defined entry; it lets the saved "type,position" name that entry so
	 * onActivityCreated can find it again.
	 */
	private static final int SELF_DEFINE_TYPE = -1;
	/** Where the net sign-in leaves the self-defined list it fetched. */
	private static final String NET_LIST_FILE = "selfdefine_net.txt";
	/** The win8 tiles as actions of the twelve: ratio, source grid, category grid, EPG, collect. */
	private static final int[] WIN8_ACTIONS = { 0, 12, 13, 2, 3 };

	/**
	 * Set in onCreate by casting the activity, so the fragment can only live inside
	 * MeleTVMainActivity.
	 */
	private MeleTVMainActivity mContext;
	/**
	 * Package access because Player reads it for backups, EPG and main-url updates;
	 * updateSourceName replaces the instance, and Player reads it through the fragment each time.
	 */
	DBOperator mDBO;
	private MyDBOperator mMyDBO;
	private ListView mListView;
	private TextView mCataTitle;
	/**
	 * Package access so Player.updateDefaultUrl can change a row in place.
	 */
	TvlistAdapter mAdapter;
	private MyGridView[] mGrids;
	/**
	 * Every category of the current mode, hidden ones included; chooseCata offers the ones above
	 * type 1.
	 */
	private ArrayList<CataInfo> mCataListAll = new ArrayList<CataInfo>();
	/**
	 * The shown subset that getCataList fills; getShownCatas copies it and may append mSelfCata.
	 */
	private ArrayList<CataInfo> mCataListShow = new ArrayList<CataInfo>();
	private CataInfo mSelfCata = new CataInfo();
	/**
	 * Replaced whole by ReadSelfDefineTask; empty until the first read finishes.
	 */
	private ArrayList<TVInfo> mSelfList = new ArrayList<TVInfo>();
	/**
	 * The list on screen; loadItems swaps in a new instance each time, so play can compare
	 * references to tell a pick from the screen list from next or prev over an older list.
	 */
	private ArrayList<TVInfo> mTvList = new ArrayList<TVInfo>();
	/**
	 * Index into getShownCatas, not a type; it can point elsewhere after categories are hidden or
	 * the self-defined entry toggles.
	 */
	private int mCataIndex = 0;
	/**
	 * The list the playing channel came from; kept after another category is shown, so next and
	 * prev stay within it. Null until the first play.
	 */
	private ArrayList<TVInfo> mPlayList = null;
	private int mPlayPos = 0;
	/**
	 * Type of the category that was on screen when the channel was picked there.
	 */
	private int mPlayCata = 0;
	/**
	 * Row that loadPos scrolls back to; play and savePos both set it.
	 */
	private int mSavedPos = 0;
	/**
	 * A saved position waiting for its list; -1 means none.
	 */
	private int mPendingPos = -1;
	/**
	 * Source id to name, refreshed by updateSourceName after a new database.
	 */
	private SparseArray<String> mSourceNames = new SparseArray<String>();
	private Handler mHandler = new Handler();

	/**
	 * Posted five seconds after a pick from the list; cancelHide removes it.
	 */
	private Runnable mHideList = new Runnable() {
		@Override
		public void run() {
			mContext.dismissPopMenu(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MeleTVMainActivity) getActivity();
		mDBO = new DBOperator(mContext);
		mMyDBO = new MyDBOperator(mContext);
		mSelfCata.setType(SELF_DEFINE_TYPE);
		mSelfCata.setName(getString(R.string.SELF_DEFINE));
		mSelfCata.setSelfDefine(true);
		mDBO.getsourceNameList(mSourceNames);
		// Clearing the flag after the sync keeps a recreated fragment from syncing again.
		if (MeleTVMainActivity.mNeedUpdateDB) {
			syncCata(MeleTVMainActivity.cataMode);
			MeleTVMainActivity.mNeedUpdateDB = false;
		}
		// Read after any sync so the fields reflect the synced copy.
		readCata(MeleTVMainActivity.cataMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tvlist, container, false);
		mCataTitle = (TextView) view.findViewById(R.id.cata_title);
		mListView = (ListView) view.findViewById(R.id.tvlist);
		mAdapter = new TvlistAdapter(getActivity(), R.layout.list_item);
		mAdapter.setTVInfoList(mTvList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The list hides five seconds after a pick unless cancelHide runs first.
				play(mTvList, position);
				mHandler.postDelayed(mHideList, 5000);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Only favourites (type 1) are deleted by a long press; returning false leaves the
				// press unconsumed elsewhere.
				if (currentCata().getType() != 1)
					return false;
				TVInfo item = mTvList.get(position);
				// Removed from MyTVInfo.db by title and from the list on screen.
				mMyDBO.deleteRow(item.getTitle());
				mAdapter.removeItem(item);
				return true;
			}
		});
		// mGrids is still null here; changeFontSize checks for it.
		changeFontSize();
		return view;
	}

	/**
	 * Runs at the activity's start, once its Player exists: lists the category of the channel
	 * played last and plays it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The grids belong to the activity's layout, not this fragment's view, so they are looked
		// up once the activity's view exists.
		mGrids = new MyGridView[] { (MyGridView) mContext.findViewById(R.id.gridView1),
				(MyGridView) mContext.findViewById(R.id.gridView2),
				(MyGridView) mContext.findViewById(R.id.gridView3) };
		// Saved as "type,position", e.g. "1,3" for the favourites' fourth row; both parts must
		// parse as integers.
		String[] last = MeleTVMainActivity.preferenceHandler.getLastPlaying().split(",");
		ArrayList<CataInfo> catas = getShownCatas();
		// The last matching type wins; with no match mCataIndex keeps its value.
		for (int i = 0; i < catas.size(); i++) {
			if (catas.get(i).getType() == Integer.parseInt(last[0]))
				mCataIndex = i;
		}
		// loadItems runs first so mPendingPos is checked against the restored category's list;
		// when that is the still-empty self-defined list, the position waits for
		// ReadSelfDefineTask.
		loadItems();
		mPendingPos = Integer.parseInt(last[1]);
		playPending();
		// Only method 0 starts the read here.
		if (MeleTVMainActivity.selfDefineMethod == 0)
			AddPrivateTask(0);
	}

	private void playPending() {
		// A saved position past the end of the list stays pending instead of playing.
		if (mPendingPos >= 0 && mPendingPos < mTvList.size()) {
			play(mTvList, mPendingPos);
			// Reset so the later self-defined read does not play it a second time.
			mPendingPos = -1;
		}
	}

	private ArrayList<CataInfo> getShownCatas() {
		// A copy, so appending mSelfCata never changes mCataListShow.
		ArrayList<CataInfo> catas = new ArrayList<CataInfo>(mCataListShow);
		// The self-defined entry goes last, so hiding it leaves the other indices unchanged.
		if (!mContext.mbNotDisplaySelfDefine)
			catas.add(mSelfCata);
		return catas;
	}

	private CataInfo currentCata() {
		return getShownCatas().get(mCataIndex);
	}

	/**
	 * Lists the channels of the category at mCataIndex.
	 */
	private void loadItems() {
		ArrayList<CataInfo> catas = getShownCatas();
		// Covers an index left over from a longer list; it falls back to the first category.
		if (mCataIndex >= catas.size())
			mCataIndex = 0;
		CataInfo cata = catas.get(mCataIndex);
		ArrayList<TVInfo> list = new ArrayList<TVInfo>();
		// The self-defined entry is recognised by its flag, not by its type.
		if (cata.isSelfDefine()) {
			list.addAll(mSelfList);
		} else if (cata.getType() == 1) {
			mMyDBO.getItems(list);
			// Favourites hidden with isCollected -1 are dropped from what is shown.
			for (Iterator<TVInfo> it = list.iterator(); it.hasNext();) {
				if (it.next().getIsCollected() == -1)
					it.remove();
			}
		} else {
			// Any other type, 0 for all channels included, comes from TVInfo.db by type and mode.
			mDBO.getItems(cata.getType(), MeleTVMainActivity.cataMode, list);
		}
		// A fresh list, so mPlayList can still refer to the previous one.
		mTvList = list;
		mAdapter.setTVInfoList(list);
		mAdapter.notifyDataSetChanged();
		mCataTitle.setText(cata.getName());
	}

	private void play(ArrayList<TVInfo> list, int position) {
		// Only a pick from the screen list updates mPlayCata; next and prev over an older list
		// keep the category that list came from.
		if (list == mTvList)
			mPlayCata = currentCata().getType();
		mPlayList = list;
		mPlayPos = position;
		mSavedPos = position;
		mListView.setSelection(position);
		mContext.mPlayer.play(list.get(position));
	}

	/**
	 * Plays channel position of the list shown, if there is one.
	 */
	public void playItem(int position) {
		if (position >= 0 && position < mTvList.size())
			play(mTvList, position);
	}

	public void playNext() {
		if (mPlayList != null && !mPlayList.isEmpty())
			play(mPlayList, (mPlayPos + 1) % mPlayList.size());
	}

	public void playPrev() {
		if (mPlayList != null && !mPlayList.isEmpty())
			play(mPlayList, (mPlayPos + mPlayList.size() - 1) % mPlayList.size());
	}

	/**
	 * "category type,position" of the channel playing, or null.
	 */
	public String getLastPlaying() {
		// e.g. "1,3"; onActivityCreated parses it back at the next start.
		return mPlayList == null ? null : mPlayCata + "," + mPlayPos;
	}

	public void savePos() {
		mSavedPos = mPlayPos;
	}

	public void loadPos() {
		mListView.setSelection(mSavedPos);
	}

	public void requestFocus() {
		mListView.requestFocus();
	}

	public void cancelHide() {
		mHandler.removeCallbacks(mHideList);
	}

	private boolean hideGrids() {
		boolean open = false;
		// Every open grid is hidden; the result says whether any was open.
		for (MyGridView grid : mGrids) {
			if (grid.getVisibility() == View.VISIBLE) {
				grid.setVisibility(View.GONE);
				open = true;
			}
		}
		return open;
	}

	/**
	 * Hides the open grids, the EPG and the list; true when nothing was open.
	 */
	public boolean hideAll() {
		// |= is used so hideEpg always runs, even when a grid was already closed.
		boolean open = hideGrids();
		open |= mContext.mPlayer.hideEpg();
		if (mContext.findViewById(R.id.listlayout).getVisibility() == View.VISIBLE) {
			mContext.dismissPopMenu(false);
			open = true;
		}
		return !open;
	}

	private void showGrid(int index, BaseAdapter adapter) {
		// Only one grid is visible at a time.
		hideGrids();
		mGrids[index].setAdapter(adapter);
		mGrids[index].setVisibility(View.VISIBLE);
		mGrids[index].requestFocus();
	}

	/**
	 * direction 0 moves to the next category, 1 to the previous one.
	 */
	public void refreshItems(int direction) {
		int count = getShownCatas().size();
		// Adding count - 1 steps back without going negative: with 4 categories, index 0 moves to
		// 3.
		mCataIndex = (mCataIndex + (direction == 0 ? 1 : count - 1)) % count;
		loadItems();
	}

	public void swithCataView(boolean show) {
		if (!show) {
			mGrids[0].setVisibility(View.GONE);
			return;
		}
		showGrid(0, new GridviewAdapter(mContext, getShownCatas()));
		mGrids[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideGrids();
				// The grid position maps straight to mCataIndex because its adapter got the same
				// getShownCatas order.
				mCataIndex = position;
				loadItems();
				mContext.dismissPopMenu(true);
			}
		});
	}

	public void showBackupGrid() {
		final Player player = mContext.mPlayer;
		showGrid(1, new GridviewAdapter2(mContext, player.getSources(), this));
		mGrids[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideGrids();
				// Only switches the source; the channel's default url stays.
				player.playSource(position);
			}
		});
		mGrids[1].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// A long press also makes this source the channel's default url.
				hideGrids();
				player.playSource(position);
				mContext.updateDefaultUrl();
				return true;
			}
		});
	}

	public void showSettingGrid() {
		// Captured once, so the click handler maps positions with the style that was in effect
		// when the grid opened.
		final boolean win8 = MeleTVMainActivity.useWin8Style;
		showGrid(2, win8 ? new GridviewAdapter4(mContext) : new GridviewAdapter3(mContext));
		mGrids[2].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideGrids();
				// Win8 tiles map through WIN8_ACTIONS, e.g. tile 1 gives action 12, the source
				// grid.
				doAction(win8 ? WIN8_ACTIONS[position] : position);
			}
		});
	}

	/**
	 * The actions of GridviewAdapter3 by position; 12 and 13 open the source and category grids.
	 */
	private void doAction(int action) {
		Player player = mContext.mPlayer;
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		switch (action) {
		case 0:
			player.switchFullScreen();
			break;
		case 1:
			player.switchToBackup(true);
			break;
		case 2:
			player.getAndShowEpg(true);
			break;
		case 3:
			// Collects the channel playing, not the row selected; the notice shows only when
			// insertRow returns true.
			if (mPlayList != null && mMyDBO.insertRow(mPlayList.get(mPlayPos)))
				NoticeView.getInstance().setMessage(getString(R.string.COLLECTED));
			break;
		case 4:
			mContext.setDecodeMode("0");
			break;
		case 5:
			mContext.setDecodeMode("1");
			break;
		case 6:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			mContext.changeVolume();
			break;
		case 7:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			mContext.changeVolume();
			break;
		case 8:
			// Toggles between modes 0 and 1 (1 - 0 = 1, 1 - 1 = 0), then reads the categories of
			// the new mode.
			MeleTVMainActivity.setCataMode(1 - MeleTVMainActivity.cataMode);
			updateCata(MeleTVMainActivity.cataMode);
			break;
		case 9:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case 10:
			mContext.changeFontSize(true);
			break;
		case 11:
			mContext.changeFontSize(false);
			break;
		case 12:
			showBackupGrid();
			break;
		case 13:
			swithCataView(true);
			break;
		default:
			break;
		}
	}

	/**
	 * A dialog of the categories but all and favourites; OK hides the unchecked ones and their
	 * channels.
	 */
	public void chooseCata() {
		final ArrayList<CataInfo> catas = new ArrayList<CataInfo>();
		// Types 0 and 1, all channels and favourites, are left out, so they can never be hidden.
		for (CataInfo cata : mCataListAll) {
			if (cata.getType() > 1)
				catas.add(cata);
		}
		String[] names = new String[catas.size()];
		final boolean[] checked = new boolean[catas.size()];
		for (int i = 0; i < catas.size(); i++) {
			names[i] = catas.get(i).getName();
			// Preset from isdelete: 0 starts checked.
			checked[i] = catas.get(i).getIsdelete() == 0;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.CHOOSE_CATA)
				.setMultiChoiceItems(names, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// The dialog changes this array in place, and the OK handler reads
								// it afterwards.
								checked[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<Integer> selected = new ArrayList<Integer>();
						for (int i = 0; i < catas.size(); i++) {
							if (checked[i])
								selected.add(catas.get(i).getType());
						}
						// Both databases get the same checked types, then the categories and the
						// list are read again.
						mDBO.chooseCata(selected, MeleTVMainActivity.cataMode);
						mMyDBO.chooseCata(selected, MeleTVMainActivity.cataMode);
						updateCata(MeleTVMainActivity.cataMode);
					}
				}).setNegativeButton(R.string.CANCEL, null).show();
	}

	/**
	 * Reads the categories of mode from the user's copy, seeding it from TVInfo.db when empty.
	 */
	private void readCata(int mode) {
		ArrayList<CataInfo> all = new ArrayList<CataInfo>();
		// Only the full list is needed; the second list is discarded.
		mDBO.getCataList(all, new ArrayList<CataInfo>(), mode);
		// TVInfo.db's categories are handed over so an empty user copy gets seeded before it is
		// read.
		mMyDBO.checkCata(all, mode);
		mMyDBO.getCataList(mCataListAll, mCataListShow, mode);
	}

	public void updateCata(int mode) {
		readCata(mode);
		loadItems();
	}

	/**
	 * After a new TVInfo.db: its categories replace the user's copy, the user's hidden ones stay
	 * hidden, and their channels are hidden again in the new file.
	 */
	public void syncCata(int mode) {
		ArrayList<CataInfo> all = new ArrayList<CataInfo>();
		mDBO.getCataList(all, new ArrayList<CataInfo>(), mode);
		ArrayList<CataInfo> userAll = new ArrayList<CataInfo>();
		ArrayList<CataInfo> userShow = new ArrayList<CataInfo>();
		mMyDBO.getCataList(userAll, userShow, mode);
		// The user's copy is rebuilt from TVInfo.db's categories together with the user's current
		// ones.
		mMyDBO.syncCata(all, userAll, mode);
		// Read again so userShow reflects the synced copy.
		mMyDBO.getCataList(userAll, userShow, mode);
		ArrayList<Integer> selected = new ArrayList<Integer>();
		for (CataInfo cata : userShow)
			selected.add(cata.getType());
		// TVInfo.db then hides the channels of every category the user keeps hidden.
		mDBO.chooseCata(selected, mode);
		if (MeleTVMainActivity.mDeleteBuiltInDB)
			mDBO.deleteAllRows();
	}

	/**
	 * Favourites take the url, mode and source of their channel in a new TVInfo.db.
	 */
	public void syncMyList() {
		ArrayList<TVInfo> favourites = new ArrayList<TVInfo>();
		mMyDBO.getItems(favourites);
		for (TVInfo favourite : favourites) {
			TVInfo item = mDBO.getItem(favourite);
			// Hidden favourites and channels gone from TVInfo.db stay as they are; only a changed
			// url triggers the replacement.
			if (favourite.getIsCollected() != -1 && item != null
					&& !item.getUrl().equals(favourite.getUrl())) {
				// The replacement deletes by title and inserts the built-in row in its place.
				mMyDBO.deleteRow(favourite.getTitle());
				mMyDBO.insertRow(item);
			}
		}
	}

	public void deleteFavItems() {
		mMyDBO.deleteAllRows();
		loadItems();
	}

	public void deleteBuiltInDB(boolean delete) {
		if (delete)
			mDBO.deleteAllRows();
		else
			mDBO.deleteFavRows();
		loadItems();
	}

	/**
	 * onDBUpdated calls this first, once a new TVInfo.db was copied over the open one: the file is
	 * opened again before its source names are read.
	 */
	public void updateSourceName() {
		// Closed before reopening, so the new instance reads the copied file.
		mDBO.close();
		mDBO = new DBOperator(mContext);
		mDBO.getsourceNameList(mSourceNames);
	}

	public String getSourceName(int id) {
		// Unknown ids fall back to the id as text, e.g. 7 gives "7".
		return mSourceNames.get(id, String.valueOf(id));
	}

	/**
	 * The activity's new Player plays the channel at size.
	 */
	public void changePlayer(int size) {
		Player player = mContext.mPlayer;
		player.setCurrentSize(size);
		// Guards against a list that has shrunk since the channel played.
		if (mPlayList != null && mPlayPos < mPlayList.size())
			player.play(mPlayList.get(mPlayPos));
	}

	public void changeFontSize() {
		// Base size 20 scaled by fontSize, e.g. 1.5 gives 30.
		mCataTitle.setTextSize(20 * MeleTVMainActivity.fontSize);
		mAdapter.notifyDataSetChanged();
		// Null until onActivityCreated has looked up the grids.
		if (mGrids != null) {
			for (MyGridView grid : mGrids) {
				if (grid.getAdapter() != null)
					((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the self-defined list in the background: method 0 the file at mSelfPath, 1 the list
	 * the net sign-in fetched.
	 */
	public void AddPrivateTask(int method) {
		// Method 1 reads the file the net sign-in left in the app's files directory.
		String path = method == 1 ? new File(getActivity().getFilesDir(), NET_LIST_FILE).getPath()
				: MeleTVMainActivity.mSelfPath;
		new ReadSelfDefineTask().execute(path);
	}

	/**
	 * Lines "title,url"; a channel of the built-in list with the same title lends its EPG.
	 */
	private class ReadSelfDefineTask extends AsyncTask<String, Void, ArrayList<TVInfo>> {
		@Override
		protected ArrayList<TVInfo> doInBackground(String... params) {
			ArrayList<TVInfo> list = new ArrayList<TVInfo>();
			try {
				// The file is read as UTF-8 text.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(params[0]), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int comma = line.indexOf(',');
					// Skips lines with no comma, a comma first (empty title) or nothing after it,
					// e.g. "A," and ",b".
					if (comma <= 0 || line.substring(comma + 1).trim().length() == 0)
						continue;
					// Only the first comma splits, so the url may itself contain commas.
					String title = line.substring(0, comma).trim();
					// A built-in channel with this title is reused for its EPG url; otherwise a
					// fresh row marked self-defined, which makes Player.play skip the backup
					// lookup.
					TVInfo item = mDBO.getEpgUrlForSelfDefine(title);
					if (item == null) {
						item = new TVInfo();
						item.setIsSelfDefine(1);
					}
					item.setTitle(title);
					item.setUrl(line.substring(comma + 1).trim());
					item.setMode(0);
					list.add(item);
				}
				reader.close();
			} catch (IOException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<TVInfo> list) {
			// onPostExecute runs on the main thread, the same thread that reads mSelfList.
			mSelfList = list;
			// Refreshes only when the self-defined entry is on screen, and then plays a position
			// saved from the last session once its list exists.
			if (currentCata().isSelfDefine()) {
				loadItems();
				playPending();
			}
		}
	}
}
