/*
 * Shows one job posting in a WebView, loading a URL built from Const.jobsMobile, the "id" intent
 * extra and a fixed tracking query, but only if a connection is detected in onCreate. The
 * isInternetPresent flag is read once there and shared with the inner myWebClient, which sends
 * each link tap to an external browser or, offline, to the no-internet dialog. The progress bar is
 * shown and hidden by the page start and finish callbacks. Analytics tracking is started and
 * stopped with the activity, and a banner ad is requested whatever the connection state.
 */
package com.jaltanix.govtjobs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jaltanix.servicehandlers.Const;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;
import com.jaltanix.slidingmenu.adapter.UserFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needed because JavaScript is switched on for the WebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class JobDescriptionPage extends Activity {
private EasyTracker easyTracker1 = null;
	private ProgressDialog pDialog;

ProgressBar prgjobdescload;
WebView web;
String responsecontent,jobbbb;
	ArrayList<HashMap<String, Spanned>> contactlist;
	JSONObject responses;
		
	private static final String TAG_JOB_ID = "id";
		private static final String TAG_JOB_POSITION = "job_position";
		
		Button applied,applyforjobs,applytoptbn;
		AlertDialog.Builder alertDialogfornointernet;
		ConnectionDetector cd;
		/**
		 * Set only in onCreate and never refreshed, so link handling later uses the connection
		 * state from when the page opened.
		 */
		Boolean isInternetPresent = false;
		UserFunctions  userFunctions;
		JSONArray eligible_courses_desc = null;
		 String locationname,position,datacontents,job_id,category,coursenames,hiringprocess;
		 String body,seotitle;
		 JSONArray category_desc = null;
		 JSONArray location_desc = null;
		 JSONArray hiring_desc = null;
		 String lowercasejob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		easyTracker1 = EasyTracker.getInstance(getApplicationContext());
		easyTracker1.send(MapBuilder.createEvent("your_action", "envet_name",
				"button_name/id", null).build());
		
		
		//Home click inside the app starts......................................
				getActionBar().setDisplayHomeAsUpEnabled(true);
				
				//Home click inside the app ends........................................
				
				
				cd = new ConnectionDetector(getApplicationContext());
				userFunctions = new UserFunctions();
				isInternetPresent = cd.isConnectingToInternet();
				prgjobdescload =(ProgressBar)findViewById(R.id.prgbarloadjobdesc);
				web=(WebView)findViewById(R.id.webView1);
				
			Intent myintent = getIntent();
			// If the launching intent has no "id" extra, this is null and string concatenation
			// puts the text "null" into the URL.
			job_id =myintent.getStringExtra("id");
				if(isInternetPresent){
					try {
						
						String src = "?src=govtjobapp&utm_source=govtapp&utm_medium=app&utm_campaign=joblist";
				        
			 			            		// The URL is the base, then the id, then the query;
			 			            		// for id "42" it ends in
			 			            		// "42?src=govtjobapp&utm_source=govtapp&utm_medium=app&utm_campaign=joblist".
			 			            		String url = Const.jobsMobile+job_id+src;

						

				// The client is attached before loadUrl so the first page load already drives the
				// progress bar.
				web.setWebViewClient(new myWebClient());
				web.getSettings().setJavaScriptEnabled(true);
					web.loadUrl(url);

				
						
					} 
					catch (Exception e) {
						
						e.printStackTrace();
					}
					}
				 else{
			            
					 // The dialog's button closes this activity, so an offline start never shows a
					 // page.
					 nointernet();
	        }
				
		// Runs outside the connectivity check; any exception here is only printed, so the page
		// still opens.
		try {
			//Load the banner ad
			AdView mAdViewdashboard = (AdView) findViewById(R.id.adsjobdescription);
				       AdRequest adRequestmAdViewdashboard = new AdRequest.Builder().build();
				       mAdViewdashboard.loadAd(adRequestmAdViewdashboard);
		} catch (Exception e0) {
			e0.printStackTrace();
		}
		
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	//Home click inside the app starts......................................
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Every menu item, not only Home, starts MainActivity before passing the item on
				// to the superclass.
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
				return super.onOptionsItemSelected(item);
			}
			//Home click inside the app ends........................................
			
			@Override
			public void onStart() {
				super.onStart();
				// activityStart here and activityStop in onStop must stay paired for the tracker
				// to measure visible time.
				EasyTracker.getInstance(this).activityStart(this);
			}

			@Override
			public void onStop() {
				super.onStop();
				EasyTracker.getInstance(this).activityStop(this);
			}
			/**
			 * Inflates the no_internet layout into a dialog whose "Okay" button dismisses it and
			 * finishes the activity; it is used both at startup and when a link is tapped offline.
			 */
			public void nointernet()
		 	  {
		 	   try 
		 	   {
		 	   
		 	    LayoutInflater layoutInflater = LayoutInflater.from(JobDescriptionPage.this);
		 	    View promptView = layoutInflater.inflate(R.layout.no_internet, null);
		 	    alertDialogfornointernet = new AlertDialog.Builder(JobDescriptionPage.this);
		 	    alertDialogfornointernet.setView(promptView);
		 	    
		 	   // setup a dialog window
		 	   alertDialogfornointernet.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
		 	    public void onClick(DialogInterface dialog, int which) 
		 	    {
		 	     
		 	    	dialog.dismiss();
		 	    	finish();
		 	    	
		 	    	
		 	   }
		 	   });
		 
		 	  alertDialogfornointernet.show();
		 	 
		 	  } catch (Exception e) {
		 	   e.printStackTrace();
		 	  }
		 	  }
			

			/**
			 * An inner, non-static class so it can reach the activity's progress bar, connection
			 * flag and nointernet().
			 */
			public class myWebClient extends WebViewClient
			{
			    @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    	prgjobdescload.setVisibility(View.VISIBLE);
			    

			    	
			    }

			    /**
			     * Returning true stops the WebView from following the link itself, so the job page
			     * stays loaded whether the link opens in a browser or is blocked.
			     */
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) 
			    {
			    	// Links are opened in the external browser
			    	if(isInternetPresent){
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        startActivity(browserIntent);
			    	}
			    	else{
			    		nointernet();
			    	}
			        return true;
			    }

			    @Override
			    public void onPageFinished(WebView view, String url) 
			    {
			    	prgjobdescload.setVisibility(View.GONE);
			     
			    }
			}
}
