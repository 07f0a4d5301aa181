/*
 * Drives an enrollment screen that switches between three layouts: an intro panel, a form and an
 * applied panel. Qualification and location are picked from dialogs that getqualification and
 * getlocation fill by fetching id/name JSON in the background. A chosen row writes its name into a
 * visible TextView and its id into a hidden one. enrolling checks those fields, then EnrollUser
 * posts them with the device id, an account e-mail and the app version, stores them locally on
 * success and shows the applied panel. Connectivity is sampled once in onCreate, and worker
 * threads change the UI only through the handler created there.
 */
package com.jaltanix.govtjobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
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

/**
 * Fields are shared state for the inner AsyncTasks and listeners: the pickers and EnrollUser read
 * and write them instead of passing values through execute arguments.
 */
public class Enrollnow extends ListFragment implements View.OnClickListener {
	/**
	 * Set once in onCreate and never refreshed; checklocation, checkqualification and
	 * filledsuccess all branch on this stored value.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	JSONParser jsonParser = new JSONParser();
	EditText enname, searchdata;
	TextView enqualification, enqualificationid, enlocationid, enlocation;
	/**
	 * names, qualifications and location are copied from the form by enrolling and read later by
	 * EnrollUser on its background thread; possibleEmail keeps its value between enrollment
	 * attempts.
	 */
	String devicenum, versionName, names, qualifications, comments, location;
	String jsonStr;
	/**
	 * Receives the current id-to-name map once per parsed row and is never cleared, so a fetch of
	 * three rows adds the same map object three times.
	 */
	ArrayList<HashMap<String, String>> locationdatalist;
	/**
	 * Keys are ids and values are names; a repeated id keeps only the last name seen.
	 */
	HashMap<String, String> locationdata;
	UserFunctions userFunction;
	LinearLayout lyimage, lydata, lyapplied;
	Button enroll, login;
	TextView editerollingdata;
	/**
	 * Created in onCreate, which the fragment lifecycle runs before onCreateView, so it exists
	 * before any post below.
	 */
	Handler handlers;
	List<String> myList;
	AutoCompleteTextView autoqualification, autolocation;
	ProgressBar proforsmallload;
	String possibleEmail;

