/*
 * Tests channel lists, categories, favourites, the self-defined list and the three grids by
 * driving the activity through AppTestBase. The tests assume the built-in data opens on the first
 * category with six channels, CCTV1 first and CCTV2 second. Each test starts on Wi-Fi, and several
 * restart the activity to check that a setting or choice was saved.
 */
package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import galsabex.sohutv4.bean.TVInfo;
import galsabex.sohutv4.ui.SettingActivity;

public class ListFragmentTest extends AppTestBase {
	private static final String CCTV1 = "http://localhost:8089/live/cctv1.m3u8";
	private static final String CCTV2 = "rtmp://localhost/live/cctv2";

	@Test
	public void aPickedChannelPlaysAndTheListHidesUnlessAKeyCame() throws Exception {
		start(true);
		clickChannel(1);
		waitPlaying(CCTV2);
		later(5000);
		assertEquals(View.GONE, view(R.id.listlayout).getVisibility());
		tap();
		clickChannel(0);
		later(3000);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		later(3000);
		assertEquals(View.VISIBLE, view(R.id.listlayout).getVisibility());
	}

	@Test
	public void upDownAndVerticalSwipesChangeChannel() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		tap();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		waitPlaying(CCTV2);
		key(KeyEvent.KEYCODE_DPAD_UP);
		waitPlaying(CCTV1);
		// Dragging from y 100 down to y 400 acts like DOWN and moves to the next channel; the
		// reverse drag acts like UP.
		touch(300, 100, 300, 400);
		waitPlaying(CCTV2);
		touch(300, 400, 300, 100);
		waitPlaying(CCTV1);
		// With RESERVEUD set, the directions swap, so UP after the restart plays the next channel.
		prefs().edit().putBoolean("RESERVEUD", true).commit();
		restart();
		tap();
		key(KeyEvent.KEYCODE_DPAD_UP);
		waitPlaying(CCTV2);
	}

	@Test
	public void leftAndRightMoveBetweenCategoriesAndTheGridOpensOne() throws Exception {
		start(true);
		assertEquals("全部", cataTitle());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("收藏", cataTitle());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("央视", cataTitle());
		assertEquals(2, channelCount());
		// Three LEFTs from the third category wrap past the first to the self-defined category, so
		// the category order is circular.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("自定义", cataTitle());
		// A leftward swipe while the list is up opens the category grid. Its tile 3 is the
		// category with three channels.
		touch(600, 300, 300, 300);
		assertEquals(6, ((GridView) view(R.id.gridView1)).getAdapter().getCount());
		clickGrid(R.id.gridView1, 3);
		assertEquals("卫视", cataTitle());
		assertEquals(3, channelCount());
	}

	@Test
	public void chosenCategoriesHideTheOthersAndTheirChannels() throws Exception {
		start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_item_choosecata);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getCount());
		// Clicking row 0 toggles that category. After OK, the whole list drops from 6 to 4
		// channels, and two RIGHTs now land on a category that was not there before.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, channelCount());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("卫视", cataTitle());
	}

	@Test
	public void theCategoryModeSwitchesTablesAndIsKept() throws Exception {
		start(true);
		key(KeyEvent.KEYCODE_MENU);
		// Tile 8 switches the category table. The titles after the restart come from that table,
		// which shows the mode was saved.
		clickGrid(R.id.gridView3, 8);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("高清", cataTitle());
		assertEquals(2, channelCount());
		restart();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("标清", cataTitle());
		assertEquals(4, channelCount());
	}

	@Test
	public void collectedChannelsAreFavouritesUntilRemovedOrCleared() throws Exception {
		start(true);
		for (int channel : new int[] { 2, 0 }) {
			clickChannel(channel);
			key(KeyEvent.KEYCODE_MENU);
			// Tile 3 adds the playing channel to the favourites and reports it in the notice.
			// Channels 2 and 0 make two favourites.
			clickGrid(R.id.gridView3, 3);
			assertEquals("已收藏", notice());
		}
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, channelCount());
		String removed = ((TVInfo) channelList().getAdapter().getItem(0)).getTitle();
		// Long-pressing a favourite removes it. RIGHT then LEFT leaves the favourites and comes
		// back, so the list is rebuilt from what was stored.
		channelList().getOnItemLongClickListener().onItemLongClick(channelList(), null, 0, 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, channelCount());
		assertNotEquals(removed, ((TVInfo) channelList().getAdapter().getItem(0)).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menu_item_clearfavlist);
		assertEquals(0, channelCount());
	}

	@Test
	public void aChosenFileBecomesTheSelfDefinedList() throws Exception {
		File file = serverFolder.newFile("mine.txt");
		// Only the first line has both a title and an address. The line without a comma, the line
		// with an empty title and the line with an empty address are all expected to be dropped,
		// which leaves one channel.
		Files.write(file.toPath(), "CCTV-1,http://localhost/mine.m3u8\nno comma\n,no title\nMy TV,\n"
				.getBytes("UTF-8"));
		start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_item_chooseselfdefine);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// The chosen file is read off the main thread, so the count is polled instead of being
		// read after idle().
		waitFor(() -> channelCount() == 1);
		assertEquals("自定义", cataTitle());
		// The EPG key is expected to be the title without its hyphen.
		assertEquals("CCTV1", ((TVInfo) channelList().getAdapter().getItem(0)).getEpgUrl());
		TextView row = (TextView) channelList().getAdapter().getView(0, null, channelList());
		// Self-defined rows are drawn in yellow.
		assertEquals(Color.YELLOW, row.getCurrentTextColor());
		clickChannel(0);
		waitPlaying("http://localhost/mine.m3u8");

		Files.write(file.toPath(), "A,http://localhost/a\nB,http://localhost/b\n".getBytes("UTF-8"));
		view(R.id.btn_2).performClick();
		// The first popup click opens the self-defined submenu; the second refreshes the list from
		// the rewritten two-line file.
		clickPopup(R.id.menu_item_chooseselfdefine);
		clickPopup(R.id.menu_item_refreshselfdefine);
		waitFor(() -> channelCount() == 2);
		assertEquals(2, channelCount());
	}

	@Test
	public void aMissingFileLeavesAnEmptyListAndTheNetListFailsWithANotice() throws Exception {
		// Method 0 reads the file at SELFPATH, which here does not exist.
		prefs().edit().putString("SELFPATH", "/no/such/file").putInt("SELFDEFINEMETHOD", 0).commit();
		start(true);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		later(500);
		assertEquals("自定义", cataTitle());
		assertEquals(0, channelCount());
		activity.showSelfDefinePopupMenu(view(R.id.btn_2));
		clickPopup(R.id.menu_item_switchselfdefine);
		// Switching to method 1, the network list, fails here with a notice. The method is still
		// saved as 1.
		assertEquals("网络列表获取失败", notice());
		assertEquals(1, prefs().getInt("SELFDEFINEMETHOD", -1));
	}

	@Test
	public void theSettingGridsActionsRun() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		key(KeyEvent.KEYCODE_MENU);
		GridView grid = (GridView) view(R.id.gridView3);
		// The standard menu grid has 12 tiles. Tile 1 switches to the next source, tiles 6 and 7
		// raise and lower the volume by one step, and tile 9 opens SettingActivity.
		assertEquals(12, grid.getAdapter().getCount());
		clickGrid(R.id.gridView3, 1);
		waitPlaying("http://localhost:8089/live/cctv1-b.m3u8");
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = 5;
		clickGrid(R.id.gridView3, 6);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		clickGrid(R.id.gridView3, 7);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		clickGrid(R.id.gridView3, 9);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putBoolean("WIN8STYLE", true).commit();
		restart();
		key(KeyEvent.KEYCODE_MENU);
		grid = (GridView) view(R.id.gridView3);
		// With WIN8STYLE, the menu grid shrinks to 5 tiles; tile 1 opens the source grid and tile
		// 2 the category grid.
		assertEquals(5, grid.getAdapter().getCount());
		clickGrid(R.id.gridView3, 1);
		assertEquals(View.VISIBLE, view(R.id.gridView2).getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 2);
		assertEquals(View.VISIBLE, view(R.id.gridView1).getVisibility());
	}

	@Test
	public void theSourceGridPlaysAPickedSource() throws Exception {
		start(true);
		tap();
		// With the list hidden by the tap, the same leftward swipe opens the source grid instead
		// of the category grid.
		touch(600, 300, 300, 300);
		GridView grid = (GridView) view(R.id.gridView2);
		assertEquals(View.VISIBLE, grid.getVisibility());
		TextView tile = (TextView) grid.getAdapter().getView(2, null, grid);
		assertEquals("备用线路二", tile.getText().toString());
		clickGrid(R.id.gridView2, 2);
		waitPlaying("http://localhost:8089/live/cctv1-c.m3u8");
	}

	@Test
	public void backClosesWhatIsOpenThenAsksToQuit() throws Exception {
		start(true);
		key(KeyEvent.KEYCODE_MENU);
		// The first BACK closes both the menu grid and the list. Only the second BACK shows the
		// quit dialog, whose OK finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, view(R.id.gridView3).getVisibility());
		assertEquals(View.GONE, view(R.id.listlayout).getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletingTheBuiltInListHidesItsChannelsUntilUnchecked() throws Exception {
		start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_item_more);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Row 5 is DELETE_BUILTIN_DB. Ticking it empties the list, and unticking it brings back
		// all 6 channels.
		settings.getListView().performItemClick(null, 5, 5);
		assertEquals(0, channelCount());
		settings.getListView().performItemClick(null, 5, 5);
		assertEquals(6, channelCount());
	}

	@Test
	public void fontButtonsResizeTheTextAndTheSizeIsKept() throws Exception {
		start(true);
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 10);
		// Tile 10 scales text by 1.1: the button goes from 20 to 22 and a row from 25 to 27.5.
		assertEquals(22f, ((Button) view(R.id.btn_1)).getTextSize(), 0.01f);
		TextView row = (TextView) channelList().getAdapter().getView(0, null, channelList());
		assertEquals(27.5f, row.getTextSize(), 0.01f);
		restart();
		// The scale is saved as FONTSIZE, and tile 11 takes the button back from 22 to 20.
		assertEquals(1.1f, prefs().getFloat("FONTSIZE", 0), 0.01f);
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 11);
		assertEquals(20f, ((Button) view(R.id.btn_1)).getTextSize(), 0.01f);
	}
}
