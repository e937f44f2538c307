/*
 * Starts a local HTTP server on a free port over a temporary copy of stubs/server/data, and points
 * the app's server preferences at it. The server class is found by name and started reflectively.
 * Each test makes one in setUp and stops it in tearDown. Because data is a copy, a test may edit
 * files such as users.tsv or update.tsv without touching the source tree. The static helpers drive
 * Robolectric's main looper, so dialogs and results posted from background work appear between
 * assertions.
 */
package net.milavio.pqms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stand-in back end (stubs/server) on a free port, serving a copy of its data, with the app
 * pointed at it; and the few steps the tests share: waiting for background work, answering
 * dialogs.
 */
class Backend {
	final Path data;
	final Path out;
	final HttpServer server;

	Backend() throws Exception {
		data = Files.createTempDirectory("stub-data");
		out = Files.createTempDirectory("stub-out");
		// This path is relative to the working directory, so the tests must run from the folder
		// that holds stubs.
		Path source = Paths.get("stubs/server/data");
		// Files.walk yields a directory before its contents, so each target folder exists before
		// its files are copied into it.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		// Port 0 lets the system choose a free port, and the real port is read back from
		// getAddress below. The static start(int, Path, Path) is looked up by class name and
		// invoked with the data and output folders.
		server = (HttpServer) Class.forName("StubServer").getMethod("start", int.class, Path.class, Path.class).invoke(null, 0, data, out);
		// The app's server setting, as the Settings dialog stores it.
		MobizPrefUtils prefs = new MobizPrefUtils(RuntimeEnvironment.getApplication());
		prefs.putString("SERVER_ADDR_URL", "127.0.0.1");
		prefs.putString("SERVER_PORT", String.valueOf(server.getAddress().getPort()));
		prefs.putBoolean("HTTPS", false);
	}

	/**
	 * Returns whatever the server last wrote to received.txt in the output folder, or an empty
	 * string when it has written nothing.
	 */
	String received() throws IOException {
		Path file = out.resolve("received.txt");
		return Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : "";
	}

	/** Runs one statement on the app's database. */
	static void sql(Context context, String sql, Object... args) {
		// A fresh helper is opened and closed for each statement, so no database handle stays open
		// between test steps.
		DBHelper helper = new DBHelper(context);
		helper.getWritableDatabase().execSQL(sql, args);
		helper.close();
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 seconds. With a 20 ms pause per round, that is roughly a thousand
		// checks.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs every task posted to the main thread, such as results handed back from
			// background threads, before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause lets threads outside the main looper, such as the server's, make progress.
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no progress dialog shows: the background tasks have ended. */
	static void waitForProgress() {
		// A dismissed progress dialog can stay in the shown list, so isShowing is checked as well.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Waits for a showing alert whose message contains the text, and returns it. */
	static AlertDialog dialog(String text) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into text, so contains never throws on a dialog
			// that has no message.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs work the click posted, such as a dismiss or a following
		// dialog, before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void yes(String text) {
		click(dialog(text), DialogInterface.BUTTON_POSITIVE);
	}
}
