/*
 * Robolectric tests drive MainActivity and the startingenroll enrollment screen against the server
 * replacement inherited from JobServer, using its helpers to open pickers, click rows, wait and
 * read the last enrollment request. Each test builds an activity, works its views, then checks
 * which activity was queued next, the latest toast or alert, and what the local database holds.
 * Enrolled state is written through DatabaseHandler, either directly, by enrolling, or by choosing
 * update later. It is read back by UserFunctions.isUserdatapresent and by MainActivity when it
 * decides, at launch, whether to stay or send the user to enrollment.
 */
package com.jaltanix.govtjobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanix.slidingmenu.adapter.DatabaseHandler;
import com.jaltanix.slidingmenu.adapter.UserFunctions;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the first-run enrollment screen, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobServer {
	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the next one or
	 * null; tests that only check use peekNextStartedActivity instead, which leaves it queued.
	 */
	private static String started(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchOpensEnrollmentThenAnEnrolledUserGetsTheMainScreen() {
		// With no stored user, the launch queues enrollment and finishes itself.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(startingenroll.class.getName(), started(first));
		assertTrue(first.isFinishing());

		// Writing a user row directly is enough for the next launch to stay on the main screen.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUserdata("Asha", "1", "6");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(next.isFinishing());
		assertNull(started(next));
		assertNotNull(next.findViewById(R.id.pager));
	}

	@Test
	public void enrollingSendsTheChoicesStoresTheUserAndOpensTheMainScreen() throws Exception {
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		clickRow(picker(screen.findViewById(R.id.txtenrollqualification)), 0);
		ListView locations = picker(screen.findViewById(R.id.txtlocation));
		// the server lists Kolkata, Jaipur, Pune, ...: the picker shows them sorted
		String[] shown = texts(locations, android.R.id.text1);
		// Sorting a clone lets the shown order be compared against the sorted order.
		String[] sorted = shown.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, shown);
		assertEquals("Agra", shown[0]);
		clickRow(locations, 0);
		assertEquals("B.Com", ((TextView) screen.findViewById(R.id.txtenrollqualification)).getText().toString());
		assertEquals("Agra", ((TextView) screen.findViewById(R.id.txtlocation)).getText().toString());
		((EditText) screen.findViewById(R.id.txtenrollname)).setText("Asha");

		screen.findViewById(R.id.btnenroll).performClick();
		// Enrollment completes asynchronously, so this waits until an activity is queued; peek
		// leaves it in place for started on the next line.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(screen));
		String sent = lastEnrollment();
		// The request body is matched by substring, so the exact "key": "value" spacing must match
		// what is sent.
		assertTrue(sent, sent.contains("\"username\": \"Asha\"") && sent.contains("\"qualification\": \"1\"")
				&& sent.contains("\"location\": \"6\""));
		HashMap<String, String> user = new UserFunctions().isUserdatapresent(screen);
		assertEquals("Asha", user.get("name"));
		assertEquals("6", user.get("location"));
	}

	@Test
	public void withTheServerDownNoStaleListIsShownAndEnrollingStaysOnTheForm() throws Exception {
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		clickRow(picker(screen.findViewById(R.id.txtlocation)), 0);
		// The qualification picker must open with no adapter rather than reuse a list from before.
		assertNull(failedPicker(screen.findViewById(R.id.txtenrollqualification)).getAdapter());

		((EditText) screen.findViewById(R.id.txtenrollname)).setText("Asha");
		((TextView) screen.findViewById(R.id.txtenrollqualificationid)).setText("1");
		// The click and the wait both run inside serverDown, so the enrollment request fails while
		// the server is unavailable.
		serverDown(() -> {
			screen.findViewById(R.id.btnenroll).performClick();
			waitFor(() -> "Enrollment failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertNull(shadowOf(screen).peekNextStartedActivity());
		// A null result means no user row was stored.
		assertNull(new UserFunctions().isUserdatapresent(screen));
	}

	@Test
	public void aFilteredPickSetsThePickedRowsId() throws Exception {
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		ListView locations = picker(screen.findViewById(R.id.txtlocation));
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.inputSearch)).setText("B");
		// Filtering is applied asynchronously; the letter B leaves two rows.
		waitFor(() -> locations.getAdapter().getCount() == 2);
		// Bengaluru, Bhopal: the second is Bhopal, the server's seventh location
		clickRow(locations, 1);
		assertEquals("Bhopal", ((TextView) screen.findViewById(R.id.txtlocation)).getText().toString());
		// The id follows the picked row's place in the server list, not its visible index 1 in the
		// filtered list.
		assertEquals("7", ((TextView) screen.findViewById(R.id.txtlocationid)).getText().toString());
	}

	@Test
	public void enrollChecksNameThenQualificationThenLocation() {
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		// Each click fills one more field, so the toast shows the checks run in order: name,
		// qualification, then location.
		screen.findViewById(R.id.btnenroll).performClick();
		assertEquals("Please enter the Name", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.txtenrollname)).setText("Asha");
		screen.findViewById(R.id.btnenroll).performClick();
		assertEquals("Please Enter Qualification", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.txtenrollqualificationid)).setText("1");
		screen.findViewById(R.id.btnenroll).performClick();
		assertEquals("Please Enter Location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void updateLaterIsStoredAndTheNextLaunchOpensTheMainScreen() {
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		screen.findViewById(R.id.btnupdatelater).performClick();
		assertEquals(MainActivity.class.getName(), started(screen));
		// The update later choice is stored, and the next launch stays instead of finishing.
		assertTrue(new DatabaseHandler(screen).isEnrollater());
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(next.isFinishing());
	}

	@Test
	public void offlineThePickersShowTheConnectionAlert() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before the screen is built makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		startingenroll screen = Robolectric.buildActivity(startingenroll.class).setup().get();
		// Offline, clicking the qualification field shows an alert instead of opening a picker.
		screen.findViewById(R.id.txtenrollqualification).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Please check internet connection", shadowOf(alert).getTitle().toString());
	}
}
