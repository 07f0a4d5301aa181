/*
 * Shows a paged list of defence jobs in a list fragment. On creation it checks the connection
 * once. If online, a Volley GET fetches the first page, and GetContacts parses the JSON body off
 * the UI thread into contactList rows, then binds them through a SimpleAdapter. Scrolling to the
 * bottom while no fetch is running starts GetMorejobs, which asks a service handler for rows from
 * setupoffset on, appends them and rebinds. isLoading, contactList and setupoffset are shared by
 * these paths, and tapping a row opens the job description with its id.
 */
package com.jaltanix.govtjobs;

import android.app.AlertDialog;
import android.app.ListFragment;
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
import com.jaltanix.servicehandlers.ServiceHandlerforDefence;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefenseJobs extends ListFragment implements AbsListView.OnScrollListener,Animation.AnimationListener {
	/**
	 * JSON keys read from each job object. The id and name keys share values because they are
	 * looked up in different nested objects: the job, its company and its locations.
	 */
	private static final String TAG_JOB_ID = "id";
	private static final String TAG_JOB_POSTION = "job_position";
	private static final String TAG_LAST_DATE = "last_date";
	private static final String TAG_CATEGORY_SLUG = "category_slug";
	private static final String TAG_lOCATION = "location";
	private static final String TAG_HIRING_PROCESS = "hiring_process";
	private static final String TAG_ELIGIBLE_COURSE = "eligible_courses";
	private static final String TAG_COMPANY = "company";
	private static final String TAG_DATA = "data";
	private static final String TAG_COMPANY_URL = "url";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_GENDER = "gender";
	private static final String TAG_ELIGIBLE_COURSE_NAME = "name";
	private static final String TAG_COMPANY_ID = "id";
	private static final String TAG_COMPANY_NAME = "name";
	private static final String TAG_LOCATION_NAME = "name";
	/**
	 * Full-size spinner shown only for the first page; proforsmallloads is the smaller one shown
	 * while a later page loads.
	 */
	ProgressBar probig;
	/**
	 * Scratch values overwritten for each job while parsing; locname is rebuilt from empty for
	 * every job.
	 */
	String companyname,locname,jobid;
	ListView lv;
	Handler handlers;
	Animation animationlist;
	ProgressBar proforsmallloads;
	Button loadmorejobs;
	/**
	 * setupoffset holds the row count after the last bind and is passed as the offset when the
	 * next page is requested.
	 */
	int setupoffset,counter=0;
	// true while a page is being fetched, so the end of the list asks for the next page only once
	Boolean isLoading=false;
	/**
	 * Course-name accumulator shared by both parsing tasks; every row takes its current value and
	 * then resets it to empty.
	 */
	String eleigiblecoursenames="";
    // Hashmap for ListView
    ArrayList<HashMap<String, String>> contactList;
	/**
	 * Body of the first-page response, set by the Volley listener and read by GetContacts;
	 * GetMorejobs parses its own local string of the same name instead.
	 */
	String jsonStr;
/**
 * Reassigned by each parse, so it holds the data array of whichever page was parsed last.
 */
JSONArray data = null;
JSONArray skill_slug = null;
JSONArray location = null;
JSONArray eligible_courses = null;
JSONArray hiring_process = null;
String jobandskills=null;
/**
 * Set once in onCreate; loadoffset reuses this value without checking the connection again.
 */
Boolean isInternetPresent=false;
ConnectionDetector cd;
AlertDialog.Builder alertDialogfornointernet;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// Only inflates the layout and finds its views; the list listeners are attached later in
	// onActivityCreated, once getListView can reach the list.
	View rootView = inflater.inflate(R.layout.fragment_defense_jobs, container, false);
	probig=(ProgressBar)rootView.findViewById(R.id.prgbarsearchjobs);
	proforsmallloads=(ProgressBar)rootView.findViewById(R.id.prgloadmoresmalls);
	animationlist = AnimationUtils.loadAnimation(getActivity(),R.anim.slidedown);
	// The fragment listens to its own animation; GetContacts attaches it to the list just before
	// the first bind.
	animationlist.setAnimationListener(this);
/***********************Banner Ads *************************************/
    AdView mAdView = (AdView)rootView.findViewById(R.id.adView);
    // A default request loads the banner in the layout's adView.
    AdRequest adRequest = new AdRequest.Builder().build();
	mAdView.loadAd(adRequest);
	return rootView;
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Created on the thread running onCreate, so runnables that loadjobs posts to it run on that
	// thread's looper rather than on the worker thread.
	handlers=new Handler();
	// Starts empty; GetContacts appends to it directly, while GetMorejobs replaces it with a
	// larger copy.
	contactList = new ArrayList<HashMap<String, String>>();
	cd = new ConnectionDetector(getActivity());
    isInternetPresent = cd.isConnectingToInternet();
    // Without a connection no request is made, and dismissing the dialog finishes the activity.
    if (isInternetPresent) {
    	loadjobs();	
	} else {
		nointernet();	    
			}
	}
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	try
	{
		// getListView needs the inflated view, which exists by this point; any failure is only
		// printed, leaving the list without scroll or click handling.
		lv=getListView();
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The job id is read back from the row's txtjobid view, which the adapter fills
				// from the id key, so no position lookup in contactList is needed.
				String jobidss=((TextView)view.findViewById(R.id.txtjobid)).getText().toString();
		    	Intent jobresults = new Intent(view.getContext(),JobDescriptionPage.class);
		    	jobresults.putExtra("id", jobidss);
		    	view.getContext().startActivity(jobresults);
		        // Called right after startActivity so the custom enter animation applies to that
		        // transition.
		        getActivity().overridePendingTransition(R.anim.hold, R.anim.enter);
			}
		});
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}