	ProgressBar prosmall;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_DATA = "data";
	JSONArray data = null;
	ArrayAdapter<String> arr;
	/**
	 * Holds whichever picker dialog was opened last; prosmall and searchdata are looked up inside
	 * it, so both pickers share these three fields.
	 */
	Dialog listDialogloc;
	String locationsaa;
	AlertDialog.Builder alertDialogfornointernet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_enroll_now,
				container, false);
		cd = new ConnectionDetector(getActivity());
		userFunction = new UserFunctions();
		locationdatalist = new ArrayList<HashMap<String, String>>();
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Read from the installed package record for this app and sent as the version
			// parameter on enrollment.
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Sent as the imeinumber parameter by EnrollUser.
		devicenum = telephonyManager.getDeviceId();
		Log.d("version number", versionName);
		enname = (EditText) rootView.findViewById(R.id.txtenrollname);
		enqualification = (TextView) rootView
				.findViewById(R.id.txtenrollqualification);
		enlocation = (TextView) rootView.findViewById(R.id.txtlocation);
		enqualificationid = (TextView) rootView
				.findViewById(R.id.txtenrollqualificationid);
		enlocationid = (TextView) rootView.findViewById(R.id.txtlocationid);
		enroll = (Button) rootView.findViewById(R.id.btnenroll);
		lyimage = (LinearLayout) rootView.findViewById(R.id.linearlytforimage);
		lydata = (LinearLayout) rootView.findViewById(R.id.linearlytfordata);
		lyapplied = (LinearLayout) rootView
				.findViewById(R.id.linerlytforapplied);
		proforsmallload = (ProgressBar) rootView
				.findViewById(R.id.prgloadmoresmalls);
		login = (Button) rootView.findViewById(R.id.btnenrollnow);

		editerollingdata = (TextView) rootView
				.findViewById(R.id.editenrolldata);

		// All five clickable views route to onClick below, which dispatches on the view id.
		login.setOnClickListener(this);
		enqualification.setOnClickListener(this);
		enroll.setOnClickListener(this);
		editerollingdata.setOnClickListener(this);
		enlocation.setOnClickListener(this);
		// A non-null result switches the screen straight to the applied panel; the change is
		// posted through handlers so the visibility calls run on the main thread.
		if (userFunction.isUserdatapresent(getActivity()) != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					handlers.post(new Runnable() {
						@Override
						public void run() {
							lyimage.setVisibility(View.GONE);
							lydata.setVisibility(View.GONE);
							lyapplied.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			new Thread(runnable).start();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each case either moves between the three panels or starts one of the flows below; ids
		// not listed fall to the empty default.
		switch (v.getId()) {
		case R.id.btnenrollnow:
			lyimage.setVisibility(View.GONE);
			lydata.setVisibility(View.VISIBLE);

			break;
		case R.id.txtenrollqualification:
			checkqualification();

			break;
		case R.id.txtlocation:
			checklocation();
			break;
		case R.id.btnenroll:
			enrolling();
			break;
		case R.id.editenrolldata:
			lyapplied.setVisibility(View.GONE);
			lydata.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * Uses the flag sampled in onCreate; when it is false the no-internet dialog opens instead of
	 * the picker.
	 */
	private void checklocation() {
		if (isInternetPresent) {

			loadlocation();
		} else {
			nointernet();
		}
	}

	/**
	 * The worker thread only posts back to handlers, so getlocation is created and executed on the
	 * main thread, where an AsyncTask has to be started.
	 */
	private void loadlocation() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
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

	private void checkqualification() {
		if (isInternetPresent) {

			loadqualification();
		} else {
			nointernet();
		}

	}

	/**
	 * Same thread-then-post hand-off as loadlocation, for the qualification picker.
	 */
	private void loadqualification() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		// A no-argument Handler binds to the current thread's looper; onCreate runs on the main
		// thread, so runnables posted here run on the UI thread.
		handlers = new Handler();
		isInternetPresent = cd.isConnectingToInternet();
		// Offline at creation, the dialog opens at once, and its button closes the whole activity.
		if (!isInternetPresent) {
			nointernet();
		}

	}

	/**
	 * Checks run in the order name, qualification id, location id and stop at the first empty one;
	 * e.g. a filled name and a chosen qualification with no location chosen shows only "Please
	 * Enter Location". Only the name field takes focus.
	 */
	private void enrolling() {
		names = enname.getText().toString();
		// Reads the hidden id, not the visible name, and that id is set only when a picker row is
		// clicked.
		qualifications = enqualificationid.getText().toString();
		location = enlocationid.getText().toString();

		if (names.isEmpty()) {
			Toast toast = Toast.makeText(getActivity(),
					"Please enter the Name", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			enname.requestFocus();
		} else if (qualifications.isEmpty()) {
			Toast toast = Toast.makeText(getActivity(),
					"Please Enter Qualification", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (location.isEmpty()) {
			Toast toast = Toast.makeText(getActivity(),
					"Please Enter Location", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			filledsuccess();
		}

	}

	/**
	 * Shows the small spinner and starts EnrollUser on the main thread through the same hand-off
	 * used by the pickers; EnrollUser's onPostExecute hides the spinner again.
	 */
	private void filledsuccess() {
		if (isInternetPresent) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					handlers.post(new Runnable() {
						@Override
						public void run() {
							proforsmallload.setVisibility(View.VISIBLE);
							new EnrollUser().execute();

						}
					});
				}
			};
			new Thread(runnable).start();

		} else {
			nointernet();
		}
	}

	/**
	 * Builds a new dialog on each call; its only button dismisses it and finishes the host
	 * activity.
	 */
	public void nointernet() {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.no_internet, null);
		alertDialogfornointernet = new AlertDialog.Builder(getActivity());
		alertDialogfornointernet.setView(promptsView);
		alertDialogfornointernet.setPositiveButton("Okay",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						getActivity().finish();
					}
				});
		alertDialogfornointernet.show();
	}

	/**
	 * Takes its inputs from fields set by enrolling and returns null; the visible outcome is the
	 * panel switch it posts on success.
	 */
	class EnrollUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... args) {

			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			AccountManager am = AccountManager.get(getActivity());
			// The loop keeps the last account whose name matches the e-mail pattern; if none
			// match, possibleEmail keeps its earlier value, which is null on the first run.
			Account[] accounts = am.getAccounts();

			// keep the last account whose name is an e-mail address
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					possibleEmail = account.name;
				}
			}
			// Building Parameters
			try {
				// Six form pairs posted to Const.registerPush; qualification and location carry
				// the ids chosen in the pickers, not the names.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("imeinumber", devicenum));
				params.add(new BasicNameValuePair("username", names));
				params.add(new BasicNameValuePair("qualification",
						qualifications));
				params.add(new BasicNameValuePair("location", location));
				params.add(new BasicNameValuePair("enrollingemail",
						possibleEmail));
				params.add(new BasicNameValuePair("version", versionName));

				JSONObject json = jsonParser.makeHttpRequest(
						Const.registerPush, "POST", params);

				// A null response or a missing success key throws into the catch below, and any
				// value other than 1 skips the block; in both cases the form stays visible and
				// onPostExecute still hides the spinner.
				if (json.getInt(TAG_SUCCESS) == 1) {
					Log.d("sehwag", "sehwag");
					// The entered data is stored locally only after the server reports success.
					DatabaseHandler db = new DatabaseHandler(getActivity());
					db.addUserdata(names, qualifications, location);

					// doInBackground runs off the main thread, so the panel switch is posted
					// through handlers.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							handlers.post(new Runnable() {
								@Override
								public void run() {
									proforsmallload.setVisibility(View.GONE);
									lydata.setVisibility(View.GONE);
									lyapplied.setVisibility(View.VISIBLE);
								}
							});
						}
					};
					new Thread(runnable).start();

					Log.d("sachinnnn", "sachinnnnn");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread after each attempt, so the spinner is hidden whatever the server
		 * returned.
		 */
		protected void onPostExecute(String result) {
			try {
				proforsmallload.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Opens the dialog with its spinner before fetching, so progress is visible while
	 * doInBackground runs; the dialog, spinner and search box go into fields shared with
	 * getlocation.
	 */
	private class getqualification extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				listDialogloc = new Dialog(getActivity());
				listDialogloc.setTitle("Select Qualification");
				LayoutInflater li = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = li.inflate(R.layout.listfor_qualification_and_search,
						null, false);
				listDialogloc.setContentView(v);

				listDialogloc.setCancelable(true);
				prosmall = (ProgressBar) listDialogloc
						.findViewById(R.id.prgloadmoresmall);
				prosmall.setVisibility(View.VISIBLE);
				listDialogloc.show();

				searchdata = (EditText) listDialogloc
						.findViewById(R.id.inputSearch_forqualification);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// a failed fetch must not leave the other picker's list in place
			myList = null;
			// Creating service handler class instance
			try {
				ServicehandlerforlistingQualificationdata sh = new ServicehandlerforlistingQualificationdata();

				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall("url", ServiceHandler.GET);

				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					data = jsonObj.getJSONArray(TAG_DATA);
					// Both dialogs share myList and locationdata, and every successful parse
					// replaces them. The row lookup therefore always uses the most recently
					// fetched list; a failed fetch leaves myList null.
					myList = new ArrayList<String>();
					locationdata = new HashMap<String, String>();
					// looping through all entries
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
				} catch (Exception e) {

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				ListView list = (ListView) listDialogloc
						.findViewById(R.id.list_view);

				// If the response is null or has no data array, myList stays null and the dialog
				// stays on the spinner.
				if (myList != null) {
					prosmall.setVisibility(View.GONE);

					// The adapter wraps myList in the order the server sent; only the location
					// picker sorts first.
					arr = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1, myList);
					list.setAdapter(arr);

					// Typed text goes to the adapter's built-in filter, which narrows the rows
					// shown without changing myList.
					searchdata.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence cs, int arg1,
								int arg2, int arg3) {
							// When user changed the Text
							arr.getFilter().filter(cs);
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable arg0) {
						}
					});

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							// Uses the clicked row's text rather than its position, because after
							// filtering the position no longer indexes myList.
							TextView tv = (TextView) view
									.findViewById(android.R.id.text1);
							String textValue = tv.getText().toString();
							// find the id whose name matches the selected row
							for (Iterator<String> iterator = locationdata.keySet()
									.iterator(); iterator.hasNext();) {
								String idValue = iterator.next();
								String mapValue = locationdata.get(idValue);
								if (mapValue.equals(textValue)) {
									// Visible name and hidden id are set together; enrolling
									// checks only the id.
									enqualification.setText(textValue);
									enqualificationid.setText(idValue);
									listDialogloc.dismiss();
									break;
								}
							}
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Same flow as getqualification with its own layout and search box, plus sorting before
	 * display; it writes into the same shared fields.
	 */
	private class getlocation extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				listDialogloc = new Dialog(getActivity());
				listDialogloc.setTitle("Select Location");
				LayoutInflater li = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = li.inflate(R.layout.listfor_location_and_search, null,
						false);
				listDialogloc.setContentView(v);

				listDialogloc.setCancelable(true);
				prosmall = (ProgressBar) listDialogloc
						.findViewById(R.id.prgloadmoresmall);
				prosmall.setVisibility(View.VISIBLE);
				listDialogloc.show();

				searchdata = (EditText) listDialogloc
						.findViewById(R.id.inputSearch);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			myList = null;
			// Creating service handler class instance
			try {
				Servicehandlerforlistinglocationdata sh = new Servicehandlerforlistinglocationdata();

				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall("url", ServiceHandler.GET);

				Log.d("Response: ", "> " + jsonStr);
				System.out.print(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					data = jsonObj.getJSONArray(TAG_DATA);
					myList = new ArrayList<String>();
					locationdata = new HashMap<String, String>();
					// looping through all entries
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
				} catch (Exception e) {
					// A bad row midway leaves myList holding the names parsed so far, and
					// onPostExecute then shows that partial list.
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				ListView list = (ListView) listDialogloc
						.findViewById(R.id.list_view);

				if (myList != null) {
					prosmall.setVisibility(View.GONE);

					// Natural String order, so case matters: "Pune", "agra", "Delhi" becomes
					// "Delhi", "Pune", "agra".
					Collections.sort(myList);
					arr = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1, myList);
					list.setAdapter(arr);

					searchdata.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence cs, int arg1,
								int arg2, int arg3) {
							// When user changed the Text
							arr.getFilter().filter(cs);
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable arg0) {
						}
					});

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							TextView tv = (TextView) view
									.findViewById(android.R.id.text1);
							String textValue = tv.getText().toString();
							// find the id whose name matches the selected row
							for (Iterator<String> iterator = locationdata.keySet()
									.iterator(); iterator.hasNext();) {
								String idValue = iterator.next();
								String mapValue = locationdata.get(idValue);
								if (mapValue.equals(textValue)) {
									enlocation.setText(textValue);
									enlocationid.setText(idValue);
									listDialogloc.dismiss();
									break;
								}
							}
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
