/*
 * Tests SettingActivity's preferences and the decoder, ratio, popup and options-menu actions, each
 * checked against the main activity. openSettings builds SettingActivity from the intent that the
 * main activity started, so both activities share the default preferences. click relies on KEYS
 * being in the settings list's row order, and choose calls the list preference's change listener
 * directly.
 */
package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import galsabex.sohutv4.ui.MeleTVMainActivity;
import galsabex.sohutv4.ui.SettingActivity;

public class SettingsTest extends AppTestBase {
	private static final String CCTV1 = "http://localhost:8089/live/cctv1.m3u8";
	private static final String HUNAN = "http://www.52itv.cn/live/hunan";
	/**
	 * Index in this array equals row position in the settings list, so the order must follow that
	 * list.
	 */
	private static final String[] KEYS = { "WIN8STYLE", "USEOKPOPLIST", "AUTOUPDATEDB",
			"REMEMBERVOL", "NOTDISPLAYSELFDEFINE", "DELETE_BUILTIN_DB", "RESERVEUD",
			"LISTALIGHLEFT", "RESERVELR", "NEW_DECODERMODE", "LIBYUV_RENDERMODE" };

	private SettingActivity openSettings() {
		shadowOf(activity).clickMenuItem(R.id.menu_item_more);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** Clicks the preference as a person would, in the settings list. */
	private void click(SettingActivity settings, String key) {
		int position = java.util.Arrays.asList(KEYS).indexOf(key);
		settings.getListView().performItemClick(null, position, position);
		idle();
	}

	private void choose(SettingActivity settings, String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		// The listener is called directly, so what follows depends on the listener acting on the
		// new value and saving it.
		list.getOnPreferenceChangeListener().onPreferenceChange(list, value);
		idle();
	}

	@Test
	public void eachPreferenceTakesEffectAtOnceAndIsKept() throws Exception {
		serve("page/local.html", "http://localhost:8089/live/local.m3u8");
		start(true);
		waitPlaying(CCTV1);
		SettingActivity settings = openSettings();
		// Each click toggles one boolean preference away from its default. The checks after the
		// restart show which five end up true and which three end up false.
		for (String key : new String[] { "WIN8STYLE", "USEOKPOPLIST", "AUTOUPDATEDB", "REMEMBERVOL",
				"NOTDISPLAYSELFDEFINE", "RESERVEUD", "LISTALIGHLEFT", "RESERVELR" })
			click(settings, key);
		choose(settings, "LIBYUV_RENDERMODE", "1");
		assertEquals(ImageFormat.YV12, shadowOf(activity.ff_VideoView).getFakeSurfaceHolder()
				.getRequestedFormat());
		choose(settings, "NEW_DECODERMODE", "1");
		assertEquals(View.VISIBLE, activity.system_VideoView.getVisibility());
		waitPlaying(CCTV1);

		assertFalse(MeleTVMainActivity.mAutoUpdateDB);
		assertEquals(Gravity.LEFT,
				((FrameLayout.LayoutParams) view(R.id.listlayout).getLayoutParams()).gravity);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// With the self-defined category hidden, the category grid has 5 tiles instead of 6.
		assertEquals(5, ((GridView) view(R.id.gridView1)).getAdapter().getCount());
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(5, ((GridView) view(R.id.gridView3)).getAdapter().getCount());
		key(KeyEvent.KEYCODE_BACK);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Volume goes from 5 to 6 and is saved as ORGINVOLUMN, because REMEMBERVOL is now on.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, prefs().getInt("ORGINVOLUMN", 0));
		// With RESERVEUD on, DOWN from the first channel wraps to the last one, the served local
		// page.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		waitPlaying("http://localhost:8089/live/local.m3u8");
		// ENTER now steps the ratio, since the OK popup list was switched off.
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("4:3", notice());

		restart();
		for (String key : new String[] { "WIN8STYLE", "REMEMBERVOL", "NOTDISPLAYSELFDEFINE",
				"RESERVEUD", "LISTALIGHLEFT" })
			assertTrue(key, prefs().getBoolean(key, false));
		for (String key : new String[] { "USEOKPOPLIST", "AUTOUPDATEDB", "RESERVELR" })
			assertFalse(key, prefs().getBoolean(key, true));
		// The NEW_DECODERMODE choice is expected under the DECODERMODE key.
		assertEquals("1", prefs().getString("DECODERMODE", ""));
		assertEquals("1", prefs().getString("LIBYUV_RENDERMODE", ""));
		assertEquals(View.VISIBLE, activity.system_VideoView.getVisibility());
	}

