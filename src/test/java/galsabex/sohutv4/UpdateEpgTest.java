/*
 * Tests of the update check and the programme guide, run against files placed in serverFolder by
 * serve and fetched from localhost:8089. serveUpdateInfo writes update.xml with an app version and
 * a database version. Each test triggers a check, either at start or from the menu through
 * checkUpdate, then reads the notice text, dialogs, preferences and channel counts. The guide
 * tests serve this week's page for CCTV1 and check that it is parsed once into epginfo. They then
 * check that it is read from the database after the page is removed, and that the list hides a few
 * seconds after buffering ends.
 */
package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import galsabex.sohutv4.util.SwissArmyKnife;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UpdateEpgTest extends AppTestBase {

	/**
	 * The app compares version with its own 4.0 and dbversion with the installed 20261217; ("4.0",
	 * "20261217") therefore yields the up-to-date notice, while "4.1" offers the app.
	 */
	private void serveUpdateInfo(String version, String dbversion) throws Exception {
		serve("update.xml", "<info><version>" + version + "</version>"
				+ "<url>http://localhost:8089/new.apk</url><description>new app</description>"
				+ "<dbversion>" + dbversion + "</dbversion>"
				+ "<dburl>http://localhost:8089/TVInfo.db</dburl><dbdescription>new channels</dbdescription>"
				+ "</info>");
	}

	/** A newer TVInfo.db: version 20270101 and one more channel, 新频道, in category 地方. */
	private void serveNewerDatabase() throws Exception {
		// Keeping the app version at 4.0 means only the database counts as newer.
		serveUpdateInfo("4.0", "20270101");
		File db = new File(serverFolder.getRoot(), "TVInfo.db");
		// Files.copy without a replace option throws if TVInfo.db already exists, so this helper
		// can run only once per server folder.
		Files.copy(new File("target/assets/TVInfo.db").toPath(), db.toPath());
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, 0);
		sql.execSQL("update version set version = '20270101'");
		sql.execSQL("insert into tvlist values (7, '新频道', 'http://localhost:8089/live/new.m3u8', 0, 0, null, 4, 1, null, 3)");
		sql.close();
	}

	/** Starts on mobile data and declines dialog 2, so no update runs at the start. */
	private void startWithoutUpdate() {
		start(false);
		// Declining dialog 2 stops the start-up check, and the reset means later
		// getLatestAlertDialog calls see only dialogs opened afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		ShadowAlertDialog.reset();
	}

	private void checkUpdate() {
		shadowOf(activity).clickMenuItem(R.id.menu_item_checkupdate);
	}

	@Test
	public void onMobileDataTheStartAsksBeforeUpdating() throws Exception {
		serveNewerDatabase();
		start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在使用移动网络，要检查更新吗？", shadowOf(dialog).getMessage().toString());
		// Still six channels while the dialog is open: nothing is fetched before the positive
		// button is pressed.
		assertEquals(6, channelCount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "频道数据库已更新".equals(notice()));
		assertEquals("频道数据库已更新", notice());
	}

	@Test
	public void onWifiTheStartUpdatesSilentlyWithoutAServer() throws Exception {
		start(true);
		later(1000);
		// The condition never holds, so the assertion runs only after waitFor stops waiting,
		// giving a silent failure time to post any notice.
		waitFor(() -> false);
		assertNotEquals("获取更新信息失败", notice());
	}

	@Test
	public void checkingFromTheMenuTellsWhetherThereIsAnUpdate() throws Exception {
		startWithoutUpdate();
		checkUpdate();
		// No update.xml is served yet, so fetching the update info fails.
		waitFor(() -> "获取更新信息失败".equals(notice()));
		assertEquals("获取更新信息失败", notice());
		serveUpdateInfo("4.0", "20261217");
		checkUpdate();
		waitFor(() -> "已是最新版本".equals(notice()));
		assertEquals("已是最新版本", notice());
	}

	@Test
	public void aNewerDatabaseReplacesTheListKeepingHiddenCategories() throws Exception {
		startWithoutUpdate();
		shadowOf(activity).clickMenuItem(R.id.menu_item_choosecata);
		idle();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is checked and confirmed, which hides that category before the database is
		// replaced.
		choose.getListView().performItemClick(null, 0, 0);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		serveNewerDatabase();
		checkUpdate();
		waitFor(() -> "频道数据库已更新".equals(notice()));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("全部", cataTitle());
		// The new database has 7 channels but the all-channels category shows 5, so the hidden
		// category stays hidden after the replacement.
		assertEquals(5, channelCount());
		// Each DPAD key steps one category; two steps right from the first category reach 卫视, and
		// one more reaches 地方.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("卫视", cataTitle());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("地方", cataTitle());
		assertEquals(2, channelCount());
	}

	@Test
	public void withoutAutoUpdateTheDatabaseWaitsForOkOrBackground() throws Exception {
		// With AUTOUPDATEDB false the app asks first, in a dialog whose title shows the old and
		// new database versions.
		prefs().edit().putBoolean("AUTOUPDATEDB", false).commit();
		startWithoutUpdate();
		serveNewerDatabase();
		checkUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("频道数据库有新版本：20261217 → 20270101", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "频道数据库已更新".equals(notice()));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// 7 is the six bundled channels plus the row inserted by serveNewerDatabase.
		assertEquals(7, channelCount());

		ShadowAlertDialog.reset();
		new File(serverFolder.getRoot(), "update.xml").delete();
		// A second, newer database version makes the check ask again, this time answered with the
		// neutral button.
		serveUpdateInfo("4.0", "20270202");
		checkUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((TextView) view(R.id.notice)).setText("");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL)
				.performClick();
		waitFor(() -> "频道数据库已更新".equals(notice()));
		assertEquals("频道数据库已更新", notice());
	}

	@Test
	public void aNewerAppIsDownloadedThenInstalledOnOk() throws Exception {
		serveUpdateInfo("4.1", "20261217");
		serve("new.apk", "apk");
		startWithoutUpdate();
		checkUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("主程序有新版本：4.0 → 4.1", shadowOf(dialog).getTitle().toString());
		// The apk is already saved as longlisy.apk in the files folder when the dialog opens, so
		// the download comes before the question.
		assertEquals("apk", new String(Files.readAllBytes(
				new File(activity.getFilesDir(), "longlisy.apk").toPath()), "UTF-8"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "longlisy.apk")), install.getData());
		// Declining stores DONTASKUPDATE as true.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("DONTASKUPDATE", false));
	}

	private String epgPage() {
		// The page name carries the current week number, so the served file matches the page the
		// app requests this week.
		return "program/CCTV1-w" + SwissArmyKnife.getWeekOfDate() + ".html";
	}

	@Test
	public void theEpgComesFromTheSiteOnceAndThenFromTheDatabase() throws Exception {
		// One date row, two programme rows and a closing row; only the two programmes become list
		// entries.
		serve(epgPage(), "<table><tr><td>12月17日</td></tr><tr><td>00:00</td><td>早间新闻</td></tr>"
				+ "<tr><td>23:59</td><td>晚间新闻</td></tr><tr><td>频道</td></tr></table>");
		start(true);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				activity.getDatabasePath("TVInfo.db").getPath(), null, 0);
		// A stale row dated 2000-01-01; after the fetch epginfo holds 2 rows, so the old row does
		// not survive.
		db.execSQL("insert into epginfo values (1, 2, '2000-01-01', '10:00', 'old')");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		ListView epg = (ListView) view(R.id.epglist);
		waitFor(() -> epg.getVisibility() == View.VISIBLE);
		assertEquals(2, epg.getAdapter().getCount());
		View current = epg.getAdapter().getView(0, null, epg);
		View next = epg.getAdapter().getView(1, null, epg);
		// The entry at position 0 has a background that is not a ColorDrawable, while the next
		// entry's background is color 0.
		assertTrue(!(current.getBackground() instanceof ColorDrawable));
		assertEquals(0, ((ColorDrawable) next.getBackground()).getColor());
		Cursor rows = db.rawQuery("select count(*) from epginfo", null);
		rows.moveToFirst();
		assertEquals(2, rows.getInt(0));
		db.close();

		// With the page gone, reopening the guide can only be filled from epginfo.
		new File(serverFolder.getRoot(), epgPage()).delete();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, epg.getVisibility());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, epg.getVisibility());
		assertEquals("23:59 晚间新闻", ((TextView) epg.getAdapter().getView(1, null, epg))
				.getText().toString());

		// The stub VideoView keeps the info listener in mOnInfoListener; firing buffering end
		// should hide the list: still visible at 3900 ms, gone by 4100 ms.
		IMediaPlayer.OnInfoListener info = ReflectionHelpers.getField(activity.ff_VideoView,
				"mOnInfoListener");
		info.onInfo(null, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		later(3900);
		assertEquals(View.VISIBLE, epg.getVisibility());
		later(200);
		assertEquals(View.GONE, epg.getVisibility());
	}

	@Test
	public void noEpgCodeOrNoSiteShowsNoList() throws Exception {
		start(true);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		later(1000);
		waitFor(() -> false);
		assertEquals(View.GONE, view(R.id.epglist).getVisibility());
		// Channel position 5 also opens no list, even though start(true) loaded the first channel
		// in the same way.
		clickChannel(5);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.GONE, view(R.id.epglist).getVisibility());
	}
}
