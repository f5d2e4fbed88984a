package galsabex.sohutv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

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
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(new File(activity.getApplicationInfo().dataDir, "databases/TVInfo.db").isFile());
	}
}
