/*
 * Main playback screen of a TV stream player. onCreate copies stored preferences into static
 * fields that other classes read, and picks a playback sink from the decode mode and the device
 * check. It builds a Player around that sink and wires the buttons and touch gestures. Keys, menus
 * and gestures are then routed to the list fragment mListfm and to mPlayer. Setter methods update
 * both the static field and preferenceHandler, so the choice survives a restart. setDecodeMode can
 * swap the sink while the app runs, which changes which Player instance later calls reach.
 */
package galsabex.sohutv4.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.forcetech.android.ForceTV;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.List;

import wo.tou.le.xiaolong.de.dai.ma.wogaisi;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;
import galsabex.sohutv4.util.FileOperator;
import galsabex.sohutv4.util.PreferenceHandler;
import galsabex.sohutv4.util.SwissArmyKnife;
import galsabex.sohutv4.util.Updater;

public class MeleTVMainActivity extends FragmentActivity {
	/**
	 * Tags the file-chooser request so onActivityResult can tell its result apart from any other
	 * activity result.
	 */
	private static final int REQUEST_CODE = 6384; // onActivityResult request
													// code
	public static MeleTVMainActivity instance;
	/**
	 * Created in onCreate before any preference is read, so the static setters below fail if they
	 * are called before the activity exists.
	 */
	public static PreferenceHandler preferenceHandler;
	private static SharedPreferences mPerferences = null;
	/**
	 * Diagonal in inches, computed once by getScreenSize during onCreate.
	 */
	public static double mSreenInches = 0;
	private FragmentManager mFm = null;
	private MeleTVListFragment mListfm = null;
	public static String mDbversion;
	public static boolean mAutoUpdateDB = true;
	/**
	 * When true, DPAD_UP and DPAD_DOWN swap which of playNext and playPrev they trigger while the
	 * list is hidden.
	 */
	public static boolean mReserveUpDown = false;
	public static boolean mDeleteBuiltInDB = false;
	public static String mSelfPath = "";
	public static int mRatio = 0;
	/**
	 * When true, left and right switch the backup source while the list is hidden; when false they
	 * lower and raise the music volume instead.
	 */
	protected static boolean mReserveLR = true;
	public static String mRenderMode = "0";
	public static String mDecodeMode = "0";
	/**
	 * Set by getScreenSize and possibly reduced there for a navigation bar; one tenth of it is the
	 * minimum swipe distance in the touch listener.
	 */
	public static int screenHeight = 0;
	public static int cataMode = 0;
	public static int screenWidth = 0;
	/**
	 * Multiplier on a base text size of 20 for the two buttons, so 1.2 gives 24; changeFontSize
	 * moves it in steps of 0.1.
	 */
	public static float fontSize = 1.0f;
	protected static boolean useOKPopList = true;
	protected static boolean useWin8Style = false;
	/**
	 * Source of the user-defined list: values at or below 0 use the local file path, and 1 logs in
	 * through SignInActivity.loginInBackground. It starts at -1 until preferences are loaded.
	 */
	public static int selfDefineMethod = -1;
	public static String mBaseIp = "";
	/**
	 * Result of the first-run decoder check in onCreate; when false, the sink tied to
	 * system_VideoView is always used and setDecodeMode refuses to switch.
	 */
	public static boolean mbCouldUseSoftDecoder = true;
	public static boolean collectDbCreated = false;
	public static boolean mNeedUpdateDB = false;
	/**
	 * Set to true when dismissPopMenu shows the list and to false when it or HideALL hides it.
	 */
	private boolean bCurrentIsHidden;
	IPlayerSink mFFmpegPlayerSink = null;
	IPlayerSink mSystemPlayerSink = null;
	protected boolean mbListAlignLeft = false;
	protected boolean mbNotDisplaySelfDefine = false;
	protected boolean mRememberVol = false;
	private boolean mNotAskUpdate = false;
	/**
	 * Music stream level read at startup; setOriginVoulum writes it back when remember-volume is
	 * enabled.
	 */
	public int mOrinVolumn = 0;
	private View mainView;
	public VideoView system_VideoView;
	public tv.danmaku.ijk.media.widget.VideoView ff_VideoView;
	private MyGridView gridView;
	private MyGridView gridView2;
	private MyGridView gridView3;

	private AudioManager mAudioManager;

	// touch positions of the last down/up gesture on the main view
	float x1 = -1;
	float y1 = -1;
	float x2 = -1;
	float y2 = -1;
	protected boolean bToggleByUser = false;

	/**
	 * Always returns null in the code shown, because mPerferences is never assigned.
	 */
	public static SharedPreferences getPerferences() {
		return mPerferences;
	}

