/*
 * Tests playback: how each channel's address is resolved, reloads on error and end of stream,
 * number keys, switching sources, the aspect ratio, locking swipes, and the volume. Pages that
 * channels 4 and 5 point to are served locally with serve before start, so those addresses can be
 * resolved. Several tests read what was saved, from preferences or the TVInfo database, after a
 * restart.
 */
package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import galsabex.sohutv4.bean.TVInfo;

public class PlayerTest extends AppTestBase {
	private static final String CCTV1 = "http://localhost:8089/live/cctv1.m3u8";
	private static final String CCTV1_B = "http://localhost:8089/live/cctv1-b.m3u8";

	@Test
	public void playsEveryKindOfUrl() throws Exception {
		// Channel 4 resolves through a text page whose line is the stream address. Channel 5
		// resolves through an HTML page whose link target is the stream.
		serve("page/beijing.txt", "http://localhost:8089/live/btv.m3u8\n");
		serve("page/local.html", "<a href=\"http://localhost:8089/live/local.m3u8\">live</a>");
		start(true);
		waitPlaying(CCTV1);
		String[] expected = { CCTV1, "rtmp://localhost/live/cctv2", "http://www.52itv.cn/live/hunan",
				"p2p://localhost/zhejiang", "http://localhost:8089/live/btv.m3u8",
				"http://localhost:8089/live/local.m3u8" };
		for (int i = 1; i < expected.length; i++) {
			clickChannel(i);
			waitPlaying(expected[i]);
		}
	}

	@Test
	public void errorsReloadUpToALimitAndEndOfStreamStartsAgain() throws Exception {
		// Mode "1" plays through system_VideoView, whose shadow lets the test fire error and
		// completion callbacks directly.
		prefs().edit().putString("DECODERMODE", "1").commit();
		start(true);
		assertEquals(CCTV1, playing());
		MediaPlayer.OnErrorListener onError = shadowOf(activity.system_VideoView).getOnErrorListener();
		// The first five errors each reload the channel. The sixth is left alone, so the reload
		// limit is five.
		for (int i = 0; i < 5; i++) {
			activity.system_VideoView.setVideoPath("broken");
			onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			assertEquals(CCTV1, playing());
		}
		activity.system_VideoView.setVideoPath("broken");
		onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("broken", playing());
		// End of stream starts the channel again even after the limit was reached.
		shadowOf(activity.system_VideoView).getOnCompletionListener().onCompletion(null);
		assertEquals(CCTV1, playing());
	}

	@Test
	public void numberKeysPlayThatChannel() throws Exception {
		start(true);
		key(KeyEvent.KEYCODE_3);
		// The typed digits show first. About 2 s later, number 3 plays the channel at position 2,
		// so numbers count from 1.
		assertEquals("3", notice());
		later(2000);
		waitPlaying("http://www.52itv.cn/live/hunan");
	}

	@Test
	public void leftAndRightSwitchSourcesAndALongClickMakesOneTheDefault() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		tap();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		waitPlaying(CCTV1_B);
		// The notice shows source index, count and name, here 2 of 3.
		assertEquals("源 2/3：备用线路一", notice());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Two LEFTs from source 2 go to 1, then wrap to 3.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		waitPlaying("http://localhost:8089/live/cctv1-c.m3u8");

		touch(600, 300, 300, 300);
		// Long-pressing tile 1 makes that source the channel's default. It is played now, and it
		// becomes the address of row id 1 in tvlist.
		clickGridLong(R.id.gridView2, 1);
		waitPlaying(CCTV1_B);
		assertEquals(CCTV1_B, ((TVInfo) channelList().getAdapter().getItem(0)).getUrl());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				activity.getDatabasePath("TVInfo.db").getPath(), null, 0);
		Cursor main = db.rawQuery("select url from tvlist where id = 1", null);
		main.moveToFirst();
		assertEquals(CCTV1_B, main.getString(0));
		// The replaced address is kept once in backuptvlist.
		Cursor backup = db.rawQuery("select count(*) from backuptvlist where url = ?",
				new String[] { CCTV1 });
		backup.moveToFirst();
		assertEquals(1, backup.getInt(0));
		db.close();
	}

	@Test
	public void okKeyCyclesTheRatioWhichIsKept() throws Exception {
		// With the OK popup list off, ENTER steps through the aspect ratios instead of opening the
		// list.
		prefs().edit().putBoolean("USEOKPOPLIST", false).commit();
		start(true);
		tap();
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("原始比例", notice());
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("水平适应", notice());
		restart();
		// Two ENTERs leave ratio 1 saved. After the restart, tile 0 steps on to the next ratio.
		assertEquals(1, prefs().getInt("RATIO", 0));
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 0);
		assertEquals("全屏", notice());
	}

	@Test
	public void lockedSwipesDoNotChangeChannel() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		// btn_1 toggles the lock. While it is locked, a vertical swipe leaves the channel
		// unchanged after 1 s.
		view(R.id.btn_1).performClick();
		touch(300, 100, 300, 400);
		later(1000);
		assertEquals(CCTV1, playing());
		view(R.id.btn_1).performClick();
		touch(300, 100, 300, 400);
		waitPlaying("rtmp://localhost/live/cctv2");
	}

	@Test
	public void tapTogglesTheListAndOkShowsItAtThePlayingChannel() throws Exception {
		start(true);
		clickChannel(4);
		tap();
		assertEquals(View.GONE, view(R.id.listlayout).getVisibility());
		tap();
		assertEquals(View.VISIBLE, view(R.id.listlayout).getVisibility());
		tap();
		channelList().setSelection(0);
		// The selection was moved to row 0, but OK opens the list with the playing channel, row 4,
		// selected.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, view(R.id.listlayout).getVisibility());
		assertEquals(4, ((ListView) channelList()).getSelectedItemPosition());
	}

	@Test
	public void theLastChannelPlaysAtTheNextStart() throws Exception {
		start(true);
		clickChannel(2);
		activity.finish();
		restart();
		waitPlaying("http://www.52itv.cn/live/hunan");
	}

	@Test
	public void leftAndRightChangeTheVolumeWhichIsKept() throws Exception {
		// With RESERVELR off, LEFT and RIGHT change the volume; with REMEMBERVOL on, the volume is
		// restored at the next start.
		prefs().edit().putBoolean("RESERVELR", false).putBoolean("REMEMBERVOL", true).commit();
		start(true);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		tap();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Two steps up and one down give one step above the starting volume.
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(notice().startsWith("■"));
		// The volume is zeroed before the restart, so restoring it must come from the saved value.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		restart();
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
