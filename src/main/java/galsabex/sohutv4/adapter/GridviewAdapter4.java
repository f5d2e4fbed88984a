package galsabex.sohutv4.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.security.SecureRandom;

import galsabex.sohutv4.R;
import galsabex.sohutv4.ui.MeleTVMainActivity;

/**
 * Shows a fixed set of five labels as square grid cells one sixth of the screen height, with the
 * position serving as the item id. Unlike the other grids, a cell's background comes from its
 * position when the view is inflated rather than at random.
 */
public class GridviewAdapter4 extends BaseAdapter {

	/**
	 * The count and the id of each label follow this array's order and length.
	 */
	String[] text = { "比例", "切源", "分类", "EPG", "收藏" };
	private Activity activity;
	int magicnumber = 0;
	SecureRandom random = new SecureRandom();
	int min = 0, max = 6;
	int height = 0;
	/**
	 * Static and only ever set to true, so it carries over to later instances.
	 */
	private static boolean isBigScreen = false;

	public GridviewAdapter4(Activity activity) {
		this.activity = activity;
		height = MeleTVMainActivity.screenHeight;
		if (MeleTVMainActivity.mSreenInches > 6)
			isBigScreen = true;
	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public String getItem(int position) {
		return text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView txtViewTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewhopler;
		LayoutInflater inflator = activity.getLayoutInflater();
		if (convertView == null) {
			viewhopler = new ViewHolder();
			view = inflator.inflate(R.layout.gridview_row, null);

			AbsListView.LayoutParams tvllparams = new AbsListView.LayoutParams(
					height / 6, height / 6);
			view.setLayoutParams(tvllparams);
			// Positions 0 to 4 map to cellbg through cellbg4, so cellbg5 and the default case are
			// not reached here; a recycled view keeps the background of the position it was first
			// inflated for.
			setBackground(position, view);
			viewhopler.txtViewTitle = (TextView) view
					.findViewById(R.id.textView1);
			view.setTag(viewhopler);
		} else {
			viewhopler = (ViewHolder) view.getTag();
		}
		if (isBigScreen)
			viewhopler.txtViewTitle.setTextSize(25 * MeleTVMainActivity.fontSize);
		else
			viewhopler.txtViewTitle.setTextSize(20 * MeleTVMainActivity.fontSize);
		viewhopler.txtViewTitle.setText(text[position]);

		return view;
	}

	private void setBackground(int i, View convertView) {
		switch (i) {
		case 0:
			convertView.setBackgroundResource(R.drawable.cellbg);
			break;
		case 1:
			convertView.setBackgroundResource(R.drawable.cellbg1);
			break;
		case 2:
			convertView.setBackgroundResource(R.drawable.cellbg2);
			break;
		case 3:
			convertView.setBackgroundResource(R.drawable.cellbg3);
			break;
		case 4:
			convertView.setBackgroundResource(R.drawable.cellbg4);
			break;
		case 5:
			convertView.setBackgroundResource(R.drawable.cellbg5);
			break;
		default:
			convertView.setBackgroundResource(R.drawable.cellbg);
			break;
		}
	}
}