	/**
	 * Returns the most recently created activity, which onCreate stores as its first step.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * Order matters here: preferences and the stored volume are applied before super.onCreate, the
	 * no-title feature is requested before setContentView, and the sinks are built only after the
	 * layout and fragment exist.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else so that the helpers created below can already reach the
		// activity through instance.
		instance = this;
		wogaisi.appname = getAppName();
		preferenceHandler = new PreferenceHandler(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Captures the level before any stored volume is applied, so setOriginVoulum can later
		// restore the level the device had at launch.
		mOrinVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		collectDbCreated = preferenceHandler.getcollectDbCreated();
		cataMode = preferenceHandler.getCataMode();
		fontSize = preferenceHandler.getFontSizeRatio();
		mbListAlignLeft = preferenceHandler.getListAlignLeft();
		mRememberVol = preferenceHandler.getRememberVol();
		mbNotDisplaySelfDefine = preferenceHandler.getNotDisplaySelfDefine();
		mAutoUpdateDB = preferenceHandler.getAutoUpdateDB();
		mReserveUpDown = preferenceHandler.getReserveUpDown();
		mReserveLR = preferenceHandler.getReserveLR();
		mDeleteBuiltInDB = preferenceHandler.getDeleteBuiltInDB();
		mDecodeMode = preferenceHandler.getDecodeMode();
		mRenderMode = preferenceHandler.getRenderMode();
		useOKPopList = preferenceHandler.getUseOKPopList();
		useWin8Style = preferenceHandler.getUseWin8Style();
		selfDefineMethod = preferenceHandler.getSelfDefineMethod();
		mBaseIp = preferenceHandler.getBaseIP();
		mRatio = preferenceHandler.getRatio();
		// A stored volume is applied only when remember-volume is on and the saved level is above
		// 0, so a saved 0 never mutes the stream at startup.
		int volumn = preferenceHandler.getOrginVolumn();
		super.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (volumn > 0 && mRememberVol) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);
		}

		mDbversion = preferenceHandler.getDBVerion();
		mSelfPath = preferenceHandler.getSelfDefinePath();
		// Ensures the channel database file exists before the list fragment, created by
		// setContentView below, reads it.
		FileOperator.getInstance().checkDBExist();

		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, which is why
		// this call comes directly before the inflate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView = getLayoutInflater().inflate(R.layout.main, null);
		setContentView(mainView);

		TextView welcome = (TextView) findViewById(R.id.welcometext);
		String message = getResources().getString(R.string.ABOUT_DETAIL2);
		String msgFormatted = String.format(message, getVersionName());
		welcome.setText(msgFormatted);

		// Also fills screenWidth and screenHeight, which changeListAlign and the swipe thresholds
		// depend on.
		mSreenInches = getScreenSize();

		// Created before checkNetworkInfo, which posts its messages through
		// NoticeView.getInstance().
		new NoticeView((MarqueeText) findViewById(R.id.notice));
		// -1 means the check has never run: the result is worked out once from the OS level and
		// the CPU, then stored as 1 or 0. Later launches only read the stored value.
		int checkDecoder = preferenceHandler.getDecodeChecker();
		if (checkDecoder == -1) {
			if (SwissArmyKnife.isGingerbreadOrLater()
					&& SwissArmyKnife.hasCompatibleCPU(this)) {
				mbCouldUseSoftDecoder = true;
				preferenceHandler.setDecodeChecker(1);
			} else {
				mbCouldUseSoftDecoder = false;
				showUserDialog(Const.NO_SOFT_DECODER);
				preferenceHandler.setDecodeChecker(0);
			}
		} else if (checkDecoder == 0) {
			mbCouldUseSoftDecoder = false;
		} else
			mbCouldUseSoftDecoder = true;

		// May start the update thread through doUpdate, or ask for confirmation first on a mobile
		// connection.
		checkNetworkInfo();

		mFm = getSupportFragmentManager();
		mListfm = (MeleTVListFragment) mFm
				.findFragmentById(R.id.tvlist_fragment);

		system_VideoView = (VideoView) findViewById(R.id.videoview);
		ff_VideoView = (tv.danmaku.ijk.media.widget.VideoView) findViewById(R.id.ff_videoview);

		// Decode mode "1", or a device without soft-decoder support, selects the sink on
		// system_VideoView; any other mode selects the sink on ff_VideoView.
		if (mDecodeMode.equals("1") || !mbCouldUseSoftDecoder) {
			system_VideoView.setVisibility(View.VISIBLE);
			// The sink and the Player refer to each other, so the sink is built first, the Player
			// receives it, and setPlayer links the sink to that Player.
			mSystemPlayerSink = new SystemPlayer(instance, system_VideoView,
					mListfm, mPlayer);
			mPlayer = new Player(instance, mListfm, mSystemPlayerSink);
			mSystemPlayerSink.setPlayer(mPlayer);
		} else {
			ff_VideoView.setVisibility(View.VISIBLE);

			mFFmpegPlayerSink = new MeleTVViewerFragment(instance, ff_VideoView,
					mListfm, mPlayer);
			mPlayer = new Player(instance, mListfm, mFFmpegPlayerSink);
			mFFmpegPlayerSink.setPlayer(mPlayer);
		}

		// Both buttons scale their text by fontSize; changeFontSize reapplies the same formula
		// when the ratio changes.
		Button LockButton = (Button) findViewById(R.id.btn_1);
		LockButton.setTextSize(20 * fontSize);
		LockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPlayer.switchLock();
			}
		});

		Button settingButton = (Button) findViewById(R.id.btn_2);
		settingButton.setTextSize(20 * fontSize);
		settingButton.setTag(0);
		settingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Below Honeycomb the settings go through the options menu built by
				// onCreateOptionsMenu; newer versions show a PopupMenu anchored to the button.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					MeleTVMainActivity.this.openOptionsMenu();
				} else
					showSettingPopupMenu(v);
			}

		});

		// Needs screenWidth from getScreenSize, because the list panel is a quarter of the screen
		// width.
		changeListAlign();

		gridView = (MyGridView) findViewById(R.id.gridView1);
		gridView2 = (MyGridView) findViewById(R.id.gridView2);
		gridView3 = (MyGridView) findViewById(R.id.gridView3);

		// Interprets a down/up pair on the main view as a tap or a swipe. Returning true for every
		// event keeps ACTION_UP flowing to this listener after the down.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.listlayout);

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates are used so that the gesture is measured in screen pixels,
				// independent of the view's own position.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getRawX();
					y1 = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getRawX();
					y2 = event.getRawY();
					// A movement under 10 pixels on both axes counts as a tap and toggles the
					// list; a tap works even while the player is locked.
					if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10)
						mPlayer.hideorShowListView();
					else if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
						if (!mPlayer.getLockStatus())
							if (y2 < y1) {
								// The swipe has to exceed a tenth of screenHeight: at a height of
								// 720 that is 72 pixels. An upward swipe plays the previous
								// channel and a downward swipe plays the next one, and each saves
								// the position.
								if (y1 - y2 > screenHeight / 10) {
									mListfm.playPrev();
									mListfm.savePos();
								}
							} else if (y2 - y1 > screenHeight / 10) {
								mListfm.playNext();
								mListfm.savePos();
							}
					} else {
						// Horizontal swipes depend on whether the list is open. With the list
						// visible, a left swipe switches the category view; with it hidden, a left
						// swipe opens the backup grid. A right swipe opens the settings grid in
						// both cases.
						if (!mPlayer.getLockStatus())
							if (ll.getVisibility() == View.VISIBLE) {
								if (x2 < x1) {
									if (x1 - x2 > screenHeight / 10) {
										mListfm.swithCataView(true);
									}
								} else if (x2 - x1 > screenHeight / 10)
									mListfm.showSettingGrid();
							} else {
								if (x2 < x1) {
									if (x1 - x2 > screenHeight / 10)
										mListfm.showBackupGrid();
								} else if (x2 - x1 > screenHeight / 10)
									mListfm.showSettingGrid();
							}
					}
				}
				return true;
			}
		});

		// With the network source selected, a background login is started at launch.
		if (selfDefineMethod == 1)
			com.microsoft.live.client.SignInActivity.loginInBackground();

	}

	@SuppressLint("NewApi")
	protected void dismissPopMenu(boolean bisHidden) {

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.listlayout);
		// true shows the list and clears the system UI flags. false hides the list and the
		// navigation bar.
		if (bisHidden) {
			ll.setVisibility(View.VISIBLE);
			bCurrentIsHidden = true;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		} else {
			ll.setVisibility(View.GONE);
			bCurrentIsHidden = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	/**
	 * Records the current time as the last update. The silent check runs when the update prompt
	 * is enabled, the database-only one when prompts are off and database auto-update is on. With
	 * both off nothing runs. Updater always runs on its own thread.
	 */
	public void doUpdate() {
		preferenceHandler.getLastUpdateTime();
		long currenttime = System.currentTimeMillis();
		preferenceHandler.setLastUpdateTime(currenttime);

		// Refreshes mNotAskUpdate from storage, so a change saved through saveUpdateFlag takes
		// effect on the next call.
		mNotAskUpdate = preferenceHandler.getNotAskUpdate();
		if (!mNotAskUpdate)
			new Thread(new Updater(instance, Const.UPDATE_FLAG_SILENT)).start();
		else if (mAutoUpdateDB)
			new Thread(new Updater(instance, Const.UPDATE_FLAG_ONLYUPDATEDB)).start();
	}

