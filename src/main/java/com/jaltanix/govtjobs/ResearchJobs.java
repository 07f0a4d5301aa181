/*
 * Shows a scrolling list of research jobs that grows one page at a time and opens a job's details
 * when a row is tapped. On creation it checks connectivity once. It then either fetches the first
 * page with a Volley request, whose text GetContacts parses into row maps, or shows a dialog that
 * closes the activity. Reaching the end of the list starts GetMorejobs, which asks for the next
 * page from the count of rows already shown and rebuilds the adapter over the grown list.
 * contactList, setupoffset and isLoading are shared by both tasks and the scroll callbacks, and
 * isLoading keeps scrolling from starting a page while one is loading.
 */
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
import com.jaltanix.servicehandlers.ServiceHandlerforResearch;
import com.jaltanix.slidingmenu.adapter.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, to find the end of the list, and as the listener of the
 * slide-down animation, whose three callbacks do nothing.
 */
public class ResearchJobs extends ListFragment implements AbsListView.OnScrollListener, Animation.AnimationListener {
    private static String url = Const.apiforall + "/";
    String jsonStr, jobid;
    /**
     * Course names of the job being parsed. Both parse tasks build it up per job and reset it
     * after storing it in the row.
     */
    String eleigiblecoursenames = "";
    ListView lv;
    Button loadmorejobs;
    String companyname, locname;
    ProgressBar probig, proforsmallloads;
    private ProgressDialog pDialog;
    JSONArray data = null;
    JSONArray skill_slug = null;
    JSONArray location = null;
    JSONArray eligible_courses = null;
    JSONArray hiring_process = null;
    /**
     * Rows behind the adapter, one map per job keyed by the TAG constants. The first page is
     * appended here; each later page is appended to a copy that replaces this list.
     */
    ArrayList<HashMap<String, String>> contactList;
    String jobandskills = null;
    Handler handlers;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Row count after the last load, sent as the offset of the next page request.
     */
    int setupoffset;
    // true while a page is being fetched, so the end of the list asks for the next page only once
    Boolean isLoading = false;
    Animation animationlist;
    int counter = 0;
    AlertDialog.Builder alertDialogfornointernet;
    /**
     * Last values reported by onScroll, read by isScrollCompleted and by the list restore after a
     * later page.
     */
    int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState, currentTotalItemCount;
    private static final String TAG_DATA = "data";
    private static final String TAG_JOB_POSTION = "job_position";
    private static final String TAG_LAST_DATE = "last_date";
    private static final String TAG_CATEGORY_SLUG = "category_slug";
    private static final String TAG_LOCATION_NAME = "name";
    /**
     * TAG_COMPANY_NAME, TAG_LOCATION_NAME and TAG_ELIGIBLE_COURSE_NAME are all "name", read from
     * different JSON objects; in a row map only the company name is stored under that key.
     */
    private static final String TAG_COMPANY_NAME = "name";
    /**
     * TAG_JOB_ID and TAG_COMPANY_ID are both "id"; the row map stores the job id under it, which
     * the click handler reads back through txtjobid.
     */
    private static final String TAG_JOB_ID = "id";
    private static final String TAG_lOCATION = "location";
    private static final String TAG_ELIGIBLE_COURSE_NAME = "name";
    private static final String TAG_ELIGIBLE_COURSE = "eligible_courses";
    private static final String TAG_HIRING_PROCESS = "hiring_process";
    private static final String TAG_COMPANY_ID = "id";
    private static final String TAG_COMPANY_URL = "url";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_GENDER = "gender";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_research_jobs,
                container, false);
        probig = (ProgressBar) rootView.findViewById(R.id.prgbarsearchjobs);
        proforsmallloads = (ProgressBar) rootView.findViewById(R.id.prgloadmoresmall);
        // The slide-down animation is attached to the list when the first page is shown.
        animationlist = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slidedown);
        animationlist.setAnimationListener(this);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connectivity is checked only here. isInternetPresent is not updated later, so loadoffset
        // acts on this result.
        cd = new ConnectionDetector(getActivity());
        handlers = new Handler();
        // The list must exist before any fetch, since GetContacts appends to it and GetMorejobs
        // copies it.
        contactList = new ArrayList<HashMap<String, String>>();
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            loadjobs();
        } else {
            nointernet();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getListView needs the view from onCreateView. lv is kept for both tasks'
            // onPostExecute.
            lv = getListView();
            lv.setOnScrollListener(this);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Getting values from selected ListItem
                    String jobidss = ((TextView) view.findViewById(R.id.txtjobid))
                            .getText().toString();
                    Intent intent = new Intent(view.getContext(), JobDescriptionPage.class);
                    intent.putExtra("id", jobidss);
                    view.getContext().startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.hold, R.anim.enter);

                }
            });
        } catch (Exception e) {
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
        try {
            // If probig was never found, the exception is caught and printed.
            if (probig.isEnabled()) {

                probig.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the first page. On success, the raw text is kept in jsonStr and parsed off the main
     * thread by GetContacts. On error it hides probig and shows the no_internet dialog.
     */
    public void makeJsonObjReq() {
        try {
            String tag_json_obj = "json_obj_req";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    Const.URL_RESEARCH_OBJECT, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.d("TAG", response.toString());
                    // jsonStr must be set before execute, since GetContacts reads the field, not a
                    // parameter.
                    jsonStr = response.toString();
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

            try {
                // If AppController has no instance, the NullPointerException is caught and
                // printed, the request is not queued, and neither listener runs.
                AppController.getInstance().addToRequestQueue(jsonObjReq,
                        tag_json_obj);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isLoading is set at once, so scrolling does not start GetMorejobs before the first page
     * arrives. The thread only posts to handlers, made on the main thread in onCreate, so showing
     * probig and queuing the request both run on the main thread.
     */
    private void loadjobs() {
        isLoading = true;
        Runnable runnable = new Runnable() {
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

        Thread thread = new Thread(runnable);
        thread.start();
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
     * Uses the connectivity result from onCreate; when it was false, reaching the end of the list
     * fetches nothing.
     */
    private void loadoffset() {
        if (isInternetPresent) {
            new GetMorejobs().execute();

        }
    }


    /**
     * Called both when there is no connection and when a load leaves the list empty. The dialog
     * uses the no_internet layout, and its only button dismisses it and finishes the host
     * activity, closing the screen.
     */
    public void nointernet() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(
                R.layout.no_internet, null);
        alertDialogfornointernet = new AlertDialog.Builder(
                getActivity());
        alertDialogfornointernet.setView(promptView);
        alertDialogfornointernet.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });

        // create an alert dialog
        alertDialogfornointernet.show();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        currentScrollState = scrollState;
        // A scroll-state change that meets the condition starts a new GetMorejobs, unless one is
        // still running.
        if (isScrollCompleted() && !isLoading) {
            loadoffset();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only records positions. A fetch waits for the next scroll-state change.
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
    }

    /**
     * True when the last row is on screen: first visible 15 plus 5 visible gives 20, which reaches
     * a total of 20. An empty list gives 0 + 0 >= 0, also true.
     */
    private boolean isScrollCompleted() {
        return (currentVisibleItemCount + currentFirstVisibleItem) >= currentTotalItemCount;
    }


    /**
     * Fetches the page that starts at setupoffset through ServiceHandlerforResearch, parses it as
     * GetContacts does, and replaces the adapter with one over the grown list.
     */
    private class GetMorejobs extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proforsmallloads.setVisibility(View.VISIBLE);
            // Set on the main thread before the background work starts, so a second scroll-state
            // change in the meantime is ignored.
            isLoading = true;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            // The page is added to a copy: the list on screen must not change off the main thread.
            contactList = new ArrayList<HashMap<String, String>>(contactList);
            ServiceHandlerforResearch sh = new ServiceHandlerforResearch();

            // Making a request to url and getting response
            String jsonStr = sh.loadmorejobs(setupoffset, ServiceHandler.GET);

            Log.d("Response: ", "> " + jsonStr);
            System.out.print(jsonStr);

            // A null response adds nothing, and the list keeps its rows.
            if (jsonStr != null) {
                // The try wraps the whole loop: a JSON error ends the page at that job, and rows
                // added before it stay in the list.
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    data = jsonObj.getJSONArray(TAG_DATA);

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);

                        // getString and getJSONArray throw JSONException for a missing key, which
                        // ends parsing of the page.
                        String jobpostion = c.getString(TAG_JOB_POSTION);
                        String lastdate = c.getString(TAG_LAST_DATE);
                        jobid = c.getString(TAG_JOB_ID);
                        Log.d("jobid: ", "> " + jobid);
                        JSONArray category = c.getJSONArray(TAG_CATEGORY_SLUG);
                        Log.d("category: ", "> " + category);
                        JSONArray location = c.getJSONArray(TAG_lOCATION);
                        Log.d("location: ", "> " + location);
                        // locname collects every location's name, joined by ", "; an empty array
                        // gives "".
                        locname = "";
                        for (int loc = 0; loc < location.length(); loc++) {
                            JSONObject locavalues = location.getJSONObject(loc);
                            locname += (loc > 0 ? ", " : "") + locavalues.getString(TAG_LOCATION_NAME);
                        }
                        JSONArray eligiblecourses = c
                                .getJSONArray(TAG_ELIGIBLE_COURSE);
                        Log.d("eligiblecourses: ", "> " + eligiblecourses);

                        // Each course name is followed by ", ": courses "X" and "Y" give "X, Y, ",
                        // and an empty array gives "".
                        for (int courses = 0; courses < eligiblecourses
                                .length(); courses++) {
                            JSONObject coursevalues = eligiblecourses
                                    .getJSONObject(courses);
                            eleigiblecoursenames += coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
                            eleigiblecoursenames += ", ";

                        }
                        JSONArray hiringprocess = c
                                .getJSONArray(TAG_HIRING_PROCESS);
                        Log.d("hiringprocess: ", "> " + hiringprocess);

                        JSONObject companydetails = c.getJSONObject(TAG_COMPANY);
                        String companyurl = companydetails.getString(TAG_COMPANY_URL);
                        companyname = companydetails.getString(TAG_COMPANY_NAME);
                        Log.d("companyname: ", "> " + companyname);

                        HashMap<String, String> contact = new HashMap<String, String>();

                        // These keys must match the from array of the adapter built in
                        // onPostExecute.
                        contact.put(TAG_COMPANY_NAME, companyname);
                        contact.put(TAG_ELIGIBLE_COURSE, eleigiblecoursenames);
                        // Reset after storing, so the next job starts with no courses.
                        eleigiblecoursenames = "";
                        contact.put(TAG_JOB_POSTION, jobpostion);
                        contact.put(TAG_LAST_DATE, lastdate);
                        contact.put(TAG_lOCATION, locname);
                        contact.put(TAG_JOB_ID, jobid);
                        // adding contact to contact list
                        contactList.add(contact);
                    }
                } catch (JSONException e) {
                    // the job that failed must not pass its courses on to the next one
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

                proforsmallloads.setVisibility(View.GONE);
                // Built over the replaced contactList; the from keys fill the view ids in the same
                // order.
                ListAdapter adapter = new SimpleAdapter(getActivity(),
                        contactList, R.layout.list_item, new String[]{
                        TAG_COMPANY_NAME, TAG_JOB_POSTION, TAG_LAST_DATE,
                        TAG_ELIGIBLE_COURSE, TAG_lOCATION, TAG_JOB_ID}, new int[]{R.id.companyname,
                        R.id.jobpostion, R.id.lastdate, R.id.qualification,
                        R.id.location, R.id.txtjobid});
                setListAdapter(adapter);
                // the new adapter would show the list from its top: keep the rows the user scrolled to
                lv.setSelection(currentFirstVisibleItem);
                isLoading = false;
                // Ten rows plus a page of ten gives 20 for the next request. An empty page leaves
                // the count unchanged, so the next scroll asks for the same offset again.
                setupoffset = adapter.getCount();
                // Only a list that is still empty after the load shows the dialog; an empty later
                // page after earlier rows does not.
                if (setupoffset == 0) {
                    nointernet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /*
     * Async task class to parse the json fetched by makeJsonObjReq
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

            // A null jsonStr adds nothing, and onPostExecute then shows an empty list without the
            // dialog.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    data = jsonObj.getJSONArray(TAG_DATA);

                    // Parsing matches GetMorejobs field for field, so a change to the row keys
                    // must be made in both tasks and both adapters.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);

                        String jobpostion = c.getString(TAG_JOB_POSTION);
                        String lastdate = c.getString(TAG_LAST_DATE);
                        jobid = c.getString(TAG_JOB_ID);
                        Log.d("jobid: ", "> " + jobid);
                        JSONArray category = c.getJSONArray(TAG_CATEGORY_SLUG);
                        Log.d("category: ", "> " + category);
                        JSONArray location = c.getJSONArray(TAG_lOCATION);
                        Log.d("location: ", "> " + location);
                        locname = "";
                        for (int loc = 0; loc < location.length(); loc++) {
                            JSONObject locavalues = location.getJSONObject(loc);
                            // Locations join with ", " only between names: "A" and "B" give "A,
                            // B".
                            locname += (loc > 0 ? ", " : "") + locavalues.getString(TAG_LOCATION_NAME);
                        }
                        JSONArray eligiblecourses = c
                                .getJSONArray(TAG_ELIGIBLE_COURSE);
                        Log.d("eligiblecourses: ", "> " + eligiblecourses);

                        for (int courses = 0; courses < eligiblecourses
                                .length(); courses++) {
                            JSONObject coursevalues = eligiblecourses
                                    .getJSONObject(courses);
                            eleigiblecoursenames += coursevalues.getString(TAG_ELIGIBLE_COURSE_NAME);
                            eleigiblecoursenames += ", ";

                        }
                        JSONArray hiringprocess = c
                                .getJSONArray(TAG_HIRING_PROCESS);
                        Log.d("hiringprocess: ", "> " + hiringprocess);

                        JSONObject companydetails = c.getJSONObject(TAG_COMPANY);
                        String companyurl = companydetails.getString(TAG_COMPANY_URL);
                        companyname = companydetails.getString(TAG_COMPANY_NAME);
                        Log.d("companyname: ", "> " + companyname);

                        HashMap<String, String> contact = new HashMap<String, String>();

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
                    // the job that failed must not pass its courses on to the next one
                    eleigiblecoursenames = "";
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Hidden whether or not any rows were parsed.
                probig.setVisibility(View.GONE);
                ListAdapter adapter = new SimpleAdapter(getActivity(),
                        contactList, R.layout.list_item, new String[]{
                        TAG_COMPANY_NAME, TAG_JOB_POSTION, TAG_LAST_DATE,
                        TAG_ELIGIBLE_COURSE, TAG_lOCATION, TAG_JOB_ID}, new int[]{R.id.companyname,
                        R.id.jobpostion, R.id.lastdate, R.id.qualification,
                        R.id.location, R.id.txtjobid});
                // Attached before the adapter is set, so it plays as the first rows are drawn.
                lv.setAnimation(animationlist);
                setListAdapter(adapter);
                isLoading = false;
                // A first page of ten rows gives 10, the offset that GetMorejobs sends next.
                setupoffset = adapter.getCount();
                Log.d("couuuuuuuuuuuuu: ", "> " + setupoffset);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