	@Test
	public void theGridSwitchesDecoderAndTheChannelPlaysOnAtTheSameSize() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		key(KeyEvent.KEYCODE_MENU);
		// Tile 5 selects the system decoder and tile 4 the soft decoder. Each switch shows its
		// notice, swaps which view is visible, and plays the same channel again.
		clickGrid(R.id.gridView3, 5);
		assertEquals("当前为系统硬解", notice());
		assertEquals(View.VISIBLE, activity.system_VideoView.getVisibility());
		assertEquals(View.GONE, activity.ff_VideoView.getVisibility());
		waitPlaying(CCTV1);
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 0);
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 4);
		assertEquals("当前为软解", notice());
		assertEquals(View.VISIBLE, activity.ff_VideoView.getVisibility());
		waitPlaying(CCTV1);
		// The ratio picked while on the system decoder is still saved as 5 after switching back.
		assertEquals(5, prefs().getInt("RATIO", 0));
	}

	@Test
	public void afterSwitchingBackToTheSystemDecoderErrorsReloadTheChannelNowPlaying()
			throws Exception {
		prefs().edit().putString("DECODERMODE", "1").commit();
		start(true);
		assertEquals(CCTV1, playing());
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 4);
		clickChannel(2);
		waitPlaying(HUNAN);
		key(KeyEvent.KEYCODE_MENU);
		clickGrid(R.id.gridView3, 5);
		waitPlaying(HUNAN);
		// After the switches, an error reloads the channel playing now, HUNAN, not the one played
		// at start.
		activity.system_VideoView.setVideoPath("broken");
		shadowOf(activity.system_VideoView).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitPlaying(HUNAN);
	}

	@Test
	public void theRenderModeSetsTheSoftDecodersSurfaceFormat() throws Exception {
		start(true);
		SettingActivity settings = openSettings();
		choose(settings, "LIBYUV_RENDERMODE", "1");
		// Render mode 1 asks the soft decoder's surface for YV12, and mode 0 for RGBX_8888.
		assertEquals(ImageFormat.YV12, shadowOf(activity.ff_VideoView).getFakeSurfaceHolder()
				.getRequestedFormat());
		choose(settings, "LIBYUV_RENDERMODE", "0");
		assertEquals(PixelFormat.RGBX_8888, shadowOf(activity.ff_VideoView).getFakeSurfaceHolder()
				.getRequestedFormat());
	}

	@Test
	public void theSettingButtonsMenuItemsRun() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		// btn_2 opens a popup whose items run the same actions as the options menu.
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_switchurl);
		waitPlaying("http://localhost:8089/live/cctv1-b.m3u8");
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_switchratio);
		assertEquals("原始比例", notice());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_about);
		assertEquals("直播电视 版本 4.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_checkupdate);
		// The update check runs off the main thread, so its failure notice is polled for, up to
		// the waitFor limit.
		waitFor(() -> "获取更新信息失败".equals(notice()));
		assertEquals("获取更新信息失败", notice());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_more);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSelfDefinedSubmenusItemsRun() throws Exception {
		start(true);
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_chooseselfdefine);
		// The first click opens the self-defined submenu and the second picks from it; choosing a
		// file opens a chooser.
		clickPopup(R.id.menu_item_chooseselfdefine);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_chooseselfdefine);
		clickPopup(R.id.menu_item_login);
		// Sign-in starts the sign-in activity named here by class.
		assertEquals("com.microsoft.live.client.SignInActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_chooseselfdefine);
		clickPopup(R.id.menu_item_switchselfdefine);
		assertEquals("网络列表获取失败", notice());
		view(R.id.btn_2).performClick();
		clickPopup(R.id.menu_item_chooseselfdefine);
		// A second switch flips the method from network back to file, 0.
		clickPopup(R.id.menu_item_switchselfdefine);
		assertEquals(0, prefs().getInt("SELFDEFINEMETHOD", -1));
	}

	@Test
	public void theOptionsMenuItemsRun() throws Exception {
		start(true);
		waitPlaying(CCTV1);
		shadowOf(activity).clickMenuItem(R.id.menu_item_switchurl);
		waitPlaying("http://localhost:8089/live/cctv1-b.m3u8");
		shadowOf(activity).clickMenuItem(R.id.menu_item_switchratio);
		assertEquals("原始比例", notice());
		shadowOf(activity).clickMenuItem(R.id.menu_item_about);
		// Unlike clickPopup, clickMenuItem does not idle, so the about dialog is shown only after
		// this.
		idle();
		assertEquals("直播电视 版本 4.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_item_chooseselfdefine);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
