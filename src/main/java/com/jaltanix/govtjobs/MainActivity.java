package com.jaltanix.govtjobs;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltanix.slidingmenu.adapter.DatabaseHandler;
import com.jaltanix.slidingmenu.adapter.TabsPagerAdapter;
import com.jaltanix.slidingmenu.adapter.UserFunctions;

/**
 * The launcher. Until the user has enrolled or chosen "update later" it opens startingenroll;
 * after that it is the main screen: a sliding menu, opened by the home button, of the sections
 * Search Jobs (the keyword and location tabs), Bank, Defence and Research Jobs, Enroll Now and
 * Rate Us.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	ListView mDrawerList;
	ViewPager viewPager;
	String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new UserFunctions().isUserdatapresent(this) == null
				&& !new DatabaseHandler(this).isEnrollater()) {
			startActivity(new Intent(this, startingenroll.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		for (String tab : new String[] { "Keyword", "Location" }) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		}
		displayView(0);
	}

	/**
	 * The home button slides the menu in and out.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mDrawerList.setVisibility(mDrawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the menu's section at position and closes the menu. Search Jobs is the pager of tabs;
	 * every other section is a fragment in the frame over it.
	 */
	void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 1:
			fragment = new BankJobs();
			break;
		case 2:
			fragment = new DefenseJobs();
			break;
		case 3:
			fragment = new ResearchJobs();
			break;
		case 4:
			fragment = new Enrollnow();
			break;
		case 5:
			fragment = new RateUsFragemnt();
			break;
		}
		FragmentManager fragmentManager = getFragmentManager();
		Fragment shown = fragmentManager.findFragmentById(R.id.frame_container);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment != null) {
			transaction.replace(R.id.frame_container, fragment);
		} else if (shown != null) {
			transaction.remove(shown);
		}
		transaction.commit();
		viewPager.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
		getActionBar().setNavigationMode(fragment == null ? ActionBar.NAVIGATION_MODE_TABS
				: ActionBar.NAVIGATION_MODE_STANDARD);
		mDrawerList.setItemChecked(position, true);
		setTitle(navMenuTitles[position]);
		mDrawerList.setVisibility(View.GONE);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
