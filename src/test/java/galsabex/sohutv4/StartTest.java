/*
 * Robolectric tests of what the app shows and sets up when it starts. They check that the main
 * screen lists six channels and is saved as a PNG. They check that the bundled TVInfo.db is copied
 * again only when the stored DBVERSION preference differs from the bundled one. They check that a
 * processor without the soft decoder falls back to the system player.
 */
package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * NATIVE graphics mode makes root.draw paint real pixels, so the saved PNG shows the screen
 * instead of a blank bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	/** The start: the main screen, saved as target/screen.png for a person to look at. */
	@Test
	public void showsMainScreen() throws Exception {
		start(true);
		assertEquals("直播电视 版本 4.0",
				((TextView) view(R.id.welcometext)).getText().toString());
		assertEquals(6, channelList().getAdapter().getCount());
		assertEquals(View.VISIBLE, view(R.id.listlayout).getVisibility());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws on a width or
		// height of 0, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(new File(activity.getApplicationInfo().dataDir, "databases/TVInfo.db").isFile());
	}

	@Test
	public void theBundledDatabaseIsCopiedOnlyWhenItsVersionChanges() throws Exception {
		start(true);
		File db = activity.getDatabasePath("TVInfo.db");
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, 0);
		// Deleting channel 6 and restarting shows whether the copy runs again: 5 channels means
		// the bundled database was not recopied, because its version matched.
		sql.execSQL("delete from tvlist where id = 6");
		sql.close();
		restart();
		assertEquals(5, channelList().getAdapter().getCount());
		// An older stored version forces the copy: after restart the preference holds the bundled
		// 20261217 and all six channels are back.
		prefs().edit().putString("DBVERSION", "20200101").commit();
		restart();
		assertEquals("20261217", prefs().getString("DBVERSION", ""));
		assertEquals(6, channelList().getAdapter().getCount());
	}

	@Test
	public void withoutASoftDecoderTheSystemPlayerIsUsed() throws Exception {
		// Reporting "mips" as the only supported ABI makes start show the no-soft-decode dialog
		// and keep the system VideoView in front.
		ShadowBuild.setSupportedAbis(new String[] { "mips" });
		start(true);
		assertEquals("本机处理器不支持软解，将使用系统播放器。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, activity.system_VideoView.getVisibility());
		assertEquals(View.GONE, activity.ff_VideoView.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		// Grid item 4 of the menu asks for the soft decoder; the notice refuses it and the system
		// view stays visible.
		clickGrid(R.id.gridView3, 4);
		assertEquals("本机不能使用软解", notice());
		assertEquals(View.VISIBLE, activity.system_VideoView.getVisibility());
	}
}
