package com.jaltanix.govtjobs;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaltanix.servicehandlers.AppController;
import com.jaltanix.servicehandlers.Const;
import com.jaltanix.servicehandlers.ServiceHandler;
import com.jaltanix.servicehandlers.ServiceHandlerforBank;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists bank jobs. The first page is fetched through Volley and parsed in GetContacts. Each later
 * page is fetched by GetMorejobs when a scroll event finds the last row visible.
 */
public class BankJobs extends ListFragment implements AbsListView.OnScrollListener, Animation.AnimationListener{
	ListView lv;
	ProgressBar probig,proforsmallloads;
	/**
	 * Shared by both parsing tasks. It collects "name, " for each course of the current row and
	 * must be reset to "" once the row is stored.
	 */
	String jsonStr,eleigiblecoursenames = "";
	String jobid, locname, companyname;
	Handler handlers;
	Button loadmorejobs;
	ArrayList<HashMap<String, String>> contactList;
	private static final String TAG_JOB_ID = "id";
	private static final String TAG_JOB_POSTION = "job_position";
	private static final String TAG_LAST_DATE = "last_date";
	private static final String TAG_lOCATION = "location";
	private static final String TAG_LOCATION_NAME = "name";
	private static final String TAG_ELIGIBLE_COURSE = "eligible_courses";
	private static final String TAG_ELIGIBLE_COURSE_NAME = "name";
	private static final String TAG_COMPANY = "company";
	private static final String TAG_COMPANY_URL = "url";
	private static final String TAG_COMPANY_NAME = "name";
	private static final String TAG_CATEGORY_SLUG = "category_slug";
	private static final String TAG_HIRING_PROCESS = "hiring_process";
	private static final String TAG_COMPANY_ID = "id";
	private static final String TAG_DATA = "data";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_GENDER = "gender";
	JSONArray data = null;
	JSONArray skill_slug = null;
	JSONArray location = null;
	JSONArray eligible_courses = null;
	JSONArray hiring_process = null;
	private ProgressDialog pDialog;
	String jobandskills = null;
	AlertDialog.Builder alertDialogfornointernet;
	Animation animationlist;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	int counter = 0;
	int currentFirstVisibleItem, currentScrollState, currentVisibleItemCount, currentTotalItemCount,setupoffset;
	// true while a page is being fetched, so the end of the list asks for the next page only once
	Boolean isLoading = false;
		/**
		 * onCreate runs before this, but the first load is posted to handlers. probig must be
		 * assigned here before that posted runnable runs.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_bank_jobs,
					container, false);
			probig = (ProgressBar) rootView.findViewById(R.id.prgbarsearchjobs);
			proforsmallloads = (ProgressBar) rootView.findViewById(R.id.prgloadmoresmall);
			
			animationlist = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
			animationlist.setAnimationListener(this);
			  // Look up the AdView as a resource and load a request.
			  AdView mAdView = (AdView) rootView.findViewById(R.id.adView3);
			  AdRequest adRequest = new AdRequest.Builder().build();
			  mAdView.loadAd(adRequest);
			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			cd = new ConnectionDetector(getActivity());
			handlers = new Handler();
			contactList = new ArrayList<HashMap<String, String>>();
			// Connectivity is checked once here. loadoffset reuses this result for every later
			// page.
			isInternetPresent = cd.isConnectingToInternet(); 
			if(isInternetPresent){
			loadjobs();
			}else{
				nointernet();
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// getListView works only once the view exists, so the list listeners are attached here
			// rather than in onCreate.
			lv = getListView();
			lv.setOnScrollListener(this);
			// To pass the JobID for Detailed Page
			// Launching new screen on Selecting Single ListItem
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The id comes from the txtjobid view that SimpleAdapter fills from
					// TAG_JOB_ID. The row layout must keep that view for this lookup to work.
					String jobidss = ((TextView) view.findViewById(R.id.txtjobid))
							.getText().toString();
					// Starting single item details
					Intent in = new Intent(view.getContext(),
							JobDescriptionPage.class);
					// sending Jobid to next Activity
					in.putExtra(TAG_JOB_ID, jobidss);

					// Showing the Job details
					view.getContext().startActivity(in);
					// Transition Effects
					
					getActivity().overridePendingTransition(R.anim.hold,
							R.anim.enter);

				}
			});
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (probig.isEnabled()) {
				probig.setVisibility(View.GONE);
			}
		}

		/**
		 * On success the response text is stored in jsonStr and parsed off the main thread. An error
		 * hides probig and shows the no_internet dialog.
		 */
		public void makeJsonObjReq() {
			try {
				String tag_json_obj = "json_obj_req";
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
						Const.URL_BANKJOBS_OBJECT, null,
						new Response.Listener<JSONObject>() {
							
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								jsonStr=response.toString();
								new GetContacts().execute();
							
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.d("TAG", "Error: " + error.getMessage());
								probig.setVisibility(View.GONE);
								isLoading = false;
								// the dialog needs the activity, which a section left meanwhile no longer has
								if (isAdded()) {
									nointernet();
								}
							}
						});
				