	/**
	 * Persists mDbversion, which the caller sets beforehand, and flags that a database update is
	 * pending.
	 */
	public void saveDBVersion() {
		preferenceHandler.setDBVerion(mDbversion);
		mNeedUpdateDB = true;
	}

	/**
	 * Restores the volume captured at startup, but only when remember-volume is on.
	 */
	void setOriginVoulum() {
		if (mRememberVol)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mOrinVolumn, 0);
	}

	/**
	 * Fills screenWidth and screenHeight and returns the diagonal in inches; the catch covers
	 * systems where Display.getSize does not exist.
	 */
	@SuppressLint("NewApi")
	double getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		try {
			Point pt = new Point();
			display.getSize(pt);
			screenWidth = pt.x;
			screenHeight = pt.y;
		} catch (NoSuchMethodError e) {
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}

		// On API 14 and later, a device without a permanent menu key is treated as having a
		// navigation bar; older versions never are.
		boolean hasNavigationBar = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
				hasNavigationBar = false;
			} else
				hasNavigationBar = true;
		}
		// With a bar, the height is rebuilt from the width to a standard ratio. For example,
		// 1280x672 has a ratio of about 1.9, so the height becomes 1280*9/16 = 720; 800x560 has a
		// ratio of about 1.43, so it becomes 800*3/4 = 600.
		if (hasNavigationBar)
			if ((float) screenWidth / screenHeight > 1.5f) {
				screenHeight = screenWidth * 9 / 16;
			} else
				screenHeight = screenWidth * 3 / 4;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dpi give inches on each axis. For 1920x1080 at 160 dpi that is 12 and
		// 6.75, and the square root of 144 + 45.56 gives about 13.8 inches.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	/**
	 * Runs after onCreate has completed, so mainView is already set when HideALL uses it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		HideALL();
	}

	@SuppressLint("NewApi")
	public void HideALL() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// setFlags takes a value and a mask: this call sets FULLSCREEN and, because
			// KEEP_SCREEN_ON is in the mask but not in the value, clears KEEP_SCREEN_ON.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			// On Honeycomb and later the list counts as hidden, the window goes fullscreen and the
			// action bar, if any, is hidden.
			bCurrentIsHidden = false;
			mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ActionBar ab = getActionBar();
			if (ab != null)
				ab.hide();

		}

	}

	@SuppressLint("NewApi")
	public void showSelfDefinePopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.layout.selfdefinemenu,
				popupMenu.getMenu());
		MenuItem item = popupMenu.getMenu().findItem(
				R.id.menu_item_switchselfdefine);
		item.setTitle("");
		// The switch entry offers whichever source is not currently active, based on
		// selfDefineMethod.
		if (selfDefineMethod <= 0)
			item.setTitle(getString(R.string.SWITHCH_TO_SKYDRIVER));
		else
			item.setTitle(getString(R.string.SWITHCH_TO_LOCAL));

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_item_chooseselfdefine:
							// Use the GET_CONTENT intent from the utility class
							Intent target = FileUtils.createGetContentIntent();
							// Create the chooser Intent
							Intent intent = Intent.createChooser(target,
									getString(R.string.CHOOSE_SELF));
							// If no app can handle the content chooser, the exception is swallowed
							// and nothing happens.
							try {
								startActivityForResult(intent, REQUEST_CODE);
							} catch (ActivityNotFoundException e) {
							}
							break;
						case R.id.menu_item_refreshselfdefine:
							// A refresh reloads from the current source: a login for method 1, and
							// otherwise AddPrivateTask with the current method.
							if (selfDefineMethod == 1)
								com.microsoft.live.client.SignInActivity
										.loginInBackground();
							else
								mListfm.AddPrivateTask(selfDefineMethod);
							break;
						case R.id.menu_item_switchselfdefine:
							// Switching to the network source only starts the login here.
							// Switching to the local source stores method 0 and reloads the list
							// at once.
							if (selfDefineMethod <= 0) {
								com.microsoft.live.client.SignInActivity
										.loginInBackground();
								selfDefineMethod = 1;

								preferenceHandler
										.setSelfDefineMethod(1);

							} else {
								selfDefineMethod = 0;
								preferenceHandler
										.setSelfDefineMethod(selfDefineMethod);
								mListfm.AddPrivateTask(selfDefineMethod);
							}
							break;
						case R.id.menu_item_login:
							Intent intent1 = new Intent();
							intent1.setClass(instance,
									com.microsoft.live.client.SignInActivity.class);
							startActivity(intent1);
							break;
						default:
							break;
						}
						return true;
					}
				});
		popupMenu.show();
	}

	/**
	 * Offers the same actions as onOptionsItemSelected, except that choosing the user-defined
	 * source opens the nested popup instead of the file chooser directly.
	 */
	@SuppressLint("NewApi")
	public void showSettingPopupMenu(final View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.layout.settingmenu,
				popupMenu.getMenu());
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_item_choosecata:
							mListfm.chooseCata();
							break;
						case R.id.menu_item_checkupdate:
							new Thread(new Updater(instance, Const.UPDATE_FLAG_DEFAULT)).start();
							break;
						// In Win8 style the backup sources are shown as a grid; otherwise the
						// player moves to the next backup directly.
						case R.id.menu_item_switchurl:
							if (useWin8Style)
								mListfm.showBackupGrid();
							else
								mPlayer.switchToBackup(true);
							break;
						case R.id.menu_item_switchratio:
							if (mPlayer != null)
								mPlayer.switchFullScreen();
							break;
						case R.id.menu_item_about:
							showUserDialog(Const.DIALOG_ABOUT);
							break;
						case R.id.menu_item_more:
							Intent intent0 = new Intent();
							intent0.setClass(instance, SettingActivity.class);
							startActivity(intent0);
							break;
						case R.id.menu_item_clearfavlist:
							mListfm.deleteFavItems();
							break;
						case R.id.menu_item_chooseselfdefine:
							showSelfDefinePopupMenu(v);
							break;
						default:
							break;
						}
						return true;
					}
				});
		popupMenu.show();
	}

	/**
	 * Handles only the file chooser's result; every result is still passed to super so that the
	 * fragments receive theirs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// A cancelled chooser or a null intent leaves the path and method unchanged.
			if (resultCode == RESULT_OK && data != null) {
				// The URI of the selected file
				final Uri uri = data.getData();
				try {
					// Create a file instance from the URI
					final File file = FileUtils.getFile(uri);
					mSelfPath = file.getAbsolutePath();
					preferenceHandler.setSelfDefinePath(mSelfPath);
					// Choosing a file always switches to the local source (method 0) and reloads
					// the list from the new path; any failure is logged and the previous settings
					// stay.
					selfDefineMethod = 0;
					preferenceHandler.setSelfDefineMethod(selfDefineMethod);
					mListfm.AddPrivateTask(selfDefineMethod);
				} catch (Exception e) {
					Log.e("FileSelectorTestActivity", "File select error", e);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A long press reaches this method only if onKeyDown called event.startTracking, which happens
	 * only when useOKPopList is false.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			quit();
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Keys handled in the first switch mostly return early. Keys that break out of it fall through
	 * to the second switch, where up and down change channel; anything left goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press first cancels the list's pending auto-hide.
		mListfm.cancelHide();

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.listlayout);
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back quits only when hideAll reports that there was nothing left to close;
				// otherwise it just closes the open panels.
				if (mListfm.hideAll())
					quit();
				return true;
			// Digit keys are passed to the player for channel-number entry, and then reach super
			// because nothing returns here.
			case KeyEvent.KEYCODE_0:
				if (mPlayer != null)
					mPlayer.showNumber(0);
				break;
			case KeyEvent.KEYCODE_1:
				if (mPlayer != null)
					mPlayer.showNumber(1);
				break;
			case KeyEvent.KEYCODE_2:
				if (mPlayer != null)
					mPlayer.showNumber(2);
				break;
			case KeyEvent.KEYCODE_3:
				if (mPlayer != null)
					mPlayer.showNumber(3);
				break;
			case KeyEvent.KEYCODE_4:
				if (mPlayer != null)
					mPlayer.showNumber(4);
				break;
			case KeyEvent.KEYCODE_5:
				if (mPlayer != null)
					mPlayer.showNumber(5);
				break;
			case KeyEvent.KEYCODE_6:
				if (mPlayer != null)
					mPlayer.showNumber(6);
				break;
			case KeyEvent.KEYCODE_7:
				if (mPlayer != null)
					mPlayer.showNumber(7);
				break;
			case KeyEvent.KEYCODE_8:
				if (mPlayer != null)
					mPlayer.showNumber(8);
				break;
			case KeyEvent.KEYCODE_9:
				if (mPlayer != null)
					mPlayer.showNumber(9);
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// With useOKPopList on, OK opens the list at the saved position and shows the
				// programme guide. Otherwise it starts long-press tracking and toggles full screen
				// while the list is closed.
				if (useOKPopList) {
					mListfm.requestFocus();
					ll.setVisibility(View.VISIBLE);

					mListfm.loadPos();
					mPlayer.getAndShowEpg(true);
				} else {
					event.startTracking();
					if (ll.getVisibility() == View.GONE && mPlayer != null)
						mPlayer.switchFullScreen();
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				mListfm.showSettingGrid();
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Records the level read before this press; returning false leaves the key
				// unhandled here, so the system still applies the volume change.
				int orign = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				preferenceHandler.setOrginVolumn(orign);
				return false;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// With the list closed, right either switches to the next backup source or raises
				// the volume, depending on mReserveLR. With the list open, it opens the settings
				// grid in Win8 style and otherwise refreshes items with 0.
				if (ll.getVisibility() == View.GONE) {
					if (mReserveLR) {
						if (useWin8Style) {
							mListfm.showSettingGrid();
							return true;
						}
						// A repeat count of 0 limits the switch to the first event, so holding the
						// key does not step through several backup sources.
						if (event.getRepeatCount() == 0)
							mPlayer.switchToBackup(true);
						return true;
					} else {
						mAudioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE, 0);
						changeVolume();
						return true;
					}
				} else {
					if (useWin8Style) {
						mListfm.showSettingGrid();
						return true;
					}
					mListfm.refreshItems(0);
					return true;
				}
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (ll.getVisibility() == View.GONE) {
					if (mReserveLR) {
						if (useWin8Style) {
							mListfm.showBackupGrid();
							return true;
						}
						if (event.getRepeatCount() == 0)
							mPlayer.switchToBackup(false);
						return true;
					} else {
						// After lowering the volume this branch leaves the nested if and reaches
						// the return true below, so the key is still consumed.
						mAudioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER, 0);
						changeVolume();
					}

				} else {
					if (useWin8Style) {
						mListfm.swithCataView(true);
						return true;
					}
					// With the list open, left shows the category view in Win8 style; otherwise it
					// refreshes items with 1, once per press.
					if (event.getRepeatCount() == 0)
						mListfm.refreshItems(1);
					return true;
				}
				return true;
			default:
				break;
			}
			break;
		// Any other action value goes straight to super and skips the channel-step switch below.
		case KeyEvent.ACTION_UP:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Up and down change channel only on the first event of a press, only while none of
			// the three grids is shown, and only while the list is closed. When the list is open
			// they go to super for normal focus movement.
			if (event.getRepeatCount() == 0) {

				if (gridView.getVisibility() == View.VISIBLE
						|| gridView2.getVisibility() == View.VISIBLE
						|| gridView3.getVisibility() == View.VISIBLE) {
					return true;
				}

				if (ll.getVisibility() == View.GONE) {
					// mReserveUpDown swaps the mapping, so down plays the previous channel instead
					// of the next.
					if (mReserveUpDown)
						mListfm.playPrev();
					else
						mListfm.playNext();
					mListfm.savePos();
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (event.getRepeatCount() == 0) {

				if (gridView.getVisibility() == View.VISIBLE
						|| gridView2.getVisibility() == View.VISIBLE
						|| gridView3.getVisibility() == View.VISIBLE) {
					return true;
				}

				if (ll.getVisibility() == View.GONE) {
					if (mReserveUpDown)
						mListfm.playNext();
					else
						mListfm.playPrev();
					mListfm.savePos();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the volume as a progress bar drawn in the VOLUME text: the first pos characters are
	 * coloured green.
	 */
	public void changeVolume() {
		int MaxSound = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentSount = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		String msgFormatted = getResources().getString(R.string.VOLUME);
		if (MaxSound != 0) {
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					msgFormatted);
			// Scales the level to 0..10 with integer division; at 7 of 15 that is 70/15 = 4
			// characters. At full volume pos is 10, so the VOLUME text must have at least 10
			// characters for setSpan to accept the range.
			int pos = 10 * currentSount / MaxSound;
			spannable.setSpan(new ForegroundColorSpan(Color.GREEN), 0, pos,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			NoticeView.getInstance().setMessage(spannable);
		}
		// The stored level is updated after every volume step only when remember-volume is on.
		if (mRememberVol)
			preferenceHandler.setOrginVolumn(currentSount);
	}

	/**
	 * The confirmation dialog is shown without waiting for an answer: the last channel is saved
	 * and ForceTV is stopped immediately, and any exception from either call is ignored.
	 */
	public void quit() {
		showUserDialog(Const.DIALOG_CONFIRM_QUIT);

		try {
			if (mPlayer != null) {
				mPlayer.saveLastPlaying();
				ForceTV.stop();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Every dialog uses the same "DIALOG" tag; the id selects what UserDialogFragment.newInstance
	 * builds.
	 */
	void showUserDialog(int id) {
		UserDialogFragment newFragment = UserDialogFragment.newInstance(id);
		newFragment.show(this.getSupportFragmentManager(), "DIALOG");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	/**
	 * Returns true so that the menu built by onCreateOptionsMenu is always shown unchanged.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The options-menu path is used below Honeycomb, when the settings button calls
	 * openOptionsMenu; every item is treated as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_choosecata:
			mListfm.chooseCata();
			break;
		case R.id.menu_item_checkupdate:
			new Thread(new Updater(instance, Const.UPDATE_FLAG_DEFAULT)).start();
			break;
		case R.id.menu_item_switchurl:
			if (useWin8Style)
				mListfm.showBackupGrid();
			else
				mPlayer.switchToBackup(true);
			break;
		case R.id.menu_item_switchratio:
			if (mPlayer != null)
				mPlayer.switchFullScreen();
			break;
		case R.id.menu_item_about:
			showUserDialog(Const.DIALOG_ABOUT);
			break;
		case R.id.menu_item_clearfavlist:
			mListfm.deleteFavItems();
			break;
		case R.id.menu_item_chooseselfdefine:
			// Use the GET_CONTENT intent from the utility class
			Intent target = FileUtils.createGetContentIntent();
			// Create the chooser Intent
			Intent intent = Intent.createChooser(target,
					getString(R.string.CHOOSE_SELF));
			try {
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.menu_item_more:
			Intent intent0 = new Intent();
			intent0.setClass(instance, SettingActivity.class);
			startActivity(intent0);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * With no active or available network, only a notice is shown and no update starts. A mobile
	 * connection asks for confirmation through a dialog, and any other connection type calls
	 * doUpdate directly.
	 */
	private void checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conMan.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable())
			NoticeView.getInstance().setMessage(
					getResources().getString(R.string.NO_USEFUL_NETWORK));
		else {
			if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				showUserDialog(Const.DIALOG_CONFIRM_3G);
			} else
				doUpdate();
		}
	}

	/**
	 * Refreshes the list fragment in order after a database update: source names, category sync
	 * and update for the current cataMode, the user's list, and then the items. A notice is shown
	 * at the end.
	 */
	public void onDBUpdated() {
		mListfm.updateSourceName();
		mListfm.syncCata(cataMode);
		mListfm.updateCata(cataMode);
		mListfm.syncMyList();
		mListfm.refreshItems(0);
		NoticeView.getInstance().setMessage(
				getResources().getString(R.string.DB_UPDATED));
	}

	/**
	 * Saves the last channel before the activity closes; a failure is ignored so that finish
	 * always runs.
	 */
	@Override
	public void finish() {
		try {
			if (mPlayer != null)
				mPlayer.saveLastPlaying();
		} catch (Exception e) {

		}
		super.finish();
	}

	/**
	 * Calls mPlayer without a null check; onCreate assigns mPlayer on both decoder branches.
	 */
	@Override
	protected void onPause() {
		mPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mPlayer != null)
			mPlayer.resume();
		super.onResume();
	}

	Player mPlayer;

	/**
	 * Falls back to "0.0" if the package lookup fails.
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String versionName;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0.0";
		}
		return versionName;

	}

	/**
	 * Returns the launcher label, which onCreate hands to wogaisi.appname. It falls back to "0.0"
	 * if the package lookup fails.
	 */
	private String getAppName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String appName;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			appName = packInfo.applicationInfo.loadLabel(packageManager)
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appName = "0.0";
		}
		return appName;
	}

	/**
	 * Ignored while there is no player.
	 */
	public void setCacheTime(int value) {
		if (mPlayer != null)
			mPlayer.setCacheTime(value);
	}

	/**
	 * Stores the new render mode and then has the player rebuild its surface format.
	 */
	synchronized public void saveRenderMode(String value) {
		mRenderMode = value;
		preferenceHandler.setRenderMode(mRenderMode);
		mPlayer.changeSufaceFormat();
	}

	public static void setRatio(int value) {
		mRatio = value;
		preferenceHandler.setRatio(mRatio);
	}

	public void saveUpdateFlag(boolean value) {
		mNotAskUpdate = value;
		preferenceHandler.setNotAskUpdate(value);
	}

	public static void saveBaseIp(String value) {
		mBaseIp = value;
		preferenceHandler.setBaseIP(value);
	}

	public void updateDefaultUrl() {
		mPlayer.updateDefaultUrl();
	}

	synchronized public void deleteBuiltInDB(boolean delete) {
		mDeleteBuiltInDB = delete;
		mListfm.deleteBuiltInDB(delete);
	}

	/**
	 * Switches between the two sinks only when the mode actually crosses the "1" boundary. The
	 * list fragment always receives a surface size: the current player's size after a switch, and
	 * SURFACE_FILL otherwise.
	 */
	public void setDecodeMode(String value) {

		// Fill is passed on when no player switch happens.
		int size = Const.SURFACE_FILL;
		// Without soft-decoder support only a notice is shown, and neither the mode nor the
		// preference changes.
		if (!mbCouldUseSoftDecoder) {
			NoticeView.getInstance().setMessage(Const.NOTICE_NOT_USE_SOFTDECODER);
		} else {
			// Leaving mode "1" for any other mode builds a new sink on ff_VideoView and a new
			// Player around it. Calls made after this go to the new mPlayer, so the old one is
			// stopped first.
			if ("1".equals(mDecodeMode)
					&& !"1".equals(value)) {
				try {
					mPlayer.stop();
				} catch (Exception e) {
				}
				size = mPlayer.getCurrentSize();
				system_VideoView.setVisibility(View.GONE);
				ff_VideoView.setVisibility(View.VISIBLE);
				mFFmpegPlayerSink = new MeleTVViewerFragment(instance,
						ff_VideoView, mListfm, mPlayer);
				mPlayer = new Player(instance, mListfm, mFFmpegPlayerSink);
				mFFmpegPlayerSink.setPlayer(mPlayer);
				mPlayer.setSink(mFFmpegPlayerSink);
				NoticeView.getInstance().setMessage(Const.NOTICE_SWITCHTO_SOFTDECODER);
			}
			// Entering mode "1" keeps the same Player and only points it at the sink on
			// system_VideoView. That sink is created once and then reused on later switches.
			if (!"1".equals(mDecodeMode)
					&& "1".equals(value)) {
				size = mPlayer.getCurrentSize();
				try {
					mPlayer.stop();
				} catch (Exception e) {
				}
				ff_VideoView.setVisibility(View.GONE);
				system_VideoView.setVisibility(View.VISIBLE);
				if (mSystemPlayerSink == null) {
					mSystemPlayerSink = new SystemPlayer(instance,
							system_VideoView, mListfm, mPlayer);
				}
				mSystemPlayerSink.setPlayer(mPlayer);
				mPlayer.setSink(mSystemPlayerSink);
				NoticeView.getInstance().setMessage(Const.NOTICE_SWITCHTO_HARDERDECODER);
			}
			mDecodeMode = value;

			// Saved both in preferences and in SettingActivity's copy, so the settings screen
			// shows the new value.
			mListfm.changePlayer(size);
			preferenceHandler.setDecodeMode(mDecodeMode);
			SettingActivity.setDecodeMode(value);
		}
	}

	/**
	 * Makes the list panel a quarter of the screen width: at a width of 1280 that is 320 pixels.
	 * It is placed on the left or right edge according to mbListAlignLeft.
	 */
	@SuppressLint("NewApi")
	public void changeListAlign() {
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.listlayout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.25), FrameLayout.LayoutParams.WRAP_CONTENT);
		if (mbListAlignLeft)
			params.gravity = Gravity.LEFT;
		else
			params.gravity = Gravity.RIGHT;

		ll.setBackgroundColor(0x80000000);

		ll.setLayoutParams(params);
	}

	/**
	 * Called when a network list load ends: the source is set to method 1 and the list is reloaded
	 * whether or not the load succeeded. Only the notice text differs.
	 */
	public void refreshSelfDefineFromNet(boolean bSuccess) {
		selfDefineMethod = 1;
		preferenceHandler.setSelfDefineMethod(1);
		mListfm.AddPrivateTask(selfDefineMethod);
		String msg;
		if (bSuccess)
			msg = getResources().getString(R.string.SKYDRIVER_SUCCESS);
		else
			msg = getResources().getString(R.string.SKYDRIVER_FAIL);
		NoticeView.getInstance().setMessage(msg);
	}

	/**
	 * Writes only the preference; the static collectDbCreated returned by the getter below keeps
	 * the value loaded in onCreate.
	 */
	public void savecollectDbCreated(boolean b) {
		preferenceHandler.setcollectDbCreated(b);
	}

	public boolean getcollectDbCreated() {
		return collectDbCreated;
	}

	public static void setCataMode(int mode) {
		cataMode = mode;
		preferenceHandler.setCataMode(mode);
	}

	public void saveAutoUpdateDB(boolean b) {
		mAutoUpdateDB = b;
		preferenceHandler.setAutoUpdateDB(b);
	}

	private void cleanBackground() {
		ActivityManager activityManger = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManger
				.getRunningTasks(100);

		for (int i = 0; i < list.size(); i++) {
			try {
				ActivityManager.RunningTaskInfo apinfo = list.get(i);
				String packageName = apinfo.baseActivity.getPackageName();
				killApp(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception from the system call is printed and not passed on.
	 */
	public void killApp(String packagename) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		try {
			activityManager.killBackgroundProcesses(packagename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A ratio of 0 or less is left unchanged. Shrinking stops at 0.1, and growing has no upper
	 * limit.
	 */
	public void changeFontSize(boolean enlarge) {
		if (fontSize > 0) {
			if (enlarge)
				fontSize += 0.1f;
			else {
				fontSize -= 0.1f;
				if (fontSize < 0.1f)
					fontSize = 0.1f;
			}
		}
		Button LockButton = (Button) findViewById(R.id.btn_1);
		LockButton.setTextSize(fontSize * 20);
		Button settingButton = (Button) findViewById(R.id.btn_2);
		settingButton.setTextSize(fontSize * 20);
		mListfm.changeFontSize();
		// After the buttons, the list fragment and the programme-guide text are resized, and the
		// new ratio is saved so the next launch starts with it.
		mPlayer.setEpgSize();

		preferenceHandler.setFontSizeRatio(fontSize);

	}
}
