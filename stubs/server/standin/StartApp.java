/*
 * The host's part of starting the app under Robolectric (README: the start command). It starts the
 * stand-in server, points the app's server fields at it, starts the manifest's launcher activity,
 * runs the main looper while the app's own threads work until the store screen is up, prints which
 * screen that is and what it lists, and writes a screenshot of each screen reached to
 * target/screens/. The normal test run does not run it:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"), Integer.getInteger("standin.port", 0)).start();
		try {
			server.pointApp();
			System.out.println("stand-in server at " + server.url());
			Activity logo = Robolectric.buildActivity(com.jalrorel.lib.LogoActivity.class).setup().get();
			screenshot(logo);
			Activity screen = Host.run(logo, a -> a instanceof com.dravatix.library.windowmanager.StoreActivity
					&& ((ListView) a.findViewById(com.dordalor.musicandtoys.R.id.list)).getChildCount() > 1, 60);
			// covers arrive from the app's own threads
			Host.run(screen, a -> false, 3);
			screenshot(screen);
			System.out.println("screen: " + screen.getClass().getSimpleName());
			View list = screen.findViewById(com.dordalor.musicandtoys.R.id.list);
			if (list instanceof ListView) {
				ListView listView = (ListView) list;
				for (int i = 0; i < listView.getChildCount(); i++) {
					View title = listView.getChildAt(i).findViewById(com.dordalor.musicandtoys.R.id.tv_title);
					if (title instanceof TextView) {
						System.out.println("  lists: " + ((TextView) title).getText());
					}
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
