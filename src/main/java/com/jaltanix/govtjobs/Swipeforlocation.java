package com.jaltanix.govtjobs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltanix.servicehandlers.servicehandlerforSearch;

/**
 * Location job search list: the keyword search tab's list, searching by a location's name.
 */
public class Swipeforlocation extends Swipeforkeyword {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inputSearchs.setHint("Location");
		return rootView;
	}

	@Override
	servicehandlerforSearch searchhandler() {
		return new servicehandlerforSearch("location");
	}
}
