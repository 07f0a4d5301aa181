/*
 * A list fragment that searches job postings by a typed keyword and shows each match as a row,
 * adding more pages as the user reaches the end of the list. The search button starts GetContacts,
 * which fetches the first page through servicehandlerforSearch, parses the JSON "data" array into
 * one map per job and replaces the list. Reaching the end of the list, or pressing the more-jobs
 * button, starts GetMorejobs, which asks for rows from setupoffset onward and appends them. Both
 * tasks share keyword, contactList, setupoffset and the scratch parse fields, and both rebind a
 * new SimpleAdapter when they finish. Tapping a row opens JobDescriptionPage with that row's job
 * id.
 */
package com.jaltanix.govtjobs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.servicehandlers.Const;
import com.jaltanix.servicehandlers.ServiceHandler;
import com.jaltanix.servicehandlers.servicehandlerforSearch;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons and to scrolling of its list, so the click and scroll callbacks below
 * are the only entry points after setup.
 */
public class Swipeforkeyword extends ListFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	EditText inputSearchs;
	ProgressBar pro,proforsmallload;
	String companyname;
	Button loadmorejobs;ImageButton search;
    /**
     * setupoffset is the number of rows shown, taken from the adapter count after each load and
     * sent as the paging offset; a first page of 10 rows makes the next request start at 10.
     */
    int currentScrollState;int setupoffset;
    // true while a page is being fetched, so the end of the list asks for the next page only once
    Boolean isLoading = false;
    /**
     * These three copy the latest onScroll values so that isScrollCompleted can judge the position
     * later, when the scroll state changes.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount; 
    int currentTotalItemCount;private static final String TAG_COMPANY = "company";
	/**
	 * Several keys share the string "name" or "id", and the same constants key the row maps, so in
	 * a row "name" holds the company name and "id" holds the job id.
	 */
	private static final String TAG_COMPANY_NAME ="name"; 
	private static final String TAG_COMPANY_ID ="id";
	private static final String TAG_COMPANY_URL ="url";
	private static final String TAG_CATEGORY_SLUG = "category_slug";
	private static final String TAG_JOB_POSTION ="job_position";
	private static final String TAG_LAST_DATE ="last_date";
	private static final String TAG_JOB_ID ="id";
	private static final String TAG_LOCATION_NAME ="name";
	private static final String TAG_lOCATION ="location";
	private static final String TAG_ELIGIBLE_COURSE="eligible_courses";
	private static final String TAG_ELIGIBLE_COURSE_NAME ="name";
	/**
	 * Collects one job's course names while its courses are parsed, and is reset to "" once they
	 * are stored in that job's row.
	 */
	String eleigiblecoursenames="";
	private static final String TAG_HIRING_PROCESS ="hiring_process";
	String locname,jobid;
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_GENDER ="gender";
	JSONArray data=null;
	JSONArray skill_slug =null;
	JSONArray location =null;
	JSONArray eligible_courses =null;
	JSONArray hiring_process =null;
	private static final String TAG_DATA = "data";
	private static String url = Const.apiforall+"/";
	/**
	 * One map per job, keyed by the TAG constants; the adapters built in onPostExecute read their
	 * columns from it.
	 */
	ArrayList<HashMap<String, String>> contactList;
	String jobandskills=null;
	Boolean isInternetPresent = false;
	ListAdapter adapter;
	ConnectionDetector cd;
	Handler handlers;
	private ProgressDialog pDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_keyword, container, false);
		pro =(ProgressBar) rootView.findViewById(R.id.prgbarsearchjobs);
		proforsmallload=(ProgressBar) rootView.findViewById(R.id.prgloadmoresmall);
		loadmorejobs =(Button)rootView.findViewById(R.id.btnmorejobs);
		search =(ImageButton) rootView.findViewById(R.id.btnspecificsearchkeyword);
		inputSearchs=(EditText) rootView.findViewById(R.id.inputSearch);
		// The more-jobs button starts hidden, so paging normally comes from scrolling to the end
		// of the list.
		loadmorejobs.setVisibility(View.INVISIBLE);
		loadmorejobs.setOnClickListener(this);
		search.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cd =new ConnectionDetector(getActivity());
		handlers =new Handler();
		contactList =new ArrayList<HashMap<String,String>>();
		
		// Connectivity is checked once, when the fragment is created; loadoffset relies on this
		// stored value.
		isInternetPresent=cd.isConnectingToInternet();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	 super.onActivityCreated(savedInstanceState);
	

		// The list view only exists after onCreateView, so the scroll and item listeners are
		// attached here rather than in onCreate.
		contactList=new ArrayList<HashMap<String,String>>();
		ListView lv =getListView();
	    lv.setOnScrollListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The job id comes from the row's txtjobid view, which the adapter fills from the
				// row map's TAG_JOB_ID value.
				String jobidss =((TextView)view.findViewById(R.id.txtjobid)).getText().toString();
                Intent intent =new Intent(view.getContext(),JobDescriptionPage.class);
                intent.putExtra("id",jobidss);
                view.getContext().startActivity(intent);
			}
		});
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(pro.isEnabled()){
			pro.setVisibility(View.GONE); 
			pro=null;
			}
	}
	/**
	 * Hides the keyboard and starts GetContacts for the current keyword; unlike loadoffset, it
	 * does not look at isInternetPresent.
	 */
	private void loadjobs() {
		// the search itself is started back on the UI thread through the handler
		Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
		    	handlers.post(new Runnable() {
		            @Override
		            public void run() {
		            	hidesoftkeyboard();
		            	new GetContacts().execute();
		            }
		        });
		    }
		};
		new Thread(runnable).start();
 }
 @Override
	public void onResume() {
		 super.onResume();
		
	}
	@Override
	public void onClick(View v) {
		// Both buttons read the keyword from the search box when pressed and show a toast instead
		// of loading when it is empty.
		switch (v.getId()) {
		case R.id.btnmorejobs:
			try {
				if(v==loadmorejobs)
				{
				  // counter starts at 0 and only grows, so from the first press onward the check
				  // below always passes.
				  counter++;
				  Log.d("counter: ", "> " + counter);
				}if(counter >= 1){
					// The keyword is read again, so text edited since the last search is sent with
					// the current offset.
					keyword =inputSearchs.getText().toString();
					if(keyword.isEmpty()){
						Toast.makeText(getActivity(), "please enter the keyword for search", Toast.LENGTH_LONG).show();
					}else{
				     loadoffset();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			break;
		case R.id.btnspecificsearchkeyword:
			keyword =inputSearchs.getText().toString();
			if(keyword.isEmpty()){
				Toast.makeText(getActivity(), "Please Enter the keyword for search", Toast.LENGTH_LONG).show();
			}else{
			      loadjobs();
			}
		
			break;

		}
		
	}
	// the search that this tab runs; Swipeforlocation searches by location instead
	servicehandlerforSearch searchhandler() {
		return new servicehandlerforSearch();
	}
	private void hidesoftkeyboard(){
		// Uses the search box's window token, so the keyboard opened for that field is the one
		// closed.
		InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearchs.getWindowToken(), 0);
	}
	/**
	 * Fetches the next page only if connectivity was found in onCreate; otherwise it shows the
	 * dialog that closes the screen.
	 */
	private void loadoffset() {
		if(isInternetPresent)
		{
				new GetMorejobs().execute();
		} else {
			nointernet();
		     }
		
	}
	/**
	 * Shows the no-internet layout in a dialog whose Okay button dismisses it and finishes the
	 * host activity; any exception while building it is only printed.
	 */
	public void nointernet() {
		try {
			LayoutInflater layoutinflater =LayoutInflater.from(getActivity());
			View promptsView =layoutinflater.inflate(R.layout.no_internet, null);
			 alertDialogfornointernet =new AlertDialog.Builder(getActivity());
			  alertDialogfornointernet.setView(promptsView);
			  alertDialogfornointernet.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				   	    getActivity().finish();
				   		
						
					}
				});
			  alertDialogfornointernet.show();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	
		
	}

	/**
	 * Stays null until a button press copies the search box text into it; both tasks send this
	 * value to the service.
	 */
	String keyword=null;
    int counter=0;
    AlertDialog.Builder alertDialogfornointernet;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		   // The state is stored, but loading depends only on the position recorded by onScroll
		   // and on isLoading.
		   this.currentScrollState = scrollState;
           
           // This runs on every scroll state change while the end is visible, unless a page is
           // still being fetched, and it does not check whether a keyword was entered.
           if(this.isScrollCompleted() && !isLoading)
           {
        	   loadoffset();
           }
		
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		   this.currentFirstVisibleItem = firstVisibleItem;
           this.currentVisibleItemCount = visibleItemCount;
           this.currentTotalItemCount =totalItemCount;
		
	}
	/**
	 * True when the last visible row reaches the total: first 3, 7 visible and 10 total gives 10
	 * >= 10. An empty list, 0 + 0 >= 0, also counts as complete.
	 */
	private boolean isScrollCompleted() {
        if(this.currentVisibleItemCount + this.currentFirstVisibleItem >= this.currentTotalItemCount)
        {
            return true;
        }
        return false;
        }
	

	
	/**
	 * Fetches the page that starts at setupoffset and appends it to the rows already shown,
	 * showing the small progress bar meanwhile.
	 */
	private class GetMorejobs extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	    		
			proforsmallload.setVisibility(View.VISIBLE);
			// Set on the main thread before the background work starts, so scroll events that
			// arrive during the fetch do not start a second one.
			isLoading = true;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// The page is added to a copy: the list on screen must not change off the main thread.
			contactList = new ArrayList<HashMap<String, String>>(contactList);
			servicehandlerforSearch sh =searchhandler();
			// The offset is the row count from the last load, so the service is asked for the jobs
			// after the ones on screen.
			String jsonStr=sh.loadmorejobs(setupoffset,keyword,ServiceHandler.GET);
			Log.d("Response: ", "> " + jsonStr);
			System.out.print(jsonStr);
			// With a null response nothing is added, yet onPostExecute still rebinds the same rows
			// and clears isLoading.
			if(jsonStr != null){
				try {
					     JSONObject jsonObj =new JSONObject(jsonStr);
					     data =jsonObj.getJSONArray(TAG_DATA);
					     for (int i = 0; i < data.length(); i++) {
								JSONObject c =data.getJSONObject(i);
								
								String jobpostion =c.getString(TAG_JOB_POSTION);
							    String lastdate =c.getString(TAG_LAST_DATE);
							    jobid=c.getString(TAG_JOB_ID);
							    Log.d("jobid: ", "> " + jobid);
							    
							    // The category and hiring process arrays are only logged, but
							    // getJSONArray throws when a key is missing, which ends the loop
							    // for the rest of the page while keeping the rows already added.
							    JSONArray category =c.getJSONArray(TAG_CATEGORY_SLUG);
							    Log.d("category: ", "> " + category);
							    
							    JSONArray location =c.getJSONArray(TAG_lOCATION);
							    Log.d("location: ", "> " + location);
							    // Every location's name is kept for the row, joined by ", ". An empty
							    // location array gives "".
							    locname ="";
							    for(int loc =0;loc<location.length();loc++)
				                {
							 	     JSONObject locavalues =location.getJSONObject(loc);
							 	    // The separator goes before every name but the first, so
							 	    // locations A and B give "A, B" with nothing trailing.
							 	    locname +=(loc>0 ? ", " : "")+locavalues.getString(TAG_LOCATION_NAME);
				                }
							    
							 	    JSONArray eligible_courses=c.getJSONArray(TAG_ELIGIBLE_COURSE);
							 	    Log.d("eligiblecourses: ", "> " + eligible_courses);
							 		// Each course name is followed by ", ", so courses X and Y
							 		// give "X, Y, " with a trailing separator.
							 		for(int courses =0;courses<eligible_courses.length();courses++)
				                      {
								 	     JSONObject coursevalues = eligible_courses.getJSONObject(courses);
								 	    String coursename =coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
								 	    eleigiblecoursenames+=coursename;
			                              eleigiblecoursenames+=", ";
								 	  
			                      }
								 
								 	JSONArray hiring_process=c.getJSONArray(TAG_HIRING_PROCESS);
								 	 Log.d("hiringprocess: ", "> " + hiring_process);
								 
								 	 JSONObject companydetails =c.getJSONObject(TAG_COMPANY);
								    String companyurl =companydetails.getString(TAG_COMPANY_URL);
								    companyname =companydetails.getString(TAG_COMPANY_NAME);
								    Log.d("companyname: ", "> " + companyname);
								    
								    
								   // Only these six values go into the row; the company url and
								   // the parsed arrays are not stored.
								   HashMap<String, String> contact =new HashMap<String, String>();
									contact.put(TAG_COMPANY_NAME, companyname);
									contact.put(TAG_ELIGIBLE_COURSE,eleigiblecoursenames);
									// Reset right after use, so the next job's courses start from
									// an empty string.
									eleigiblecoursenames="";
									contact.put(TAG_JOB_POSTION,jobpostion);
									contact.put(TAG_LAST_DATE, lastdate);
									contact.put(TAG_lOCATION, locname);
									contact.put(TAG_JOB_ID, jobid);
									
									contactList.add(contact);
					     }
				} catch (JSONException e) {
					// the row that failed must not pass its courses on to the next one
					eleigiblecoursenames="";
					e.printStackTrace();
				}
			}else{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	    		try {
	    			proforsmallload.setVisibility(View.GONE);
		    			  // Each key in the from-array fills the view at the same index in the
		    			  // to-array, so the hidden txtjobid view receives the job id used by the
		    			  // item click.
		    			  ListAdapter adapter =new SimpleAdapter(getActivity(),
		    					  contactList,R.layout.list_item,new String[]{TAG_COMPANY_NAME,TAG_JOB_POSTION,TAG_LAST_DATE,TAG_ELIGIBLE_COURSE,TAG_lOCATION,TAG_JOB_ID},new int[]{R.id.companyname,R.id.jobpostion,R.id.lastdate,R.id.qualification,R.id.location,R.id.txtjobid});
		    			  setListAdapter(adapter);
		    			  // the new adapter would show the list from its top: keep the rows the user scrolled to
		    			  getListView().setSelection(currentFirstVisibleItem);
		    			  isLoading = false;
		    			  // With 10 rows shown and 10 added, the count becomes 20 and the next
		    			  // request starts at 20.
		    			  setupoffset=	adapter.getCount();
		    		      Log.d("couuuuuuuuuu: ", "> " + setupoffset);
		    			   
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
		}
		
	  }
	
	
	/**
	 * Runs the first search for the keyword, showing the large progress bar, and replaces any
	 * earlier results.
	 */
	private class GetContacts extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pro.setVisibility(View.VISIBLE);
			// A new list here, before the background work starts, makes a new search replace the
			// list. GetMorejobs never clears, so its rows are appended after the existing ones.
			contactList=new ArrayList<HashMap<String,String>>();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			servicehandlerforSearch sh =searchhandler();
			// The first page is requested with the keyword alone, without an offset.
			String jsonStr=sh.makeServiceCall(keyword,ServiceHandler.GET);
			Log.d("Response: ", "> " + jsonStr);
			System.out.print(jsonStr);
			// A null response leaves the new empty list in place, which leads to the toast in
			// onPostExecute.
			if(jsonStr != null){
				try {
					     JSONObject jsonObj =new JSONObject(jsonStr);
					     data =jsonObj.getJSONArray(TAG_DATA);
					     for (int i = 0; i < data.length(); i++) {
								JSONObject c =data.getJSONObject(i);
								
								String jobpostion =c.getString(TAG_JOB_POSTION);
							    String lastdate =c.getString(TAG_LAST_DATE);
							    jobid=c.getString(TAG_JOB_ID);
							    Log.d("jobid: ", "> " + jobid);
							    
							    JSONArray category =c.getJSONArray(TAG_CATEGORY_SLUG);
							    Log.d("category: ", "> " + category);
							    
							    JSONArray location =c.getJSONArray(TAG_lOCATION);
							    Log.d("location: ", "> " + location);
							    locname ="";
							    for(int loc =0;loc<location.length();loc++)
				                {
							 	     JSONObject locavalues =location.getJSONObject(loc);
							 	    locname +=(loc>0 ? ", " : "")+locavalues.getString(TAG_LOCATION_NAME);
				                }
							    
							 	    JSONArray eligible_courses=c.getJSONArray(TAG_ELIGIBLE_COURSE);
							 	    Log.d("eligiblecourses: ", "> " + eligible_courses);
							 		for(int courses =0;courses<eligible_courses.length();courses++)
				                      {
								 	     JSONObject coursevalues = eligible_courses.getJSONObject(courses);
								 	    String coursename =coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
								 	    eleigiblecoursenames+=coursename;
			                              eleigiblecoursenames+=", ";
								 	  
			                      }
								 
								 	JSONArray hiring_process=c.getJSONArray(TAG_HIRING_PROCESS);
								 	 Log.d("hiringprocess: ", "> " + hiring_process);
								 
								 	 JSONObject companydetails =c.getJSONObject(TAG_COMPANY);
								    String companyurl =companydetails.getString(TAG_COMPANY_URL);
								    companyname =companydetails.getString(TAG_COMPANY_NAME);
								    Log.d("companyname: ", "> " + companyname);
								    
								    
								   HashMap<String, String> contact =new HashMap<String, String>();
									contact.put(TAG_COMPANY_NAME, companyname);
									contact.put(TAG_ELIGIBLE_COURSE,eleigiblecoursenames);
									eleigiblecoursenames="";
									contact.put(TAG_JOB_POSTION,jobpostion);
									contact.put(TAG_LAST_DATE, lastdate);
									contact.put(TAG_lOCATION, locname);
									contact.put(TAG_JOB_ID, jobid);
									
									contactList.add(contact);
					     }
				} catch (JSONException e) {
					// the row that failed must not pass its courses on to the next one
					eleigiblecoursenames="";
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	    		try {
	    			pro.setVisibility(View.GONE);
		    			  ListAdapter adapter =new SimpleAdapter(getActivity(),
		    					  contactList,R.layout.list_item,new String[]{TAG_COMPANY_NAME,TAG_JOB_POSTION,TAG_LAST_DATE,TAG_ELIGIBLE_COURSE,TAG_lOCATION,TAG_JOB_ID},new int[]{R.id.companyname,R.id.jobpostion,R.id.lastdate,R.id.qualification,R.id.location,R.id.txtjobid});
		    			  setListAdapter(adapter);
		    			  // Storing the count here lets the first scroll-triggered GetMorejobs
		    			  // continue right after the first page.
		    			  setupoffset=	adapter.getCount();
		    			 // Zero rows can mean no match or a failed fetch, so the one message names
		    			 // both causes.
		    			 if(setupoffset==0){
		    				Toast.makeText(getActivity(),"Please enter proper keyword / Check your internet connectivity", Toast.LENGTH_LONG).show();
		    			}

		    			   
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
		}
		
	  }
  
	
}
