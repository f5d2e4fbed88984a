/*
 * Runs the real MeleTVMainActivity under Robolectric and gives tests short verbs for driving it.
 * start fakes the active network before the activity is built, since the app reads the network
 * type at launch. Every helper that acts on the UI ends with idle(), so posted main-looper work
 * has run before the next assertion. serve and waitFor cover work that happens on background
 * threads and the local HTTP server. stopApp tears the activity and server down after each test.
 */
package galsabex.sohutv4;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import fileserver.FileServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import galsabex.sohutv4.ui.MeleTVListFragment;
import galsabex.sohutv4.ui.MeleTVMainActivity;
import galsabex.sohutv4.util.FileOperator;

/**
 * Starts the app as Android would, on Wi-Fi unless a test asks for mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	private FileServer server;
	protected ActivityController<MeleTVMainActivity> controller;
	protected MeleTVMainActivity activity;

	/**
	 * Pass false to report a connected mobile network instead of Wi-Fi.
	 */
	protected MeleTVMainActivity start(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		// Each test is a new device with its own data folder, which FileOperator keeps in a static
		// field once its class is loaded by an earlier test.
		if (MeleTVMainActivity.instance != null)
			ReflectionHelpers.setStaticField(FileOperator.class, "AppPath_prefix",
					RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/");
		// setup() takes the activity through create, start and resume, so the first channel has
		// been requested by the time this returns.
		controller = Robolectric.buildActivity(MeleTVMainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Starts the app again, as after quitting it. */
	protected MeleTVMainActivity restart() {
		// The old activity is destroyed before the new one is built, so anything it saves on the
		// way down is in place for the next launch.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MeleTVMainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	@After
	public void stopApp() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (server != null)
			server.stop();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Serves file name with content on the stand-in server at localhost:8089. */
	protected void serve(String name, String content) throws IOException {
		// name may contain folders, such as "page/local.html"; they are created under the
		// temporary root.
		File file = new File(serverFolder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		// Only the first call starts the server on port 8089, which the channel addresses use;
		// later files land in the same root and are served at once.
		if (server == null)
			server = new FileServer(8089, serverFolder.getRoot());
	}

	/** The address the visible video view was last given. */
	protected String playing() {
		// Only one of the two video views is visible at a time, which depends on the decoder mode.
		// The hidden one may still hold an old path, so it is not consulted.
		if (activity.ff_VideoView.getVisibility() == View.VISIBLE)
			return activity.ff_VideoView.getVideoPath();
		return shadowOf(activity.system_VideoView).getVideoPath();
	}

	protected void waitPlaying(String url) throws InterruptedException {
		waitFor(() -> url.equals(playing()));
		assertEquals(url, playing());
	}

	protected String notice() {
		return ((TextView) view(R.id.notice)).getText().toString();
	}

	protected void touch(float x1, float y1, float x2, float y2) {
		// Swipes go to the touch listener on the content view's first child. Calling it directly
		// skips hit-testing, so only the down and up points matter.
		View main = ((ViewGroup) view(android.R.id.content)).getChildAt(0);
		View.OnTouchListener listener = shadowOf(main).getOnTouchListener();
		listener.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		listener.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	protected void tap() {
		// A tap is a touch whose down and up points are the same, so it has no swipe distance.
		touch(300, 300, 300, 300);
	}

	protected MeleTVListFragment listFragment() {
		return (MeleTVListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.tvlist_fragment);
	}

	protected void clickChannel(int position) {
		// The view is null and the id equals the position, which is all that the list's click
		// handler receives here.
		channelList().performItemClick(null, position, position);
		idle();
	}

	protected void clickGrid(int gridId, int position) {
		((GridView) view(gridId)).performItemClick(null, position, position);
		idle();
	}

	protected void clickGridLong(int gridId, int position) {
		GridView grid = (GridView) view(gridId);
		// Calls the long-click listener directly, because GridView has no performItemLongClick.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		idle();
	}

	/** Clicks item itemId of the popup menu shown last. */
	protected void clickPopup(int itemId) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	protected String cataTitle() {
		return ((TextView) view(R.id.cata_title)).getText().toString();
	}

	protected int channelCount() {
		return channelList().getAdapter().getCount();
	}

	protected static void later(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due, such as
		// the timers that hide the list or apply a typed channel number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until condition holds, while background threads run. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 250 × 20 ms, about 5 seconds. It does not fail on timeout, so callers
		// assert afterwards, as waitPlaying does.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	protected boolean key(int keyCode) {
		// Calls onKeyDown directly, without dispatch through the view tree, and returns whether
		// the activity handled the key.
		boolean handled = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
		return handled;
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected ListView channelList() {
		return (ListView) view(R.id.tvlist);
	}
}
