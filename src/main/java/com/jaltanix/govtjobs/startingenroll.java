/*
 * Runs a first-run enrollment screen that collects a name, a qualification and a location, then
 * posts them with device details to a server. The qualification and location pickers each fetch a
 * JSON list in a background task and show it in a searchable dialog. A pick writes the chosen name
 * and its id into paired text views. enrolling checks the three fields, then EnrollUser posts
 * them, stores them locally through DatabaseHandler and hands over to MainActivity through
 * gotomain. The skip button records the choice locally and goes straight to MainActivity, and
 * every action reuses the connectivity result taken once in onCreate.
 */
package com.jaltanix.govtjobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.servicehandlers.Const;
import com.jaltanix.servicehandlers.ServiceHandler;
import com.jaltanix.servicehandlers.ServicehandlerforlistingQualificationdata;
import com.jaltanix.servicehandlers.Servicehandlerforlistinglocationdata;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;
import com.jaltanix.slidingmenu.adapter.DatabaseHandler;
import com.jaltanix.slidingmenu.adapter.JSONParser;
import com.jaltanix.slidingmenu.adapter.UserFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class startingenroll extends Activity implements View.OnClickListener {
	/**
	 * The id views hold the server id of the picked item. enrolling reads these rather than the
	 * visible names, so qualification and location can only be set through a picker selection.
	 */
	TextView enlocationid,enqualificationid;
	Button enroll,enrollater;
	EditText enname;
	ArrayAdapter<String> arr;
	String versionName;
	String devicenum;
	AutoCompleteTextView autoqualification;
	AutoCompleteTextView autolocation;
	String possibleEmail;
	String  names;
	 String qualifications;
	 String comments;
	 String location;
	/**
	 * Both picker tasks append to this on every fetched entry, and nothing in this class clears
	 * it.
	 */
	ArrayList<HashMap<String, String>> locationdatalist;
	 private static final String TAG_NAME = "name",TAG_DATA="data";
	 /**
	  * data and jsonStr are scratch state shared by both picker tasks, so each run overwrites what
	  * the previous run left.
	  */
	 JSONArray data = null;
	 String jsonStr;
	 EditText searchdata;
	List<String> myList;
	/**
	 * Holds the id-to-name map of the most recent fetch. Both pickers' click handlers look the
	 * chosen name up here, so it has to belong to the list currently on screen.
	 */
	HashMap<String, String> locationdata;
	AlertDialog.Builder alertDialogfornointernet;
	TextView enqualification,enlocation;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ID = "id";
	Handler handlers;
	ConnectionDetector cd;
	LinearLayout lydata,lysearchdata,lyapplied,lyimage;
	/**
	 * Shared by both pickers: opening one picker replaces the reference held for the other.
	 */
	Dialog listDialogloc;
	/**
	 * Connectivity snapshot taken once in onCreate. Later clicks use it without checking again, so
	 * a connection lost afterwards is not noticed here.
	 */
	Boolean isInternetPresent = false;
	UserFunctions userFunction;
	/**
	 * Value that updatelater hands to DatabaseHandler.enrollater.
	 */
	String pressed="yes";
	ProgressBar proforsmallload,prosmall;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Passed to MainActivity as the "contacsbook" extra in place of any contact data.
	 */
	String phonecontatcs="sorry we disabled this feature";
	// url to send the enrollment data to
	static final String url_enroll = Const.registerPush;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starting_enroll);
		cd = new ConnectionDetector(getApplicationContext());
		userFunction=new UserFunctions();
		locationdatalist=new ArrayList<HashMap<String, String>>();
		TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If the lookup fails, versionName stays null, and that null is what gets sent to the
			// server and to MainActivity.
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Created on the main thread, so runnables posted to it from worker threads run on the UI
		// thread.
		handlers = new Handler();
		isInternetPresent = cd.isConnectingToInternet();
		// Read here for the enrollment request. gotomain reads it again before starting
		// MainActivity.
		devicenum=telephonyManager.getDeviceId();		
	    Log.d("version number",versionName);
	    //declaring ids
	    enname=(EditText)findViewById(R.id.txtenrollname);	 	   	
	    enqualification=(TextView)findViewById(R.id.txtenrollqualification);
	    enlocation=(TextView)findViewById(R.id.txtlocation);
		enqualificationid=(TextView)findViewById(R.id.txtenrollqualificationid);
		enlocationid=(TextView)findViewById(R.id.txtlocationid);
		proforsmallload=(ProgressBar)findViewById(R.id.prgloadmoresmalls);
		enroll=(Button)findViewById(R.id.btnenroll);//enroll
		enrollater=(Button)findViewById(R.id.btnupdatelater);//update later
		//implementing onclick
	    enroll.setOnClickListener(this);
	    enrollater.setOnClickListener(this);
		enqualification.setOnClickListener(this);
		enlocation.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtenrollqualification:
			checkqualification();
			break;
		case R.id.txtlocation:
			checklocation();
			break;
		case R.id.btnenroll:
			enrolling();
			break;
		case R.id.btnupdatelater:
			updatelater();
			break;
		}
	}
	/**
	 * Takes no network path. It only stores the "yes" flag locally and opens MainActivity with
	 * status "1". gotomain already calls finish, so the second finish repeats it.
	 */
	private void updatelater() {
		 DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		 db.enrollater(pressed);
		 gotomain();
		 finish();
	}


	//Checks the Internet connection and makes server Request for Qualificationlist
	private void checkqualification() {
		// Uses the onCreate snapshot. With it false, the no-internet dialog closes the activity
		// instead of opening the picker.
		if (isInternetPresent) {
			loadqualification();
		}
	 	else{
			nointernet();
		}
	}

	//Checks the Internet connection and makes server Request for Locationlist
	private void checklocation() {
		if (isInternetPresent) {
			loadlocation();
		}
	 	else{
			nointernet();
		}
	}


	//This Methods loads the qualification list
	private void loadqualification() {
		
		// The worker thread only posts back to the main-thread handler. AsyncTask.execute has to
		// be called on the UI thread, so the task is really started from the handler.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// post a runnable to the handler
				handlers.post(new Runnable() {
					@Override
					public void run() {
						new getqualification().execute();
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	//This Methods loads the location list
	private void loadlocation() {
		// Same thread-then-handler hop as loadqualification, so getlocation is also started on the
		// UI thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// post a runnable to the handler
				handlers.post(new Runnable() {
					@Override
					public void run() {
						new getlocation().execute();
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	//It gets all the fields and checks they are not empty
	private void enrolling() {

		// The qualification and location come from the hidden id views, so they hold an id such as
		// "3" rather than the displayed name.
		names =enname.getText().toString();
		qualifications = enqualificationid.getText().toString();
		location= enlocationid.getText().toString();
		// Checks run in order and only the first empty field shows a toast. Only the name check
		// moves focus, because the other two are filled only by the pickers.
		if(names.isEmpty()){
			Toast toast = Toast.makeText(getApplicationContext(),"Please enter the Name",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			enname.requestFocus();	
		}
	   	else if(qualifications.isEmpty()){
	   		Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Qualification",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
	   	}
	   	
	   	else if(location.isEmpty()){
	   		Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Location",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
	   	}
	   	else{
	   		filledsuccess();
	   	}
	}

	private void filledsuccess() {
 		// Checks the same onCreate snapshot, so a failed enrollment can be retried only while that
 		// snapshot says connected.
 		if (isInternetPresent) {
	 		Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// post a runnable to the handler
					handlers.post(new Runnable() {
						@Override
						public void run() {
							// The spinner is shown before the upload starts.
							// EnrollUser.onPostExecute hides it whether or not the request
							// succeeds.
							proforsmallload.setVisibility(View.VISIBLE);
							new EnrollUser().execute();
						}
					});
				}
			};
			new Thread(runnable).start();	           
 		}  
 		else {
 			nointernet();
 		}		
	}
	/**
	 * Also used after enrollment. The device id is read again, and "status" is always "1" here.
	 * possibleEmail is still null on the update-later path, because only EnrollUser fills
	 * it.
	 */
	private void gotomain() {
		// Any exception is only logged. If MainActivity cannot be started, the user stays on this
		// screen.
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
   			devicenum=telephonyManager.getDeviceId();
			// MainActivity receives five extras: version, email, contacsbook, status and
			// imeinumber.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("version", versionName);
			i.putExtra("email", possibleEmail);
			i.putExtra("contacsbook", phonecontatcs); 
   	 		i.putExtra("status", "1");
   	 		i.putExtra("imeinumber", devicenum);
			startActivity(i);
			finish();		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * The dialog cannot be cancelled and its only button finishes the activity, so no retry is
	 * offered on this screen.
	 */
	public void nointernet()
	{
		try {
			AlertDialog.Builder al = new AlertDialog.Builder(this);
			al.setCancelable(false);
			al.setIcon(R.drawable.push);
			al.setTitle("Please check internet connection");
			al.setPositiveButton("ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			al.show();			
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	//Get Qualification List from server
	private class getqualification extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog and its spinner are shown before the fetch begins. If building it
				// throws, the exception is only logged, and onPostExecute later meets the missing
				// views inside its own try.
				listDialogloc = new Dialog(startingenroll.this);
				listDialogloc.setTitle("Select Qualification");
				LayoutInflater inflater = (LayoutInflater)startingenroll.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.listfor_qualification_and_search, null, false);
				listDialogloc.setContentView(v);
				listDialogloc.setCancelable(true);
				prosmall = (ProgressBar)listDialogloc.findViewById(R.id.prgloadmoresmall);
				prosmall.setVisibility(View.VISIBLE);
				listDialogloc.show();
				searchdata=(EditText)listDialogloc.findViewById(R.id.inputSearch_forqualification);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// a failed fetch must not leave the other picker's list in place
			myList = null;
			try {
				ServicehandlerforlistingQualificationdata sh = new ServicehandlerforlistingQualificationdata();
				jsonStr = sh.makeServiceCall("url", ServiceHandler.GET);
				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
 			// A null response leaves myList null. Parse errors are swallowed, so a partly
 			// filled list can still be shown.
 			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Expects a shape like {"data":[{"id":"3","name":"B.Sc"}]}, which gives myList
					// ["B.Sc"] and locationdata {"3":"B.Sc"}. A missing "data", "id" or "name"
					// throws and is ignored.
					data = jsonObj.getJSONArray(TAG_DATA);
					myList= new ArrayList<String>();
					locationdata = new HashMap<String, String>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						 String id = c.getString(TAG_ID);
						Log.d("id: ", "> " + id);
						 String name = c.getString(TAG_NAME);
						Log.d("name: ", "> " + name);
						// If an id repeats, the later name replaces the earlier one in the map,
						// but myList still shows both names.
						locationdata.put(id, name);
						myList.add(name);
						locationdatalist.add(locationdata);
					}
					
				}catch(Exception e){
			 		
			}
			}
 			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The ListView is looked up from the dialog that listDialogloc refers to now,
				// which is the one this task's onPreExecute built unless the other picker opened
				// since.
				ListView list1=(ListView)listDialogloc.findViewById(R.id.list_view);
				// If this fetch built no list, the spinner keeps turning and no items appear.
				if(myList!=null)
				{
				prosmall.setVisibility(View.GONE);
				// Items appear in server order. The location picker sorts its list, but this one
				// does not.
				arr=new ArrayAdapter<String>(startingenroll.this,android.R.layout.simple_list_item_1, myList);
				list1.setAdapter(arr);
				searchdata.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
						// Filtering changes which rows the adapter shows. The click handler reads
						// the row's text rather than its position, so the lookup still works on a
						// filtered list.
						arr.getFilter().filter(arg0);
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
						
					}
				});
				list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView tv=(TextView)view.findViewById(android.R.id.text1);
						String textValue=tv.getText().toString();
						String idValue = null;
						String mapValue = null;
						 // Reverse lookup: it walks the map and takes the first id whose name
						 // equals the tapped text. With two ids sharing a name, HashMap order
						 // decides which id is stored.
						 Iterator<String> it=locationdata.keySet().iterator();
						 while(it.hasNext()){
						   idValue=it.next(); 
						   mapValue=locationdata.get(idValue);
						  
						   if(mapValue.equals(textValue)){
							   enqualification.setText(textValue);
							   enqualificationid.setText(idValue);
							   listDialogloc.dismiss();
							   break;
						   }
						  }
					}	
					
				});
				}
			
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	//Get Location List from server
	private class getlocation extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				listDialogloc = new Dialog(startingenroll.this);
				listDialogloc.setTitle("Select Location");
				LayoutInflater inflater = (LayoutInflater)startingenroll.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.listfor_location_and_search, null, false);
				listDialogloc.setContentView(v);
				listDialogloc.setCancelable(true);
				prosmall = (ProgressBar)listDialogloc.findViewById(R.id.prgloadmoresmall);
				prosmall.setVisibility(View.VISIBLE);
				listDialogloc.show();
				// The search box id differs from the qualification layout's, because each picker
				// inflates its own layout.
				searchdata=(EditText)listDialogloc.findViewById(R.id.inputSearch);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Cleared before the fetch for the same reason as in getqualification.
			myList = null;
			try {
				Servicehandlerforlistinglocationdata sh = new Servicehandlerforlistinglocationdata();
				jsonStr = sh.makeServiceCall("url", ServiceHandler.GET);
				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
 			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					data = jsonObj.getJSONArray(TAG_DATA);
					myList= new ArrayList<String>();
					locationdata = new HashMap<String, String>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						 String id = c.getString(TAG_ID);
						Log.d("id: ", "> " + id);
						 String name = c.getString(TAG_NAME);
						Log.d("name: ", "> " + name);
						locationdata.put(id, name);
						myList.add(name);
						locationdatalist.add(locationdata);
					}
				}catch(Exception e){
			 		
			}
			}
 			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				ListView list1=(ListView)listDialogloc.findViewById(R.id.list_view);
				if(myList!=null)
				{
				prosmall.setVisibility(View.GONE);
				// Sorts with String.compareTo, which is case-sensitive, so "Zone" comes before
				// "alpha". The sort runs before the adapter is built, so the filter works on the
				// sorted order.
				Collections.sort(myList);
				arr=new ArrayAdapter<String>(startingenroll.this,android.R.layout.simple_list_item_1, myList);
				list1.setAdapter(arr);
				searchdata.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
						arr.getFilter().filter(arg0);
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
						
					}
				});
				list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView tv=(TextView)view.findViewById(android.R.id.text1);
						String textValue=tv.getText().toString();
						String idValue = null;
						String mapValue = null;
						 // Same first-match reverse lookup as the qualification picker, but it
						 // writes into the location views.
						 Iterator<String> it=locationdata.keySet().iterator();
						 while(it.hasNext()){
						   idValue=it.next(); 
						   mapValue=locationdata.get(idValue);
						  
						   if(mapValue.equals(textValue)){
							   enlocation.setText(textValue);
							   enlocationid.setText(idValue);
							   listDialogloc.dismiss();
							   break;
						   }
						  }
					}		
				});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Background Async Task that sends the enrollment data to the server
	 * */
	class EnrollUser extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
   			// Scans every device account and keeps the last name that matches the email pattern.
   			// If none matches, possibleEmail stays null and is sent that way.
   			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
   			Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
   			for (Account account : accounts) {
   			    if (emailPattern.matcher(account.name).matches()) {
   			     possibleEmail = account.name;
   			    }
   			}
   			try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form fields are sent under the keys imeinumber, username, qualification,
			// location, enrollingemail and version.
			params.add(new BasicNameValuePair("imeinumber", devicenum));
			params.add(new BasicNameValuePair("username", names));
			params.add(new BasicNameValuePair("qualification", qualifications));
			params.add(new BasicNameValuePair("location", location));
   			params.add(new BasicNameValuePair("enrollingemail", possibleEmail));
   			params.add(new BasicNameValuePair("version", versionName));
			JSONObject json = jsonParser.makeHttpRequest(url_enroll,"POST", params);
			// A reply without "success", or none, throws here. Control then skips both local saves
			// and returns null, and onPostExecute stays on this screen.
			int success = json.getInt(TAG_SUCCESS);
			// Both branches store the same three values locally. The only difference is that
			// success 1 also hides the spinner early.
			if (success == 1) {
					Log.d("sehwag", "sehwag");
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		  			db.addUserdata(names,qualifications,location);	
		  		// The hop to the main-thread handler is needed because views may only be touched
		  		// on the UI thread, and doInBackground runs off it.
		  		Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// post a runnable to the handler
						handlers.post(new Runnable() {
							@Override
							public void run() {
								proforsmallload.setVisibility(View.GONE);
							}
						});
					}
				};
				new Thread(runnable).start();	           
					Log.d("sachinnnn", "sachinnnnn");
			}
			else {			
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	  			db.addUserdata(names,qualifications,location);
			}
			// onPostExecute checks only for null, so any parsed value, 0 included, leads to
			// MainActivity.
			return String.valueOf(success);
   		}
   			catch(Exception e){
					e.printStackTrace();
   				}	
			return null;
		}
		@Override
		protected void onPostExecute(String success) {
			try{
				// Hidden on both outcomes, so the spinner shown in filledsuccess never stays up
				// after a reply.
				proforsmallload.setVisibility(View.GONE);
				if (success != null) {
					gotomain();
				} else {
					// Only a null result reaches here: a failed request, a missing reply or a
					// reply without "success". The form stays filled for another try.
					Toast.makeText(getApplicationContext(), "Enrollment failed, please try again", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e){
			e.printStackTrace();
		}
	}
}
}
