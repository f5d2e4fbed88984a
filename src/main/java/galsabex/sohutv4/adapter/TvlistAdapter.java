package galsabex.sohutv4.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.TVInfo;
import galsabex.sohutv4.ui.MeleTVMainActivity;

/**
 * Backs the channel list: each row shows a one-based number and the channel title, in yellow for
 * user-defined channels and white otherwise. setTVInfoList must supply the list before the view
 * asks for a count. removeItem and updateItem change the list or its entries and then call
 * notifyDataSetChanged so the view redraws.
 */
public class TvlistAdapter extends BaseAdapter {

	private Activity mContext;
	private int mLayoutId;
	private ArrayList<TVInfo> mTvList;

	private static boolean isBigScreen = false;
	/**
	 * Loaded only by the two-argument constructor; the one-argument constructor leaves it null.
	 */
	Drawable no_icon;

	public TvlistAdapter(Activity context) {
		mContext = context;
		mLayoutId = R.layout.list_item;
	}

	public TvlistAdapter(Activity context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
		if (MeleTVMainActivity.mSreenInches > 6)
			isBigScreen = true;
		no_icon = mContext.getResources().getDrawable(R.drawable.icon);
	}

	public void setTVInfoList(ArrayList<TVInfo> list) {
		mTvList = list;
	}

	static class ViewHolder {
		public TextView text;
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

		TVInfo ti = (TVInfo) getItem(position);


		// Numbering adds one to the position, so the first row reads "1 " followed by its title.
		String text = (getItemId(position) + 1) + " "
				+ ti.getTitle();

		if (isBigScreen)
			viewHolder.text.setTextSize(25 * MeleTVMainActivity.fontSize);
		else
			viewHolder.text.setTextSize(20 * MeleTVMainActivity.fontSize);
		viewHolder.text.setText(text);
		// user-defined channels are shown in yellow
		if (ti.getIsSelfDefine() == 1)
			viewHolder.text.setTextColor(Color.YELLOW);
		else
			viewHolder.text.setTextColor(Color.WHITE);
		return convertView;
	}

	@Override
	public int getCount() {
		return mTvList.size();
	}

	/**
	 * List.remove drops the first element equal to item and leaves the list unchanged if none
	 * matches; the refresh runs either way.
	 */
	public void removeItem(TVInfo item) {
		if (mTvList == null)
			return;
		mTvList.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mTvList.size()) {
			return mTvList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedItem(int item) {
	}

	/**
	 * Edits orginTVInfo in place rather than replacing it in the list, so every holder of that
	 * object sees the new URL, channel ID and mode; the title and other fields stay as they were.
	 */
	public void updateItem(TVInfo orginTVInfo, TVInfo latestTVInfo) {
		if (mTvList == null)
			return;
		orginTVInfo.setUrl(latestTVInfo.getUrl());
		orginTVInfo.setChannelID(latestTVInfo.getChannelID());
		orginTVInfo.setMode(latestTVInfo.getMode());
		notifyDataSetChanged();
	}
}