				// A NullPointerException from queueing is printed and swallowed, so no request is
				// sent and nothing else reports it.
				try {
					AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}

		/**
		 * The thread only posts back to handlers, which was created on the main thread in
		 * onCreate. The visibility change and the request both run there.
		 */
		private void loadjobs() {
			isLoading = true;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					handlers.post(new Runnable() {
						@Override
						public void run() {
							probig.setVisibility(View.VISIBLE);
							makeJsonObjReq();
						}
					});
				}
			};
			new Thread(run).start();
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		// Async Task To parse the json fetched by Volley
		private class GetContacts extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
				// With no response text the list is left unchanged. onPostExecute still rebuilds
				// the adapter from it.
				if (jsonStr != null) {
					try {

						// A JSONException on any row ends the loop. Rows added before it stay in
						// contactList.
						JSONObject jsonObj = new JSONObject(jsonStr);

						// Getting JSON Array node

						data = jsonObj.getJSONArray(TAG_DATA);

						// looping through All Contacts
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							//Job's Position
							String jobpostion = c.getString(TAG_JOB_POSTION);
							//Last Date of the job
							String lastdate = c.getString(TAG_LAST_DATE);
							//job id
							jobid = c.getString(TAG_JOB_ID);
							Log.d("jobid: ", "> " + jobid);
							// Category Name
							JSONArray category = c.getJSONArray(TAG_CATEGORY_SLUG);
							Log.d("category: ", "> " + category);
							// Location Name
							JSONArray location = c.getJSONArray(TAG_lOCATION);
							Log.d("location: ", "> " + location);
							
							// The row shows every location, joined by ", ". An empty array gives "".
							locname = "";
							for (int loc = 0; loc <location.length();loc++){
								JSONObject locavalues = location.getJSONObject(loc);
								//Location Name
								locname += (loc > 0 ? ", " : "") + locavalues.getString(TAG_LOCATION_NAME);
							}
							//Eligible Courses
							JSONArray eligiblecourses = c.getJSONArray(TAG_ELIGIBLE_COURSE);
							Log.d("eligiblecourses: ", "> " + eligiblecourses);
							// Each name is followed by ", ". For [{"name":"B.Com"},{"name":"MBA"}]
							// this gives "B.Com, MBA, ", and an empty array gives "".
							for(int courses=0;courses<eligiblecourses.length();courses++){
								JSONObject coursevalues = eligiblecourses.getJSONObject(courses);
								//Course Name
								eleigiblecoursenames += coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
								eleigiblecoursenames += ", ";
							}
							// Selection Process
							JSONArray hiringprocess = c.getJSONArray(TAG_HIRING_PROCESS);
							Log.d("hiringprocess: ", "> " + hiringprocess);
							// Getting company's Details
							JSONObject companydetails = c.getJSONObject(TAG_COMPANY);
							// Company's Url
							String companyurl = companydetails.getString(TAG_COMPANY_URL);

							// Company's Name
							companyname = companydetails.getString(TAG_COMPANY_NAME);
							Log.d("companyname: ", "> " + companyname);

							// tmp hash map for single contact
							HashMap<String, String> contact = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							
							contact.put(TAG_COMPANY_NAME, companyname);
							contact.put(TAG_ELIGIBLE_COURSE, eleigiblecoursenames);
							// Must follow the put, or the next row would start with this row's
							// courses.
							eleigiblecoursenames = "";
							contact.put(TAG_JOB_POSTION, jobpostion);
							contact.put(TAG_LAST_DATE, lastdate);
							contact.put(TAG_lOCATION, locname);
							contact.put(TAG_JOB_ID, jobid);

							// adding contact to contact list
							contactList.add(contact);
						}
					} catch (JSONException e) {
						// the row that failed must not pass its courses on to the next one
						eleigiblecoursenames = "";
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Hide the progress bar
				try {
					probig.setVisibility(View.GONE);
					// The key array and id array pair up by position, so both must keep the same
					// length and order.
					ListAdapter adapter = new SimpleAdapter(getActivity(),
							contactList, R.layout.list_item, new String[] {
									TAG_COMPANY_NAME, TAG_JOB_POSTION,
									TAG_LAST_DATE, TAG_ELIGIBLE_COURSE,
									TAG_lOCATION, TAG_JOB_ID }, new int[] {
									R.id.companyname, R.id.jobpostion, R.id.lastdate,
									R.id.qualification, R.id.location, R.id.txtjobid });
					lv.setAnimation(animationlist);
					setListAdapter(adapter);
					isLoading = false;
					// The row count becomes the offset of the next page. With 20 rows loaded, the
					// next call is loadmorejobs(20, ServiceHandler.GET).
					setupoffset  = adapter.getCount();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		/**
		 * Uses the connectivity result stored in onCreate, not a fresh check.
		 */
		private void loadoffset() {
			if(isInternetPresent)
			new GetMorejobs().execute();
			else{
				nointernet();
			}
		}
		
		/**
		 * Shows the no_internet layout. Okay closes the dialog and finishes the host activity.
		 */
		public void nointernet() {
			LayoutInflater li = LayoutInflater.from(getActivity());
			View promptsView = li.inflate(R.layout.no_internet, null);

			alertDialogfornointernet = new AlertDialog.Builder(getActivity());

			// set no_internet layout to alertdialog builder
			alertDialogfornointernet.setView(promptsView);

			// Add the buttons
			alertDialogfornointernet.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, close
							// current activity

							dialog.dismiss();
							getActivity().finish();
						}
					});

			// show alert dialog
			alertDialogfornointernet.show();
		}
			
		//Method to Load more jobs
		private class GetMorejobs extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				proforsmallloads.setVisibility(View.VISIBLE);
				isLoading = true;
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// Creating service handler class instance
				// The page is added to a copy: the list on screen must not change off the main thread.
				contactList = new ArrayList<HashMap<String, String>>(contactList);
				ServiceHandlerforBank sh = new ServiceHandlerforBank();

				// Making a request to url and getting response
				String jsonStr = sh.loadmorejobs(setupoffset, ServiceHandler.GET);

				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);

						// Getting JSON Array node

						data = jsonObj.getJSONArray(TAG_DATA);

						// looping through All Contacts
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							
							// Job's Position
							String jobpostion = c.getString(TAG_JOB_POSTION);
							// Last Date of the job
							String lastdate = c.getString(TAG_LAST_DATE);
							// job id
							jobid = c.getString(TAG_JOB_ID);
							Log.d("jobid: ", "> " + jobid);
							// Category Name
							JSONArray category = c.getJSONArray(TAG_CATEGORY_SLUG);
							Log.d("category: ", "> " + category);
							// Location Name
							JSONArray location = c.getJSONArray(TAG_lOCATION);
							Log.d("location: ", "> " + location);
							
							locname = "";
							for (int loc = 0; loc < location.length(); loc++) {
								JSONObject locavalues = location.getJSONObject(loc);
								// Location Name
								locname += (loc > 0 ? ", " : "") + locavalues.getString(TAG_LOCATION_NAME);
							}
							// Eligible Courses
							JSONArray eligiblecourses = c.getJSONArray(TAG_ELIGIBLE_COURSE);
							Log.d("eligiblecourses: ", "> " + eligiblecourses);
							for (int courses = 0; courses < eligiblecourses.length(); courses++) {
								JSONObject coursevalues = eligiblecourses.getJSONObject(courses);
								// Course Name
								eleigiblecoursenames += coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
								eleigiblecoursenames += ", ";
							}
							// Selection Process
							JSONArray hiringprocess = c.getJSONArray(TAG_HIRING_PROCESS);
							Log.d("hiringprocess: ", "> " + hiringprocess);
							// Getting company's Details
							JSONObject companydetails = c.getJSONObject(TAG_COMPANY);
							// Company's Url
							String companyurl = companydetails.getString(TAG_COMPANY_URL);

							// Company's Name
							companyname = companydetails.getString(TAG_COMPANY_NAME);
							Log.d("companyname: ", "> " + companyname);

							// tmp hash map for single contact
							HashMap<String, String> contact = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							
							contact.put(TAG_COMPANY_NAME, companyname);
							contact.put(TAG_ELIGIBLE_COURSE, eleigiblecoursenames);
							eleigiblecoursenames = "";
							contact.put(TAG_JOB_POSTION, jobpostion);
							contact.put(TAG_LAST_DATE, lastdate);
							contact.put(TAG_lOCATION, locname);
							contact.put(TAG_JOB_ID, jobid);

							// adding contact to contact list
							contactList.add(contact);
						}
					} catch (JSONException e) {
						// the row that failed must not pass its courses on to the next one
						eleigiblecoursenames = "";
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					// The adapter is rebuilt over the whole list, which holds all pages so far.
					proforsmallloads.setVisibility(View.GONE);
					ListAdapter adapter = new SimpleAdapter(getActivity(),
							contactList, R.layout.list_item, new String[] {
									TAG_COMPANY_NAME, TAG_JOB_POSTION,
									TAG_LAST_DATE, TAG_ELIGIBLE_COURSE,
									TAG_lOCATION, TAG_JOB_ID }, new int[] {
									R.id.companyname, R.id.jobpostion, R.id.lastdate,
									R.id.qualification, R.id.location, R.id.txtjobid });
					// updating listview
					setListAdapter(adapter);
					// the new adapter would show the list from its top: keep the rows the user scrolled to
					lv.setSelection(currentFirstVisibleItem);
					isLoading = false;
					// Moves the offset past the page just added. A page with no rows leaves it
					// unchanged, so the same offset is requested again.
					setupoffset = adapter.getCount();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.currentScrollState = scrollState;
			// Runs on every scroll state change. A change while the last row is visible starts
			// GetMorejobs, unless a page is still being fetched.
			if (this.isScrollCompleted() && !isLoading) {
				loadoffset();
			}
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.currentFirstVisibleItem = firstVisibleItem;
			this.currentVisibleItemCount = visibleItemCount;
			this.currentTotalItemCount = totalItemCount;
			
		}
		
		private boolean isScrollCompleted() {
			// True when the last visible position reaches the total. With first 15, 5 visible and
			// 20 rows, 15 + 5 >= 20 holds. An empty list also passes, since 0 + 0 >= 0.
			return this.currentVisibleItemCount + this.currentFirstVisibleItem >= currentTotalItemCount;
		}

	
	}