@Override
public void onPause() {
	super.onPause();
}

@Override
public void onDestroy() {
	super.onDestroy();
	try
	{
		// Hides the big spinner on teardown; a null probig or any other exception is printed and
		// ignored.
		if(probig.isEnabled())
		{
		probig.setVisibility(View.GONE);
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	
}

/**
 * Builds a GET request for the first page and queues it on the shared Volley queue under a tag;
 * Volley delivers both listener callbacks on the main thread.
 */
public void makeJsonObjReq() {
	try
	{
	String tag_json_obj = "json_obj_req";
	JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
			Const.URL_DEFENCE_OBJECT, null,
			new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());				
					// Kept as a string so GetContacts, which reads the jsonStr field, can parse it
					// again off the UI thread.
					jsonStr=response.toString();
					new GetContacts().execute();							
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// On error probig is hidden and the no_internet dialog is shown.
					VolleyLog.d("TAG", "Error: " + error.getMessage());
					probig.setVisibility(View.GONE);
					// Cleared so a later scroll to the bottom is allowed to try a page fetch.
					isLoading=false;
					nointernet();
				}
			});
	try
	{
		// If queuing throws a NullPointerException, it is printed and neither listener ever runs,
		// so probig stays visible and isLoading stays true.
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}catch(NullPointerException ex)
	{
		ex.printStackTrace();
	}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Starts the first job request from a worker thread that posts back to the UI handler.
 */
private void loadjobs() {
	// Set before the request so scroll events during the first load cannot start a page fetch on
	// top of it.
	isLoading=true;
	try{
	// The worker thread only posts to handlers, so showing probig and queuing the request both run
	// on the handler's thread once its current message has finished.
	Runnable runnable=new Runnable() {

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
	Thread updateuithread=new Thread(runnable);
	updateuithread.start();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}
@Override
public void onAnimationStart(Animation animation) {
	
}

@Override
public void onAnimationEnd(Animation animation) {
	
}

@Override
public void onAnimationRepeat(Animation animation) {
	
}
/**
 * Starts GetMorejobs only when online, judged by the flag recorded in onCreate; otherwise it shows
 * the same dialog that closes the activity.
 */
private void loadoffset() {
	try
	{
		    if (isInternetPresent) {
             new GetMorejobs().execute();   
				} else {
					nointernet();	    
						}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}
/**
 * Builds a dialog from the no_internet layout; pressing Okay dismisses it and finishes the host
 * activity. It is reached from onCreate, a failed first request and loadoffset.
 */
public void nointernet()
{
try{
	LayoutInflater li = LayoutInflater.from(getActivity());
	View promptsView = li.inflate(R.layout.no_internet, null);
	alertDialogfornointernet = new AlertDialog.Builder(getActivity());
	alertDialogfornointernet.setView(promptsView);
	alertDialogfornointernet.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			getActivity().finish();
		}
	});
	alertDialogfornointernet.show();
}catch(Exception e)
{
	e.printStackTrace();
}
}
/**
 * Latest values from the two scroll callbacks, read by isScrollCompleted and by GetMorejobs when
 * it restores the list position.
 */
int currentScrollState,currentFirstVisibleItem,currentVisibleItemCount,currentTotalItemCount;
@Override
public void onScrollStateChanged(AbsListView view,
		int scrollState) {
	 // This runs on every scroll-state change, not only when scrolling stops. While the list sits
	 // at the bottom, a change starts a page fetch unless one is still running.
	 this.currentScrollState = scrollState;
    if (isScrollCompleted() && !isLoading) {
		loadoffset();
	}
}

@Override
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
	// Only records positions; the decision to fetch is made in onScrollStateChanged.
	this.currentFirstVisibleItem = firstVisibleItem;
    this.currentVisibleItemCount = visibleItemCount;
    this.currentTotalItemCount = totalItemCount;
}
/**
 * True when the last visible row is the last row. For example, first visible 12 with 8 visible and
 * 20 in total gives 20 >= 20, which is true; first visible 5 gives 13 >= 20, which is false. With
 * no rows all three values are 0, so it is true.
 */
