package com.jaltanix.slidingmenu.adapter;

import android.content.Context;

import java.util.HashMap;

/**
 * Questions about the enrolled user.
 */
public class UserFunctions {
	/**
	 * Returns the stored user's details, or null when no user has enrolled.
	 */
	public HashMap<String, String> isUserdatapresent(Context context) {
		return new DatabaseHandler(context).getUserdata();
	}
}
