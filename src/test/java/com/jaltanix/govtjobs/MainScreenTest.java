/*
 * Drives the main screen in Robolectric against the server replacement that JobServer runs. Each
 * test first stores "enroll later", so MainActivity skips the enrollment screen, then works the
 * menu sections, the search tabs, the job page, enrollment and rating through their views. The
 * helpers open sections the way a user would, find the pager's tab fragments by their
 * "android:switcher:" tag, and drive paging by calling a list fragment's scroll listener directly.
 * The expected ids, counts and texts follow the data the server replacement serves.
 */
package com.jaltanix.govtjobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.jaltanix.servicehandlers.Const;
import com.jaltanix.servicehandlers.ServiceHandler;
import com.jaltanix.slidingmenu.adapter.DatabaseHandler;
import com.jaltanix.slidingmenu.adapter.UserFunctions;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's sections and the job page, for a user who chose "update later", against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends JobServer {
	/**
	 * Set by open(), which each test that uses the main screen calls first.
	 */
	MainActivity main;

	@Before
	public void launch() {
		// Without this row MainActivity.onCreate would start startingenroll and finish, since no
		// user is stored.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).enrollater("yes");
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so the drawer, pager, tabs
		// and displayView(0) are ready on return.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Chooses the menu's section at position and returns what the frame shows. */
	private Fragment section(int position) throws InterruptedException {
		// The home item toggles the drawer, so this opens it only because displayView hides it
		// after every choice, as the check below confirms.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, main.mDrawerList.getVisibility());
		// The row click reaches the drawer's item listener, which calls displayView with the same
		// position.
		clickRow(main.mDrawerList, position);
		// the section is shown before anything it posts can run, so no page has come yet
		main.getFragmentManager().executePendingTransactions();
		assertEquals(View.GONE, main.mDrawerList.getVisibility());
		// Position 0 removes the frame's fragment, so Search Jobs returns null here.
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private Swipeforkeyword tab(int position) throws InterruptedException {
		// The pager builds a tab's fragment on a later pass, so the looper runs until the fragment
		// manager holds it under that tag.
		main.viewPager.setCurrentItem(position);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + position) != null);
		return (Swipeforkeyword) main.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + position);
	}

	/** Scrolls the list to its last row, then drags it there: the scroll state changes twice. */
	private static void scrollToEnd(AbsListView.OnScrollListener fragment, ListView list) throws InterruptedException {
		// An empty list has no last row to select; then only the two state changes are sent, which
		// is how the tests reach the end before the first page.
		if (rows(list) > 0) {
			list.setSelection(rows(list) - 1);
			waitFor(() -> true);
		}
		// The listener is called directly with touch scroll, then idle, as a drag that stops at
		// the last row would report it.
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as zero rows, so the waits can poll before the first
		// page arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private String openedJob() {
		Intent next = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each opened job is read once.
		assertEquals(JobDescriptionPage.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("id");
	}

	@Test
	public void theMenuShowsEachSection() throws Exception {
		open();
		// Right after launch Search Jobs shows: the pager is visible and the action bar is in tab
		// mode.
		assertEquals(View.VISIBLE, main.viewPager.getVisibility());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, main.getActionBar().getNavigationMode());
		Class<?>[] sections = { BankJobs.class, DefenseJobs.class, ResearchJobs.class, Enrollnow.class,
				RateUsFragemnt.class };
		// Menu position i + 1 gives the ith class here, as displayView's switch maps it, and the
		// title comes from the same index of the string array.
		for (int i = 0; i < sections.length; i++) {
			assertEquals(sections[i], section(i + 1).getClass());
			assertEquals(View.GONE, main.viewPager.getVisibility());
			assertEquals(main.getResources().getStringArray(R.array.nav_drawer_items)[i + 1], main.getTitle());
		}
		// Going back to position 0 removes the frame's fragment and shows the pager again.
		assertNull(section(0));
		assertEquals(View.VISIBLE, main.viewPager.getVisibility());
	}

	/**
	 * The first page comes through Volley, the next at the end of the list, once however often the
	 * scroll state changes; a row opens its job. Returns the list of the view made again.
	 */
	private ListView listsJobs(int position, int firstId) throws Exception {
		open();
		ListFragment jobs = (ListFragment) section(position);
		ListView list = jobs.getListView();
		// The bar's hiding marks the first page as handled, not just its rows arriving.
		View loading = jobs.getView().findViewById(R.id.prgbarsearchjobs);
		// before the first page has come, the end of the list asks for nothing
		scrollToEnd((AbsListView.OnScrollListener) jobs, list);
		waitFor(() -> rows(list) > 0 && loading.getVisibility() == View.GONE);
		// Pages here are ten jobs and each category has 12, so the next page adds 2: bank runs 101
		// to 112, defence 113 to 124, research 125 to 136.
		assertEquals(10, rows(list));
		// The adapter kept here must still count 10 after the next page, showing the rows already
		// on screen were not changed in place.
		ListAdapter shown = list.getAdapter();
		scrollToEnd((AbsListView.OnScrollListener) jobs, list);
		waitFor(() -> rows(list) >= 12);
		// settle waits for every background task started so far, so a duplicate page request would
		// have added rows before the count is checked.
		settle();
		assertEquals(12, rows(list));
		// the rows on screen did not change under the list while the page was fetched
		assertEquals(10, shown.getCount());
		// After the page is appended the list stays scrolled down rather than jumping back to the
		// top.
		assertTrue(list.getFirstVisiblePosition() > 0);
		String[] ids = texts(list, R.id.txtjobid);
		assertEquals(String.valueOf(firstId), ids[0]);
		// Ids run consecutively from firstId: for bank, row 0 is 101 and row 11 is 112, and the
		// set check shows all 12 differ.
		assertEquals(String.valueOf(firstId + 11), ids[11]);
		assertEquals(12, new HashSet<>(Arrays.asList(ids)).size());
		clickRow(list, 11);
		assertEquals(ids[11], openedJob());

		// the view made again keeps the rows, and its end finds no more
		main.getFragmentManager().beginTransaction().detach(jobs).commitNow();
		// Attaching again makes the fragment build a new view, so this list's rows must come from
		// what the fragment kept.
		main.getFragmentManager().beginTransaction().attach(jobs).commitNow();
		ListView again = jobs.getListView();
		scrollToEnd((AbsListView.OnScrollListener) jobs, again);
		// Any request the scroll started finishes before the count is checked.
		settle();
		assertEquals(12, rows(again));
		return again;
	}

	@Test
	public void bankJobsPageOnAndOpenAJob() throws Exception {
		listsJobs(1, 101);
	}

	@Test
	public void defenceJobsPageOnAndOpenAJob() throws Exception {
		listsJobs(2, 113);
	}

	@Test
	public void researchJobsPageOnAndOpenAJob() throws Exception {
		// the third job has no location, the fourth two
		String[] locations = texts(listsJobs(3, 125), R.id.location);
		assertEquals("", locations[2]);
		assertEquals("Nagpur, Delhi", locations[3]);
	}

	@Test
	public void keywordSearchListsMatchesAndMoreJobsAppendsTheNextPage() throws Exception {
		open();
		Swipeforkeyword search = tab(0);
		View view = search.getView();
		ListView list = search.getListView();
		((EditText) view.findViewById(R.id.inputSearch)).setText("Bank");
		// The search button sends the typed keyword, and the first ten matches fill the list.
		view.findViewById(R.id.btnspecificsearchkeyword).performClick();
		waitFor(() -> rows(list) == 10);
		// More Jobs appends the next page's two matches, giving 12.
		view.findViewById(R.id.btnmorejobs).performClick();
		waitFor(() -> rows(list) == 12);
		String[] companies = texts(list, R.id.companyname);
		for (String company : companies) {
			// Each match's company names Bank, so the keyword reached the server's search.
			assertTrue(company, company.contains("Bank"));
		}
		assertEquals(12, new HashSet<>(Arrays.asList(texts(list, R.id.txtjobid))).size());
		clickRow(list, 0);
		// The first bank match is job 101, the same first bank job that the job list tests see.
		assertEquals("101", openedJob());

		// a new search starts from its first page; the end of the list asks for the next one once
		view.findViewById(R.id.btnspecificsearchkeyword).performClick();
		// Ten rows again, not 12, shows the new search replaced the appended rows.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(search, list);
		waitFor(() -> rows(list) >= 12);
		// settle catches any second page request from the end of the list; one request leaves
		// exactly 12.
		settle();
		assertEquals(12, rows(list));
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void searchAsksForAKeywordAndSaysWhenNothingMatches() throws Exception {
		open();
		Swipeforkeyword search = tab(0);
		View view = search.getView();
		// the end of the list before any search: nothing to page, and no load is left hanging
		scrollToEnd(search, search.getListView());
		// Once the tasks finish, the small load-more bar must be hidden again even though the
		// search handler returns null for a null keyword.
		settle();
		assertEquals(View.GONE, view.findViewById(R.id.prgloadmoresmall).getVisibility());
		// With the field empty the button only shows this toast, checked at once without waiting.
		view.findViewById(R.id.btnspecificsearchkeyword).performClick();
		assertEquals("Please Enter the keyword for search", ShadowToast.getTextOfLatestToast());
		((EditText) view.findViewById(R.id.inputSearch)).setText("Astronaut");
		// No job matches this keyword; the toast's text covers both an empty result and no
		// connection.
		view.findViewById(R.id.btnspecificsearchkeyword).performClick();
		waitFor(() -> "Please enter proper keyword / Check your internet connectivity"
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(search.getListView()));
	}

	@Test
	public void locationSearchListsTheJobsOfThatLocation() throws Exception {
		open();
		// Selecting the action bar tab moves the pager through onTabSelected; tab(1) then waits
		// for that page's fragment.
		main.getActionBar().setSelectedNavigationItem(1);
		Swipeforkeyword search = tab(1);
		// The location tab is the keyword fragment's subclass, changing only the hint and the
		// search field sent to the server.
		assertTrue(search instanceof Swipeforlocation);
		View view = search.getView();
		ListView list = search.getListView();
		((EditText) view.findViewById(R.id.inputSearch)).setText("Pune");
		view.findViewById(R.id.btnspecificsearchkeyword).performClick();
		waitFor(() -> rows(list) > 0);
		// The server's data has three jobs in Pune, and each row shows only that location.
		assertEquals(Arrays.asList("Pune", "Pune", "Pune"), Arrays.asList(texts(list, R.id.location)));
		clickRow(list, 0);
		assertNotNull(openedJob());
	}

	@Test
	public void theJobPageLoadsTheJobAndItsLinksAndHomeLeaveIt() {
		// The page needs only the job id as the "id" extra; no main screen is running.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDescriptionPage.class).putExtra("id", "105");
		JobDescriptionPage page = Robolectric.buildActivity(JobDescriptionPage.class, intent).setup().get();
		WebView web = page.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The WebView loads the job page address with a fixed tracking query after the id.
		assertEquals(Const.jobsMobile + "105?src=govtjobapp&utm_source=govtapp&utm_medium=app&utm_campaign=joblist", url);
		// Fetching the same address directly shows the server returns that job's page; job 105 is
		// a Cashier post.
		assertTrue(new ServiceHandler().makeServiceCall(url, ServiceHandler.GET).contains("<h1>Cashier</h1>"));

		// True means the WebView does not load the link itself; the page starts an ACTION_VIEW
		// intent for it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://canarabank.com"));
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://canarabank.com", link.getDataString());

		// Home on the job page starts MainActivity.
		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void enrollNowShowsTheFormThenTheAppliedPanel() throws Exception {
		open();
		View view = section(4).getView();
		// With no stored user the section opens on the image panel, and the form stays hidden
		// until Enroll Now is tapped.
		assertEquals(View.VISIBLE, view.findViewById(R.id.linearlytforimage).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.linearlytfordata).getVisibility());
		view.findViewById(R.id.btnenrollnow).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.linearlytfordata).getVisibility());

		// Each picker fetches its list from the server into a dialog; row 2 of the qualifications
		// is sent as "3".
		clickRow(picker(view.findViewById(R.id.txtenrollqualification)), 2);
		clickRow(picker(view.findViewById(R.id.txtlocation)), 0);
		((EditText) view.findViewById(R.id.txtenrollname)).setText("Ravi");
		view.findViewById(R.id.btnenroll).performClick();
		// The applied panel appears only after the server's reply, so the looper runs until then.
		waitFor(() -> view.findViewById(R.id.linerlytforapplied).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view.findViewById(R.id.linearlytfordata).getVisibility());
		// The server replacement appends each enrollment as a JSON line to the temporary file
		// JobServer gave it.
		String sent = lastEnrollment();
		assertTrue(sent, sent.contains("\"username\": \"Ravi\"") && sent.contains("\"qualification\": \"3\""));
		// Enrolling also stores the user on the device, which UserFunctions reads back.
		assertEquals("Ravi", new UserFunctions().isUserdatapresent(main).get("name"));

		// with a stored user the section opens on the applied panel; "edit" shows the form again
		View again = section(4).getView();
		// The applied panel shows once the stored user is found, so it is awaited rather than
		// checked at once.
		waitFor(() -> again.findViewById(R.id.linerlytforapplied).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.editenrolldata).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.linearlytfordata).getVisibility());

		// after the location list, a failed qualification fetch shows no list rather than the locations
		clickRow(picker(again.findViewById(R.id.txtlocation)), 0);
		// failedPicker stops the server for this fetch and starts it again afterwards, so later
		// tests still have it.
		assertNull(failedPicker(again.findViewById(R.id.txtenrollqualification)).getAdapter());
	}

	@Test
	public void rateUsPromptsWithoutStarsAndOpensTheStoreFromThreeAndAHalf() throws Exception {
		open();
		View view = section(5).getView();
		RatingBar stars = view.findViewById(R.id.rateinside);
		View submit = view.findViewById(R.id.btnratingsubmit);
		// With no stars, submitting only asks for a rating.
		submit.performClick();
		assertEquals("Please select 5 stars and rate us", ShadowToast.getTextOfLatestToast());

		// Three stars is below the store threshold: a thanks toast and no activity started.
		stars.setRating(3.0f);
		submit.performClick();
		assertEquals("Thanks for the Feedback", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// At three and a half stars the store page for this app's package opens.
		stars.setRating(3.5f);
		submit.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("id=com.jaltanix.govtjobs"));
	}

	@Test
	public void offlineEveryScreenShowsTheNoConnectionDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what ConnectionDetector reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		Swipeforkeyword search = tab(0);
		// On the search tab the no-connection dialog comes at the end of the list, where it would
		// page.
		scrollToEnd(search, search.getListView());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		// Sections 1 to 4 each show a new dialog of their own; Rate Us is not checked.
		for (int position = 1; position <= 4; position++) {
			section(position);
			assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
			shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDescriptionPage.class).putExtra("id", "105");
		JobDescriptionPage page = Robolectric.buildActivity(JobDescriptionPage.class, intent).setup().get();
		// The job page shows its own dialog and loads nothing into its WebView.
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void displayMessageBroadcastsTheMessage() {
		// The message goes out as a broadcast with the text as an extra; it is the first broadcast
		// the application sends in this test.
		CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "New jobs");
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.getAction());
		assertEquals("New jobs", sent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
