/*
 * Lets the user rate the app with a star bar and a submit button. On submit, zero stars brings up
 * a prompt to rate; 3.5 stars or more opens the app's Play Store page and thanks the user; any
 * other non-zero rating only thanks them. Each rating change tints one layer of the stars orange.
 */
package com.jaltanix.govtjobs;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

public class RateUsFragemnt extends Fragment implements  
View.OnClickListener,RatingBar.OnRatingBarChangeListener {
	
Button rtsubmit;
RatingBar ratinside;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_rateus, container, false);
		
		ratinside = (RatingBar)rootView.findViewById(R.id.rateinside);
		rtsubmit = (Button)rootView.findViewById(R.id.btnratingsubmit);
		rtsubmit.setOnClickListener(this);
		ratinside.setOnRatingBarChangeListener(this);
		
		return rootView;
	}
	@Override
	public void onClick(View view) {
			
			// Boxed Float; the comparisons below unbox it, so a null here would throw.
			Float rateing = ratinside.getRating();
			
			// With whole-star steps, 4 stars opens the store, 3 only thanks, and 0 falls through
			// to the prompt; a half-step bar would send exactly 3.5 to the store.
			if(rateing >0){			
			if(rateing >= 3.5 ){
				
				// The store is opened with ACTION_VIEW; the label and toast are set either way.
				rtsubmit.setText("Thank You");
    			
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri
        		.parse("https://play.google.com/store/apps/details?id=com.jaltanix.govtjobs&hl=en")));
        		
        		Toast toast = Toast.makeText(getActivity(), "Thanks for the Feedback", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
			}	
				
			else{
				
				
				rtsubmit.setText("Thank You");
    			
        		Toast toast = Toast.makeText(getActivity(), "Thanks for the Feedback", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
        		
				
			}
			}
			else{
          		
        		Toast toast = Toast.makeText(getActivity(), "Please select 5 stars and rate us", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
				
			}
}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		
		// The cast fails unless the bar's progress drawable is a LayerDrawable with at least three
		// layers; index 2 is the third layer.
		LayerDrawable stars = (LayerDrawable) ratinside.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.SRC_ATOP);
		
	}
}
