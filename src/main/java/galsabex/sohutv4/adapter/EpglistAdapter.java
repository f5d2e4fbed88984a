/*
 * Feeds an EPG list view where each row shows an entry's time and detail, and the row at
 * mCurrentItem gets a highlight background. setEpgInfoList must supply the list before the view
 * asks for a count. getPosition recomputes mCurrentItem from the clock, so the last call to it
 * decides which row getView highlights.
 */
package galsabex.sohutv4.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.EpgInfo;
import galsabex.sohutv4.ui.MeleTVMainActivity;
import galsabex.sohutv4.util.SwissArmyKnife;

public class EpglistAdapter extends BaseAdapter {

	private Activity mContext;
	private int mLayoutId;
	private ArrayList<EpgInfo> mEpgList;

	static class ViewHolder {
		public TextView text;
	}

	/**
	 * Static and only ever set to true, so once a large screen is seen every later instance uses
	 * the bigger text; the one-argument constructor never sets it.
	 */
	private static boolean isBigScreen = false;
	private int mCurrentItem = 0;

	public EpglistAdapter(Activity context) {
		mContext = context;
		mLayoutId = R.layout.list_item;
	}

	public EpglistAdapter(Activity context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
		if (MeleTVMainActivity.mSreenInches > 6)
			isBigScreen = true;
	}

	public void setEpgInfoList(ArrayList<EpgInfo> list) {
		mEpgList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext.getApplicationContext())
					.inflate(mLayoutId, null);
			TextView tv = (TextView) convertView.findViewById(R.id.list_title);

			viewHolder = new ViewHolder();
			viewHolder.text = tv;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Base size times the shared font scale from the main activity, e.g. 20 * 1.5 = 30 on a
		// small screen.
		if (isBigScreen)
			viewHolder.text.setTextSize(25 * MeleTVMainActivity.fontSize);
		else
			viewHolder.text.setTextSize(20 * MeleTVMainActivity.fontSize);
		EpgInfo item = (EpgInfo) getItem(position);

		// getItem returns null for an out-of-range position, which leaves that row blank.
		String text = "";
		if (item != null) {
			text = item.getTime() + " " + item.getDetail();
		}

		viewHolder.text.setText(text);
		// highlight the programme that is currently on air
		if (mCurrentItem == position)
			viewHolder.text.setBackgroundResource(R.drawable.cellbg2);
		else
			viewHolder.text.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	@Override
	public int getCount() {
		return mEpgList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mEpgList.size()) {
			return mEpgList.get(position);
		}

		return null;
	}

	/**
	 * Stops at the first entry whose start time sorts after now and picks the entry before it. The
	 * comparison is on strings, so entry times and getNowHHmm must share one fixed-width format.
	 * If now precedes the first entry the result is -1 and no row is highlighted; if no entry
	 * starts later, the last one is chosen.
	 */
	public int getPosition() {
		if (mEpgList == null || mEpgList.size() == 0)
			return 0;
		String now = SwissArmyKnife.getNowHHmm();
		// the current programme is the one before the first that starts after now
		for (EpgInfo info : mEpgList) {
			if (now.compareTo(info.getTime()) < 0) {
				mCurrentItem = mEpgList.indexOf(info) - 1;

				return mCurrentItem;
			}
		}
		mCurrentItem = mEpgList.size() - 1;
		return mCurrentItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedItem(int item) {
	}
}
