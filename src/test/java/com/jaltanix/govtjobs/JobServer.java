package com.jaltanix.govtjobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the server replacement from stubs/ on the port that Const names, around each
 * test class that extends it, and waits for the app's background work while the main looper runs.
 */
public abstract class JobServer {
	static Process server;
	static File enrollments;

	@BeforeClass
	public static void start() throws Exception {
		if (answers()) {
			throw new IllegalStateException("port 8642 is in use: stop the server that runs there");
		}
		enrollments = File.createTempFile("enrollments", ".jsonl");
		server = new ProcessBuilder("python3", "stubs/server/server.py", "8642", enrollments.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && server.isAlive(); i++) {
			if (answers()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("the job server did not start");
	}

	private static boolean answers() {
		try {
			return ((HttpURLConnection) new URL("http://localhost:8642/api/locations").openConnection())
					.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterClass
	public static void stop() throws InterruptedException {
		server.destroy();
		server.waitFor();
		enrollments.delete();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the server stopped, then starts it again. */
	static void serverDown(Steps steps) throws Exception {
		stop();
		try {
			steps.run();
		} finally {
			start();
		}
	}

	/** The last enrollment that the server stored, as its JSON line. */
	static String lastEnrollment() throws Exception {
		List<String> lines = Files.readAllLines(enrollments.toPath());
		return lines.get(lines.size() - 1);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the background tasks started so far, then runs what they left for the main looper. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		waitFor(() -> true);
	}

	/** Clicks a list's row as a tap would, with the row's view. */
	static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		list.performItemClick(row, position, adapter.getItemId(position));
	}

	/** The rows' texts of the view with the given id, row by row. */
	static String[] texts(ListView list, int id) {
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
		}
		return texts;
	}

	/** Taps the picker, waits for the server's list in its dialog and returns that list. */
	static ListView picker(View picker) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		picker.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getAdapter() != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
	}

	/** Taps the picker while the server is down and returns its dialog's list once the fetch is over. */
	static ListView failedPicker(View picker) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		serverDown(() -> {
			picker.performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != before);
			settle();
		});
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
	}
}