private boolean isScrollCompleted() {
    return this.currentVisibleItemCount + this.currentFirstVisibleItem >= this.currentTotalItemCount;
}

/**
 * Fetches and appends the next page. onPreExecute and onPostExecute run on the UI thread, so
 * isLoading is set before the background parse and cleared after it.
 */
private class GetMorejobs extends AsyncTask<Void, Void, Void> {
	 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        proforsmallloads.setVisibility(View.VISIBLE);
        // Set here because loadoffset checks the flag only before executing; further scroll-state
        // changes during this fetch are then ignored.
        isLoading=true;
    }
 
    @Override
    protected Void doInBackground(Void... arg0) {
        // Creating service handler class instance
    	ServiceHandlerforDefence sh = new ServiceHandlerforDefence();
        // The response is parsed on the worker thread. Rows are appended to a copy of contactList,
        // since the current adapter reads the list on screen.
        contactList = new ArrayList<HashMap<String, String>>(contactList);
        // setupoffset is the row count after the last bind, so with 10 rows shown it passes 10.
        String jsonStr = sh.loadmorejobs(setupoffset, ServiceHandler.GET);
        Log.d("Response: ", "> " + jsonStr);
        System.out.print(jsonStr);
        // A null response adds no rows; onPostExecute still rebinds the same rows and clears
        // isLoading.
        if (jsonStr != null) {
            try {            	
            	JSONObject jsonObj = new JSONObject(jsonStr);
            	// Getting JSON Array node 
                  data = jsonObj.getJSONArray(TAG_DATA);
                 // looping through all jobs
                 for (int i = 0; i < data.length(); i++) {
                     JSONObject c = data.getJSONObject(i);
                     String jobpostion = c.getString(TAG_JOB_POSTION);
                     String lastdate = c.getString(TAG_LAST_DATE);
                     jobid=c.getString(TAG_JOB_ID);
                     Log.d("jobid: ", "> " +jobid);
                     //Fetch Category
                     JSONArray category=c.getJSONArray(TAG_CATEGORY_SLUG);
                     Log.d("category: ", "> " + category);
                    //Fetch location
                    JSONArray location=c.getJSONArray(TAG_lOCATION);
                    Log.d("location: ", "> " + location);
                    // Every location's name is kept, joined by ", ". An empty array gives "".
                    locname="";
                    for (int j=0;j<location.length();j++){
                        JSONObject locavalues = location.getJSONObject(j);
                        String locva=locavalues.getString(TAG_LOCATION_NAME) ;
                        locname+=(j>0 ? ", " : "")+locva;
                    }
                    //Fetch eligible courses
                    JSONArray eligiblecourses=c.getJSONArray(TAG_ELIGIBLE_COURSE);
                    Log.d("eligiblecourses: ", "> " + eligiblecourses);
                    // Each name is followed by ", ", so [{"name":"Army"},{"name":"Navy"}] gives
                    // "Army, Navy, " and an empty array gives "".
                    for (int k=0;k<eligiblecourses.length();k++){
                        JSONObject coursevalues = eligiblecourses.getJSONObject(k);
                        eleigiblecoursenames +=coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);      
                        eleigiblecoursenames +=", ";
                    }
                    //Fetch hiring process
                    JSONArray hiringprocess=c.getJSONArray(TAG_HIRING_PROCESS);
                    Log.d("hiringprocess: ", "> " + hiringprocess);
                  //Fetch company details
                    JSONObject companydetails=c.getJSONObject(TAG_COMPANY);
                    String companyurl=companydetails.getString(TAG_COMPANY_URL);
                    companyname=companydetails.getString(TAG_COMPANY_NAME);
                    Log.d("companyname: ", "> " + companyname);
                            // tmp hashmap for single contact
                     HashMap<String, String> contact = new HashMap<String, String>();
                     // adding each child node to HashMap key => value
                     contact.put("name",companyname);
                     contact.put("eligible_courses",eleigiblecoursenames);
                     // Reset once stored so the next job starts with an empty course list.
                     eleigiblecoursenames="";
                     contact.put("job_position", jobpostion);
                     contact.put("last_date",lastdate);
                     contact.put("location",locname);
                     contact.put("id",jobid);
                     // adding contact to contact list
                     contactList.add(contact);
                 }
            } catch (JSONException e) {
                // the job that failed must not pass its courses on to the next one
                eleigiblecoursenames="";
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
        /**
         * Updating parsed JSON data into ListView
         * */
        try
        {
            // Runs before the adapter is built; if a later step throws, isLoading stays true and
            // no further page is requested.
            proforsmallloads.setVisibility(View.GONE);
        ListAdapter adapter = new SimpleAdapter(
                getActivity(), contactList,
                R.layout.list_item, new String[] { "name","job_position", "last_date",
                "eligible_courses","location","id" }, new int[] {R.id.companyname,
                        R.id.jobpostion, R.id.lastdate,R.id.qualification, R.id.location,R.id.txtjobid});
        setListAdapter(adapter);
        // the new adapter would show the list from its top: keep the rows the user scrolled to
        lv.setSelection(currentFirstVisibleItem);
        isLoading=false;
        // The adapter count equals the size of contactList, so the next fetch starts after every
        // row already shown.
        setupoffset=adapter.getCount();
        }catch(Exception e)
        {
        e.printStackTrace();
        }
       
    }
 
}	

