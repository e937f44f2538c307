/*
 * Launches the activity that the manifest names as launcher, after pointing the app's server
 * preferences at localhost over plain HTTP. It then renders the laid-out window to a PNG file.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import net.milavio.common.MobizPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher does, with Robolectric standing in for Android: the
 * server setting points at the stand-in back end on this machine (-Dserver.port, 8080 unless
 * given), and the screen is written to target/start.png. Run it as the README says; it is not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MobizPrefUtils prefs = new MobizPrefUtils(context);
		// These three preferences are set before any activity starts, so the first request already
		// goes to localhost on the chosen port without HTTPS.
		prefs.putString("SERVER_ADDR_URL", "localhost");
		prefs.putString("SERVER_PORT", System.getProperty("server.port", "8080"));
		prefs.putBoolean("HTTPS", false);

		// The launch intent is looked up from the manifest, so the activity class is never written
		// in the code.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the full start-up, so the window is laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out under the @Config qualifiers; at mdpi
		// one dp is one pixel.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// For PNG the quality value of 100 has no effect; compress returns false if writing
			// fails.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println(activity.getClass().getSimpleName() + " started; its screen is in target/start.png");
	}
}
