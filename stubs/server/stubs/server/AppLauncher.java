/*
 * The start: does the host's part of launching the app, as Android's launcher would, under Robolectric.
 * It starts the backend replacement on 127.0.0.1 (a free port), points the app at it (system property
 * thinktank.server), starts StartActivity through the manifest's TApplication, lets the splash run into
 * MainActivity, prints what the screen shows and writes a PNG of it to target/screen-main.png.
 * Run it with the README's start command; it is not one of the tests.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.main.MainActivity;
import com.ralvomex.thinktank.activity.main.StartActivity;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		BackendServer server = new BackendServer(0).start();
		System.setProperty("thinktank.server", server.address());
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			Intent next = null;
			for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end;) {
				idle();
				next = shadowOf(start).getNextStartedActivity();
			}
			if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
				throw new AssertionError("the splash did not open MainActivity: " + next);
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_radiogroup_content);
			ListView list = null;
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle()) {
				View v = main.findViewById(R.id.lv_content);
				list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : null;
				if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2) {
					break;
				}
			}
			StringBuilder out = new StringBuilder("Tabs:");
			for (int i = 0; i < tabs.getChildCount(); i++) {
				out.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
			}
			out.append("\nHeadlines of the first channel:");
			for (int i = 0; list != null && i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof NewsSimpleInfo) {
					out.append("\n  ").append(((NewsSimpleInfo) item).title);
				}
			}
			System.out.println(out);
			View root = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream png = new FileOutputStream("target/screen-main.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("Screen written to target/screen-main.png");
		} finally {
			server.stop();
		}
	}

	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}
}
