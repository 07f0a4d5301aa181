package com.jaltanix.govtjobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, with the server replacement running, and prints
 * each screen that shows and its texts: the first launch, then the main screen after "Update
 * Later" with the Bank Jobs section loaded. Run it as README says; the normal test run leaves it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	static final PrintStream out = System.out;

	@Test
	public void launch() throws Exception {
		// the app prints every server reply: keep those out of the screen's texts
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		JobServer.start();
		try {
			Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
			Activity first = Robolectric.buildActivity(startingenroll.class,
					shadowOf(launcher).getNextStartedActivity()).setup().get();
			show(first);
			out.println("-- tap \"Update Later\"");
			first.findViewById(R.id.btnupdatelater).performClick();
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					shadowOf(first).getNextStartedActivity()).setup().get();
			show(main);
			out.println("-- open the menu's \"Bank Jobs\"");
			main.displayView(1);
			JobServer.waitFor(() -> true);
			ListView jobs = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)).getListView();
			JobServer.waitFor(() -> jobs.getAdapter() != null);
			show(main);
		} finally {
			JobServer.stop();
			System.setOut(out);
		}
	}

	static void show(Activity screen) {
		out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.println("  --");
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				out.println("  [" + text.getHint() + "]");
			}
		}
	}
}