/**
 * Parses and binds the first page from the jsonStr field, so it must be executed only after
 * makeJsonObjReq's listener has set that field.
 */
private class GetContacts extends AsyncTask<Void, Void, Void> {
	 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
 
    @Override
    protected Void doInBackground(Void... arg0) {
        Log.d("Response: ", "> " + jsonStr);
        System.out.print(jsonStr);
        // A null body parses nothing; onPostExecute still hides probig and binds the empty list.
        if (jsonStr != null) {
            try {
            	JSONObject jsonObj = new JSONObject(jsonStr);
                // Getting JSON Array node
                 data = jsonObj.getJSONArray(TAG_DATA);
                // looping through all jobs
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String jobpostion = c.getString(TAG_JOB_POSTION);
                    String lastdate = c.getString(TAG_LAST_DATE);
                    //Fetch JobID                
                    jobid=c.getString(TAG_JOB_ID);
                    Log.d("jobid: ", "> " +jobid);
                    //Fetch Category
                    JSONArray category=c.getJSONArray(TAG_CATEGORY_SLUG);
                    Log.d("category: ", "> " + category);
                   //Fetch location
                   JSONArray location=c.getJSONArray(TAG_lOCATION);
                   Log.d("location: ", "> " + location);
                   // Rebuilt for each job, so [{"name":"Delhi"},{"name":"Pune"}] gives "Delhi,
                   // Pune", with no trailing separator.
                   locname="";
                   for (int j=0;j<location.length();j++){
                       JSONObject locavalues = location.getJSONObject(j);
                       String locva=locavalues.getString(TAG_LOCATION_NAME);
                       locname+=(j>0 ? ", " : "")+locva;
                   }
                   //Fetch eligible courses
                   JSONArray eligiblecourses=c.getJSONArray(TAG_ELIGIBLE_COURSE);
                   Log.d("eligiblecourses: ", "> " + eligiblecourses);
                   for (int k=0;k<eligiblecourses.length();k++){
                       JSONObject coursevalues = eligiblecourses.getJSONObject(k);
                       eleigiblecoursenames +=coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);      
                       eleigiblecoursenames +=", ";
                   }
                   //Fetch hiring process
                   JSONArray hiringprocess=c.getJSONArray(TAG_HIRING_PROCESS);
                   Log.d("hiringprocess: ", "> " + hiringprocess);
                 //Fetch company details
                   JSONObject companydetails=c.getJSONObject(TAG_COMPANY);
                   String companyurl=companydetails.getString(TAG_COMPANY_URL);
                   companyname=companydetails.getString(TAG_COMPANY_NAME);
                   Log.d("companyname: ", "> " + companyname);
                           // tmp hashmap for single contact
                    HashMap<String, String> contact = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    contact.put("name",companyname);
                    contact.put("eligible_courses",eleigiblecoursenames);
                    eleigiblecoursenames="";
                    contact.put("job_position", jobpostion);
                    contact.put("last_date",lastdate);
                    contact.put("location",locname);
                    contact.put("id",jobid);
                    // adding contact to contact list
                    contactList.add(contact);
                }
            } catch (JSONException e) {
            	eleigiblecoursenames="";
            	e.printStackTrace();
            }
        }
        return null;
    }
 
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        /**
         * Updating parsed JSON data into ListView
         * */
        try{
        probig.setVisibility(View.GONE);
        ListAdapter adapter = new SimpleAdapter(
                getActivity(), contactList,
                R.layout.list_item, new String[] { "name","job_position", "last_date",
                "eligible_courses","location","id" }, new int[] {R.id.companyname,
                        R.id.jobpostion, R.id.lastdate,R.id.qualification, R.id.location,R.id.txtjobid});
        // The slide-down animation is attached before the adapter so it plays when the list next
        // draws with its first rows.
        lv.setAnimation(animationlist);
        setListAdapter(adapter);
        isLoading=false;
        // After the first page this is its row count, for example 10, which GetMorejobs passes as
        // the offset of the next page.
        setupoffset=adapter.getCount();
        Log.d("couuuuuuuuu: ", "> " + setupoffset);
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
 
}
}
